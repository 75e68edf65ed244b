package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.weltaren.Weltaren;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows an offer's click URL through its redirects while showing a spinner, then returns
 * RESULT_OK with a VIEW intent for where it leads (e.g. a store link), or RESULT_CANCELED when
 * the URL cannot be followed.
 */
public class OfferActivity extends Activity {

	private static final String TAG = "OfferActivity";
	private static final int MAX_REDIRECTS = 10;
	private static final int TIMEOUT_MILLIS = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout root = new FrameLayout(this);
		root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		final String clickUrl = getIntent().getStringExtra("clickURL");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String target = clickUrl == null ? null : followRedirects(clickUrl);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (target == null)
							setResult(RESULT_CANCELED);
						else
							setResult(RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * The last address reached: the first one that is not http(s) (e.g. market://) or that does
	 * not redirect; null on a network error.
	 */
	private static String followRedirects(String url) {
		try {
			for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
				final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				final int code = connection.getResponseCode();
				final String location = connection.getHeaderField("Location");
				connection.disconnect();
				if (code < 300 || code >= 400 || location == null)
					return url;
				url = Uri.parse(location).getScheme() != null ? location : new URL(new URL(url), location).toString();
			}
			return url;
		} catch (IOException e) {
			if (Weltaren.verbose) Log.i(TAG, "followRedirects error: " + e.getLocalizedMessage());
			return null;
		}
	}
}
