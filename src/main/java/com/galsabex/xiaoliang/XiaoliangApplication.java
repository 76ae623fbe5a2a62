/*
 * Sets up the image loader once per process and keeps a list of open activities, registered
 * through addActivity and removeActivity, so that killAllActivities can finish all of them.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用: 记录打开的Activity, 退出时全部关闭; 启动图片加载库
 */
public class XiaoliangApplication extends Application {
	private List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void killAllActivities() {
		// Loops over a copy, so a removeActivity call made during the loop can't disturb the
		// iteration.
		for (Activity activity : new LinkedList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
