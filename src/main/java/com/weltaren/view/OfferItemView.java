/*
 * Shows one offer as a white card: a square image cropped to fill, a bold title, and a row with a
 * type icon and the credits. setOffer fills the card and starts both downloads. A card can be
 * rebound while a download runs, so each listener checks that the card still shows its offer
 * before setting the bitmap. A click starts OfferActivity for a result, passing the offer's URL
 * and conversion type.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.VolleyManager;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenOffer;

import java.text.DecimalFormat;

/**
 * One offer of the offer wall's grid: its image, title and reward. Following it opens the offer
 * as the popups do.
 */
public class OfferItemView extends LinearLayout {

	private final ImageView mImage;
	private final TextView mTitle;
	private final ImageView mTypeIcon;
	private final TextView mCredits;
	/**
	 * Null until setOffer runs; getAdId and a click both need it set.
	 */
	private WeltarenOffer mOffer;

	public OfferItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = (int) (4 * WeltarenUtils.DP_MULTPLIER);
		setPadding(pad, pad, pad, pad);
		// One pixel size serves the title, the credits and the icon's width and height, so the
		// icon matches the text height.
		float textSize = WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_OFFER_ITEM_TEXT);

		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The height starts at 0; onMeasure sets the real value on each pass.
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		addView(mTitle);

		LinearLayout reward = new LinearLayout(context);
		reward.setGravity(Gravity.CENTER_VERTICAL);
		mTypeIcon = new ImageView(context);
		reward.addView(mTypeIcon, new LayoutParams((int) textSize, (int) textSize));
		mCredits = new TextView(context);
		mCredits.setTextColor(0xff295476);
		mCredits.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		reward.addView(mCredits);
		addView(reward);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOffer();
			}
		});
	}

	/**
	 * Square image: as tall as the item is wide.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Setting the height before super.onMeasure lets this pass use it: a 300 px wide item with
		// 8 px padding on each side gets a 284 px tall image.
		mImage.getLayoutParams().height = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOffer(final WeltarenOffer offer) {
		mOffer = offer;
		mTitle.setText(offer.getTitle());
		// Credits get a leading plus and at most two decimals, followed by the credits name: 5.0
		// gives "+5" and 2.25 gives "+2.25".
		mCredits.setText("+" + new DecimalFormat("#.##").format(offer.getCredits()) + " " + offer.getCreditsName());
		// Clearing first keeps a reused card from showing the previous offer's pictures until the
		// new ones arrive.
		mImage.setImageDrawable(null);
		mTypeIcon.setImageDrawable(null);
		VolleyManager.getInstance(getContext()).downloadImageUsingVolley(getContext(), new ImageFor(offer, mImage),
				offer.getSquareImageUrl(), null);
		WeltarenAssets.iconForAdType(getContext(), offer.getType(), new ImageFor(offer, mTypeIcon));
	}

	public int getAdId() {
		return mOffer.getAdId();
	}

	private void openOffer() {
		// The context is cast to Activity, so the card must be created with one. The result comes
		// back to that activity under OPEN_OFFER_REQUEST_CODE, and the type travels as its enum
		// ordinal.
		Intent intent = new Intent(getContext(), OfferActivity.class);
		intent.putExtra("clickURL", mOffer.getUrl());
		intent.putExtra("conversionType", mOffer.getType().ordinal());
		((Activity) getContext()).startActivityForResult(intent, OffersActivity.OPEN_OFFER_REQUEST_CODE);
	}

	/**
	 * Sets the image unless the view has been given another offer meanwhile.
	 */
	private class ImageFor implements VolleyImageListener {
		private final WeltarenOffer mFor;
		private final ImageView mView;

		ImageFor(WeltarenOffer offer, ImageView view) {
			mFor = offer;
			mView = view;
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			// The check compares references, so a late reply for an earlier offer is dropped even
			// if the new offer has equal fields.
			if (mOffer == mFor) mView.setImageBitmap(bitmap);
		}

		@Override
		public void onFailure() {
		}
	}
}
