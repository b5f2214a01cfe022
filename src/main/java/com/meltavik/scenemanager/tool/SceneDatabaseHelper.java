/*
 * Stores the scene catalogue, the user's own scenes and a log of incoming calls in SQLite.
 * syncScenes reconciles the scene table with a given list. It inserts or updates each scene,
 * deletes stored scenes of the given mode that the list no longer holds, and copies the new icons,
 * ring and name into matching userscene rows. Calls flow through insertIncomingPhone (state 0),
 * acceptPhone (state 1 for recent rows), getIncomingPhones (rows still at 0) and
 * clearIncomingPhones. The collection reads return an empty set, list or array, never null, when
 * nothing matches.
 */
package com.meltavik.scenemanager.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltavik.scenemanager.model.SceneInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Database "db_meltavik", version 1, with tables scene, inphone and userscene. Each method opens
 * the writable database itself and closes it after use.
 */
public class SceneDatabaseHelper extends SQLiteOpenHelper
{

    /**
     * Tag for every HttpUtil.logMessage call in this class.
     */
    private final String tag = "SceneDatabaseHelper";

    /**
     * Only records the name and version. SQLiteOpenHelper creates or opens the file on the first
     * getWritableDatabase call, and that call runs onCreate for a new database.
     */
    public SceneDatabaseHelper(Context context)
    {

        // 父类的构造函数
        super(context, "db_meltavik", null, 1);
        HttpUtil.logMessage(this.tag, "MySQLiteHelper conscruc");
    }
    /**
     * Returns three CREATE statements in the order scene, inphone, userscene; SQLite accepts the
     * mix of backtick and single-quote identifiers. inphone has no key, so the same phone can be
     * logged many times, and scene.isDefault is the only nullable column.
     */
    private String[] createTableStatements(){
    	return new String[]{
    		"CREATE TABLE `scene` (" + "`sceneid` int(11) NOT NULL,"
			+ "`iconUrl` varchar(128) NOT NULL,"
			+ "`smallIconUrl` varchar(128) NOT NULL," 
			+ "`middleIconUrl` varchar(128) NOT NULL," 
			+ "`sceneringid` varchar(128) NOT NULL,"
			+ "`scenename` varchar(256) NOT NULL, "
			+ "'isDefault' int(1),"
			+ "PRIMARY KEY (`sceneid`));",
			"CREATE TABLE 'inphone' ('phone' varchar(20) NOT NULL, 'state' int(1) NOT NULL, 'time' varchar(15) NOT NULL);",
			 "CREATE TABLE 'userscene' ('sceneid' int(11) NOT NULL,"
						+ "'name' varchar(40) NOT NULL, "
						+ "'iconurl' varchar(128) NOT NULL," 
						+ "`smallIconUrl` varchar(128) NOT NULL,"
						+ "`middleIconUrl` varchar(128) NOT NULL,"
						+ "'ringid' varchar(20) NOT NULL," 
						+ "PRIMARY KEY (`sceneid`))"+ " ;"
    	};
    }
    /**
     * Returns the sceneid of each userscene row as a set of boxed Integers; an empty table gives
     * an empty set. The finally block closes the cursor and the database even if reading fails.
     */
    public HashSet getUserSceneIds(){
	    SQLiteDatabase db = getWritableDatabase();
		String sql = "select sceneid from userscene";
		Cursor cursor = db.rawQuery(sql, null);
		HashSet result = new HashSet();
		try {
			int sceneidIdx = cursor.getColumnIndex("sceneid");
			boolean goDown = cursor.moveToFirst();
			int scid;
			while (goDown) {
				scid = cursor.getInt(sceneidIdx);
				result.add(scid);
				goDown = cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		return result;
	}
    /**
     * Removes the userscene row with this id; an id that is not stored deletes nothing and raises
     * no error.
     */
    public void deleteUserScene(int sceneid)
	{
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DELETE FROM userscene WHERE sceneid = '" + sceneid + "';";
		db.execSQL(sql);
		HttpUtil.logMessage(this.tag, "delUserScene: sceneid = " + sceneid);
		db.close();
	}
    
    /**
     * isDefaultScene picks which stored scenes may be pruned, while each scene is written with its
     * own mode. Every element of the list is cast to SceneInfo.
     */
    public void syncScenes(int isDefaultScene,List scenes){
		SQLiteDatabase db = getWritableDatabase();
			for (Iterator it = scenes.iterator(); it.hasNext();) {
				SceneInfo scene =(SceneInfo) it.next();
				String sql = "select sceneid from scene where sceneid="
						+ scene.sceneId;
				Cursor cur = db.rawQuery(sql, null);
				// A row count above zero means the id is already stored, so that row is updated in
				// place; inserting it again would clash with the primary key.
				if (cur.getCount() > 0) {
					sql = "update scene set iconUrl=?"
					+ ",smallIconUrl=?, middleIconUrl=?"
							+ ",sceneringid=?"
							+ ",scenename=?,isDefault="+scene.mode
							+ " where sceneid = " + scene.sceneId + ";";
				} else {
					sql = "insert into scene(sceneid,iconUrl,smallIconUrl,middleIconUrl, sceneringid,scenename, isDefault) values("
							+ scene.sceneId +",?,?,?,?,?"
							+","+scene.mode+");";
				}
				cur.close();
				// Both statements bind the five text fields in the same order (icon, small icon,
				// middle icon, rings, name); the id and the mode are written straight into the
				// SQL.
				db.execSQL(sql, new Object[]{String.valueOf(scene.icon), String.valueOf(scene.smallIcon),
						String.valueOf(scene.middleIcon), String.valueOf(scene.rings), String.valueOf(scene.sceneName)});
			}
			//删除本地里已不存在的场景
			String sql =  "select sceneid from scene where isDefault="+isDefaultScene;
			Cursor cursor = db.rawQuery(sql, null);
			// Pruning pass: for each stored row of mode isDefaultScene, scans the list for its id
			// and deletes the row if the id is absent.
			if (cursor.getCount()>0 && cursor.moveToFirst()){
				int sceneidIdx = cursor.getColumnIndex("sceneid");
				int sceneid =  cursor.getInt(sceneidIdx);
				boolean deleted = true;
				while(true){
					deleted=true;
					for(Iterator it = scenes.iterator(); it.hasNext();){
						SceneInfo scene=(SceneInfo) it.next();
						if(scene.sceneId == sceneid){
							deleted=false;
							break;
						}
					}
					// Example: with stored mode-0 ids 1, 2 and 3, a list holding 1 and 3, and
					// isDefaultScene 0, only row 2 is deleted; rows of other modes are kept.
					if (deleted){
						sql="delete from scene where sceneid="+sceneid;
						db.execSQL(sql);
					}
					if (!cursor.moveToNext())
						break;
					sceneid=cursor.getInt(sceneidIdx);
				}
			}
			cursor.close();
			//着重地将用户场景中的图片路径更新一下
			for(Iterator it=scenes.iterator(); it.hasNext();){
				SceneInfo scene=(SceneInfo) it.next();
				sql = "select sceneid from userscene where sceneid="
					+ scene.sceneId;
				Cursor cur = db.rawQuery(sql, null);
				// Only user scenes whose id appears in the list are rewritten. The others keep
				// their stored icons, ring and name, and none are removed.
				if (cur.getCount() > 0) {
					sql="update userscene set iconurl=?"
					+ ",smallIconUrl=?, middleIconUrl=?"
							+ ",ringid=?"
							+ ",name=?"
							+ " where sceneid = " + scene.sceneId + ";";
					db.execSQL(sql, new Object[]{String.valueOf(scene.icon), String.valueOf(scene.smallIcon),
							String.valueOf(scene.middleIcon), String.valueOf(scene.rings), String.valueOf(scene.sceneName)});
				}
				cur.close();
			}
		db.close();
	} 
    /**
     * Logs a call as unaccepted (state 0), stamped with the current time in milliseconds stored as
     * text; a null phone is stored as the text "null".
     */
    public void insertIncomingPhone(String phone)
	{
		SQLiteDatabase db = getWritableDatabase();
		String sql = "INSERT INTO inphone(phone, state, time) VALUES(?, 0, ?);";
		db.execSQL(sql, new Object[]{String.valueOf(phone), String.valueOf(System.currentTimeMillis())});
		HttpUtil.logMessage(this.tag, "insertIncomingPhone:" + phone);
		db.close();
	}
    /**
     * Returns false instead of throwing when the insert fails, for example when sceneid is already
     * in userscene, since it is the primary key.
     */
    public boolean addUserScene(int sceneid, String scenename, String iconurl, String smallIconUrl, String middleIconUrl, String ringid)
	{
		SQLiteDatabase db = getWritableDatabase();
		String sql;
		try
		{
			sql = "INSERT INTO userscene(sceneid, name, iconurl, smallIconUrl, middleIconUrl, ringid) VALUES(?,?,?,?,?,?);";
			db.execSQL(sql, new Object[]{String.valueOf(sceneid), String.valueOf(scenename), String.valueOf(iconurl),
					String.valueOf(smallIconUrl), String.valueOf(middleIconUrl), String.valueOf(ringid)}); 
			HttpUtil.logMessage(this.tag, "addUserScene:" + scenename);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			db.close();
		}
	}
    /**
     * Maps every userscene row to a SceneInfo with mode 0, passing the columns in the same
     * argument order that getScenesByDefault uses.
     */
    public ArrayList getUserScenes()
	{
		SQLiteDatabase db = getWritableDatabase();
		ArrayList result = new ArrayList();
		String sql = "SELECT * FROM userscene;";
		Cursor cursor = db.rawQuery(sql, null);
		boolean goDown = cursor.moveToFirst();
		while (goDown)
		{
			int nameIdx = cursor.getColumnIndex("name");
			int iconurlIdx = cursor.getColumnIndex("iconurl");
			int smallIconUrlIdx = cursor.getColumnIndex("smallIconUrl");
			int middleIconUrlIdx = cursor.getColumnIndex("middleIconUrl");
			int ringidIdx = cursor.getColumnIndex("ringid");
			int idIdx = cursor.getColumnIndex("sceneid");
			SceneInfo sce = new SceneInfo(cursor.getInt(idIdx), cursor
					.getString(iconurlIdx),cursor.getString(smallIconUrlIdx),cursor.getString(middleIconUrlIdx), cursor.getString(ringidIdx), cursor
					.getString(nameIdx), 0);
			result.add(sce);
			goDown = cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return result;
	}
    /**
     * Returns the scene rows whose isDefault equals mode, each built with that mode; no match
     * gives an empty list.
     */
    public ArrayList getScenesByDefault(int mode){
    	ArrayList result = new ArrayList();
		String sql = "select * from scene WHERE isDefault = " + mode;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// The empty case must close the cursor and the database here, because the do-while below
		// would read a first row that does not exist.
		if (cursor.getCount() < 1)
		{
			cursor.close();
			db.close();
		}
		else
		{
			cursor.moveToFirst();
			int sceneNameIdx = cursor.getColumnIndex("scenename");
			int iconIdx = cursor.getColumnIndex("iconUrl");
			int smallIconUrlIdx = cursor.getColumnIndex("smallIconUrl");
			int middleIconUrlIdx = cursor.getColumnIndex("middleIconUrl");
			int ringIdx = cursor.getColumnIndex("sceneringid");
			int idIdx = cursor.getColumnIndex("sceneid");
			do
			{
				SceneInfo sinfo = new SceneInfo(cursor.getInt(idIdx), cursor
						.getString(iconIdx),cursor.getString(smallIconUrlIdx),cursor.getString(middleIconUrlIdx), cursor
						.getString(ringIdx), cursor.getString(sceneNameIdx),
						mode);
				result.add(sinfo);
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
		}
		return result;
    }
   
    /**
     * Marks this phone's log entries from the last 42 seconds as accepted (state 1); older entries
     * keep their state.
     */
    public void acceptPhone(String phone){
		SQLiteDatabase db = getWritableDatabase();
		// time is a text column and the cutoff is bound as text, so they are compared as text,
		// which orders correctly while both have the same digit count. Example: a current time of
		// 1000000042000 gives a cutoff of 1000000000000.
		String since = String.valueOf(System.currentTimeMillis() - 42000L);
		String sql = "UPDATE inphone SET state = 1 WHERE time >= ?"
				+ " and phone = ?;";
		db.execSQL(sql, new Object[]{since, String.valueOf(phone)});
		HttpUtil.logMessage(this.tag, "acceptPhone:" + phone);
		db.close();
    }
    
    /**
     * Deletes every call log entry, whether it was accepted or not.
     */
    public void clearIncomingPhones(){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM inphone");
		db.close();
    }
    
    /**
     * True only when sqlite_master lists a table with the trimmed name; a null or blank name, or
     * any exception, gives false. count(*) always yields one row, so the loop reads once and
     * breaks.
     */
    public boolean tableExists(String tableName)
	{
		boolean flag = false;
		Cursor cs = null;
		String sql = "";
		try
		{
			if (tableName != null && !"".equals(tableName.trim()))
			{
				sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
				SQLiteDatabase db = getWritableDatabase();
				cs = db.rawQuery(sql, new String[]{tableName.trim()});
				while (cs.moveToNext())
				{
					int count = cs.getInt(0);
					if (count > 0)
					{
						flag = true;
					} 
					break;
				}
			}
		}
		catch (Exception ex)
		{
		} finally
    	{
    		if (cs != null && !cs.isClosed())
    			cs.close();
    	}
		return flag;
	}
    /**
     * Returns one [phone, time] pair per unaccepted entry, in cursor order. The array is sized
     * from getCount, so idx stays in range; an empty log gives a zero-length array.
     */
    public String[][] getIncomingPhones()
	{
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT phone,time FROM inphone WHERE state = 0;",
						null);
		String[][] ret = new String[cursor.getCount()][2];

		boolean goDown = cursor.moveToFirst();
		int idx = 0;
		while (goDown)
		{
			int phoneIdx = cursor.getColumnIndex("phone");
			int timeIdx = cursor.getColumnIndex("time");
			ret[idx][0] = cursor.getString(phoneIdx);
			ret[idx][1] = cursor.getString(timeIdx);
			goDown = cursor.moveToNext();
			++idx;
		}
		cursor.close();
		db.close();
		return ret;
	}
    /** 创建表， 表的结构 */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
		// Creation is skipped only when tableExists reports scene as present; tableExists turns
		// any error into false, and in that case the three statements run.
		if(!this.tableExists("scene"))
		{
			// 创建表的SQL语句。 sceneid:sceneid；iconurl：场景的图标，scenename：场景的名称
			String[] ts = createTableStatements();
			for (String s : ts){
				db.execSQL(s);
			}
		}
        HttpUtil.logMessage(this.tag, "onCreate()");
    }
    
    /**
     * 升级时重建scene表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    { 
       // 先把旧表删除
        db.execSQL("drop table if exists scene;");
        // 创建新的表  
        onCreate(db);
    }
}
