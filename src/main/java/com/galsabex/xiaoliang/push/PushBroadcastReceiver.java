/*
 * Reacts to broadcasts by their int "action" extra. Action 10001 carries a byte payload that is
 * parsed as JSON and dispatched on push_type: it either updates the stored user's verify status or
 * rebroadcasts a staff grab-order event and posts a notification. Action 10002 carries a client
 * id, which is saved to preferences and starts BindAliasService when an account is stored. The id
 * field numbers notifications; as an instance field, its count lasts only as long as this receiver
 * object.
 */
package com.galsabex.xiaoliang.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galsabex.xiaoliang.OrderChooseHistoryActivity;
import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.User;
import com.galsabex.xiaoliang.constant.PreferencesKeyConstant;
import com.galsabex.xiaoliang.constant.PushActionConstant;
import com.galsabex.xiaoliang.constant.PushDataType;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.VerifyStatus;
import com.galsabex.xiaoliang.service.BindAliasService;
import com.galsabex.xiaoliang.util.PreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver {
	private Account account;
	private int id = 0;
	@Override
	public void onReceive(Context context, Intent intent) { 
		Bundle bundle = intent.getExtras();
		
		switch (bundle.getInt("action"))
		{
		
		case 10001:
			// 透传消息
			byte[] payload = bundle.getByteArray("payload");
			
			if (payload != null)
			{
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);
				
				try {
					JSONObject jsonObject = new JSONObject(data);
					
					// A missing or non-integer push_type throws JSONException, which the catch
					// below swallows, so nothing is updated.
					switch (jsonObject.getInt("push_type")) {
					case PushDataType.PASS_VERIFY:
						//通过认证
						User user = UserData.getAccountData(context).getUser();
						// The user is read, changed and written back through setUser; changing the
						// object alone would not reach UserData's setter.
						user.account.verifyStatus = VerifyStatus.PASS_VERIFY;
						UserData.getAccountData(context).setUser(user);
						break;
					case PushDataType.NOT_PASS_VERIFY:
						//未通过认证
						User user1 = UserData.getAccountData(context).getUser();
						user1.account.verifyStatus = VerifyStatus.UN_PASS_VERIFY;
						UserData.getAccountData(context).setUser(user1);
						break;
					case PushDataType.STAFF_GRAB_ORDER:
						// Only order_receiver travels in the rebroadcast, while the order JSON
						// goes to the notification. If "order" is absent, the broadcast has
						// already been sent when getString throws, so only the notification is
						// skipped.
						Intent grabIntent = new Intent(PushActionConstant.ACTION_STAFF_GRAB_ORDER);
						grabIntent.putExtra("order_receiver", jsonObject.getString("order_receiver"));
						context.sendBroadcast(grabIntent);
						showNotification(context, jsonObject.getString("order"));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			break;
		
		case 10002:
			// 获取到clientid
			String clientid = bundle.getString("clientid");
			
			//将该应用的clientid存放本地
			PreferencesHelper.get(context).put(PreferencesKeyConstant.PUSH_CLIENTID, clientid);
			// The field is assigned but used only for this null check.
			account = UserData.getAccountData(context).getAccount();
			
			if(account != null){
				Intent bindAliasIntent = new Intent(context,BindAliasService.class);
				context.startService(bindAliasIntent);
			}
			break;
		default:
			break;
		}
	}
	
	@TargetApi(16)
	private void showNotification(Context context,String orderJson){
		Log.i("orderJson", orderJson+"");
		// A null or empty order string skips the notification entirely; the log line above still
		// prints "null" for null.
		if(!TextUtils.isEmpty(orderJson)){
			Gson gson = new Gson();
			Order order = gson.fromJson(orderJson, Order.class);
			
			String title="有服务人员抢单了";
			String tickertext="订单通知";
			String content ="有服务人员抢单了";
			NotificationManager nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent mIntent =new Intent(context, OrderChooseHistoryActivity.class);
			mIntent.putExtra("order", order);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Using id as the request code keeps each PendingIntent distinct, so its order extra
			// is not shared with earlier notifications.
			PendingIntent pi=PendingIntent.getActivity(context, id, mIntent,Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Notification notify = null;
			Log.i("PushBroadcastReceiver", "sdk="+Build.VERSION.SDK_INT);
			// API 16 and later build through Notification.Builder; older versions fill the fields
			// directly. Both paths set the same icon, ticker, sound and auto-cancel.
			if(Build.VERSION.SDK_INT >= 16){
				Log.i("PushBroadcastReceiver", "sdk1="+Build.VERSION.SDK_INT);
				Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(tickertext)
				.setContentTitle(title).setDefaults(Notification.DEFAULT_SOUND)
				.setContentText(content).setContentIntent(pi).setAutoCancel(true);
				notify = builder.build();
			}else{
				notify=new Notification();
				notify.icon=R.drawable.ic_launcher;
				notify.tickerText=tickertext;
				notify.defaults=Notification.DEFAULT_SOUND;
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				notify.setLatestEventInfo(context, title,content, pi);
			}
			
			nm.notify(id,notify);
			// Incrementing after notify gives the next grab-order notification a new id, so it
			// appears alongside this one instead of replacing it.
			id++;
		}
	}
}
