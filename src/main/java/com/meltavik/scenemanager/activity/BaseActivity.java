/*
 * Gives subclasses one progress dialog per activity, created on the first showProgress call and
 * reused afterwards with only its message changed.
 */
package com.meltavik.scenemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * Base of the plain screens: one progress dialog, as SceneActivity has its own.
 */
public class BaseActivity extends Activity {

	protected ProgressDialog progressDialog;

	protected Dialog showProgress(String msg){
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}else{
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
		return progressDialog;
	}

	protected void dismissProgress(){
		// Does nothing when no dialog was ever created or it is already hidden, so it can be
		// called at any time.
		if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
	}
}
