// Stand-in for Mob ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry serves. It shares
// nowhere: show() displays the title, text and link in a plain dialog and keeps the share for getLastShown().
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
	private static OnekeyShare lastShown;

	private String title;
	private String text;
	private String imagePath;
	private String url;

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Links and site are for the real share platforms; the dialog shows the url. */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		lastShown = this;
		new AlertDialog.Builder(context).setTitle(title).setMessage(text + "\n" + url)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getUrl() {
		return url;
	}
}
