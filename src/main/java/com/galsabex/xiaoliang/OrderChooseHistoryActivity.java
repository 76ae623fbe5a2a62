/*
 * Shows an order waiting for a driver to be chosen, and lets the shipper pick one of the drivers
 * who grabbed it, cancel the order, or play its voice note. onCreate reads the order and an
 * optional staff JSON list from the launching Intent, registers a receiver for grab pushes, binds
 * the views, and fetches the grabbers from the server when no list came in; then it wires one
 * click listener. setData refills the text fields on every resume. The shared drivers list is
 * replaced by the Intent, by the fetch or by each broadcast, and the choose-driver button shows
 * its size. Choosing a driver or cancelling calls OrderServer behind a progress dialog and
 * finishes the activity on success.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.media.Audioplayer;
import com.galsabex.common.media.AudioplayerListener;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.Driver;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.LocationBean;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.bean.OrderReceiver;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.constant.PushActionConstant;
import com.galsabex.xiaoliang.constant.ToastMsgConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.adapter.StaffAdapter;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.ui.dialog.ListDialog;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.galsabex.xiaoliang.util.UISkip;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * 历史订单抢单详情
 */
public class OrderChooseHistoryActivity extends Activity {
    
    private ImageView ivReturn;
    
    private TextView tvOrderNumber,
                     tvDeparture,
                     tvSentName,
                     tvSentPhone,
                     tvDestination,
                     tvReceiveName,
                     tvReceivePhone,
                     tvGoodsName,
                     tvSentTime,
                     tvArriveTime,
                     tvChooseSendGoods,
                     tvRemarkInfor,
                     
                     tvWeight,
                     tvNumber,
                     tvVolume,
                     tvChooseGetGoods;
    
    private ImageView voiceImageView;//显示喇叭的图片
    
    private Button btnChooseDriver,
                   btnCancelOrder;
    private LinearLayout llPayInfo,
                         llPayWay,
                         llVoice;//声音看发单方式是不是语言发单，是就显示，否则就隐藏
    
    private List<LocationBean> locationLists;
    
    /**
     * The order on screen, read from the "order" extra; every display and server call dereferences
     * it, so the extra must be present.
     */
    private Order order;
    private OrderReceiver orderReceiver;
    /**
     * Drivers who grabbed the order; null means not yet known and empty means nobody grabbed it;
     * the whole list is replaced, never merged, by the Intent, getData or a broadcast.
     */
    private List<GrabBean> drivers;
    /**
     * Signed-in account, read once in initData and sent by cancelOrder.
     */
    private String accountId;
    
    /**
     * Cancel confirmation, created on the first cancel tap and reused afterwards.
     */
    private AlertDialog dialog;
    /**
     * Taken from the "position" extra, -1 when absent; cancelOrder returns a result to the caller
     * only when this is above zero.
     */
    private int position = -1;
    private GrabBean grabBean;
    private Audioplayer audioplayer;
    
    private OrderServer orderServer;
    
    /**
     * The speaker icon's frame animation; playVoice starts it, and playback end or a playback
     * error stops it.
     */
    private AnimationDrawable animationDrawable;
    
