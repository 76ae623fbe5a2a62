/*
 * Static helpers that build explicit Intents to open the app's screens, each attaching the entity
 * the target needs under a fixed extra key before starting it. Methods that take an Activity start
 * the screen for a result with request code 101, so the caller's onActivityResult sees that code;
 * methods that take a Context start it with no result. The extra keys ("order", "position",
 * "orderType", "driver", "consumptionType", "carSource", "listenLine") are the contract with each
 * target, which must read the same names. skip is the generic form, with an optional clear-top
 * flag.
 */
package com.galsabex.xiaoliang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galsabex.xiaoliang.CarSourceActivity;
import com.galsabex.xiaoliang.CarSourceListActivity;
import com.galsabex.xiaoliang.CommentActivity;
import com.galsabex.xiaoliang.CompletedActivity;
import com.galsabex.xiaoliang.ConfirmOrderActivity;
import com.galsabex.xiaoliang.DriverInfoActivity;
import com.galsabex.xiaoliang.DriverLocationActivity;
import com.galsabex.xiaoliang.InputWayInfoActivity;
import com.galsabex.xiaoliang.LogisticsItemActivity;
import com.galsabex.xiaoliang.LogisticsListActivity;
import com.galsabex.xiaoliang.OrderCancelActivity;
import com.galsabex.xiaoliang.OrderChooseHistoryActivity;
import com.galsabex.xiaoliang.OrderDetailsActivity;
import com.galsabex.xiaoliang.OrderFinishActivity;
import com.galsabex.xiaoliang.OrderGoingHistoryActivity;
import com.galsabex.xiaoliang.OrderOverdueActivity;
import com.galsabex.xiaoliang.OrderWaitHistoryActivity;
import com.galsabex.xiaoliang.RechargeRecordActivity;
import com.galsabex.xiaoliang.bean.CarSource;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.ListenLine;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.enums.ConsumptionType;
import com.galsabex.xiaoliang.enums.OrderType;

