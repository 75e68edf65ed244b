package com.weltaren.view;

import android.util.TypedValue;

import com.weltaren.WeltarenUtils;

/**
 * The non-incentivised popup: the incentivised popup's views and layouts, with its own text sizes
 * in the portrait and landscape layouts.
 */
public class NonIncentivisedOfferAppDescriptionPopupActivity extends OfferAppDescriptionPopupActivity {

	@Override
	protected void orientationTextSizes() {
		final float texts = WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS);
		final float smallTexts = WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_SMALL_TEXTS);
		textSizes(TypedValue.COMPLEX_UNIT_PX, texts, smallTexts, smallTexts, smallTexts,
				WeltarenTextSizes.NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN);
	}
}
