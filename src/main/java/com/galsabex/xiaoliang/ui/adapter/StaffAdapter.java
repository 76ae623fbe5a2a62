/*
 * Lists the drivers who grabbed an order, one GrabBean per row. Each row shows a name chosen by
 * the order type, three fees, and a rating loaded over the network every time the row is bound.
 * The choice button passes the row's driver to the optional ChoiceListener. The check button opens
 * StaffActivity with that driver attached under the "driver" extra. Rating responses arrive
 * asynchronously and are matched to their row through the RatingBar's tag, so a recycled row never
 * shows another driver's grade.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.StaffActivity;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.DriverEvaluateRecord;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.netserver.EvaluateServer;

import java.util.List;

/**
 * 选择司机列表适配器
 *
 */
public class StaffAdapter extends BaseAdapter{
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	private List<GrabBean> list;
	private Context context = null;
	/**
	 * 选人类型
	 */
	private OrderType orderType;
	
	/**
	 * A single server object is shared by every row's rating request.
	 */
	private EvaluateServer evaluateServer = new EvaluateServer();
	
	public StaffAdapter(Context context,List<GrabBean> list,OrderType orderType) {
		this.context = context;
		this.list = list;
		this.orderType = orderType;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_staff, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.textView_name);
			viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar1);
			viewHolder.choice = (Button)convertView.findViewById(R.id.button_choice);
			viewHolder.check = (Button)convertView.findViewById(R.id.button_check);
			viewHolder.tvOrderPrice = (TextView) convertView.findViewById(R.id.textView_orderPrice);
			viewHolder.tvDeliveryPrice = (TextView) convertView.findViewById(R.id.textView_deliveryPrice);
			viewHolder.tvPickupPrice = (TextView) convertView.findViewById(R.id.textView_pickupPrice);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final GrabBean item = list.get(position);
		
		// Bulk-load orders show the driver's company name, and whole-vehicle orders show the
		// driver's own name.
		if (orderType == OrderType.BULKLOAD) {
			viewHolder.name.setText(item.getDriver().companyName);
		} else if (orderType == OrderType.WHOLE) {
			viewHolder.name.setText(item.getDriver().driverName);
		}; 
		
		// Fees are shown as stored with 元 appended, so a deliveryFee of 120 displays as "120元".
		viewHolder.tvOrderPrice.setText(item.deliveryFee + "元");
		viewHolder.tvDeliveryPrice.setText(item.homeDeliveryFee + "元");
		viewHolder.tvPickupPrice.setText(item.pickupFee + "元");
		
		// One rating request is sent each time a row is bound, including when a recycled row is
		// rebound while scrolling. The bar starts empty and is tagged with the driver it now shows.
		viewHolder.ratingBar.setRating(0);
		viewHolder.ratingBar.setTag(item.driver);
		getEvaluate(item.driver,viewHolder.ratingBar);
		
		viewHolder.choice.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The listener is optional. Without one, tapping the choice button does nothing.
				if(choiceListener != null)
					choiceListener.choice(item.driver);
			}
		});
		
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(context,StaffActivity.class);
				// putExtra only accepts the driver object because Driver is Serializable or
				// Parcelable.
				intent.putExtra("driver", item.driver);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	private final class ViewHolder{
		TextView name;
		RatingBar ratingBar;
		TextView tvOrderPrice;
		TextView tvDeliveryPrice;
		TextView tvPickupPrice;
		
		Button choice, check;
	}
	
	/**
	 * 获取评价
	 * @param driver
	 * @param ratingBar
	 */
	private void getEvaluate(final Driver driver,final RatingBar ratingBar){
		// The rating is applied later, when the response arrives, to the bar passed in, unless
		// the bar has since been rebound to another driver.
		evaluateServer.getStaffEvaluateRecord(driver.account.id, new NetMessageResponseHandler() {
			
			@Override
			public void onSuccess(NetMessage netMessage) {
				// Only code 0 is treated as success. Any other code, and onFailure, leave the bar
				// at the 0 set when it was bound.
				if(netMessage.getCode()==0){
					Gson gson = new Gson();
					DriverEvaluateRecord evaluateRecord = gson.fromJson(netMessage.getData(), DriverEvaluateRecord.class);
					// This is an identity comparison: only the exact Driver object tagged at bind
					// time matches. An equal-valued copy from a replaced list would be ignored. A
					// grade of 4 becomes 4.0 stars.
					if (evaluateRecord!=null && ratingBar.getTag() == driver) {
						ratingBar.setRating(((float)evaluateRecord.getGrade()));
					}
				}
			}
			
			@Override
			public void onFailure(String message, String response) {
			}
		});
	}
	
	private ChoiceListener choiceListener;
	public void setChoiceListener(ChoiceListener choiceListener) {
		this.choiceListener = choiceListener;
	}

	/**
	 * 选人回调
	 *
	 */
	public interface ChoiceListener{
		public void choice(Driver driver);
	}
	
	private void showToast(String msg){
		Toast toast=Toast.makeText(context,msg,Toast.LENGTH_LONG);
    	toast.show();
	}
	
}
