/*
 * Shows a finished order passed as the "order" extra: route, contacts, goods, weight, count,
 * volume, arrival date, vehicle choice and payment way. onCreate runs initData, initView,
 * initListener and setData in that order, since each step uses what the previous one set up.
 * initView takes the voice icon's AnimationDrawable, which starts with playback and stops when the
 * player finishes or fails. Tapping the voice row downloads the note into the local cache on first
 * use and then plays it, and the evaluation row opens the comment screen with the same order.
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
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.OrderType;
import com.galsabex.xiaoliang.util.DateUtils;
import com.galsabex.xiaoliang.util.StringUtils;
import com.galsabex.xiaoliang.util.UISkip;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 完成填写信息
 * <p>
 * Shows a finished order's details, plays its voice note with an animation, and links to the
 * evaluation screen.
 */
public class OrderFinishActivity extends Activity {

    private View.OnClickListener clickListener;
    private ImageView ivReturn;
    private TextView tvOrderNumber, tvDeparture, tvSentName, tvSentPhone, tvDestination, tvReceiveName,
            tvReceivePhone, tvGoodsName, tvRemarkInfor, tvSentTime, tvArriveTime;
    private TextView tvWeight, tvNumber, tvVolume;
    private LinearLayout llShape, llSize;
    private TextView tvChooseShape, tvChooseSize;
    private TextView tvWayPay;
    private LinearLayout llWayPay, llEvaluate, llVoice;
    private ImageView voiceImageView;
    /**
     * Taken from the voice icon in initView; playVoice starts it, and the player listener stops it
     * on completion or error.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Read from the intent in initData; every later step dereferences it without a check.
     */
    private Order order;
    private String accountId;
    private Audioplayer audioplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_details);
        initData();
        initView();
        initListener();
        setData();
    }

    private void initData() {
        order = (Order) getIntent().getSerializableExtra("order");
        accountId = UserData.getAccountData(this).getAccountId();
    }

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

        tvChooseShape = (TextView) findViewById(R.id.textView_choose_shape);
        tvChooseSize = (TextView) findViewById(R.id.textView_choose_size);

        tvWayPay = (TextView) findViewById(R.id.textView_way_pay);

        llShape = (LinearLayout) findViewById(R.id.linearlayout_shape);
        llSize = (LinearLayout) findViewById(R.id.linearlayout_size);
        llWayPay = (LinearLayout) findViewById(R.id.linearlayout_way_pay);
        llEvaluate = (LinearLayout) findViewById(R.id.linearlayout_evaluate);
        llVoice = (LinearLayout) findViewById(R.id.linearLayout_voice);
        voiceImageView = (ImageView) findViewById(R.id.imageView_voice);
        // The cast requires the voice icon's drawable in the layout to be an AnimationDrawable;
        // stopping it keeps it still until a note plays.
        animationDrawable = (AnimationDrawable) voiceImageView.getDrawable();
        animationDrawable.stop();
    }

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
        // Concatenating with "" makes a String, so the value never reaches the setText overload
        // that takes a resource id.
        tvNumber.setText(order.number + "");
        tvVolume.setText(String.valueOf(order.volume));
        tvArriveTime.setText(order.dateOfArrival);

        // WHOLE shows the car type and size; BULKLOAD hides both rows but still sets their text;
        // any other type leaves the rows with their layout text.
        if (order.orderType == OrderType.WHOLE) {
            tvChooseShape.setText(order.carType);
            tvChooseSize.setText(order.carSize);
        } else if (order.orderType == OrderType.BULKLOAD) {
            llShape.setVisibility(View.GONE);
            llSize.setVisibility(View.GONE);
            tvChooseShape.setText(order.carType);
            tvChooseSize.setText(order.carSize);
        }
        if (order.payWay != null) {
            tvWayPay.setText(order.payWay.getName());
        }
        tvSentTime.setText(DateUtils.getDate(order.appointmentDate));
        // Hiding the row here does not remove its click handler, which is why the handler checks
        // the URL again.
        if (TextUtils.isEmpty(order.fileURL)) {
            llVoice.setVisibility(View.GONE);
        } else {
            llVoice.setVisibility(View.VISIBLE);
        }

    }

    private void initListener() {
        clickListener = new MyClickListener();
        ivReturn.setOnClickListener(clickListener);
        llVoice.setOnClickListener(clickListener);
        llEvaluate.setOnClickListener(clickListener);
    }

    private final class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == ivReturn) {
                finish();
            } else if (view == llVoice) {
                // Guards the case of an order without a recording by showing a toast instead of
                // downloading.
                if (TextUtils.isEmpty(order.fileURL)) {
                    Toast.makeText(getApplicationContext(), "没有录音", Toast.LENGTH_SHORT).show();
                } else {
                    clickPlay();
                }
            } else if (view == llEvaluate) {
                // Opens the comment screen without finishing this one, so back returns here.
                UISkip.skipToCommentActivity(OrderFinishActivity.this, order);
            }
        }
    }

    /**
     * 语音播放
     */
    private void clickPlay() {

        // Same cache path scheme as the detail screen, so a note downloaded on either screen is
        // found by the other.
        String filename = FilePathConstants.AUDIO_PATH + StringUtils.getFileName(order.fileURL);
        final File file = new File(filename);
        if (file.exists()) {
            playVoice(filename);
        } else {
            // The download handler writes to this exact file, so its directory must exist first.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            AsyncHttpClientUtils.download(order.fileURL, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int i, Header[] headers, File file) {
                    // Unlike the detail screen, no duration is shown here; the note just plays
                    // once downloaded.
                    String filename = file.getAbsolutePath();
                    playVoice(filename);
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    showToast("语音下载失败");
                    // Deleting the partial file makes the next tap download again rather than play
                    // a broken file.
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
        // Both the completion and error callbacks stop the animation, so the icon never keeps
        // moving after playback ends.
        audioplayer.setAudioplayerListener(new AudioplayerListener() {
            @Override
            public void onPrepared(int i) {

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
        // Started after play(0) is called; a second tap restarts both playback and the animation.
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        // The player exists only after a first play, hence the null check before releasing it.
        if (audioplayer != null) {
            audioplayer.release();
            audioplayer = null;
        }
        super.onDestroy();
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
