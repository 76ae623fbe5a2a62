/*
 * Lists orders one status at a time. The selector at the top is filled with each
 * ShipperOrderStatus name in declaration order, and tapping item i puts an OrderListFragment for
 * statuses[i] into the frame.
 */
package com.galsabex.xiaoliang;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.ui.fragment.OrderListFragment;
import com.galsabex.xiaoliang.ui.view.HorizontalSelectorView;

/**
 * 订单: 按订单状态分页显示, 上方选择状态
 */
public class OrderHistoryActivity extends FragmentActivity {
	private ShipperOrderStatus[] statuses = ShipperOrderStatus.values();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		((TextView) findViewById(R.id.textView_title)).setText(R.string.order_history_title);
		findViewById(R.id.imageView_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// names[i] and statuses[i] share an index, so the selector's index maps straight back to a
		// status; reordering the enum reorders the tabs.
		String[] names = new String[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			names[i] = statuses[i].getName();
		}
		HorizontalSelectorView selector = (HorizontalSelectorView) findViewById(R.id.horizontalSelectorView_status);
		selector.setTextItems(names);
		selector.setOnItemClickListener(new HorizontalSelectorView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int index) {
				showOrders(statuses[index]);
			}
		});
		// On recreation the fragment manager restores the last list, so the first status is forced
		// only on a fresh start.
		if (savedInstanceState == null) {
			showOrders(statuses[0]);
		}
	}

	private void showOrders(ShipperOrderStatus status) {
		// replace removes the list shown before, so the frame holds one order list at a time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameLayout_orders, OrderListFragment.newInstance(status)).commit();
	}
}