    private View.OnClickListener clickListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView may call getData, which needs order
        // and orderServer; initListener runs last because it needs the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_details);
        initData();
        initView();
        initListener();
    }
    
    
    @Override
    protected void onResume() {
        // Runs on every resume to redraw from the in-memory order; it relies on the views bound in
        // onCreate.
        setData();
        super.onResume();
    }


    private void initData(){
        orderServer = new OrderServer();
        Intent intent = getIntent();
        order = (Order)intent.getSerializableExtra("order");
        position = intent.getIntExtra("position", -1);
        if(getIntent().hasExtra("grabBean")){
            grabBean = (GrabBean)getIntent().getSerializableExtra("grabBean");
        }
        // When the caller passes the grabbers as JSON, the TypeToken keeps the List<GrabBean>
        // element type for Gson, and initView then skips the server fetch.
        if(getIntent().hasExtra("Staff")) {
            Gson gson = new Gson();
            drivers = gson.fromJson(getIntent().getStringExtra("Staff"), new TypeToken<List<GrabBean>>(){}.getType());
        }
        accountId = UserData.getAccountData(this).getAccountId();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushActionConstant.ACTION_STAFF_GRAB_ORDER);
        // With a permission given, only senders holding it reach orderReceived; this registration
        // is undone in onDestroy.
        registerReceiver(orderReceived, intentFilter, Manifest.permission.ORDER_BROADCAST, null);
    }
    
    private void initView() {
        ivReturn = (ImageView)findViewById(R.id.imageView_return);
        tvOrderNumber = (TextView)findViewById(R.id.textView_orderNumber);
        tvDeparture = (TextView)findViewById(R.id.textView_departure);
        tvSentName = (TextView)findViewById(R.id.textView_sentName);
        tvSentPhone = (TextView)findViewById(R.id.textView_sentPhone);
        tvDestination = (TextView)findViewById(R.id.textView_destination);
        tvReceiveName = (TextView)findViewById(R.id.textView_receiveName);
        tvReceivePhone = (TextView)findViewById(R.id.textView_receivePhone);
        tvGoodsName = (TextView)findViewById(R.id.textView_goodsName);
        tvRemarkInfor = (TextView)findViewById(R.id.textView_remark_infor);
        tvSentTime = (TextView)findViewById(R.id.textView_sentTime);
        tvArriveTime = (TextView)findViewById(R.id.textView_arriveTime);
        tvWeight = (TextView)findViewById(R.id.textView_Weight);
        tvNumber = (TextView)findViewById(R.id.textView_Number);
        tvVolume = (TextView)findViewById(R.id.textView_Volume);
        tvChooseSendGoods = (TextView)findViewById(R.id.textView_choose_sendgoods);
        tvChooseGetGoods = (TextView)findViewById(R.id.textView_choose_getgoods);
        voiceImageView = (ImageView)findViewById(R.id.imageView_voice);
        // The icon's drawable is cast to AnimationDrawable and held idle until a voice note plays.
        animationDrawable = (AnimationDrawable) voiceImageView.getDrawable();
        animationDrawable.stop();//默认是暂停的
        llPayInfo = (LinearLayout)findViewById(R.id.linearLayout_pay_info);
        llPayWay = (LinearLayout)findViewById(R.id.linearLayout_pay_way);
        llVoice = (LinearLayout)findViewById(R.id.linearLayout_voice);
        btnChooseDriver = (Button)findViewById(R.id.button_choose_driver);
        btnCancelOrder = (Button)findViewById(R.id.button_cancel_order);

        // Fetch the grabbers from the server only when the Intent supplied none.
        if(drivers == null) getData();
    }

    private void setData(){
        tvOrderNumber.setText(order.id);
        // Parts are joined with no separator, and a null part shows up as the text "null".
        tvDeparture.setText(order.startPointProvince + "" + order.startPointCity + "" + order.startPointDetail);
        tvSentName.setText(order.bookerName);
        tvSentPhone.setText(order.bookerContactTel);
        tvDestination.setText(order.destinationProvince + "" + order.destinationCity + "" + order.destinationDetail);
        tvReceiveName.setText(order.receiverName);
        tvReceivePhone.setText(order.receiverContactTel);
        tvGoodsName.setText(order.goodsName);
        tvRemarkInfor.setText(order.remark);
        tvWeight.setText(String.valueOf(order.weight));
        tvNumber.setText(order.number + "");
        tvVolume.setText(String.valueOf(order.volume));
        tvArriveTime.setText(order.dateOfArrival);
        // Only the appointment date goes through DateUtils.getDate; the arrival date is shown as
        // stored.
        tvSentTime.setText(DateUtils.getDate(order.appointmentDate));
        if (order.needPickUp) tvChooseSendGoods.setText("是");
        else tvChooseSendGoods.setText("否");
        if(order.needHomeDelivery) tvChooseGetGoods.setText("是");
        else tvChooseGetGoods.setText("否");

        // The voice row is shown only when the order has a recording URL.
        if (TextUtils.isEmpty(order.fileURL)) {
            llVoice.setVisibility(View.GONE);
        } else {
            llVoice.setVisibility(View.VISIBLE);
        }
    }

    private void getData(){
        orderServer.getOrderReceiver(order.id, new NetMessageResponseHandler() {

            @Override
            public void onSuccess(NetMessage netMessage) {
                // Code 0 means success: the data is parsed into an OrderReceiver, its staff
                // replace drivers, and the count is shown, e.g. three staff give "已有3人抢单"; any
                // other code shows the server's message.
                if(netMessage.getCode() == 0){
                    Gson gson = new Gson();
                    orderReceiver = gson.fromJson(netMessage.getData(), OrderReceiver.class);
                    drivers = orderReceiver.getStaffs();
                    btnChooseDriver.setText("已有"+orderReceiver.getStaffs().size()+"人抢单");
                }else {
                    showToast(netMessage.getMsg());
                }
            }

            @Override
            public void onFailure(String error, String message) {
                showToast(message);
            }
        });
    }

    private void initListener() {
        clickListener = new MyClickListener();
        ivReturn.setOnClickListener(clickListener);
        llVoice.setOnClickListener(clickListener);
        btnChooseDriver.setOnClickListener(clickListener);
        btnCancelOrder.setOnClickListener(clickListener);
    }
    
    private final class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // A single listener serves all four views and tells them apart by reference.
            if (v == ivReturn) {
                finish();
            } else if (v == llVoice) {
                // Guarded again here even though setData hides the row when there is no URL.
                if (TextUtils.isEmpty(order.fileURL)) {
                    Toast.makeText(getApplicationContext(), "没有录音", Toast.LENGTH_SHORT).show();
                } else {
                    clickPlay();
                }
            } else if (v == btnChooseDriver) {
                clickChooseDriver();
            } else if (v == btnCancelOrder) {
                cancelOrder();
            }
        }
    }

    private BroadcastReceiver orderReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each grab push carries the full OrderReceiver JSON under "order_receiver", so the
            // list and the count are overwritten rather than appended to.
            String orderStr = intent.getStringExtra("order_receiver");
            Gson gson = new Gson();
            OrderReceiver orderReceiver = gson.fromJson(orderStr, OrderReceiver.class);
            drivers = orderReceiver.getStaffs();
            btnChooseDriver.setText("已有"+drivers.size()+"人抢单");
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData; the player is released so its audio resources
        // are freed.
        unregisterReceiver(orderReceived);
        if (audioplayer != null) {
            audioplayer.release();
            audioplayer = null;
        }
        super.onDestroy();
    }

    private void clickChooseDriver() {
        // The grabber list opens only while the order is WAIT_FOR_CHOICE; a null or empty list
        // gives a toast instead. In any other status the tap only toasts when drivers is null, and
        // otherwise does nothing.
        if(order.shipperOrderStatus == ShipperOrderStatus.WAIT_FOR_CHOICE) {
            if(drivers == null || drivers.size() == 0){
                showToast("还没有人抢单");
                return;
            }else {
                final StaffAdapter adapter = new StaffAdapter(this, drivers,order.orderType);
                final ListDialog dialog = new ListDialog(this);
                dialog.setTitle("已抢单司机列表");
                dialog.setMenuItems(adapter);
                // A picked row goes to choiceReceiver together with this dialog, so the dialog can
                // be closed only after the server accepts the choice.
                adapter.setChoiceListener(new StaffAdapter.ChoiceListener() {
                    @Override
                    public void choice(Driver driver) {
                        choiceReceiver(driver, dialog);
                    }
                });
                dialog.show();
            }
        } else {
            if(drivers == null){
                showToast("还没选择服务人员");
            }
        }
    }

    private void choiceReceiver(Driver driver, final ListDialog dialog){
        // Re-reads the account from UserData rather than using the field.
        String accountId = UserData.getAccountData(getApplicationContext()).getAccountId();
        // The blocking progress dialog is dismissed in both the success and the failure callbacks.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, null);
        orderServer.choiceReceiver(order.id, accountId, driver.account.id, new NetMessageResponseHandler() {
            @Override
            public void onSuccess(NetMessage netMessage) {
                progressDialog.dismiss();
                if(netMessage.getCode() == 0){
                    dialog.dismiss();
                    Gson gson = new Gson();
                    // The server returns the updated order, which is passed on to the in-progress
                    // screen; finish removes this screen so Back does not lead to a stale
                    // selection.
                    Order order = gson.fromJson(netMessage.getData(), Order.class);
                    showToast("选择成功");
                    UISkip.skipToOrderGoingHistoryActivity(OrderChooseHistoryActivity.this, order);
                    finish();
                }else {
                    showToast(netMessage.getMsg());
                }
            }

            @Override
            public void onFailure(String error, String message) {
                progressDialog.dismiss();
                // Network failure shows a fixed message from ToastMsgConstants, not the handler's
                // message.
                showToast(ToastMsgConstants.FailureMessage);
            }
        });
    }
    //取消订单
    private void cancelOrder(){
        if(dialog == null) dialog = new AlertDialog(this);
        dialog.setAlert("取消订单？");
        dialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
            @Override
            public void sure() {
                // This local ProgressDialog shadows the AlertDialog field, so the dismiss calls
                // below close only the progress dialog.
                final ProgressDialog dialog = ProgressDialog.show(OrderChooseHistoryActivity.this, null, null);
                orderServer.cancelOrder(order.id, accountId, new NetMessageResponseHandler() {
                    @Override
                    public void onSuccess(NetMessage netMessage) {
                        dialog.dismiss();
                        if(netMessage.getCode() == 0) {
                            Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_LONG).show();
                            // With the default -1 or 0 no result is set; with, say, 2 the order is
                            // marked CANCELED and returned with RESULT_OK so the caller can update
                            // that entry.
                            if(position > 0) {
                                order.shipperOrderStatus = ShipperOrderStatus.CANCELED;
                                Intent data = new Intent();
                                data.putExtra("order", order);
                                setResult(RESULT_OK, data);
                            }
                            finish();
                        }else {
                            Toast.makeText(getApplicationContext(), netMessage.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        dialog.show();
    }

    private void clickPlay(){
        // The local cache path is AUDIO_PATH plus the name that StringUtils.getFileName takes from
        // the URL; an existing file plays with no download.
        String filename = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
        final File file = new File(filename);
        if(file.exists()){
            playVoice(filename);
        }else{
            // Parent folders are created first so the download handler can write into the target
            // file.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            AsyncHttpClientUtils.download(order.fileURL,new FileAsyncHttpResponseHandler(file){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      File file) {
                    showToast("语音下载失败");
                    // The failed file is deleted so the next tap's exists check does not treat it
                    // as cached.
                    file.delete();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    String filename = file.getAbsolutePath();
                    playVoice(filename);
                }
            });
        }
    }

    private void playVoice(String filename){
        // One player is reused across taps; its path and listener are replaced each time.
        if (audioplayer == null) {
            audioplayer = new Audioplayer(null);
        }
        audioplayer.setPath(filename);
        audioplayer.setAudioplayerListener(new AudioplayerListener() {
            @Override
            public void onPrepared(int length) {}
            @Override
            public void onException(Exception e) {
                animationDrawable.stop();
                showToast("语音播放失败");
            }
            @Override
            public void finished() {
                animationDrawable.stop();
            }
        });
        audioplayer.play(0);
        // The animation starts once play is called; finished or onException stops it.
        animationDrawable.start();//启动动画
    }

    /**
     * Uses the application context, so the toast does not depend on this activity still being
     * shown.
     */
    private void showToast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
