// A plain stand-in for the ad service's banner view: it fetches no ad. loadAd logs the ad unit under
// the tag "MoPubView" and reports a loaded banner to its listener at once.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener listener;

	private String adUnitId;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd() {
		Log.d("MoPubView", "loadAd " + adUnitId);
		if (listener != null) {
			listener.onBannerLoaded(this);
		}
	}

	/**
	 * Only drops the listener here; the library's destroy also releases the banner's ad.
	 */
	public void destroy() {
		listener = null;
	}
}
