/*
 * A drop-down list of fixed household-service names. It wraps a PopupWindow instead of extending
 * one. The constructor fills the name array, inflates the list, attaches ServicesAdapter and
 * registers the item listener. The PopupWindow itself is created anew on every showPopupWindow
 * call, as wide as the anchor and 200dp tall, and is placed below the anchor. Tapping an item
 * passes its name to OnServicesClickListener and closes the window.
 */
package com.galsabex.xiaoliang.ui.popupWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.ui.adapter.ServicesAdapter;
import com.galsabex.xiaoliang.util.DisplayUtil;

public class ServicesPopupWindow{
	
	private Context context;
	private LayoutInflater layoutInflater;
	private View view;
	private PopupWindow popupWindow;
	
	private ServicesAdapter servicesAdapter;
	private ListView lvServices;

	private String[] services;
	
	private AdapterView.OnItemClickListener myItemClickListener;
	
	private OnServicesClickListener servicesClickListener;

	/**
	 * initData must run before initView, because the adapter is built from services. initListener
	 * needs the list that initView binds.
	 */
	public ServicesPopupWindow(Context context){
		super();
		this.context=context;
		initData();
		initView(context);
		initListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// There are thirteen entries. Each doubled backslash in the source becomes a single
		// backslash on screen, as in "装修\维修". The trailing space in "家政助理 " is passed to the
		// callback as written.
		services = new String[] { "钟点工", "保洁", "装修\\维修","开锁服务", "老人陪护", "孕\\产\\婴\\幼护理","家教服务","家庭厨师", "家政助理 ","陪读\\陪练","家宴服务","家庭护理","管道疏通"};
	}
	
	/**
	 * 初始化控件
	 * @param context
	 */
	private void initView(Context context){
		layoutInflater=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		view=layoutInflater.inflate(R.layout.popuwindow_services, null);
		lvServices=(ListView) view.findViewById(R.id.listView_services);
		servicesAdapter=new ServicesAdapter(context, services);
		lvServices.setAdapter(servicesAdapter);
	}
	/**
	 * 创建PopupWindow
	 * @param parent 依赖组件
	 */
	@SuppressLint("NewApi")
	public void showPopupWindow(View parent){
		// A new window is built on each call, with its width matched to the anchor and 200dp
		// converted to pixels for its height.
		popupWindow=new PopupWindow(view, parent.getWidth(), DisplayUtil.dip2px(context, 200.0F));
        
		popupWindow.setFocusable(true);
		// Together with focus, this lets a tap outside the list close it.
		popupWindow.setOutsideTouchable(true);
		// 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border));

		
		
		// The offset shifts the list left by half its own width, then right by 12dp, starting from
		// the anchor's x within its parent. For example, with getX 100, width 300 and 12dp equal
		// to 36px: 100 - 150 + 36 = -14.
		int xPos=(int) parent.getX()-popupWindow.getWidth()/2+DisplayUtil.dip2px(context, 12.0F);
		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
		popupWindow.showAsDropDown(parent, xPos, 0);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener(){
		myItemClickListener=new MyItemClickListener();
		lvServices.setOnItemClickListener(myItemClickListener);
	}
	public void setOnServicesClickListener(OnServicesClickListener servicesClickListener){
		this.servicesClickListener=servicesClickListener;
	}

	public static interface OnServicesClickListener{
		/**
		 * Receives the name of the tapped service.
		 */
		void setText(String text);
	}



	private final class MyItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(servicesClickListener!=null){
				// position indexes services directly, so the adapter must list the array in its
				// given order.
				servicesClickListener.setText(services[position]);
			}
			// popupWindow is assigned only in showPopupWindow, so an item click depends on the
			// list having been shown that way.
			popupWindow.dismiss();
		}
		
	}
}
