/*
 * Displays one page in a full-screen WebView, taking the page address and the title resource from
 * the intent extras.
 */
package com.bralatix.apollo.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveActivity;

/**
 * Shows one page, given by the intent, in a WebView.
 */
public class WebViewActivity extends MyDriveActivity {
	public static final String TAG = "WebViewActivity";
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";

	/**
	 * The title is passed as a string resource id, not as text, which is why onCreate reads it
	 * with getIntExtra.
	 */
	public static Intent createIntentForTermsAndConditions(Context context) {
		return new Intent(context, WebViewActivity.class)
				.putExtra(EXTRA_URL, "file:///android_asset/TermsAndConditions.html")
				.putExtra(EXTRA_TITLE, R.string.termsAndConditions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When there is no title extra, the app name resource becomes the title.
		setTitle(getIntent().getIntExtra(EXTRA_TITLE, R.string.app_name));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
