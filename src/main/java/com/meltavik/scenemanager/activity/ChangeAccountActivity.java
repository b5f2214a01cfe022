/*
 * Shows a screen where the user enters a phone number, ticks an agreement toggle and presses OK,
 * whose click goes to SendCodeClickListener. The number field is prefilled from the default shared
 * preferences key user_number when one is stored. The agreement text is built from HTML and then
 * re-spanned, so its link is drawn orange and its taps are handled by UrlClickSpan.
 * showActivateDialog offers a two-button choice routed to ActivateAccountListener or
 * ChangeAccountExitListener. onDestroy unregisters receiver only when it has been assigned.
 */
package com.meltavik.scenemanager.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavik.scenemanager.R;
import com.umeng.analytics.MobclickAgent;

public class ChangeAccountActivity extends BaseActivity{
	
	private final String TAG="ChangeAccountActivity";
	private Button okButton;
    private final int code401 = 401;
    private final int code402 = 402;
    private final int code403 = 403;
    int actionType=0;
    SharedPreferences preferences;
    BroadcastReceiver receiver=null;
	ImageView agreeCheckBox=null;
    TextView agreeText=null;
    EditText numberInput;
    
    String userNumber=null;

    /**
     * Builds and shows the dialog in one chain; each button's listener is constructed with this
     * activity.
     */
    final void showActivateDialog() {
        new AlertDialog.Builder(this).setMessage("您还未开通彩铃,是否现在开通？").setNegativeButton("暂不开通", new ChangeAccountExitListener(this)).setPositiveButton("现在开通", new ActivateAccountListener(this)).create().show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_account);
        preferences =PreferenceManager
			.getDefaultSharedPreferences(this);
        // Null when nothing has been saved, in which case the input keeps its layout text.
        userNumber=preferences.getString("user_number", null);
        numberInput=(EditText) findViewById(R.id.phone_number);
        if(userNumber!=null)
        	numberInput.setText(userNumber);
        okButton = (Button) findViewById(R.id.change_account_ok);
        agreeCheckBox=(ImageView) findViewById(R.id.check_box);
		agreeCheckBox.setOnClickListener(new AgreeToggleClickListener(this));
        agreeText=(TextView) findViewById(R.id.agree_text);
        agreeText.setText(Html.fromHtml("已阅读并同意&nbsp;&nbsp;"+"<a href=\"http://203.0.113.10:8080/SceneServer/agreement.htm\">使用条款及隐私协议</a>"));
        // Without LinkMovementMethod the link spans in this TextView would not receive taps.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		agreeText.setFocusable(true);
	    //经过下面的处理，链接文本显示为橙色
		SpannableString textSpan = (SpannableString) agreeText.getText();
        // Span positions are read from textSpan, not ssb, because ssb loses all its spans in the
        // next step.
        URLSpan[] spans = textSpan.getSpans(0, textSpan.length(), URLSpan.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder(textSpan);
        ssb.clearSpans();  // should clear old spans
        for(URLSpan span : spans){
        	// Each URLSpan range gets a UrlClickSpan with the same URL plus an orange
        	// ForegroundColorSpan over the same start and end, so the link keeps its place in the
        	// text but is handled and drawn differently.
        	ssb.setSpan(new UrlClickSpan(this,span.getURL()), textSpan.getSpanStart(span), textSpan.getSpanEnd(span),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
        	ssb.setSpan(new ForegroundColorSpan(Color.rgb(251, 152, 16)), textSpan.getSpanStart(span), textSpan.getSpanEnd(span),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	     agreeText.setText(ssb);
        
    	this.okButton.setOnClickListener(new SendCodeClickListener(this));
    }

    Handler handler = new ChangeAccountHandler(this);
    
    protected void onDestroy() {
    	// receiver starts as null; the check skips unregistering when no receiver was ever
    	// assigned.
    	if(receiver!=null)
    		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
