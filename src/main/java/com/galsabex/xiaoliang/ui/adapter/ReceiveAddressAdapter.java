/*
 * Binds a list of receiver addresses to rows showing the name, phone, detail address and a
 * default-address checkbox. While binding, getView records the position of the row whose address
 * is marked default. Tapping the checkbox on any other row reports the old and new default
 * positions to the registered ChooseCheckBoxStateListener. Tapping the current default's checkbox
 * only re-checks it, so the default can never be cleared from the list itself.
 */
package com.galsabex.xiaoliang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.ReceiverAddress;

import java.util.ArrayList;

public class ReceiveAddressAdapter extends BaseAdapter {

	private ArrayList<ReceiverAddress> addressLists;
	private Context context;
	/**
	 * Default row as last recorded by getView or by setDefaultAddressPosition. It stays -1 until
	 * either runs, and in that case -1 is what the listener receives as the old position.
	 */
	private int defaultAddress=-1;
	// 勾选地址的状态监听器
	public interface ChooseCheckBoxStateListener {
		public void setChooseCheckBoxState(int oldPosition, int newPosition);
	}

	private ChooseCheckBoxStateListener chooseCheckBoxStateListener;
	
	public ReceiveAddressAdapter(Context context,ArrayList<ReceiverAddress> addressLists) {
		this.context = context;
		this.addressLists=addressLists;
	}
	
	@Override
	public int getCount() {
		return addressLists.size();
	}

	@Override
	public Object getItem(int position) {
		return addressLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ReceiverAddress receiverAddress=addressLists.get(position);
		// A fresh row is inflated and its views cached in a ViewHolder tag only when no recycled
		// row is passed in. Otherwise the cached views are reused and every field is overwritten
		// below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_receive_address,null);
			viewHolder.addressTextView=(TextView)convertView.findViewById(R.id.textView_address);
			viewHolder.nameTextView =(TextView)convertView.findViewById(R.id.textView_name);
			viewHolder.phoneTextView = (TextView)convertView.findViewById(R.id.textView_number);
			viewHolder.defaultAddressCheckBox = (CheckBox)convertView.findViewById(R.id.checkBox_defaultAddress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTextView.setText(receiverAddress.getUsername());
		viewHolder.phoneTextView.setText(receiverAddress.getMobile());
		viewHolder.addressTextView.setText(receiverAddress.getDetailAddress());
		if(receiverAddress.isDefaultAddress()){
			viewHolder.defaultAddressCheckBox.setChecked(true);
			// Only rows that have been bound update this. If several addresses are flagged
			// default, the last one bound wins.
			defaultAddress =position;
		}else{
			viewHolder.defaultAddressCheckBox.setChecked(false);
		}
		final ViewHolder holder = viewHolder;
		viewHolder.defaultAddressCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, if row 2 is the default and row 4's box is tapped, the listener
				// gets setChooseCheckBoxState(2, 4). The adapter changes no data itself.
				if (position != defaultAddress) {
					chooseCheckBoxStateListener.setChooseCheckBoxState(defaultAddress, position);
				} else {
					// The click has already toggled the box off, so it is set back to checked to
					// keep the current default shown.
					holder.defaultAddressCheckBox.setChecked(true);
				}
			}
		});
		
		return convertView;
	}
	
	public void setDefaultAddressPosition(int position) {

		this.defaultAddress = position;
	}

	public void setChooseCheckBoxStateListener(
			ChooseCheckBoxStateListener mChooseCheckBoxStateListener) {
		this.chooseCheckBoxStateListener = mChooseCheckBoxStateListener;
	}	
	
	class ViewHolder{
		TextView nameTextView;//收货人姓名
		TextView phoneTextView;//收货人手机
		TextView addressTextView;//收货人地址
		CheckBox defaultAddressCheckBox;//设置默认地址
	}

}
