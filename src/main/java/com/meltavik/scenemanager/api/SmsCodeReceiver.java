/*
 * Joins the bodies of every part of an SMS_RECEIVED broadcast into one text and logs it. The first
 * run of digits in that text goes to the owner's Handler as message 301, with the digits stored
 * under "code_tag". A text with no digits sends nothing.
 */
package com.meltavik.scenemanager.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.meltavik.scenemanager.tool.HttpUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code (the first run of digits) from an incoming SMS and sends it to the
 * handler as 301 "code_tag".
 */
class SmsCodeReceiver extends BroadcastReceiver {

	final Handler handler;

	SmsCodeReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		// A long SMS arrives as several parts, so they are joined before matching. This keeps a
		// code that is split across two parts whole.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(sms.getMessageBody());
		}
		HttpUtil.logMessage("SmsCodeReceiver", body.toString());
		// find() takes the earliest digit run. For example, in "验证码4821，5分钟内有效" it yields "4821",
		// not the "5".
		Matcher m = Pattern.compile("\\d+").matcher(body);
		if (m.find()) {
			Message msg = handler.obtainMessage(301);
			Bundle data = new Bundle();
			data.putString("code_tag", m.group());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
