/*
 * Builds the offer wall's side menu in code, with no layout file. It is a dark vertical panel 60%
 * as wide as the screen's shorter side, placed below the top bar, and holds the logo and a privacy
 * row. Its sizes come from WeltarenUtils.ACTION_BAR_HEIGHT and MAX_SCREEN_PIXELS_FOR_TEXT, so both
 * must be initialised before the view is created. Images load through WeltarenAssets and are set
 * in callbacks, and on failure those views stay empty. Tapping the privacy row opens the server's
 * privacy page through an ACTION_VIEW intent.
 */
package com.weltaren.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenConfig;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;

/**
 * The offer wall's menu, opened from the top bar's menu icon: the logo and the privacy policy.
 */
public class MenuFragment extends Fragment {

	public static final String TAG = "MenuTag";

	/**
	 * The activity hosting the offer wall; the menu icon toggles the menu through it.
	 */
	public interface MenuListener {
		public void onClickedMenuIcon();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final int barHeight = (int) WeltarenUtils.ACTION_BAR_HEIGHT;
		LinearLayout menu = new LinearLayout(getActivity());
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// A clickable view consumes the touches it receives, so taps on the panel do not fall
		// through to the offer wall beneath it.
		menu.setClickable(true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) WeltarenUtils.getScreenPercentPixels(0.6f),
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The margin starts the panel just under the top bar: with a 168 px bar, the menu begins
		// at y = 168.
		lp.topMargin = barHeight;
		menu.setLayoutParams(lp);

		final ImageView logo = new ImageView(getActivity());
		logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The logo row is twice the bar height tall, and FIT_CENTER scales the bitmap into it
		// without cropping.
		menu.addView(logo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight * 2));
		WeltarenAssets.getBitmapBadAss(getActivity(), WeltarenAssets.MENU_ICON_LOGO_FILE_NAME, new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				logo.setImageBitmap(bitmap);
			}

			@Override
			public void onFailure() {
			}
		});

		LinearLayout privacy = new LinearLayout(getActivity());
		privacy.setGravity(Gravity.CENTER_VERTICAL);
		final ImageView privacyIcon = new ImageView(getActivity());
		// The icon copies the row's pressed state, so tapping anywhere on the row switches the
		// StateListDrawable below to the pressed bitmap.
		privacyIcon.setDuplicateParentStateEnabled(true);
		privacy.addView(privacyIcon, new LinearLayout.LayoutParams(barHeight / 2, barHeight / 2));
		WeltarenAssets.getBitmapBadAss(getActivity(), WeltarenAssets.MENU_ICON_PRIVACY_IDLE_FILE_NAME, new VolleyImageListener() {
			@Override
			public void onSuccess(final Bitmap idle) {
				// The pressed bitmap is requested only after the idle one has loaded, and the icon
				// is set only when both have arrived.
				WeltarenAssets.getBitmapBadAss(getActivity(), WeltarenAssets.MENU_ICON_PRIVACY_PRESSED_FILE_NAME, new VolleyImageListener() {
					@Override
					public void onSuccess(Bitmap pressed) {
						StateListDrawable states = new StateListDrawable();
						states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getResources(), pressed));
						// The empty state set matches any state, so it has to be added after the
						// pressed state; added first, it would always be chosen.
						states.addState(new int[0], new BitmapDrawable(getResources(), idle));
						privacyIcon.setImageDrawable(states);
					}

					@Override
					public void onFailure() {
					}
				});
			}

			@Override
			public void onFailure() {
			}
		});
		TextView privacyText = new TextView(getActivity());
		privacyText.setText(WeltarenLocalisation.getLocalisedString("MENU_PRIVACY", WeltarenLocalisation.getDefaultValueForKey("MENU_PRIVACY")));
		privacyText.setTextColor(Color.WHITE);
		privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_MENU_CATEGORIES_TEXT));
		privacyText.setPadding(barHeight / 4, 0, 0, 0);
		privacy.addView(privacyText);
		// Each gap is a quarter of the bar height: a 168 px bar gives 42 px padding around the row
		// and between the icon and the text.
		privacy.setPadding(barHeight / 4, barHeight / 4, barHeight / 4, barHeight / 4);
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WeltarenConfig.getServerURL() + "privacy")));
			}
		});
		menu.addView(privacy);
		return menu;
	}
}
