/*
 * Full-screen dialog showing a title and a ListView; callers supply the adapter and the item-click
 * listener, and the return icon dismisses it. Both setTitle variants write into the layout's title
 * view rather than the window title.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;

/**
 * 列表对话框
 *
 */
public class ListDialog extends Dialog {
	/** 标题 */
	private TextView tvTitle = null;
	/** 菜单列表 */
	private ListView listView = null;

	public ListDialog(Context ctx) {
		super(ctx, R.style.FullScreenDialogTheme);
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_list);
		findViewById(R.id.imageView_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		tvTitle = (TextView) findViewById(R.id.textView_title);
		listView = (ListView) findViewById(R.id.listView_list);
	}

	/**
	 * Overload picked for String arguments; like the int version, it sets the layout's title text.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int resid) {
		tvTitle.setText(resid);
	}

	/**
	 * 设置列表项菜单
	 *
	 * @param adapter
	 */
	public void setMenuItems(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * 设置列表项选中监听
	 *
	 * @param l
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}
}
