/*
 * Builds the side menu: avatar, a fixed list of six menu entries, a customer-service button and an
 * exit row, each routed to another screen. onCreateView runs initData, initView and initListener
 * in that order; initData also starts a background thread that writes a share image to storage.
 * The account read in initData gates most entries, so a missing login sends the user to
 * LoginActivity. The share entry hands the written image path to the one-key share dialog. A host
 * can set MenuFragmentListener to be told about long presses on the avatar.
 */
package com.galsabex.xiaoliang.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galsabex.xiaoliang.BalanceActivity;
import com.galsabex.xiaoliang.ContactActivity;
import com.galsabex.xiaoliang.CouponActivity;
import com.galsabex.xiaoliang.LoginActivity;
import com.galsabex.xiaoliang.OrderHistoryActivity;
import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.RecommendedActivity;
import com.galsabex.xiaoliang.SettingActivity;
import com.galsabex.xiaoliang.UserInfoActivity;
import com.galsabex.xiaoliang.UserInfoEditActivity;
import com.galsabex.xiaoliang.bean.Account;
import com.galsabex.xiaoliang.bean.Advertisement;
import com.galsabex.xiaoliang.bean.Menu;
import com.galsabex.xiaoliang.bean.User;
import com.galsabex.xiaoliang.constant.FilePathConstants;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.VerifyStatus;
import com.galsabex.xiaoliang.ui.adapter.MenuAdapter;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.util.ImageLoadOptions;
import com.galsabex.xiaoliang.util.UISkip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MenuFragment extends Fragment {

    private View view;
    private ImageView ivAvatar;
    private ListView lvMenu;
    private Button btnContactCS;
    private AdapterView.OnItemClickListener menuItemClickListener;
    private MenuAdapter menuAdapter;
    private View.OnClickListener clickListener;
    /**
     * The adapter created in initView holds this same instance, so rows come from whatever
     * initData put here.
     */
    private ArrayList<Menu> menuList;
    private LinearLayout llExit;
    private int[] icon;
    private String[] menuName;
    private Boolean[] isShow;
    private User user;
    /**
     * Null when no user was stored at the time initData ran; the avatar click and menu entries 0
     * to 4 then open LoginActivity.
     */
    private Account account = null;
    private Advertisement advertisement = null;
    /**
     * Written by the background thread in initImagePath and read on the main thread by showShare,
     * hence volatile so the main thread sees the finished path.
     */
    private volatile String imagePath;
    private int densityDpi;//屏幕密度DPI

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The stored user is re-read on every resume so a changed head image shows here, but the
        // account field that gates navigation is only read once, in initData.
        User user = UserData.getAccountData(getActivity()).getUser();
        if (user != null) {
            // Falls back to the ic_avatar drawable while loading or when the image cannot be
            // shown; the 90 is passed through to ImageLoadOptions.
            ImageLoader.getInstance().displayImage(user.getHeadImg(), ivAvatar, ImageLoadOptions.getOptions(R.drawable.ic_avatar, 90));
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_menu, container, false);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        densityDpi = metric.densityDpi;
        // initData must come before initView, because the adapter built there wraps menuList;
        // initListener needs the views that initView looks up.
        initData();
        initView();
        initListener();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        icon = new int[]{R.drawable.ic_blance, R.drawable.ic_order_history, R.drawable.ic_coupon,
                R.drawable.ic_introduce_friends, R.drawable.ic_set, R.drawable.ic_share};

        // Names come from a string array resource, and its order must match the positions handled
        // in MenuItemClickListener, e.g. index 5 must be the share entry.
        menuName = getResources().getStringArray(R.array.main_menu_string_array);

        // Every entry starts with its flag off; the flag is passed to each Menu and read by
        // MenuAdapter.
        isShow = new Boolean[]{false, false, false, false, false, false};

        menuList = new ArrayList<Menu>();
        // The loop length follows menuName, pairing each name with icon and isShow at the same
        // index.
        for (int i = 0; i < menuName.length; i++) {
            menu = new Menu(icon[i], menuName[i], isShow[i]);
            menuList.add(menu);
        }
        // account stays null when no user is stored, which sends most taps to the login screen.
        user = UserData.getAccountData(getActivity()).getUser();
        if (user != null) {
            account = user.account;
        }
        // The share image is written off the main thread. showShare passes whatever imagePath holds
        // when it is tapped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initImagePath();
            }
        }).start();
    }

    /**
     * 实例化组件
     */
    private void initView() {
        ivAvatar = (ImageView) view.findViewById(R.id.imageView_avatar);
        lvMenu = (ListView) view.findViewById(R.id.listView_menu);
        menuAdapter = new MenuAdapter(getActivity(), menuList);
        lvMenu.setAdapter(menuAdapter);
        btnContactCS = (Button) view.findViewById(R.id.button_contact_customer_service);
        llExit = (LinearLayout) view.findViewById(R.id.linearLayout_exit);
    }

    /**
     * 组件监听器
     */
    private void initListener() {
        // One shared click listener serves the avatar, the customer-service button and the exit
        // row and tells them apart by view identity.
        menuItemClickListener = new MenuItemClickListener();
        lvMenu.setOnItemClickListener(menuItemClickListener);
        clickListener = new MyClickListener();
        ivAvatar.setOnClickListener(clickListener);
        btnContactCS.setOnClickListener(clickListener);
        llExit.setOnClickListener(clickListener);
        ivAvatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the avatar's click handler does not
                // also run when the finger lifts.
                if (menuFragmentListener != null) {
                    // Only called when a host has registered a listener; otherwise the long press
                    // is still consumed but does nothing.
                    menuFragmentListener.clickAvatar(ivAvatar);
                }
                return true;
            }
        });
    }

    private void exit(){
        // Asks for confirmation first; nothing is cleared unless the user confirms.
        AlertDialog alertDialog = new AlertDialog(getActivity());
        alertDialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
            @Override
            public void sure() {
                // Clears the stored account, opens the login screen, then finishes the host
                // activity so back does not return to the logged-in menu.
                UserData.getAccountData(getActivity()).clear();
                UISkip.skip(false, getActivity(), LoginActivity.class);
                getActivity().finish();
            }
        });
        alertDialog.setAlert("是否确定退出？");
        alertDialog.show();
    }

    /**
     * Lets the host react to a long press on the avatar; the avatar ImageView itself is passed
     * along.
     */
    public interface MenuFragmentListener {
        public void clickAvatar(ImageView imageView);
    }

    /**
     * Set through setMenuFragmentListener and may stay null.
     */
    MenuFragmentListener menuFragmentListener;

    public void setMenuFragmentListener(MenuFragmentListener menuFragmentListener) {
        this.menuFragmentListener = menuFragmentListener;
    }

    /**
     * 菜单项监听类
     */
    private final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order built in initData, e.g. position 2 is the coupon entry.
            switch (position) {
                case 0://余额
                    if (account != null) {
                        UISkip.skip(false, getActivity(), BalanceActivity.class);
                    } else {
                        UISkip.skip(false, getActivity(), LoginActivity.class);
                    }
                    break;
                case 1://订单
                    if (account != null) {
                        UISkip.skip(false, getActivity(), OrderHistoryActivity.class);
                    } else {
                        UISkip.skip(false, getActivity(), LoginActivity.class);
                    }
                    break;
                case 2://优惠券
                    if (account != null) {
                        UISkip.skip(false, getActivity(), CouponActivity.class);
                    } else {
                        UISkip.skip(false, getActivity(), LoginActivity.class);
                    }
                    break;
                case 3://推荐好友
                    if (account != null) {
                        UISkip.skip(false, getActivity(), RecommendedActivity.class);
                    } else {
                        UISkip.skip(false, getActivity(), LoginActivity.class);
                    }
                    break;
                case 4://设置
                    if (account != null) {
                        UISkip.skip(false, getActivity(), SettingActivity.class);
                    } else {
                        UISkip.skip(false, getActivity(), LoginActivity.class);
                    }
                    break;
                case 5://分享
                    // Share is the one entry that does not check account, so it works before
                    // login.
                    showShare();
                    break;
                default:
                    break;
            }
        }
    }//菜单项监听类 end

    /**
     * 按钮监听类
     */
    private final class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A verified account opens the read-only profile, any other status opens the edit
            // screen to finish the profile.
            if (v == ivAvatar) {
                if (account == null) {
                    UISkip.skip(false, getActivity(), LoginActivity.class);
                } else if (account.verifyStatus == VerifyStatus.PASS_VERIFY) {
                    UISkip.skip(false, getActivity(), UserInfoActivity.class);
                } else {
                    UISkip.skip(false, getActivity(), UserInfoEditActivity.class);
                }
            } else if (v == btnContactCS) {//在线客服
                UISkip.skip(false, getActivity(), ContactActivity.class);
            } else if (v == llExit) {
                exit();
            }
        }
    }//按钮监听类 end

    private Menu menu;

    /**
     * 分享
     */
    private void showShare() {
        // Initialises the share SDK on every tap, just before the dialog is built.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl("http://www.shipper.example");
        oks.setText("要发货，找伯乐！伯乐发货承运版，安卓版请点击连接，下载并安装:http://www.shipper.example/apk/app.apk");
        // May still be null if the background thread has not finished, in which case no image is
        // attached.
        oks.setImagePath(imagePath);
        oks.setUrl("http://www.shipper.example");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.shipper.example");
        oks.setSilent(true);

        // 启动分享GUI
        oks.show(getActivity());
    }

    private void initImagePath() {
        String cachePath = FilePathConstants.IMAGE_PATH;
        // One fixed file name under the app image directory, so every call targets the same file.
        String path = cachePath + "launcher.jpg";
        try {
            File file = new File(path);
            // When the file already exists it is reused as is and nothing is rewritten.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    // Creates any missing directories before the file, otherwise createNewFile
                    // would throw.
                    parent.mkdirs();
                }
                file.createNewFile();
                // The launcher icon is decoded from resources and written as a JPEG at quality
                // 100.
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
            // Published only once the file is complete.
            imagePath = path;
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure, including a missing storage directory, leaves imagePath null, so the
            // share is sent without an image.
            imagePath = null;
        }
    }

}
