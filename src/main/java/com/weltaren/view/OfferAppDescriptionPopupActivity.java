/*
 * Builds and fills the incentivised offer popup on top of the parent's frame, close button,
 * content view and offer. initComponentsChild creates the shared views once. One of the layout
 * methods then places them in mContentView for the screen orientation or image shape, and
 * layoutData writes the offer's texts and starts the image downloads. The layout methods and
 * layoutData use the views that initComponentsChild makes, so it has to run first. Sizes come from
 * the display metrics: a fraction of the screen width in the orientation layouts, and 85% of the
 * shorter side in the image-shaped ones.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.VolleyManager;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenImgLayout;

import java.text.DecimalFormat;

/**
 * The incentivised popup: one offer's image, title, description, the credits it gives and its
 * price term, with an action button opening the offer.
 */
public class OfferAppDescriptionPopupActivity extends AbstractOfferAppDescriptionPopupActivity {

	private static final String ACTION_BUTTON_TEXT = "GET";

	protected ImageView mOfferImageView;
	protected TextView mTitleTextView;
	protected TextView mDescriptionTextView;
	protected TextView mCreditsTextView;
	protected ImageView mCurrencyImageView;
	protected LinearLayout mCreditsLayout;
	protected TextView mPriceTermTextView;

	@Override
	void initComponentsChild(Context context) {
		mPopupFrame.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { GRADIENT_START_COLOR, GRADIENT_END_COLOR }));

		mCloseButton.setBackgroundColor(Color.TRANSPARENT);
		mCloseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Close goes through onBackPressed, so it takes the same path as the Back key.
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The close icon arrives through a listener; because bitmapInto ignores failures, the
		// button stays blank if loading fails.
		WeltarenAssets.getBitmapBadAss(context, WeltarenAssets.CLOSE_ICON_FILE_NAME, bitmapInto(mCloseButton));

		mOfferImageView = new ImageView(context);
		mOfferImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mTitleTextView = newTextView(context);
		mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		mDescriptionTextView = newTextView(context);
		mCreditsTextView = newTextView(context);
		mCurrencyImageView = new ImageView(context);
		// Credits text and currency icon share one vertically centred row, so each layout can move
		// them as a single view.
		mCreditsLayout = new LinearLayout(context);
		mCreditsLayout.setGravity(Gravity.CENTER_VERTICAL);
		mCreditsLayout.addView(mCreditsTextView);
		mCreditsLayout.addView(mCurrencyImageView);
		mPriceTermTextView = newTextView(context);

		// The click listener reads mOffer when clicked, not when the listener is made, so it opens
		// whichever offer is held at that moment.
		mActionButton = new RoundedCornersButton(context, INSTALL_BUTTON_COLOR, small, true, OUTLINE_STROKE_WIDTH);
		mActionButton.setText(ACTION_BUTTON_TEXT);
		mActionButton.setTextColor(Color.BLACK);
		mActionButton.setTypeface(Typeface.DEFAULT_BOLD);
		mActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOffer(mOffer);
			}
		});
	}

	/**
	 * Every text view starts in the description colour; the title only adds bold.
	 */
	private TextView newTextView(Context context) {
		final TextView textView = new TextView(context);
		textView.setTextColor(DESCPTION_TEXT_COLOR);
		return textView;
	}

	@Override
	void layoutData(WeltarenImgLayout imgLayout) {
		mTitleTextView.setText(mOffer.getTitle());
		mDescriptionTextView.setText(mOffer.getDescription());
		// Credits keep at most two decimals and drop trailing zeros: 12.5 gives "12.5", 10.0 gives
		// "10" and 3.456 gives "3.46". The currency name follows after a space.
		mCreditsTextView.setText(new DecimalFormat("#.##").format(mOffer.getCredits()) + " " + mOffer.getCreditsName());
		mPriceTermTextView.setText(mOffer.getPrice());

		final String imageUrl;
		// LONG and WIDE each pick their own image; any other layout, null included, uses the
		// square image.
		if (imgLayout == WeltarenImgLayout.LONG)
			imageUrl = mOffer.getLongImageUrl();
		else if (imgLayout == WeltarenImgLayout.WIDE)
			imageUrl = mOffer.getWideImageUrl();
		else
			imageUrl = mOffer.getSquareImageUrl();
		loadImage(mOfferImageView, imageUrl);
		loadImage(mCurrencyImageView, mOffer.getCurrencyImageUrl());
	}

	/**
	 * Empty URLs and the server's placeholder for a missing image are skipped with no request,
	 * which leaves the view without a bitmap.
	 */
	private void loadImage(ImageView imageView, String url) {
		if (TextUtils.isEmpty(url) || WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING.equals(url))
			return;
		VolleyManager.getInstance(this).downloadImageUsingVolley(this, bitmapInto(imageView), url, null);
	}

	/**
	 * Static, so the listener holds only the target view; a failed download changes nothing, and
	 * the view keeps what it showed.
	 */
	private static VolleyImageListener bitmapInto(final ImageView imageView) {
		return new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onFailure() {
			}
		};
	}

	// Layouts: the frame is centred in the window with the close button in its top right corner.

	private int screenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	private int screenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	private int padding() {
		// The parent's medium value is scaled by screen density into pixels; with a density of
		// 2.0, a value of 10 gives 20 px. The result is the content padding and, tripled, the
		// close button's side.
		return (int) (medium * getResources().getDisplayMetrics().density);
	}

	/**
	 * The frame is centred at the given width and the close button pinned top right. The content's
	 * top padding equals the close button's size, so the first row starts below the button rather
	 * than under it; the other sides get one padding.
	 */
	private void frame(int width, int orientation) {
		mPopupFrame.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		final int closeSize = 3 * padding();
		mCloseButton.setLayoutParams(new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
		mContentView.setOrientation(orientation);
		mContentView.setPadding(padding(), closeSize, padding(), padding());
		mContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A vertical column of views, each its full width.
	 */
	private LinearLayout column(View... views) {
		// Each child gets its own layout params with half a padding above it. Called with no
		// views, the method returns an empty column for the caller to fill.
		final LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = padding() / 2;
			column.addView(view, params);
		}
		return column;
	}

	/**
	 * The offer image is added at a fixed pixel size, so each layout sets its own proportions.
	 */
	private void addImage(ViewGroup parent, int width, int height) {
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(mOfferImageView, params);
	}

	/**
	 * Texts beside the image in a horizontal layout.
	 */
	private LinearLayout.LayoutParams besideImage() {
		// Zero width with weight 1 lets the texts take all the width the image leaves, and the
		// left margin keeps one padding between them.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		params.leftMargin = padding();
		return params;
	}

	/**
	 * The four texts use the given unit, but the button is always set in pixels from
	 * getScreenPercentPixels, whatever unit is passed.
	 */
	protected void textSizes(int unit, float title, float description, float credits, float priceTerm, float button) {
		mTitleTextView.setTextSize(unit, title);
		mDescriptionTextView.setTextSize(unit, description);
		mCreditsTextView.setTextSize(unit, credits);
		mPriceTermTextView.setTextSize(unit, priceTerm);
		mActionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(button));
	}

	/**
	 * Text sizes of the portrait and landscape layouts.
	 */
	protected void orientationTextSizes() {
		// Orientation layouts size their texts in sp, which follows the user's font scale; the
		// image-shaped layouts use screen-relative pixels instead.
		textSizes(TypedValue.COMPLEX_UNIT_SP, large, medium, medium, small,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN);
	}

	private float percent(float screenPercent) {
		return WeltarenUtils.getScreenPercentPixels(screenPercent);
	}

	@Override
	void layoutPortraitAppInstallOffer(Context context) {
		// Portrait: the frame is 90% of the screen width and the image a fifth of it, so a 1080 px
		// wide screen gives a 972 px frame and a 216 × 216 image. Title and credits sit beside the
		// image, with description, price term and button below in one column.
		frame((int) (screenWidth() * 0.9f), LinearLayout.VERTICAL);
		final LinearLayout header = new LinearLayout(context);
		final int imageSize = screenWidth() / 5;
		addImage(header, imageSize, imageSize);
		header.addView(column(mTitleTextView, mCreditsLayout), besideImage());
		mContentView.addView(column(header, mDescriptionTextView, mPriceTermTextView, mActionButton));
		orientationTextSizes();
	}

	@Override
	void layoutLandscapeAppInstallOffer(Context context) {
		// Landscape: the frame is 70% of the screen width and the image a third of the screen
		// height, so 1920 × 1080 gives 1344 px and 360 × 360. Image and credits form the left
		// column; the other texts fill the right one.
		frame((int) (screenWidth() * 0.7f), LinearLayout.HORIZONTAL);
		final int imageSize = screenHeight() / 3;
		// column() with no views gives an empty column; image and credits are added to it
		// directly, so they get no top margin.
		final LinearLayout left = column();
		addImage(left, imageSize, imageSize);
		left.addView(mCreditsLayout);
		mContentView.addView(left);
		mContentView.addView(column(mTitleTextView, mDescriptionTextView, mPriceTermTextView, mActionButton), besideImage());
		orientationTextSizes();
	}

	/**
	 * Width of the frame in the preferred image layouts, which fit either orientation.
	 */
	private int preferredFrameWidth() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Using the shorter side keeps the frame the same size in both orientations: 1080 × 1920
		// gives min 1080 and a 918 px frame.
		return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
	}

	@Override
	void layoutLongAppImgAppInstallOffer(Context context) {
		final int width = preferredFrameWidth();
		frame(width, LinearLayout.HORIZONTAL);
		// The long image is a third of the frame wide and twice that tall, for example 306 × 612
		// in a 918 px frame. It stands beside one column with all texts and the button.
		addImage(mContentView, width / 3, width * 2 / 3);
		mContentView.addView(column(mTitleTextView, mCreditsLayout, mDescriptionTextView, mPriceTermTextView, mActionButton),
				besideImage());
		textSizes(TypedValue.COMPLEX_UNIT_PX,
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_TITLE_TEXT),
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_OFFER_DESCRIPTION_TEXT),
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_REWARD_TEXT),
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_PRICE_TERM_TEXT),
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_ACTION_BUTTON_TEXT);
	}

	@Override
	void layoutWideAppImgAppInstallOffer(Context context) {
		final int width = preferredFrameWidth();
		frame(width, LinearLayout.VERTICAL);
		// The wide image spans the frame minus the left and right padding, at a 2:1 ratio; 918 px
		// with 20 px padding gives 878 × 439.
		final int imageWidth = width - 2 * padding();
		addImage(mContentView, imageWidth, imageWidth / 2);
		mContentView.addView(column(mTitleTextView, mCreditsLayout, mDescriptionTextView, mPriceTermTextView, mActionButton));
		// Title and credits share one size; description and price term each get their own.
		final float texts = percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_TEXTS);
		textSizes(TypedValue.COMPLEX_UNIT_PX, texts,
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_DESCRIPTION_TEXT), texts,
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_PRICE_TERM_TEXT),
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_ACTION_BUTTON_TEXT);
	}

	@Override
	void layoutSquareAppImgAppInstallOffer(Context context) {
		final int width = preferredFrameWidth();
		frame(width, LinearLayout.VERTICAL);
		// The square image is three fifths of the frame width, rounded down: 918 × 3 / 5 gives 550
		// px.
		final int imageSize = width * 3 / 5;
		addImage(mContentView, imageSize, imageSize);
		mContentView.addView(column(mTitleTextView, mCreditsLayout, mDescriptionTextView, mPriceTermTextView, mActionButton));
		final float texts = percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_TEXTS);
		textSizes(TypedValue.COMPLEX_UNIT_PX, texts,
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_DESCRIPTION_TEXT), texts,
				percent(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_PRICE_TERM_TEXT),
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN);
	}
}
