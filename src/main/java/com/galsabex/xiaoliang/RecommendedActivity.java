/*
 * Shows the signed-in account's own invitation code and lets the user submit another person's code
 * as their referrer. onCreate binds the views and the click listener first, then asks
 * AccountServer for the account's code; the reply's callback writes into the text view bound
 * earlier. Submitting reads the entered code and sends it with the account id from UserData. The
 * screen closes once the server answers with code 0, and any other result leaves it open with a
 * toast.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.AccountServer;

/**
 * 推荐人界面
 *
 */
public class RecommendedActivity extends Activity {
	
	/** 我的邀请码 */
	private TextView tvMyselfId;
	/** 邀请者邀请码 */
	private EditText etRecommendedId;
	/** 提交按钮*/
	private Button btnSubmit;
	/** 返回*/
	private ImageView ivReturn;
	
	private View.OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommended);
		initData();
		initView();
		initListener();
		// Placed after initView so that tvMyselfId is already bound when the asynchronous reply
		// sets its text.
		getInvitationCode();
	}

	private void initData() {
		
	}
	
	private void initView(){
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvMyselfId = (TextView) findViewById(R.id.textView_myself_id);
		etRecommendedId = (EditText) findViewById(R.id.editText_recommended_id);
		btnSubmit = (Button) findViewById(R.id.button_submit);
	}
	
	private void initListener(){
		clickListener = new MyClickListener();
		ivReturn.setOnClickListener(clickListener);
		btnSubmit.setOnClickListener(clickListener);
	}
	
	/**
	 * 获取我的邀请码
	 */
	private void getInvitationCode(){
		String id = UserData.getAccountData(getApplicationContext()).getAccountId();
		AccountServer accountServer = new AccountServer();
		accountServer.getInvitationCode(id, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				// A code of 0 means the reply's data holds the invitation code; any other code
				// leaves the text view unchanged and shows the server's message instead.
				if(netMessage.getCode() == 0){
					tvMyselfId.setText(netMessage.getData());
				}else{
					Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				Toast.makeText(getApplicationContext(), "获取邀请码失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * 提交邀请码
	 */
	private void acceptInvite(){
		String inviteCode = etRecommendedId.getText().toString();
		// An empty field stops here without any request; otherwise the code is sent exactly as
		// typed, with no trimming or format check.
		if(TextUtils.isEmpty(inviteCode)){
			Toast.makeText(getApplicationContext(), "请输入邀请码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String id = UserData.getAccountData(getApplicationContext()).getAccountId();
		// The dialog has no title or message and covers the screen until a callback dismisses it;
		// both callbacks dismiss it before anything else, so it does not outlive the reply.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null);
		AccountServer accountServer = new AccountServer();
		accountServer.acceptInvite(id, inviteCode, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				progressDialog.dismiss();
				if(netMessage.getCode() == 0){
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private final class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Views are matched by identity against the bound fields, so a click from any view
			// without a branch here is ignored.
			if(v == ivReturn){
				finish();
			}else if(v == btnSubmit){
				acceptInvite();
			}
		}
		
	}
	
}
