package com.galsabex.xiaoliang.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 状态栏通知
 * 
 */
public class NotificationUtil {
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param notificationId
	 *            标识
	 * @param icon
	 *            图标资源
	 * @param tickertext
	 *            通知栏文字
	 * @param contentTitle
	 *            通知标题
	 * @param content
	 *            通知内容
	 * @param cls
	 *            点击通知跳转的页面
	 */
	public static void showNotification(Context context, int notificationId,
			int icon, String tickertext, String contentTitle, String content,
			Class<?> cls) {
		// 获取 Manager
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// 设置 contentIntent
		PendingIntent contentIntent = null;
		// With a null cls the notification opens nothing when tapped.
		if (cls != null) {
			Intent notificationIntent = new Intent(context, cls);
			// Every call uses request code 0 and flags 0, so each target class shares one pending
			// intent.
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
		}

		// 设置 Notification
		Notification baseNF = new Notification();
		// Posting again with the same notificationId replaces the earlier notification.
		baseNF.icon = icon;
		baseNF.tickerText = tickertext;
		// Sound only: no vibration and no lights.
		baseNF.defaults = Notification.DEFAULT_SOUND;
		// Removed from the status bar once tapped.
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.setLatestEventInfo(context, contentTitle, content, contentIntent);

		// 触发 notification
		notificationManager.notify(notificationId, baseNF);
	}
}
