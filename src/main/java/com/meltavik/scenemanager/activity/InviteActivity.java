/*
 * Reads the device's contacts into a map from phone number to a row map that holds the display
 * text, the number and a checked flag, and lets the user tick rows and send one SMS to all ticked
 * numbers. onCreate shows a progress message, creates a ContactLoadThread and wires a
 * pull-to-refresh callback and the row and title-button listeners. loadContacts fills contacts.
 * onItemClick flips checked flags in contactItems entries and needs contactItems and adapter to be
 * set first. onClick reads the checked flags from contacts when it collects numbers.
 */
package com.meltavik.scenemanager.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.HttpUtil;
import com.meltavik.scenemanager.tool.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists phone contacts with a checked flag per number; the left title button closes the screen, the
 * right one invites the ticked numbers by SMS.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    SimpleAdapter adapter=null;
    /**
     * Keys are phone number strings, so iteration runs in number order, not name order, and a
     * number listed under two contacts gets one entry.
     */
    TreeMap contacts=new TreeMap();
    List contactItems=null;
    PullToRefreshListView contactList;
    Handler handler=new Handler();
    
    /**
     * Synchronized so that two loads cannot update contacts at the same time. Entries are merged
     * into the existing map rather than replaced, so a reload keeps each known number's checked
     * flag and refreshes only its text and phone.
     */
    public synchronized TreeMap loadContacts(){
    	Cursor contactCursor=this.getContentResolver().query(
    		ContactsContract.Contacts.CONTENT_URI, this.contactProjection,
    		"((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))",
    		null,
    		"display_name COLLATE LOCALIZED ASC");
    	// Returns null when there is no cursor or no matching contact and leaves contacts
    	// untouched, so callers must handle null.
    	if(contactCursor==null||contactCursor.getCount()==0){
    		if(contactCursor!=null)contactCursor.close();
    		return null;
    	}
    	String phoneNumber;
    	contactCursor.moveToFirst();
    	while(!contactCursor.isAfterLast()){
        	int contactId=contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
        	// Column 1 is has_phone_number and column 0 is the display name, following the order
        	// of contactProjection.
        	if(contactCursor.getInt(1)>0){
        		String displayName=contactCursor.getString(0);
        		Cursor phoneCursor=this.getContentResolver().query(
        			ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        			this.phoneProjection,
        			"contact_id="+contactId, null, null);
        		if(phoneCursor!=null&&phoneCursor.moveToFirst()){
        			do{
        				phoneNumber=phoneCursor.getString(0);
        		        // Example: contact Ann with numbers 555 and 777 adds two entries, with
        		        // texts Ann:555 and Ann:777. If Bob, sorted later, also has 555, that
        		        // entry's text becomes Bob:555 and its checked flag is unchanged.
        		        if(!contacts.containsKey(phoneNumber)){
        		        	HashMap m=new HashMap();
        		        	m.put("text", displayName+":"+phoneNumber);
        		        	m.put("phone", phoneNumber);
        		        	m.put("checked", false);
	        				contacts.put(phoneNumber,m); 
        		        }else{
        		    		Map m=(Map) contacts.get(phoneNumber);
   		        			m.put("text", displayName+":"+phoneNumber);
   		        			m.put("phone", phoneNumber);
        		        }
        			}while(phoneCursor.moveToNext());
        		}
        		if(phoneCursor!=null)phoneCursor.close();
        	}	
        	contactCursor.moveToNext();
    	}
    	contactCursor.close();
    	return this.contacts;
    }

    /**
     * Order matters here, because loadContacts reads these columns by position 0 and 1.
     */
    String[] contactProjection=new String[]{ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.Contacts.HAS_PHONE_NUMBER,ContactsContract.Contacts._ID};
    String[] phoneProjection=new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.TYPE};

    final Runnable listUpdater = new InviteListUpdater(this);

    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.title_bar_leftBt:
        		finish();
        		break;
        	case R.id.title_bar_rightBt:
        		// invites the ticked contacts: the SMS composer to their numbers
        		String numbers="";
        		for(Object o:contacts.values()){
        			Map m=(Map) o;
        			// Numbers are joined with ';' in key order. For example, ticked 123 and 456
        			// give smsto:123;456. With nothing ticked, the URI is just smsto:.
        			if((Boolean)m.get("checked"))numbers+=(numbers.length()>0?";":"")+m.get("phone");
        		}
        		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+numbers)));
        		break;
        	default:
        		break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This works after super.onCreate because setContentView has not run yet.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

        setContentView(R.layout.invite);
        
        this.contactList=(PullToRefreshListView) this.findViewById(R.id.invite_ListView);

        this.contactList.setOnRefreshListener(new InviteLoadCallback(this));

        this.contactList.setOnItemClickListener(this);

        this.showProgress("读取联系人...");

        new ContactLoadThread(this);
        
        this.findViewById(R.id.title_bar_leftBt).setOnClickListener(this);
        this.findViewById(R.id.title_bar_rightBt).setOnClickListener(this);


    }


	public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
		// Position p maps to element p-1 of contactItems.
		Map m=(Map) this.contactItems.get(position-1);
		HttpUtil.logMessage("InviteActivity", "position:" + position+" : "+!(Boolean)m.get("checked"));
		// Flips the flag in place. notifyDataSetChanged makes the adapter rebind, so the row shows
		// the new state.
		m.put("checked", !(Boolean)m.get("checked"));
		this.adapter.notifyDataSetChanged();
		this.contactList.invalidate();
	}
}
