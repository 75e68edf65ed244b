/*
 * Holds one Sponsored By ad: its image and click URLs, the brand and token reward it names, its ad
 * type and id, the offer it wraps, and the four texts of its dialog. Each value comes in through
 * the constructor and is only read back through getters. Nothing is parsed or checked here, so
 * null values pass through unchanged.
 */
package com.weltaren.model;

/**
 * A Sponsored By ad: the brand's reward for its sub offer and the texts of its dialog.
 */
public class WeltarenSponsoredBy {

	private final String mImageUrl;
	private final String mClickUrl;
	private final String mTokenName;
	private final String mBrandName;
	private final double mTokenAmount;
	private final WeltarenAdType mAdType;
	private final int mAdid;
	/**
	 * Held by reference; since every field of WeltarenOffer is final, sharing the offer does not
	 * let its values change.
	 */
	private final WeltarenOffer mWeltarenSubOffer;
	private final String mDialogDescription;
	private final String mDialogTitle;
	private final String mDialogAcceptBtnText;
	private final String mDialogRejectBtnText;

	public WeltarenSponsoredBy(String imageUrl, String clickUrl, String tokenName, String brandName, double tokenAmount, WeltarenAdType adType,
			int adid, WeltarenOffer weltarenSubOffer, String dialogDescription, String dialogTitle, String dialogAcceptBtnText,
			String dialogRejectBtnText) {
		mImageUrl = imageUrl;
		mClickUrl = clickUrl;
		mTokenName = tokenName;
		mBrandName = brandName;
		mTokenAmount = tokenAmount;
		mAdType = adType;
		mAdid = adid;
		mWeltarenSubOffer = weltarenSubOffer;
		mDialogDescription = dialogDescription;
		mDialogTitle = dialogTitle;
		mDialogAcceptBtnText = dialogAcceptBtnText;
		mDialogRejectBtnText = dialogRejectBtnText;
	}

	public String getImageUrl() { return mImageUrl; }
	public String getClickUrl() { return mClickUrl; }
	public String getTokenName() { return mTokenName; }
	public String getBrandName() { return mBrandName; }
	public double getTokenAmount() { return mTokenAmount; }
	public WeltarenAdType getAdType() { return mAdType; }
	public int getAdid() { return mAdid; }
	public WeltarenOffer getWeltarenSubOffer() { return mWeltarenSubOffer; }
	public String getDialogDescription() { return mDialogDescription; }
	public String getDialogTitle() { return mDialogTitle; }
	public String getDialogAcceptBtnText() { return mDialogAcceptBtnText; }
	public String getDialogRejectBtnText() { return mDialogRejectBtnText; }
}
