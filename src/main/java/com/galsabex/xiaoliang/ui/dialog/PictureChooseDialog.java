/*
 * Dialog listing the picture_choose entries. Position 0 opens the camera, position 1 opens the
 * gallery chooser, and every tap then dismisses the dialog. The request codes, paths and optional
 * size must be set through the setters before an item is tapped, because the click handler reads
 * those fields at that moment.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.ui.adapter.SimpleTextAdapter;
import com.galsabex.xiaoliang.util.AndroidImageUtils;

/**
 * 图片选择对话框：拍摄或相册选择
 *
 */
public class PictureChooseDialog extends Dialog {
	/** 标题 */
	private TextView tvTitle = null;
	/** 菜单列表 */
	private ListView listView = null;
	/** 宽度 */
	private int width = -1;
	/** 高度 */
	private int height = -1;
	/** 拍摄请求代码 */
	private int photographRequestCode;
	/** 拍摄图片保存路径 */
	private String photographPath;
	/** 相册请求代码 */
	private int pictureRequestCode;
	/** 相册图片保存路径 */
	private String picturePath;
	/** 当前页面 */
	private Activity activity;

	public PictureChooseDialog(Activity ctx) {
		super(ctx, R.style.DialogTheme);
		activity = ctx;
		initView();
		initListener();
	}

	/**
	 * 设置拍摄图片保存路径
	 *
	 * @param path
	 */
	public void setPhotograph(int requestCode, String path) {
		photographRequestCode = requestCode;
		photographPath = path;
	}

	/**
	 * 设置从相册选择图片保存路径
	 *
	 * @param path
	 */
	public void setPicture(int requestCode, String path) {
		pictureRequestCode = requestCode;
		picturePath = path;
	}

	/**
	 * Both values must be above zero for the sized gallery call to be used. Otherwise only
	 * pictureRequestCode is passed and picturePath is ignored; the defaults of -1 take that path.
	 */
	public void setPictureSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	private void initView() {
		setContentView(R.layout.dialog_list);
		// The shared dialog_list layout is reused, so its return icon is hidden here.
		findViewById(R.id.imageView_return).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.textView_title);
		tvTitle.setText(R.string.title_picture_choose);
		listView = (ListView) findViewById(R.id.listView_list);
		SimpleTextAdapter<String> adapter = new SimpleTextAdapter<>(getContext(),
				getContext().getResources().getStringArray(R.array
						.picture_choose));
		listView.setAdapter(adapter);
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView
				.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions follow the order of the picture_choose array. Any other position only
				// dismisses.
				switch (position) {
					case 0:
						AndroidImageUtils.openCamera(activity,
								photographPath, photographRequestCode);
						break;
					case 1:
						if (width > 0 && height > 0) {
							AndroidImageUtils.openPicturesChooser(activity,
									picturePath, width, height,
									pictureRequestCode);
						} else {
							AndroidImageUtils.openPicturesChooser(activity,
									pictureRequestCode);
						}
						break;
				}
				dismiss();
			}
		});
	}
}
