// Stand-in for ShareSDK's Platform: as on a device without the target apps, no share is made.
package cn.sharesdk.framework;

import android.util.Log;

/**
 * A share target. Without the target app no share is made; the app sets no action listener, so
 * the error goes to the log only, as ShareSDK reports it then.
 */
public class Platform {
	public static final int SHARE_WEBPAGE = 1;
	public static final int SHARE_APPS = 2;

	final String name;

	Platform(String name) {
		this.name = name;
	}

	public void share(ShareParams params) {
		Log.e("ShareSDK", name + ": client not installed, not shared: " + (params.text != null ? params.text : params.title));
	}

	/** What to share. */
	public static class ShareParams {
		int shareType;
		String title, titleUrl, text, imageUrl, site, url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
