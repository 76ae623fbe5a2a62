/*
 * Full-screen rating screen. The submit text reports the RatingBar value through
 * ReputationSelectListener. Submit and the return icon share one click handler, and both dismiss
 * the dialog.
 */
package com.galsabex.xiaoliang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;

/**
 * 评分界面
 *
 */
public class ReputationDialog extends  Dialog{
	/** 返回 */
	private ImageView ivReturn;
	/** 评分 */
	private RatingBar rbReputation;
	/** 提交 */
	private TextView tvSubmit;
	
	private ReputationDialogListener  clickListener;
	
	private ReputationSelectListener selectListener=null;
	
	/** 上下文 */
	private Context context;
	
	public ReputationDialog(Context ctx) {
		super(ctx, R.style.FullScreenDialogTheme);
		context = ctx;
		initData();
		initView();
		// initView runs first so that ivReturn and tvSubmit exist when the listener is attached.
		initListener();
	}

	private void initData() {
		
	}

	private void initView() {
		setContentView(R.layout.dialog_reputation);
		rbReputation = (RatingBar) findViewById(R.id.ratingbar_reputation);
		ivReturn = (ImageView) findViewById(R.id.imageView_return);
		tvSubmit = (TextView) findViewById(R.id.textView_submit);
	}

	private void initListener() {
		clickListener = new ReputationDialogListener();
		ivReturn.setOnClickListener(clickListener);
		tvSubmit.setOnClickListener(clickListener);
	}

	/** 设置评分监听 */
	public void setReputationSelectListener(ReputationSelectListener l) {
		selectListener = l;
	}
	private final class ReputationDialogListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// No null check here, so setReputationSelectListener must be called before submit is
			// tapped.
			if(v==tvSubmit){
				selectListener.reputation(rbReputation.getRating());
			}
			// Runs for every registered view, so submit closes the dialog right after reporting
			// the rating.
			dismiss();
		}	
	}
	public interface ReputationSelectListener {
		void reputation(float reputation);
	}
}
