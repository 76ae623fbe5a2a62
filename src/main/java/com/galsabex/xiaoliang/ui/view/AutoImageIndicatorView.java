/*
 * An image carousel with a row of dot indicators that advances every three seconds. The URL list
 * is shared by the pager adapter, the dot builder and a background timer thread; each change to it
 * calls notifyDataSetChanged and rebuilds the dots. The timer picks the next index and posts it to
 * a Handler, which moves the pager; the pager's page listener writes the same currentIndex and
 * updates the dots, so a manual swipe also moves the point the timer continues from. Images load
 * through the image loader with a placeholder drawable and a per-page progress spinner. The timer
 * starts at construction and is interrupted when the view is detached.
 */
package com.galsabex.xiaoliang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galsabex.xiaoliang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AutoImageIndicatorView extends FrameLayout {

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    private ArrayList<String> pagerImgUrlList;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    private ViewGroup group;

    private ImageView[] imageViews;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Written by both the timer thread and the page listener; after a swipe to page 2, the next
     * tick moves to page 3, or wraps to 0.
     */
    private int currentIndex = 0;

    private ItemClickListener itemClickListener;

    public AutoImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.pager_layout, this, true);
        init();
    }

    public AutoImageIndicatorView(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.pager_layout, this, true);
        init();
    }

    /**
     * The pager takes the caller's list itself, so later changes to it show in the pager. The
     * previous list is emptied before it is dropped, unless the caller passes that same list
     * again.
     */
    public void setPagerImgUrlList(ArrayList<String> pageImgUrl) {
        if (this.pagerImgUrlList != pageImgUrl) {
            this.pagerImgUrlList.clear();
        }
        this.pagerImgUrlList = pageImgUrl;
        this.pagerAdapter.notifyDataSetChanged();
        addCircle();
    }

    /**
     * Appending one URL rebuilds every dot, and the first dot is marked focused again whichever
     * page is showing.
     */
    public void addPagerImgUrlList(String pageImgUrl) {

        this.pagerImgUrlList.add(pageImgUrl);
        this.pagerAdapter.notifyDataSetChanged();
        addCircle();
    }

    public void init() {
        this.viewPager = (ViewPager) this.findViewById(R.id.guidePages);
        this.group = (ViewGroup) this.findViewById(R.id.viewGroup);
        this.pagerImgUrlList = new ArrayList<String>();
        imageLoader = ImageLoader.getInstance();
        // The same drawable is used while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_picture)
                .showImageForEmptyUri(R.drawable.ic_picture)
                .showImageOnFail(R.drawable.ic_picture)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                .resetViewBeforeLoading()
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        this.pagerAdapter = new ImagePagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(new GuidePageChangeListener());

        // A Handler made with no arguments uses the looper of the thread that builds this view, so
        // setCurrentItem runs there and not on the timer thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                viewPager.setCurrentItem(msg.arg1);
            }

        };

        // Advances the pager to the next image every 3 seconds, until onDetachedFromWindow
        // interrupts it
        timer = new Thread(new Runnable() {
            @Override
            public void run() {
                // This loop ends only when interrupted. Each index is passed to handler so that
                // setCurrentItem runs on the handler's thread, not this one. With three URLs,
                // currentIndex goes 1, 2, 0, 1, and so on. While the list is empty nothing is posted,
                // but the counter keeps rising.
                while (true) {
                    currentIndex++;
                    if (pagerImgUrlList != null && pagerImgUrlList.size() > 0) {
                        if (currentIndex >= pagerImgUrlList.size()) {
                            currentIndex = 0;
                        }
                        Message msg = new Message();
                        msg.arg1 = currentIndex;
                        handler.sendMessage(msg);
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The interrupt makes the timer's sleep throw, and the loop then returns, ending the
        // thread.
        timer.interrupt();
    }
    
    /**
     * Drops the old dots and builds one per URL, so the dot count always matches the page count
     * after any change to the list; the first dot starts focused.
     */
    public void addCircle() {
        if (this.imageViews != null) {
            this.imageViews = null;
        }
        this.imageViews = new ImageView[this.pagerImgUrlList.size()];
        
        group.removeAllViews();
        
        for (int i = 0; i < this.pagerImgUrlList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10-pixel left margin spaces the dots; the value is in raw pixels, not dp.
            params.setMargins(10, 0, 0, 0);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LayoutParams(15, 15));
            this.imageViews[i] = imageView;
            if (i == 0) {
                this.imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                this.imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            group.addView(this.imageViews[i], params);
        }
    }

    private Handler handler;

    private Thread timer;


    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Depends on imageViews having one entry per page, which addCircle keeps true after every
         * change to the list. The dot at position ends focused and every other dot ends unfocused.
         */
        public void onPageSelected(int position) {
            currentIndex = position;
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
                if (position != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }
    }

    /**
     * The adapter reads the shared list directly, so getCount and the URL for each page follow the
     * list as it is when the pager asks.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        
        public ImagePagerAdapter() {
            super();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return pagerImgUrlList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The layout is inflated without attaching and then added by hand, and that same view
            // is returned as the page key that isViewFromObject compares against.
            View imageLayout = inflater.inflate(R.layout.paper_item_layout, container,
                    false);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.paper_item_imageView1);
            imageLoader.displayImage(pagerImgUrlList.get(position), imageView, options, new ImageLoadingListener() {
                    
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }
                    
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                    
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            // The click reports the position captured when the page was created, not the pager's
            // current item.
            imageView.setOnClickListener(new OnClickListener() {

                
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            ((ViewPager) container).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its own across a restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
    
    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    
    public interface ItemClickListener  {
        public void onItemClick(View v,int position);
    }

}
