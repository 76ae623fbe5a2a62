/*
 * Shows the details of an overdue order, read-only apart from playing its voice note. onCreate
 * loads the order from the Intent, binds the views, attaches the click listener and fills the
 * views in one pass, and does not refresh them later. Only the back icon and the voice row respond
 * to taps. Playing a voice note uses the same cache-then-download flow as the in-progress screen,
 * while an animated icon runs during playback.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsabex.common.media.Audioplayer;
import com.galsabex.common.media.AudioplayerListener;
import com.galsabex.common.net.AsyncHttpClientUtils;
import com.galsabex.xiaoliang.bean.GrabBean;
import com.galsabex.xiaoliang.bean.LocationBean;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * 过期订单详情
 */
public class OrderOverdueActivity extends Activity {
    private ImageView ivReturn;
    private TextView tvOrderNumber, tvDeparture, tvSentName, tvSentPhone, tvDestination, tvReceiveName, tvReceivePhone, tvGoodsName, tvRemarkInfor,
            tvSentTime, tvArriveTime, tvWeight, tvNumber, tvVolume, tvChooseSendGoods, tvChooseGetGoods;
    private View.OnClickListener clickListener;
    private LinearLayout llVoice;
    private AlertDialog dialog;
    /**
     * The voice icon's frame animation; playVoice starts it, and the player's finished and
     * exception callbacks stop it.
     */
    private AnimationDrawable animationDrawable;
    private int position = -1;
    private Order order;
    private GrabBean grabBean;
    private OrderServer orderServer;
    private String accountId;
    private List<LocationBean> locationLists;
    private ImageView voiceImageView;
    private Audioplayer audioplayer;

    private LinearLayout llPayInfo;
    private LinearLayout llPayWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue_details);

        // initData must come before setData, which reads the order without a null check. Because
        // this runs only in onCreate, changes to the order after launch are not shown.
        initData();

        initView();
        initListener();
        setData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        order = (Order) getIntent().getSerializableExtra("order");
        if (getIntent().hasExtra("grabBean")) {
            grabBean = (GrabBean) getIntent().getSerializableExtra("grabBean");
        }
        accountId = UserData.getAccountData(this).getAccountId();//APP用户ID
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
        tvChooseSendGoods = (TextView) findViewById(R.id.textView_choose_sendgoods);
        tvChooseGetGoods = (TextView) findViewById(R.id.textView_choose_getgoods);
        voiceImageView = (ImageView) findViewById(R.id.imageView_voice);
        // The cast only works if the layout gives the voice image an AnimationDrawable. Stopping
        // it right away makes the icon start out still.
        animationDrawable = (AnimationDrawable) voiceImageView.getDrawable();
        animationDrawable.stop();
        llVoice = (LinearLayout) findViewById(R.id.linearLayout_voice);
        llPayInfo = (LinearLayout) findViewById(R.id.linearLayout_pay_info);
        llPayWay = (LinearLayout) findViewById(R.id.linearLayout_pay_way);
    }

    /**
     * 设置数据
     */
    private void setData() {
        tvOrderNumber.setText(order.id);
        tvDeparture.setText(order.startPointProvince + order.startPointCity + order.startPointDetail);
        tvSentName.setText(order.bookerName);
        tvSentPhone.setText(order.bookerContactTel);
        tvDestination.setText(order.destinationProvince + order.destinationCity + order.destinationDetail);
        tvReceiveName.setText(order.receiverName);
        tvReceivePhone.setText(order.receiverContactTel);
        tvGoodsName.setText(order.goodsName);
        tvRemarkInfor.setText(order.remark);
        tvWeight.setText(String.valueOf(order.weight));
        tvNumber.setText(order.number + "");
        tvVolume.setText(String.valueOf(order.volume));
        tvArriveTime.setText(order.dateOfArrival);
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

        // The voice row is hidden when the order has no recording URL.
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
        // Only these two views get the listener, so taps anywhere else have no effect.
        llVoice.setOnClickListener(clickListener);
    }

    /**
     * Picks the action by comparing the tapped view with the fields that initView looked up.
     */
    private final class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == ivReturn) {
                finish();
            } else if (v == llVoice) {
                if (TextUtils.isEmpty(order.fileURL)) {
                    Toast.makeText(getApplicationContext(), "没有录音", Toast.LENGTH_SHORT).show();
                } else {
                    clickPlay();
                }
            }
        }
    }

    private void clickPlay() {
        // The cache file name comes from the recording URL, so the same recording is downloaded
        // only once.
        final String audioPath = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
        File file = new File(audioPath);
        if (file.exists()) {
            playVoice(audioPath);
        } else {
            // Creates the audio folder before the download handler tries to write into it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The download is written straight into the cache file, and playback starts from its
            // absolute path.
            AsyncHttpClientUtils.download(order.fileURL, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    String audioPath = response.getAbsolutePath();
                    playVoice(audioPath);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    showToast("语音下载失败");
                    // Deletes the failed download, so the next tap fetches it again instead of
                    // playing an incomplete file.
                    file.delete();
                }
            });
        }
    }

    /**
     * One player for the screen: a new tap restarts it, and onDestroy releases it. The icon
     * animates from play until finished or onException stops it.
     */
    private void playVoice(String audioPath) {
        if (audioplayer == null) {
            audioplayer = new Audioplayer(null);
        }
        audioplayer.setPath(audioPath);
        audioplayer.setAudioplayerListener(new AudioplayerListener() {
            @Override
            public void onPrepared(int duration) {
            }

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
        // The animation starts after play is called, whatever happens in the player afterward;
        // only the two callbacks above stop it.
        animationDrawable.start();
    }

    //####################################################################################
    //
    // 自定义封装方法区
    //
    //####################################################################################

    @Override
    protected void onDestroy() {
        if (audioplayer != null) {
            // Releases the player when the screen is destroyed and clears the field, so nothing
            // keeps using it.
            audioplayer.release();
            audioplayer = null;
        }
        super.onDestroy();
    }

    private void showToast(String msg) {
        // Uses the application context, so the toast does not hold on to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
