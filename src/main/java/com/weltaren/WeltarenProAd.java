/*
 * A Sponsored By ad. The app gets one from Weltaren.getWeltarenPro, sets the request fields
 * through the setters, then calls get or getAndShow. load builds the URL from those fields at that
 * moment. It turns the first offer of the answer into a WeltarenSponsoredBy, hands it to the
 * listener, and calls show if asked. show builds the dialog in code, without a layout resource.
 * Its accept button dismisses the dialog and opens the sub offer through Weltaren.startPopup;
 * reject only dismisses. Errors go to the ad's own listener, or else to the SDK event listener.
 */
package com.weltaren;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.OfferAppDescriptionPopupActivity;
import com.weltaren.view.RoundedCornersButton;
import com.weltaren.view.WeltarenTextSizes;

import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * A Sponsored By ad: fetched from the server for a game stage, handed to a listener and shown as
 * a dialog whose accept opens its sub offer in the popup.
 */
public class WeltarenProAd {

	public interface WeltarenProAdListener {
		public void onSponsoredByRetrieved(WeltarenSponsoredBy sponsoredBy);

		public void onError(WeltarenError error);
	}

	/**
	 * Opaque ARGB colours: the first fills the dialog and colours the accept text, the second
	 * fills the accept button and colours the reward line.
	 */
	private static final int DIALOG_COLOR = 0xff295476;
	private static final int ACCEPT_BUTTON_COLOR = 0xff00ffc6;

	private final Activity mActivity;
	private final String mAppId;
	private String mClientId;
	private String mCustomParams;
	private String mUsrStat;
	private String mLevel;
	/**
	 * Sent as the last request argument; stays null when setStageText is never called.
	 */
	private STAGE_TEXT mStageText;
	private WeltarenProAdListener mSponsoredByListener;
	private WeltarenSponsoredBy mSponsoredByDataObj;

	WeltarenProAd(Activity activity, String appId) {
		mActivity = activity;
		mAppId = appId;
	}

	public void setClientId(String clientId) { mClientId = clientId; }
	public void setCustomParams(String customParams) { mCustomParams = customParams; }
	public void setUsrStat(String usrStat) { mUsrStat = usrStat; }
	public void setLevel(String level) { mLevel = level; }
	public void setStageText(STAGE_TEXT stageText) { mStageText = stageText; }
	public void setSponsoredByListener(WeltarenProAdListener listener) { mSponsoredByListener = listener; }
	/**
	 * Lets show run with an object the app already holds, without calling load.
	 */
	public void setSponsoredByDataObj(WeltarenSponsoredBy sponsoredBy) { mSponsoredByDataObj = sponsoredBy; }

	public void get() {
		load(false);
	}

	public void getAndShow() {
		load(true);
	}

