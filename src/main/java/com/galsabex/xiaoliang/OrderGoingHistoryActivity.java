/*
 * Shows the details of an in-progress order and lets the user pay, follow the shipment or play the
 * order's voice note. onCreate binds the views and the single click listener once. Each onResume
 * re-reads the order and account id from the launching Intent and refills the views. A result from
 * the next screen replaces the order and is written back into the Intent so that refresh keeps it.
 * Voice notes are kept in a local audio folder, downloaded once when missing, and played through
 * one reusable player that onDestroy releases.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.media.Audioplayer;
import com.galsabex.common.media.AudioplayerListener;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.LocationBean;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.netserver.PayServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.ui.dialog.SingleInputboxDialog;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.galsabex.xiaoliang.util.UISkip;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * 进行中订单详情
 */
public class OrderGoingHistoryActivity extends Activity {
    private ImageView ivReturn;
    private TextView tvOrderNumber, tvDeparture, tvSentName, tvSentPhone, tvDestination, tvReceiveName, tvReceivePhone, tvGoodsName, tvRemarkInfor,
            tvSentTime, tvArriveTime, tvWeight, tvNumber, tvVolume, tvChooseSendGoods, tvChooseGetGoods;
    private Button btnInsure, btnTracking, btnPay, btnPower;
    private View.OnClickListener clickListener;
    private LinearLayout llVoice;
    private AlertDialog dialog;
    private int position = -1;
    /**
     * The order being shown; every view in setData reads from it, and onActivityResult may replace
     * it.
     */
    private Order order;
    private GrabBean grabBean;
    private OrderServer orderServer;
    /**
     * Id of the signed-in app user, sent along with the payment password in surePay.
     */
    private String accountId;
    private Audioplayer audioplayer;
    private List<LocationBean> locationLists;