public class UISkip {
	/**
	 * 跳转页面
	 * 
	 * @param context
	 * @param cls
	 */
	public static void skip(boolean isClearTop, Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (isClearTop) {
			// If cls already runs in the task, the activities above it are cleared so it comes to
			// the top; setFlags replaces any flags already on the intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// context should be an Activity: starting an activity from another kind of Context needs
		// FLAG_ACTIVITY_NEW_TASK, which these helpers don't add.
		context.startActivity(intent);
	}


	/**
	 * 
	 * 跳转到OrderWaitHistoryActivity
	 * 
	 * @param orderEntity
	 *            订单实体
	 * @param position
	 *            对应索引
	 * 
	 */
	public static void skipToOrderWaitHistoryActivity(Activity activity, Order orderEntity,
			int position) {
		Intent intent = new Intent(activity, OrderWaitHistoryActivity.class);
		// putExtra only takes Order as a Serializable or Parcelable, so Order must implement one
		// of them.
		intent.putExtra("order", orderEntity);
		intent.putExtra("position", position);
		// Request code 101 is shared by every for-result launch here, so the caller cannot tell
		// these screens apart by the code alone.
		activity.startActivityForResult(intent, 101);
	}
	
	/**
	 * 
	 * 跳转到OrderChooseHistoryActivity
	 * 
	 * @param orderEntity
	 *            订单实体
	 * @param position
	 *            对应索引
	 * 
	 */
	public static void skipToOrderedActivity(Activity activity, Order orderEntity,
			int position) {
		// Builds the same intent as skipToOrderChooseHistoryActivity below.
		Intent intent = new Intent(activity, OrderChooseHistoryActivity.class);
		intent.putExtra("order", orderEntity);
		intent.putExtra("position", position);
		activity.startActivityForResult(intent, 101);
	}

	/**
	 * 跳转到OrderChooseHistoryActivity
	 * 
	 * @param activity
	 * @param order
	 * @param position
	 */
	public static void skipToOrderChooseHistoryActivity(Activity activity, Order order,
			int position) {
		Intent intent = new Intent(activity, OrderChooseHistoryActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("position", position);
		activity.startActivityForResult(intent, 101);
	}

	/**
	 * 跳转到OrderGoingHistoryActivity
	 * 
	 * @param activity
	 */
	public static void skipToOrderGoingHistoryActivity(Activity activity, Order order) {
		// This opens OrderGoingHistoryActivity and expects no result.
		Intent intent = new Intent(activity, OrderGoingHistoryActivity.class);
		// 不需要返回值
		intent.putExtra("order", order);

		// Called with an Activity, Java picks this overload over the Context one below; neither
		// waits for a result.
		activity.startActivity(intent);
	}

	/**
	 * 跳转到ConfirmOrderActivity
	 * 
	 * @param activity
	 */
	public static void skipToPayActivity(Activity activity, Order order) {
		Intent intent = new Intent(activity, ConfirmOrderActivity.class);
		intent.putExtra("order", order);

		// Result comes back under request code 101, like the history screens.
		activity.startActivityForResult(intent,
				101);
	}

	/**
	 * 跳转到CompletedActivity
	 * 
	 * @param context
	 */
	public static void skipToCompletedActivity(Context context, Order order) {
		Intent intent = new Intent(context, CompletedActivity.class);
		intent.putExtra("order", order);

		// Started with no result; the order is the only extra.
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到CommentActivity
	 * 
	 * @param context
	 */
	public static void skipToCommentActivity(Context context, Order order) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("order", order);

		// Starts the comment screen with no result; context should be an Activity, as in skip.
		context.startActivity(intent);
	}

	/**
	 * 跳转到OrderDetailsActivity
	 * 
	 * @param context
	 * @param bookEntity
	 * @param position
	 */
	public static void skipToOrderDetailsActivity(Context context,
			Order bookEntity, int position) {
		Intent intent = new Intent(context, OrderDetailsActivity.class);
		intent.putExtra("order", bookEntity);
		intent.putExtra("position", position);
		// The target gets both the order and its position; the overload below sends no "position"
		// key.
		context.startActivity(intent);
	}
	
	/**
	 * 
	 * 跳转到OrderDetailsActivity
	 * 
	 * @param context
	 * @param order
	 * 
	 */
	public static void skipToOrderDetailsActivity(Context context, Order order) {
		Intent intent = new Intent(context, OrderDetailsActivity.class);
		intent.putExtra("order", order);
		// Only "order" is sent, so the target finds no "position" extra.
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到OrderFinishActivity
	 * 
	 * @param context
	 * @param order
	 */
	public static void skipToOrderFinishActivity(Context context,
			Order order) {
		Intent intent = new Intent(context, OrderFinishActivity.class);
		intent.putExtra("order", order);
		// Opens the finished-order screen with no result.
		context.startActivity(intent);
	}

	/**
	 * 跳转到OrderGoingHistoryActivity
	 * 
	 * @param context
	 * @param order
	 */
	public static void skipToOrderGoingHistoryActivity(Context context,
			Order order) {
		Intent intent = new Intent(context, OrderGoingHistoryActivity.class);
		intent.putExtra("order", order);
		// Same intent as the Activity overload above, started from any Context.
		context.startActivity(intent);
	}

	/**
	 * 跳转到OrderCancelActivity
	 * @param context
	 * @param order 订单信息
	 */
	public static void skipToOrderCancelActivity(Context context, Order order) {
		Intent intent = new Intent(context, OrderCancelActivity.class);
		//不需要返回值
		intent.putExtra("order", order);
		
		// Started with no result, carrying the order.
		context.startActivity(intent);
	}

	/**
	 * 跳转到OrderOverdueActivity
	 * 
	 * @param context
	 * @param order
	 */
	public static void skipToOrderOverdueActivity(Context context,
			Order order) {
		Intent intent = new Intent(context, OrderOverdueActivity.class);
		intent.putExtra("order", order);
		// Opens the overdue-order screen with the order.
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到CarSourceListActivity
	 * 
	 * @param context
	 * @param orderType
	 */
	public static void skipToCarSourceListActivity(Context context, OrderType orderType) {
		// This opens CarSourceListActivity. The OrderType enum travels as
		// a Serializable extra.
		Intent intent = new Intent(context, CarSourceListActivity.class);
		// The key "orderType" must match what the target reads.
		intent.putExtra("orderType", orderType);
		context.startActivity(intent);
	}

	/**
	 * 跳转到LogisticsListActivity
	 * 
	 * @param context
	 * @param orderType
	 */
	public static void skipToLogisticsListActivity(Context context, OrderType orderType) {
		Intent intent = new Intent(context, LogisticsListActivity.class);
		// Uses the same "orderType" key as the car source list.
		intent.putExtra("orderType", orderType);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到DriverInfoActivity
	 * @param context
	 * @param driver
	 */
	public static void skipToDriverInfoActivity(Context context, Driver driver) {
		Intent intent = new Intent(context, DriverInfoActivity.class);
		// The driver travels under the key "driver"; like Order, Driver must be Serializable or
		// Parcelable for putExtra to take it.
		intent.putExtra("driver", driver);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到RechargeRecordActivity
	 * @param context
	 * @param consumptionType
	 */
	public static void skipToRechargeRecordActivity(Context context,
			ConsumptionType consumptionType) {
		Intent intent = new Intent(context, RechargeRecordActivity.class);
		// An enum value, so it travels as a Serializable extra under "consumptionType".
		intent.putExtra("consumptionType", consumptionType);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到CarSourceActivity
	 * @param context
	 * @param carSource
	 */
	public static void skipToCarSourceActivity(Context context, CarSource carSource) {
		Intent intent = new Intent(context, CarSourceActivity.class);
		// The car source travels under the key "carSource".
		intent.putExtra("carSource", carSource);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到LogisticsItemActivity
	 * @param context
	 * @param listenLine
	 */
	public static void skipToLogisticsItemActivity(Context context, ListenLine listenLine) {
		Intent intent = new Intent(context, LogisticsItemActivity.class);		
		// The listen line travels under the key "listenLine".
		intent.putExtra("listenLine", listenLine);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到DriverLocationActivity
	 * @param context
	 * @param order
	 */
	public static void skipToDriverLocationActivity(Context context, Order order) {
		Intent intent = new Intent(context, DriverLocationActivity.class);
		// Sends the order so the target can find its driver.
		intent.putExtra("order", order);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到InputWayInfoActivity
	 * @param context
	 * @param order
	 */
	public static void skipToInputWayInfoActivity(Context context, Order order) {
		Intent intent = new Intent(context, InputWayInfoActivity.class);
		// Sends the order under "order", with no result expected.
		intent.putExtra("order", order);
		context.startActivity(intent);
	}
}