	/**
	 * The server answers with the stage's offer; the Sponsored By object is made from it.
	 */
	private void load(final boolean show) {
		// Reads the fields now, so any setter called after get has no effect on this request.
		String url = WeltarenUtils.getFinalAdRequestUrl(mActivity, WeltarenUtils.SPONSORED_BY_URL_FORMAT, null, mAppId, mClientId,
				mCustomParams, mUsrStat, mLevel, null, null, 1, mStageText);
		WeltarenServer.doGetJSON(mActivity, url, new WeltarenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				// Uses the same first-offer rule as Weltaren's popups, so an empty answer becomes
				// API_ERROR_NO_OFFERS.
				WeltarenOffer offer = Weltaren.firstOffer(json);
				if (offer == null) {
					reportError(WeltarenError.API_ERROR_NO_OFFERS);
					return;
				}
				// The offer itself is passed as the sub offer, so accepting opens this same offer
				// in the popup.
				mSponsoredByDataObj = new WeltarenSponsoredBy(offer.getBrandImageUrl(), offer.getUrl(), offer.getCreditsName(),
						offer.getBrandName(), offer.getCredits(), offer.getType(), offer.getAdId(), offer, offer.getSByDialogDescription(),
						offer.getSByDialogTitle(), offer.getSByDialogAcceptBtnText(), offer.getSByDialogRejectBtnText());
				// The listener hears of the new object before the dialog opens.
				if (mSponsoredByListener != null) mSponsoredByListener.onSponsoredByRetrieved(mSponsoredByDataObj);
				if (show) show();
			}

			@Override
			public void error(Exception pException) {
				reportError(WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * The ad's own listener wins; with neither listener set, the error is dropped.
	 */
	private void reportError(WeltarenError error) {
		if (mSponsoredByListener != null) mSponsoredByListener.onError(error);
		else if (Weltaren.getEventListener() != null) Weltaren.getEventListener().onError(error);
	}

	/**
	 * Shows the dialog: brand image, title, description, reward, accept and reject.
	 */
	public void show() {
		// Copied to a local, so the accept handler opens this object's sub offer even if
		// setSponsoredByDataObj replaces the field later.
		final WeltarenSponsoredBy sby = mSponsoredByDataObj;
		if (sby == null || sby.getWeltarenSubOffer() == null) {
			reportError(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
			return;
		}
		// Runs before any size below is computed from DP_MULTPLIER or getScreenPercentPixels.
		WeltarenUtils.initScaleFactor(mActivity);
		WeltarenUtils.initMaxScreenPixelsForText(mActivity);
		final Dialog dialog = new Dialog(mActivity);
		// Android requires this before setContentView, which comes at the end.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(mActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// With DP_MULTPLIER 2 this gives 32 px of padding, a 128 px image, and 16 and 4 px for the
		// two size arguments of the accept button.
		int padding = (int) (16 * WeltarenUtils.DP_MULTPLIER);
		content.setPadding(padding, padding, padding, padding);
		content.setBackgroundColor(DIALOG_COLOR);

		final ImageView brandImage = new ImageView(mActivity);
		int imageSize = (int) (64 * WeltarenUtils.DP_MULTPLIER);
		content.addView(brandImage, new LinearLayout.LayoutParams(imageSize, imageSize));
		// A null file name means the brand image is not saved to storage; if the download fails,
		// the image view stays empty.
		VolleyManager.getInstance(mActivity).downloadImageUsingVolley(mActivity, new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				brandImage.setImageBitmap(bitmap);
			}

			@Override
			public void onFailure() {
			}
		}, sby.getImageUrl(), null);

		content.addView(text(sby.getDialogTitle(), WeltarenTextSizes.SBY_DIALOG_TITLE, Color.WHITE));
		content.addView(text(sby.getDialogDescription(), WeltarenTextSizes.SBY_DIALOG_DESC_TEXTS, Color.WHITE));
		// "#.##" keeps at most two decimals and drops trailing zeros: 10.0 shows as "+10" and
		// 3.456 as "+3.46", followed by the token name.
		content.addView(text("+" + new DecimalFormat("#.##").format(sby.getTokenAmount()) + " " + sby.getTokenName(),
				WeltarenTextSizes.SBY_DIALOG_DESC_TEXTS, ACCEPT_BUTTON_COLOR));

		final Button accept = new RoundedCornersButton(mActivity, ACCEPT_BUTTON_COLOR, padding / 2, true, padding / 8);
		accept.setText(sby.getDialogAcceptBtnText());
		accept.setTextColor(DIALOG_COLOR);
		accept.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.SBY_DIALOG_BTNS));
		// The icon is added only after a successful init; otherwise the button shows text alone.
		if (GlobalState.sInitState == GlobalState.InitState.SUCCESSFUL) {
			// Any ad type other than VIDEO gets the download icon.
			WeltarenAssets.getBitmapBadAss(mActivity, sby.getAdType() == WeltarenAdType.VIDEO ? WeltarenAssets.SBY_PLAY_ICON_FILE_NAME
					: WeltarenAssets.SBY_DOWNLOAD_ICON_FILE_NAME, new VolleyImageListener() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					accept.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(mActivity.getResources(), bitmap), null, null, null);
				}

				@Override
				public void onFailure() {
				}
			});
		}
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the popup activity starts.
				dialog.dismiss();
				openSubOffer(sby.getWeltarenSubOffer());
			}
		});
		content.addView(accept);

		Button reject = new Button(mActivity);
		reject.setBackgroundColor(Color.TRANSPARENT);
		reject.setText(sby.getDialogRejectBtnText());
		reject.setTextColor(Color.WHITE);
		reject.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.SBY_DIALOG_BTNS_REJECT));
		reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(reject);

		dialog.setContentView(content);
		dialog.show();
	}

	private TextView text(String text, float screenPercent, int color) {
		TextView textView = new TextView(mActivity);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setGravity(Gravity.CENTER);
		// Text size is in pixels, taken as a share of the screen rather than in sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(screenPercent));
		return textView;
	}

	/**
	 * Opens the sub offer in the incentivised popup, as showPopup does with its offer.
	 */
	private void openSubOffer(WeltarenOffer offer) {
		// A null animation is passed, unlike Weltaren.showPopup, which opens from the screen
		// centre.
		Weltaren.startPopup(mActivity, OfferAppDescriptionPopupActivity.class, offer, null, mAppId, mClientId);
	}
}
