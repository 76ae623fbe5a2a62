// Stand-in for Mob ShareSDK's ShareSDK (cn.sharesdk.framework), which no registry serves; it needs no setup.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