    private LinearLayout llPayInfo;
    private LinearLayout llPayWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_going_details);

        // initView must run before initListener, because the listener is attached to the views it
        // looks up.
        initView();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The launching Intent must carry an "order" extra, because setData reads its fields
        // without a null check.
        order = (Order) getIntent().getSerializableExtra("order");
        if (getIntent().hasExtra("grabBean")) {
            grabBean = (GrabBean) getIntent().getSerializableExtra("grabBean");
        }
        accountId = UserData.getAccountData(this).getAccountId();//APP用户ID
    }

    @Override
    protected void onResume() {
        // Data is loaded here rather than in onCreate, so the screen is rebuilt from the Intent
        // every time it returns to the foreground.
        initData();
        setData();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 101 carries an updated order; other results leave the
        // screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 101) {
            order = (Order) data.getSerializableExtra("order");
            // onActivityResult runs before onResume, and onResume calls initData again; without
            // this write-back the old order from the Intent would overwrite the new one.
            getIntent().putExtra("order", order);
            setData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ivReturn = (ImageView) findViewById(R.id.imageView_return);
        tvOrderNumber = (TextView) findViewById(R.id.textView_orderNumber);
        tvDeparture = (TextView) findViewById(R.id.textView_departure);
        tvSentName = (TextView) findViewById(R.id.textView_sentName);
        tvSentPhone = (TextView) findViewById(R.id.textView_sentPhone);
        tvDestination = (TextView) findViewById(R.id.textView_destination);
        tvReceiveName = (TextView) findViewById(R.id.textView_receiveName);
        tvReceivePhone = (TextView) findViewById(R.id.textView_receivePhone);
        tvGoodsName = (TextView) findViewById(R.id.textView_goodsName);
        tvRemarkInfor = (TextView) findViewById(R.id.textView_remark_infor);
        tvSentTime = (TextView) findViewById(R.id.textView_sentTime);
        tvArriveTime = (TextView) findViewById(R.id.textView_arriveTime);
        tvWeight = (TextView) findViewById(R.id.textView_Weight);
        tvNumber = (TextView) findViewById(R.id.textView_Number);
        tvVolume = (TextView) findViewById(R.id.textView_Volume);
        llVoice = (LinearLayout) findViewById(R.id.linearLayout_voice);
        tvChooseSendGoods = (TextView) findViewById(R.id.textView_choose_sendgoods);
        tvChooseGetGoods = (TextView) findViewById(R.id.textView_choose_getgoods);
        btnInsure = (Button) findViewById(R.id.textview_insure);
        btnPay = (Button) findViewById(R.id.textview_pay);
        btnTracking = (Button) findViewById(R.id.textview_tracking);
        btnPower = (Button) findViewById(R.id.textview_power);
        llPayInfo = (LinearLayout) findViewById(R.id.linearLayout_pay_info);
        llPayWay = (LinearLayout) findViewById(R.id.linearLayout_pay_way);
    }

    /**
     * 设置数据
     */
    private void setData() {
        tvOrderNumber.setText(order.id);
        // The address parts are joined with no separator, and a null part prints as the text
        // "null".
        tvDeparture.setText(order.startPointProvince + order.startPointCity + order.startPointDetail);
        tvSentName.setText(order.bookerName);
        tvSentPhone.setText(order.bookerContactTel);
        tvDestination.setText(order.destinationProvince + order.destinationCity + order.destinationDetail);
        tvReceiveName.setText(order.receiverName);
        tvReceivePhone.setText(order.receiverContactTel);
        tvGoodsName.setText(order.goodsName);
        tvRemarkInfor.setText(order.remark);
        tvWeight.setText(String.valueOf(order.weight));
        // The int is converted to text first, because setText(int) would treat the number as a
        // string resource id.
        tvNumber.setText(order.number + "");
        tvVolume.setText(String.valueOf(order.volume));
        tvArriveTime.setText(order.dateOfArrival);
        // appointmentDate is formatted through DateUtils, while dateOfArrival above is shown as
        // stored.
        tvSentTime.setText(DateUtils.getDate(order.appointmentDate));

        if (order.needPickUp) {
            tvChooseSendGoods.setText("是");
        } else {
            tvChooseSendGoods.setText("否");
        }
        if (order.needHomeDelivery) {
            tvChooseGetGoods.setText("是");
        } else {
            tvChooseGetGoods.setText("否");
        }

        // Once the order is paid, the button shows the paid label and stops taking taps. This
        // sticks because setOnClickListener in onCreate ran earlier, and that call sets clickable
        // back to true. This block never turns the button back on.
        if (order.payed) {
            btnPay.setText("已付款");
            btnPay.setClickable(false);
        }

        // The voice row is shown only when the order has a recording URL.
        if (TextUtils.isEmpty(order.fileURL)) {
            llVoice.setVisibility(View.GONE);
        } else {
            llVoice.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        clickListener = new MyClickListener();
        ivReturn.setOnClickListener(clickListener);
        llVoice.setOnClickListener(clickListener);
        btnInsure.setOnClickListener(clickListener);
        btnPay.setOnClickListener(clickListener);
        btnTracking.setOnClickListener(clickListener);
        btnPower.setOnClickListener(clickListener);
    }

    /**
     * Handles every tappable view by comparing which view was tapped; views with no matching
     * branch do nothing.
     */
    private final class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == ivReturn) {
                finish();
            } else if (v == llVoice) {
                // Checked again here even though setData hides the row when there is no URL.
                if (TextUtils.isEmpty(order.fileURL)) {
                    Toast.makeText(getApplicationContext(), "没有录音", Toast.LENGTH_SHORT).show();
                } else {
                    clickPlay();
                }
            } else if (v == btnInsure) {
            } else if (v == btnPay) {
                UISkip.skipToPayActivity(OrderGoingHistoryActivity.this, order);
            } else if (v == btnTracking) {
                // The tracking screen depends on the order type: bulk-load orders go to way-info
                // input and whole-vehicle orders go to the driver's location. Any other type does
                // nothing.
                if (order.orderType == OrderType.BULKLOAD) {
                    UISkip.skipToInputWayInfoActivity(OrderGoingHistoryActivity.this, order);
                } else if (order.orderType == OrderType.WHOLE) {
                    UISkip.skipToDriverLocationActivity(OrderGoingHistoryActivity.this, order);
                }
            }
        }
    }

    /**
     * 安排支付
     */
    private void surePay() {
        // Asks for a payment password, then sends it with the order id and account id to
        // PayServer. On success it opens the finished-order screen.
        SingleInputboxDialog singleInputboxDialog = new SingleInputboxDialog(OrderGoingHistoryActivity.this);
        singleInputboxDialog.setSingleInputboxClickListener(new SingleInputboxDialog.SingleInputboxClickListener() {
            @Override
            public void sure(String pwd) {
                // This modal progress dialog is dismissed in both callbacks, so every response
                // path frees the screen.
                final ProgressDialog progressDialog = ProgressDialog.show(OrderGoingHistoryActivity.this, null, null);
                PayServer payServer = new PayServer();
                payServer.enSurePay(order.id, accountId, pwd, new NetMessageResponseHandler() {
                    @Override
                    public void onSuccess(NetMessage message) {
                        progressDialog.dismiss();
                        // A code of 0 means the payment went through; any other code shows the
                        // server's message.
                        if (message.getCode() == 0) {
                            // The returned data is parsed into a new local Order, which hides the
                            // field, and that object is what the next screen receives.
                            Order order = new Gson().fromJson(message.getData(), Order.class);
                            finish();
                            UISkip.skipToOrderFinishActivity(OrderGoingHistoryActivity.this, order);
                        } else {
                            showToast(message.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        progressDialog.dismiss();
                        showToast(message);
                    }
                });
            }
        });
        singleInputboxDialog.show();
    }

    private void clickPlay() {
        // The cache path is AUDIO_PATH plus the file name StringUtils.getFileName takes from the
        // URL, so later taps on the same recording play the local copy.
        final String audioPath = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
        File file = new File(audioPath);
        if (file.exists()) {
            playVoice(audioPath);
        } else {
            // Creates the audio folder if it is missing, so the download handler can write the
            // file there.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The response handler streams the download straight into the cache file, then plays
            // it by its absolute path.
            AsyncHttpClientUtils.download(order.fileURL, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    String audioPath = response.getAbsolutePath();
                    playVoice(audioPath);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    showToast("语音下载失败");
                    // The failed or partial file is removed, so the next tap's exists() check
                    // downloads again instead of playing a broken file.
                    file.delete();
                }
            });
        }
    }

    private void playVoice(String audioPath) {
        // One player for the screen: a new tap restarts it, and onDestroy releases it.
        if (audioplayer == null) {
            audioplayer = new Audioplayer(null);
        }
        audioplayer.setPath(audioPath);
        // The listener is replaced on every call; only playback errors are reported to the user.
        audioplayer.setAudioplayerListener(new AudioplayerListener() {
            @Override
            public void onPrepared(int duration) {
            }

            @Override
            public void onException(Exception e) {
                showToast("语音播放失败");
            }

            @Override
            public void finished() {
            }
        });
        audioplayer.play(0);
    }

    //####################################################################################
    //
    // 自定义封装方法区
    //
    //####################################################################################

    @Override
    protected void onDestroy() {
        if (audioplayer != null) {
            // Releasing and clearing the player here means a later playVoice would create a fresh
            // one.
            audioplayer.release();
            audioplayer = null;
        }
        super.onDestroy();
    }

    private void showToast(String msg) {
        // Uses the application context, so the toast holds no reference to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
