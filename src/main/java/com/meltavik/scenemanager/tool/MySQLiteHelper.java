/*
 * Keeps the app's local SQLite store of scenes, user-added scenes and incoming-call records, with
 * one method per query or update. Three tables are created together: scene holds scenes grouped by
 * an isDefault flag, userscene holds scenes the user has added, and inphone holds phone numbers
 * with an accepted state and a millisecond timestamp. Each public method except isExistTable opens
 * a writable database through the helper, runs its statements and closes the database before
 * returning, so no connection is held between calls. updateScene keeps the scene table in step
 * with a supplied list and copies changed fields into matching userscene rows.
 */
package com.meltavik.scenemanager.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltavik.scenemanager.http.Scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "db_meltavik"; // 数据库的名字
    /**
     * Raising this number makes the framework call onUpgrade on an existing database.
     */
    private static final int VERSION = 1; // 数据库版本
    private final String TAG= "MySQLiteHelper";

    public MySQLiteHelper(Context context) {
        // CursorFactory设置为null,使用默认值
        super(context, DB_NAME, null, VERSION);
        Tool.log(TAG, "MySQLiteHelper conscruc");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three CREATE statements run only as a group, and only when no scene table is found.
        if(!isExistTable("scene")){
            String[] sqls = getCreateSQL();
            for(String sql : sqls){
                db.execSQL(sql);
            }
        }
        Tool.log(TAG, "onCreate()" );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the scene table is dropped here; onCreate then finds it missing and runs the create
        // statements.
        db.execSQL("drop table if exists scene;");
        onCreate(db);
    }

    private String[] getCreateSQL() {
        // The read methods look columns up by these exact names, and the names differ per table:
        // scenename and sceneringid in scene, name and ringid in userscene. Renaming a column
        // means changing the matching getColumnIndex call. sceneid is the primary key of both
        // scene and userscene, so inserting an id twice fails.
        return new String[]{"CREATE TABLE `scene` (" +
                            "`sceneid` int(11) NOT NULL," +
                            "`iconUrl` varchar(128) NOT NULL," +
                            "`smallIconUrl` varchar(128) NOT NULL," +
                            "`middleIconUrl` varchar(128) NOT NULL," +
                            "`sceneringid` varchar(128) NOT NULL," +
                            "`scenename` varchar(256) NOT NULL, " +
                            "'isDefault' int(1)," +
                            "PRIMARY KEY (`sceneid`));",
                            "CREATE TABLE 'inphone' ('phone' varchar(20) NOT NULL, 'state' int(1) NOT NULL, 'time' varchar(15) NOT NULL);",
                            "CREATE TABLE 'userscene' (" +
                                "'sceneid' int(11) NOT NULL," +
                                "'name' varchar(40) NOT NULL, " +
                                "'iconurl' varchar(128) NOT NULL," +
                                "`smallIconUrl` varchar(128) NOT NULL," +
                                "`middleIconUrl` varchar(128) NOT NULL," +
                                "'ringid' varchar(20) NOT NULL," +
                                "PRIMARY KEY (`sceneid`)" +
                            ") ;"};
    }

    public void delUserScene(int sceneid){
        SQLiteDatabase db = getWritableDatabase();
        // An id with no matching row deletes nothing and raises no error.
        String sql = "DELETE FROM userscene WHERE sceneid = '"+sceneid+"';";
        db.execSQL(sql);
        Tool.log(TAG, "delUserScene: sceneid = "+sceneid);
        db.close();
    }

    public boolean addUserScene(int id, String name, String iconurl, String smallIcon, String middleIcon, String ringid){
        SQLiteDatabase db = getWritableDatabase();
        try{
            // The id goes into the SQL text, while the five strings are bound to placeholders.
            // String.valueOf turns a null argument into the text "null", so the NOT NULL columns
            // still accept it. An id that is already present breaks the primary key, so execSQL
            // throws and the method returns false.
            String sql = "INSERT INTO userscene(sceneid, name, iconurl, smallIconUrl, middleIconUrl, ringid) " +
                    "VALUES('"+id+"',?,?,?,?,?);";
            db.execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(iconurl), String.valueOf(smallIcon),
                    String.valueOf(middleIcon), String.valueOf(ringid)});
            Tool.log(TAG, "addUserScene:" + name);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs on both the success and the failure path, after the return value has been
            // chosen.
            db.close();
        }
        return false;
    }

    /**
     * Returns the ids as a set so callers can test membership; an empty table gives an empty set.
     */
    public HashSet<Integer> getAddedSceneId(){
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select sceneid from userscene", null);
        HashSet<Integer> ids = new HashSet<Integer>();
        try{
            int sceneidInt = cursor.getColumnIndex("sceneid");
            // moveToFirst is false on an empty cursor, so the loop body never runs.
            if (cursor.moveToFirst()) {
                do {
                    int sceneid = cursor.getInt(sceneidInt);
                    ids.add(sceneid);
                }while(cursor.moveToNext());
            }
        }finally{
            cursor.close();
            db.close();
        }
        return ids;
    }

    /**
     * Every row becomes a Scene whose last argument is 0, whatever its row in the scene table
     * holds.
     */
    public ArrayList<Scene> getUserScene(){
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<Scene> result = new ArrayList<Scene>();
        String sql = "SELECT * FROM userscene;";
        Cursor cursor = db.rawQuery(sql, null);

        // Column indices are looked up once, and only when at least one row exists.
        if(cursor.moveToFirst()){
            int nameIndex     = cursor.getColumnIndex("name");
            int urlIndex      = cursor.getColumnIndex("iconurl");
            int smallIcon     = cursor.getColumnIndex("smallIconUrl");
            int middleIcon    = cursor.getColumnIndex("middleIconUrl");
            int ringidIndex   = cursor.getColumnIndex("ringid");
            int sceneidIndex  = cursor.getColumnIndex("sceneid");
            do{
                result.add(new Scene(cursor.getInt(sceneidIndex),
                        cursor.getString(urlIndex),
                        cursor.getString(smallIcon),
                        cursor.getString(middleIcon),
                        cursor.getString(ringidIndex),
                        cursor.getString(nameIndex),
                        0));
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return result;
    }

    public void insertIncomingPhone(String phone){
        SQLiteDatabase db = getWritableDatabase();
        // The time is stored as the text of the epoch milliseconds, and every new record starts
        // with state 0.
        String sql = "INSERT INTO inphone(phone, state, time) VALUES(?, 0, '"+ System.currentTimeMillis() +"');";
        db.execSQL(sql, new Object[]{String.valueOf(phone)});
        Tool.log(TAG, "insertIncomingPhone:"+phone);
        db.close();
    }

    public void acceptPhone(String phone){
        SQLiteDatabase db = getWritableDatabase();
        // Sets state 1 on every record for this phone stamped within the last 42000 ms. For
        // example, a record made 30000 ms ago matches, while one made 60000 ms ago keeps state 0.
        String sql = "UPDATE inphone SET state = 1 WHERE time >= " + (System.currentTimeMillis() - 1000*42) + " and phone = ?;";
        db.execSQL(sql, new Object[]{String.valueOf(phone)});
        Tool.log(TAG, "acceptPhone:"+phone);
        db.close();
    }

    /**
     * Removes every inphone row, accepted or not.
     */
    public void clearPhoneRecorder(){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM inphone";
        db.execSQL(sql);
        db.close();
    }

    /**
     * Returns one {phone, time} pair per record with state 0, in cursor order.
     */
    public String[][] getUnAcceptPhone(){
        String[][] result = null;
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT phone,time FROM inphone WHERE state = 0;";
        Cursor cursor = db.rawQuery(sql, null);
        // The array is sized from the row count, so no matching records give a zero-length array
        // rather than null.
        result = new String[cursor.getCount()][2];
        if(cursor.moveToFirst()){
            int i=0;
            int phoneIndex = cursor.getColumnIndex("phone");
            int timeIndex  = cursor.getColumnIndex("time");
            do{
                result[i][0] = cursor.getString(phoneIndex);
                result[i][1] = cursor.getString(timeIndex);
                i++;
            }while(cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return result;
    }

    /**
     * isDefault both filters the query and is copied into every returned Scene.
     */
    public ArrayList<Scene> getScenes(int isDefault){
        ArrayList<Scene> resultList = new ArrayList<Scene>();
        String sql  = "select * from scene WHERE isDefault = " + isDefault;
        SQLiteDatabase db       = getWritableDatabase();
        Cursor cursor     = db.rawQuery(sql, null);
        // This early return is needed because the moveToFirst below is not checked.
        if(cursor.getCount() < 1){
            cursor.close();
            db.close();
            return resultList;
        }
        cursor.moveToFirst();
        int nameIndex    = cursor.getColumnIndex("scenename");
        int iconIndex    = cursor.getColumnIndex("iconUrl");
        int smallIndex   = cursor.getColumnIndex("smallIconUrl");
        int middleIndex  = cursor.getColumnIndex("middleIconUrl");
        int ringIndex    = cursor.getColumnIndex("sceneringid");
        int sceneIndex   = cursor.getColumnIndex("sceneid");
        do{
            resultList.add(new Scene(cursor.getInt(sceneIndex),
                    cursor.getString(iconIndex),
                    cursor.getString(smallIndex),
                    cursor.getString(middleIndex),
                    cursor.getString(ringIndex),
                    cursor.getString(nameIndex),
                    isDefault));
        }while(cursor.moveToNext());
        cursor.close();
        db.close();
        return resultList;
    }

    /**
     * Works in three passes over one open database. First it inserts or updates each listed scene,
     * then it deletes rows in the given isDefault group whose id is not in the list, and last it
     * refreshes the matching userscene rows. The first pass writes each Scene's own isDefault,
     * while the second pass filters by the parameter.
     */
    public void updateScene(int isDefault, List<Scene> sceneList){
        SQLiteDatabase db = getWritableDatabase();
        for(Scene scene : sceneList){
            // The cursor is read only for its count, which decides between update and insert.
            String selectSQL = "select sceneid from scene where sceneid=" + scene.scene;
            Cursor cursor = db.rawQuery(selectSQL, null);
            // The argument order matches the placeholders of both the update and the insert below:
            // icon, small icon, middle icon, ring id, name.
            Object[] args = new Object[]{String.valueOf(scene.iconUrl), String.valueOf(scene.smallIconUrl),
                    String.valueOf(scene.middleIconUrl), String.valueOf(scene.scenerings), String.valueOf(scene.scenename)};
            String sql ;
            if(cursor.getCount() > 0){
                //已存在则更新，包括isDefault
                sql = "update scene set iconUrl=?,smallIconUrl=?," +
                      " middleIconUrl=?," +
                      "sceneringid=?,scenename=?,isDefault="+ scene.isDefault +" where sceneid = "+ scene.scene +";";
            }else{
                // The id and isDefault go into the SQL text; the other five values are bound.
                sql = "insert into scene(sceneid,iconUrl,smallIconUrl,middleIconUrl, sceneringid,scenename, isDefault) values("+
                        scene.scene +",?,?,?," +
                        "?,?,"+ scene.isDefault +");";
            }
            cursor.close();
            db.execSQL(sql, args);
        }

        //删除本地数据库中该isDefault下、列表中没有的场景
        String selectSQL = "select sceneid from scene where isDefault="+isDefault;
        Cursor cursor = db.rawQuery(selectSQL,null);
        // Example: if the group holds ids 3, 5 and 8 and the list holds 3 and 8, only row 5 is
        // deleted. An empty list deletes every row in the group.
        if(cursor.getCount() > 0 && cursor.moveToFirst()){
            int sceneidIndex = cursor.getColumnIndex("sceneid");
            do{
                int sceneid = cursor.getInt(sceneidIndex);
                boolean shouldRemove = true;
                for(Scene scene : sceneList){
                    if(scene.scene == sceneid){
                        shouldRemove = false;
                        break;
                    }
                }
                if(shouldRemove){
                    String delQql = "delete from scene where sceneid="+sceneid;
                    db.execSQL(delQql);
                }
            }while(cursor.moveToNext());
        }
        cursor.close();

        //更新用户已添加场景和文件目录URL
        for(Scene scene : sceneList){
            // Only userscene rows that already exist are updated; listed scenes the user has not
            // added are not inserted. A userscene row whose id was deleted from scene above is
            // kept.
            String addSQL = "select sceneid from userscene where sceneid="+scene.scene;
            Cursor cur = db.rawQuery(addSQL, null);
            if(cur.getCount() > 0){
                String sql = "update userscene set iconurl=?,smallIconUrl=?, middleIconUrl=?,"+
                        "ringid=?,name=? where sceneid = "+scene.scene+";";
                db.execSQL(sql, new Object[]{String.valueOf(scene.iconUrl), String.valueOf(scene.smallIconUrl),
                        String.valueOf(scene.middleIconUrl), String.valueOf(scene.scenerings), String.valueOf(scene.scenename)});
            }
            cur.close();
        }

        db.close();
    }

    /**
     * Returns false and writes nothing when the id already exists; otherwise inserts the scene and
     * returns true.
     */
    public boolean insertScene(Scene scene){
        SQLiteDatabase db = getWritableDatabase();
        String selectSQL = "select * from scene where sceneid = "+scene.scene+";";
        Cursor cursor = db.rawQuery(selectSQL, null);
        if(cursor.getCount() > 0){
            cursor.close();
            db.close();
            return false;
        }else{
            cursor.close();
            String sql = "insert into scene(sceneid,iconUrl,smallIconUrl,middleIconUrl,sceneringid,scenename, isDefault) values("+
                    scene.scene +",?,?,?,?,?,"+ scene.isDefault +");";
            db.execSQL(sql, new Object[]{String.valueOf(scene.iconUrl), String.valueOf(scene.smallIconUrl),
                    String.valueOf(scene.middleIconUrl), String.valueOf(scene.scenerings), String.valueOf(scene.scenename)});
            db.close();
        }
        return true;
    }

    /**
     * 判断某张表是否存在
     * @param tableName 表名
     */
    public boolean isExistTable(String tableName){
        // A null or blank name returns false without opening the database.
        if(tableName == null || "".equals(tableName.trim())){
            return false;
        }
        Cursor cursor = null;
        try{

            // Only the cursor is closed afterwards, not the database. Any exception during the
            // query is caught and ignored, so the method returns false.
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if(cursor.moveToNext()){
                // count(*) always yields one row, and a value above 0 means a table with that name
                // exists.
                int count = cursor.getInt(0);
                if(count>0){
                    return true;
                }
            }
        }catch(Exception e){
        }finally {
            if (cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }


}
