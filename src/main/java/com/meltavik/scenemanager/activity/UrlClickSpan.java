/*
 * Makes a span of text on the account screen open its URL. A click logs the URL and starts an
 * ACTION_VIEW intent for it, letting the system choose a handler such as a browser.
 */
package com.meltavik.scenemanager.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.meltavik.scenemanager.tool.HttpUtil;

class UrlClickSpan extends ClickableSpan {
	private String url;
	final ChangeAccountActivity activity;

	UrlClickSpan(ChangeAccountActivity changeAccountActivity, String u) {
		super();
		activity = changeAccountActivity;
		url = u;
	}

	@Override
	public void onClick(View v) {
		HttpUtil.logMessage("ChangeAccountActivity", "MyURLSpan:" + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		activity.startActivity(intent);
	}
}
