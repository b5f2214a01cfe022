/*
 * records holds the rows loaded once in onCreate and is indexed by list position. The adapter and
 * the listeners get this activity, and the helper methods below open the dialogs and intents for a
 * chosen row.
 */
package com.meltavik.scenemanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.tool.SceneDatabaseHelper;

/**
 * Calls not accepted, from the database: a tap offers call back or SMS; the button clears them all.
 */
public class UnAcceptPhoneActivity extends BaseActivity {

	String[][] records;
	/**
	 * Built with this activity before records exists; it can only read rows once onCreate has
	 * loaded them.
	 */
	BaseAdapter adapter = new UnAcceptPhoneListAdapter(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unaccept_phone);
		// Loaded before setAdapter, so the records are in place when the list first asks the
		// adapter for rows.
		records = new SceneDatabaseHelper(this).getIncomingPhones();
		ListView listView = (ListView) findViewById(R.id.unaccept_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new UnAcceptPhoneItemClickListener(this));
		findViewById(R.id.clear_unaccept_btn).setOnClickListener(new ClearUnAcceptClickListener(this));
	}

	void showCallOptions(int position){
		// The title is the row's first field; the positive button offers a call back, the negative
		// one an SMS.
		new AlertDialog.Builder(this).setTitle(records[position][0])
				.setPositiveButton("回拨", new UnAcceptPhoneCallbackListener(this, position))
				.setNegativeButton("发短信", new UnAcceptPhoneOptionListener(this, position)).create().show();
	}

	void callNumber(String number){
		// ACTION_CALL dials directly without the dialer screen, which needs the CALL_PHONE
		// permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	void sendSms(String number){
		// The smsto: scheme opens a messaging app addressed to the number.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}

	void showConfirm(String msg, DialogInterface.OnClickListener listener){
		// The listener runs only on confirm; the cancel button only closes the dialog.
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).create().show();
	}
}
