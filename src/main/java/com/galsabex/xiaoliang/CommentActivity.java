/*
 * Collects a rating and text for the order passed in the "order" extra. It sends them with the
 * signed-in account's id through OrderServer.addEvaluate and, on success, returns a locally built
 * Evaluate to the caller. onCreate runs initData before initListener because the submit handler
 * reads order, account and orderServer.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.Evaluate;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.OrderServer;

public class CommentActivity extends Activity {
	private Order order;
	private RatingBar appraisalRatingBar;
	private EditText commentEditText;
	private Button submitButton;
	/**
	 * -1 marks that no rating has been chosen yet. The rating bar listener overwrites it with the
	 * bar's value, so even a change to 0 counts as chosen.
	 */
	private float rating = -1;
	private Account account = null;
	private OrderServer orderServer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initData();
		initView();
		initListener();
	}

	private void initData() {
		orderServer = new OrderServer();
		account = UserData.getAccountData(this).getAccount();
		order = (Order) getIntent().getSerializableExtra("order");
	}

	private void initView() {
		appraisalRatingBar = (RatingBar) findViewById(R.id.ratingBar_appraisal);
		commentEditText = (EditText) findViewById(R.id.editText_evaluate);
		submitButton = (Button) findViewById(R.id.button_appraisal);

		findViewById(R.id.imageView_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initListener() {
		appraisalRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						CommentActivity.this.rating = rating;
					}
				});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks submission until the rating bar listener has fired at least once.
				if (rating == -1)
					Toast.makeText(CommentActivity.this, "请先选择服务质量等级",
							Toast.LENGTH_SHORT).show();
				else {
					// The text is sent as typed, including when it is empty.
					final String comment = commentEditText.getText().toString();
					orderServer.addEvaluate(account.getId(), rating, order.getId(), comment,
							new NetMessageResponseHandler() {

								@Override
								public void onSuccess(NetMessage netMessage) {
									if (netMessage.getCode() == 0) {
										// The Evaluate is assembled from local values rather than
										// parsed from the reply: the evaluator is the order's
										// booker, the evaluated account is its receiver, and the
										// date comes from the device clock.
										Evaluate evaluate = new Evaluate();
										evaluate.setOrder(order);
										evaluate.setGrade(rating);
										evaluate.setDescription(comment);
										evaluate.setEvaluateDate(System.currentTimeMillis());
										evaluate.setEvaluateAccount(order.getBooker());
										evaluate.setBeenEvaluateAccount(order.getReceiver());
										Intent intent = new Intent();
										intent.putExtra("evaluate", evaluate);
										// The calling activity receives result code 200 in
										// onActivityResult, along with the "evaluate" extra.
										CommentActivity.this.setResult(200, intent);
										finish();
									} else
										Toast.makeText(CommentActivity.this,
												netMessage.getMsg(), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onFailure(String error,
										String message) {
									// On failure the screen stays open so the user can submit
									// again.
									Toast.makeText(CommentActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}

							});
				}
			}
		});
	}
}
