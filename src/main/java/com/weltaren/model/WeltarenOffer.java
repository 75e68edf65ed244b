/*
 * Wraps one offer JSON object from the server, together with the currency names and currency image
 * that came with its response. The constructor reads each field once with optX calls, so a missing
 * key yields an empty string, zero, false, NaN or a given fallback instead of an exception. The
 * getters just return those stored values. Parceling writes only the raw JSON text and the three
 * extra strings. CREATOR then runs the constructor again on them, so a copy from a parcel is
 * rebuilt by the same parsing.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaren.Consts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offer as the server sends it, with the currency names and image of its response.
 */
public class WeltarenOffer implements Parcelable {

	/**
	 * The source JSON as text, kept so that writeToParcel can send it and the receiving side can
	 * parse the offer again.
	 */
	private final String mJson;
	private final String mCreditsSingular;
	private final String mCreditsPlural;
	private final String mCurrencyImageUrl;

	private final String mUrl;
	private final WeltarenAdType mType;
	private final String mTitle;
	private final String mDescription;
	private final double mRanking;
	private final double mCredits;
	private final String mPrice;
	private final int mAdId;
	private final int mPreferredImage;
	private final String mSquareImageUrl;
	private final String mLongImageUrl;
	private final String mWideImageUrl;
	private final String mSquareNotIconImageUrl;
	private final String mBrandImageUrl;
	private final String mBrandName;
	private final boolean mIsOfferForAccumulation;
	private final double mAccumulationOfferPoints;
	private final boolean mIsOfferPriceTermFree;
	private final String mSByDialogDescription;
	private final String mSByDialogTitle;
	private final String mSByDialogAcceptBtnText;
	private final String mSByDialogRejectBtnText;

	public WeltarenOffer(JSONObject json, String creditsSingular, String creditsPlural, String currencyImageUrl) {
		mJson = json.toString();
		mCreditsSingular = creditsSingular;
		mCreditsPlural = creditsPlural;
		mCurrencyImageUrl = currencyImageUrl;
		mUrl = json.optString("clickURL");
		// A missing key gives optInt's 0, which maps to APP_INSTALL. An out-of-range value such as
		// 6 gives a null type.
		mType = WeltarenAdType.fromOrdinal(json.optInt("conversionType"));
		mTitle = json.optString("title");
		mDescription = json.optString("subtitle");
		mRanking = json.optDouble("appRanking", 0);
		mCredits = json.optDouble("credits", 0);
		mPrice = json.optString("priceTerm");
		mAdId = json.optInt("adId");
		// When the key is absent, the Consts sentinel is stored, so readers must check for it
		// before using the value as a WeltarenImgLayout ordinal.
		mPreferredImage = json.optInt(Consts.PREFERRED_IMG_LAYOUT_KEY, Consts.NO_PREFERRED_IMG_LAYOUT_VALUE_IN_JSON);
		// Video offers send their square image as a thumbnail.
		mSquareImageUrl = json.optString("artworkSqr", json.optString("thumbnail"));
		mLongImageUrl = json.optString("artworkLong");
		mWideImageUrl = json.optString("artworkWide");
		mSquareNotIconImageUrl = json.optString("artworkSqrNotIcon");
		mBrandImageUrl = json.optString("brandImage");
		mBrandName = json.optString("brandName");
		mIsOfferForAccumulation = json.optBoolean("isForAccumulation");
		// No fallback is passed here, unlike for credits and ranking, so a missing or non-numeric
		// value is kept as optDouble's NaN rather than 0.
		mAccumulationOfferPoints = json.optDouble("accumPoints");
		mIsOfferPriceTermFree = json.optBoolean("priceTermIsFree");
		mSByDialogDescription = json.optString("sByDialogDescription");
		mSByDialogTitle = json.optString("sByDialogTitle");
		mSByDialogAcceptBtnText = json.optString("sByDialogAcceptBtnText");
		mSByDialogRejectBtnText = json.optString("sByDialogRejectBtnText");
	}

	public String getUrl() { return mUrl; }
	public WeltarenAdType getType() { return mType; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public double getRanking() { return mRanking; }
	public double getCredits() { return mCredits; }
	public String getPrice() { return mPrice; }
	public int getAdId() { return mAdId; }
	public int getPreferredImage() { return mPreferredImage; }
	public String getSquareImageUrl() { return mSquareImageUrl; }
	public String getLongImageUrl() { return mLongImageUrl; }
	public String getWideImageUrl() { return mWideImageUrl; }
	public String getSquareNotIconImageUrl() { return mSquareNotIconImageUrl; }
	public String getBrandImageUrl() { return mBrandImageUrl; }
	public String getBrandName() { return mBrandName; }
	public boolean getIsOfferForAccumulation() { return mIsOfferForAccumulation; }
	/** NaN when the offer gives none. */
	public double getAccumulationOfferPoints() { return mAccumulationOfferPoints; }
	public boolean getIsOfferPriceTermFree() { return mIsOfferPriceTermFree; }
	public String getSByDialogDescription() { return mSByDialogDescription; }
	public String getSByDialogTitle() { return mSByDialogTitle; }
	public String getSByDialogAcceptBtnText() { return mSByDialogAcceptBtnText; }
	public String getSByDialogRejectBtnText() { return mSByDialogRejectBtnText; }
	public String getCurrencyImageUrl() { return mCurrencyImageUrl; }

	/**
	 * The singular currency name for exactly one credit, else the plural.
	 */
	public String getCreditsName() {
		// This is an exact comparison on a double: 1.0 picks the singular name, while 0, 1.5 or 2
		// all pick the plural.
		return mCredits == 1 ? mCreditsSingular : mCreditsPlural;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (JSON, singular, plural, image) must match the order in which
		// createFromParcel reads the values back.
		dest.writeString(mJson);
		dest.writeString(mCreditsSingular);
		dest.writeString(mCreditsPlural);
		dest.writeString(mCurrencyImageUrl);
	}

	public static final Parcelable.Creator<WeltarenOffer> CREATOR = new Parcelable.Creator<WeltarenOffer>() {
		@Override
		public WeltarenOffer createFromParcel(Parcel in) {
			try {
				// Java evaluates arguments left to right, so the four readString calls take the
				// values in the order writeToParcel wrote them.
				return new WeltarenOffer(new JSONObject(in.readString()), in.readString(), in.readString(), in.readString());
			} catch (JSONException e) {
				// Creator methods cannot throw checked exceptions, so JSON text that fails to
				// parse is rethrown as an unchecked exception.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public WeltarenOffer[] newArray(int size) {
			return new WeltarenOffer[size];
		}
	};
}
