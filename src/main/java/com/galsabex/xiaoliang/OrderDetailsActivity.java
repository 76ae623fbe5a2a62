/*
 * Shows one order passed in the launching intent as the "order" extra, plus an optional "grabBean"
 * quote whose delivery, pickup and home delivery fees replace the order's own. onCreate runs
 * initData, initView, initListener and setData in that order, because the views read the order and
 * setData writes into the views initView found. A trade record on the order overrides the shown
 * price with its money and fills the coupon and actual-payment rows. Confirming payment asks for a
 * password, sends it through PayServer, and on code 0 parses the reply into an Order and opens the
 * finish screen with it. The voice note plays from a local cache path and is downloaded first when
 * absent.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsabex.common.media.AudioUtil;
import com.galsabex.common.media.Audioplayer;
import com.galsabex.common.media.AudioplayerListener;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.TradeRecord;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.PayServer;
import com.galsabex.xiaoliang.ui.dialog.SingleInputboxDialog;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.PhoneUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.galsabex.xiaoliang.util.UISkip;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 订单详情
 * <p>
 * Detail screen for one order: it shows the addresses, fees, voice note and payment state, and
 * lets the user call the receiver or confirm payment.
 */
public class OrderDetailsActivity extends Activity {

    private View.OnClickListener clickListener;
    private ImageView ivReturn;
    private TextView tvOrderNumber, tvStatus, tvDeparture, tvSentName, tvSentPhone, tvDestination, tvReceiveName,
            tvReceivePhone, tvGoodsName, tvRemark, tvSentTime, tvPayments
            , tvOrderPrice, tvPickupFee, tvHomeDeliveryFee, tvInsuranceFee, tvTotalOrder, tvCoupon, tvActualPay;
    private Button btnCall, btnSurePay;
    private LinearLayout llVoice;
    private TextView tvVoiceTime;
    private ImageView ivVoice;
    private LinearLayout llPayInfo, llPayWay;
    /**
     * Read from the intent in initData; initView and setData dereference it without a check, so
     * the extra must be present.
     */
    private Order order;
    /**
     * Stays null unless the intent carries a "grabBean" extra; when set, setData shows and totals
     * its fees instead of the order's.
     */
    private GrabBean grabBean;
    /**
     * Taken from the stored account data and sent with the password when payment is confirmed.
     */
    private String accountId;
    /**
     * Created on first playback and released in onDestroy.
     */
    private Audioplayer audioplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Must run before initView, which already reads order.payed and the order status.
        initData();
        initView();
        initListener();
        // Runs last because it fills the views looked up in initView and wires the voice row's own
        // click handler.
        setData();
    }

    private void initData() {
        order = (Order) getIntent().getSerializableExtra("order");
        // Only a quote supplied by the caller is read; without the extra the fees come from the
        // order.
        if (getIntent().hasExtra("grabBean")) {
            grabBean = (GrabBean) getIntent().getSerializableExtra("grabBean");
        }
        accountId = UserData.getAccountData(this).getAccountId();
    }

    private void initView() {
        ivReturn = (ImageView) findViewById(R.id.imageView_return);
        tvOrderNumber = (TextView) findViewById(R.id.textView_orderNumber);
        tvStatus = (TextView) findViewById(R.id.textView_status);
        tvDeparture = (TextView) findViewById(R.id.textView_departure);
        tvSentName = (TextView) findViewById(R.id.textView_sentName);
        tvSentPhone = (TextView) findViewById(R.id.textView_sentPhone);
        tvDestination = (TextView) findViewById(R.id.textView_destination);
        tvReceiveName = (TextView) findViewById(R.id.textView_receiveName);
        tvReceivePhone = (TextView) findViewById(R.id.textView_receivePhone);
        tvGoodsName = (TextView) findViewById(R.id.textView_goodsName);
        tvRemark = (TextView) findViewById(R.id.textView_remarks);
        tvSentTime = (TextView) findViewById(R.id.textView_sentTime);
        tvPayments = (TextView) findViewById(R.id.textView_payments);

        tvOrderPrice = (TextView) findViewById(R.id.textView_order_price);
        tvPickupFee = (TextView) findViewById(R.id.textView_pickupFee);
        tvHomeDeliveryFee = (TextView) findViewById(R.id.textView_homeDeliveryFee);
        tvInsuranceFee = (TextView) findViewById(R.id.textView_insuranceFee);
        tvTotalOrder = (TextView) findViewById(R.id.textView_totalOrder);
        tvCoupon = (TextView) findViewById(R.id.textView_coupon);
        tvActualPay = (TextView) findViewById(R.id.textView_actualPayment);
        btnCall = (Button) findViewById(R.id.button_call);
        llVoice = (LinearLayout) findViewById(R.id.linearLayout_voice);
        tvVoiceTime = (TextView) findViewById(R.id.textView_voice);
        ivVoice = (ImageView) findViewById(R.id.imageView_voice);
        btnSurePay = (Button) findViewById(R.id.button_sure_pay);
        llPayInfo = (LinearLayout) findViewById(R.id.linearLayout_pay_info);
        llPayWay = (LinearLayout) findViewById(R.id.linearLayout_pay_way);

        // The confirm-payment button is made visible only for unpaid orders; otherwise it keeps
        // the layout's visibility.
        if (!order.payed) {
            btnSurePay.setVisibility(View.VISIBLE);
        }

        // The call button is hidden while the order is in either waiting status.
        if (order.shipperOrderStatus == ShipperOrderStatus.WAIT_FOR_GRAB ||
                order.shipperOrderStatus == ShipperOrderStatus.WAIT_FOR_CHOICE) {
            btnCall.setVisibility(View.GONE);
        }
    }

    private void setData() {
        tvOrderNumber.setText(order.id);
        tvStatus.setText(order.shipperOrderStatus.getName());
        tvDeparture.setText(order.startPointProvince + order.startPointCity + order.startPointDetail);
        tvSentName.setText(order.bookerName);
        tvSentPhone.setText(order.bookerContactTel);
        tvDestination.setText(order.destinationProvince + order.destinationCity + order.destinationDetail);
        tvReceiveName.setText(order.receiverName);
        tvReceivePhone.setText(order.receiverContactTel);
        tvGoodsName.setText(order.goodsName);
        tvRemark.setText(order.remark);
        tvSentTime.setText(DateUtils.getDate(order.appointmentDate));

        // The total starts from the insurance fee, which is always the order's, and then adds
        // three fees from whichever source applies.
        double total = order.insuranceFee;
        if (grabBean != null) {
            tvOrderPrice.setText(grabBean.deliveryFee + "元");
            tvPickupFee.setText(grabBean.pickupFee + "元");
            tvHomeDeliveryFee.setText(grabBean.homeDeliveryFee + "元");
            // Example: insurance 2, delivery 30, pickup 5, home delivery 8 gives a total of 45,
            // shown as 45.00元.
            total += grabBean.deliveryFee + grabBean.pickupFee + grabBean.homeDeliveryFee;
        } else {
            tvOrderPrice.setText(order.price + "元");
            tvPickupFee.setText(order.pickupFee + "元");
            tvHomeDeliveryFee.setText(order.homeDeliveryFee + "元");
            total += order.price + order.pickupFee + order.homeDeliveryFee;
        }
        tvInsuranceFee.setText(order.insuranceFee + "元");

        // With no recorded payment way the label keeps its layout text.
        if (order.payWay != null) {
            tvPayments.setText(order.payWay.getName());
        }

        // The total is the price, pickup, delivery and insurance fees (a grab quote's when there is
        // one), formatted to two places.
        tvTotalOrder.setText(StringUtils.getNumberFormat(2, total) + "元");

        // TextUtils.isEmpty is true for both null and "", so either hides the voice row.
        if (TextUtils.isEmpty(order.fileURL)) {
            llVoice.setVisibility(View.GONE);
        } else {
            llVoice.setVisibility(View.VISIBLE);
            // Same cache path that clickPlay checks, so a note already downloaded is reused.
            String filename = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
            // Read from the cache file, so before the first download this may not be the real
            // length; clickPlay rewrites it once the download succeeds.
            tvVoiceTime.setText(AudioUtil.getVoiceTime(filename) / 1000 + "'");

            llVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickPlay();
                }
            });
        }
        // A trade record means payment details exist, so both the pay way and pay info rows are
        // shown.
        TradeRecord tradeRecord=order.getTradeRecord();
        if (tradeRecord != null) {
            llPayWay.setVisibility(View.VISIBLE);
            llPayInfo.setVisibility(View.VISIBLE);
            // With a coupon, actual pay is money minus coupon money, e.g. 50 and 10 give 40.00元;
            // without one the coupon reads 0.00元 and actual pay equals money. Either way the price
            // set above is overwritten by the record's money.
            if (tradeRecord.getUserCoupon() != null) {
                tvOrderPrice.setText(StringUtils.getNumberFormat(2, tradeRecord.getMoney()) + "元");
                tvCoupon.setText(StringUtils.getNumberFormat(2, order.tradeRecord.userCoupon.coupon.money) + "元");
                tvActualPay.setText((StringUtils.getNumberFormat(2, tradeRecord.getMoney() - order.tradeRecord.userCoupon.coupon.money)) + "元");
            } else {
                tvOrderPrice.setText(StringUtils.getNumberFormat(2, tradeRecord.getMoney()) + "元");
                tvCoupon.setText("0.00元");
                tvActualPay.setText(StringUtils.getNumberFormat(2, tradeRecord.getMoney()) + "元");
            }
        }
    }

    private void initListener() {
        clickListener = new MyClickListener();
        ivReturn.setOnClickListener(clickListener);
        btnCall.setOnClickListener(clickListener);
        btnSurePay.setOnClickListener(clickListener);
    }

    /**
     * Dispatches by comparing the clicked view with the fields, so one instance serves all three
     * buttons.
     */
    private final class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == ivReturn) {
                finish();
            } else if (view == btnCall) {
                // The receiver's account is what gets dialled; with no receiver a toast says there
                // is no contact.
                if (order.receiver != null) {
                    PhoneUtils.call(OrderDetailsActivity.this, order.receiver.account);
                } else {
                    showToast("无接单人联系方式");
                }
            } else if (view == btnSurePay) {
                surePay();
            }
        }
    }

    /**
     * 二次输入密码确认支付
     */
    private void surePay() {
        // Nothing is sent until the user submits the dialog; the entered text goes to enSurePay
        // with the order id and account id.
        SingleInputboxDialog singleInputboxDialog = new SingleInputboxDialog(this);
        singleInputboxDialog.setSingleInputboxClickListener(new SingleInputboxDialog.SingleInputboxClickListener() {
            @Override
            public void sure(String pwd) {
                // Dismissed in both the success and failure callbacks, so it never outlives the
                // request.
                final ProgressDialog progressDialog = ProgressDialog.show(OrderDetailsActivity.this, null, null);
                new PayServer().enSurePay(order.id, accountId, pwd, new NetMessageResponseHandler() {
                    @Override
                    public void onSuccess(NetMessage message) {
                        progressDialog.dismiss();
                        // Code 0 means success and its data is parsed into a fresh Order; any
                        // other code shows the server's message and keeps this screen open.
                        if (message.getCode() == 0) {
                            Order paidOrder = new Gson().fromJson(message.getData(), Order.class);
                            // finish() only schedules closing, so this activity can still start
                            // the finish screen, and the detail screen does not stay behind it.
                            finish();
                            UISkip.skipToOrderFinishActivity(OrderDetailsActivity.this, paidOrder);
                        } else {
                            showToast(message.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        progressDialog.dismiss();
                        // The second argument is the text shown to the user.
                        showToast(message);
                    }
                });
            }
        });
        singleInputboxDialog.show();
    }

    /**
     * 语音播放
     */
    private void clickPlay() {

        // Built the same way as in setData, so the duration shown and the file played refer to one
        // path.
        String filename = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
        final File file = new File(filename);
        if (file.exists()) {
            playVoice(filename);
        } else {
            // The download handler writes to this exact file, so its directory is created first.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            AsyncHttpClientUtils.download(order.fileURL, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int i, Header[] headers, File file) {
                    String filename = file.getAbsolutePath();
                    tvVoiceTime.setText(AudioUtil.getVoiceTime(filename) / 1000 + "'");
                    playVoice(filename);
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    showToast("语音下载失败");
                    // Removing the partial file makes the next tap download again instead of
                    // trying to play a broken file.
                    file.delete();
                }
            });
        }
    }

    private void playVoice(String filename) {
        // One player for the screen: a new tap restarts it, and onDestroy releases it.
        if (audioplayer == null) {
            audioplayer = new Audioplayer(null);
        }
        audioplayer.setPath(filename);
        // The listener is replaced on every play; only errors are reported, while preparation and
        // completion are ignored here.
        audioplayer.setAudioplayerListener(new AudioplayerListener() {
            @Override
            public void onPrepared(int i) {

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

    @Override
    protected void onDestroy() {
        // The player exists only after a first play, hence the null check; clearing it lets a
        // later play build a fresh one.
        if (audioplayer != null) {
            audioplayer.release();
            audioplayer = null;
        }
        super.onDestroy();
    }

    /**
     * Uses the application context, so toasts from network callbacks that arrive after finish()
     * still have a valid context.
     */
    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
