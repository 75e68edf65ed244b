/*
 * Converts a sponsored-by ad and its sub offer to a JSON string and back. deflateSponsoredByObj
 * writes the ad's fields under top-level keys and nests the sub offer as a JSON object. It stores
 * the sub offer's credits name and currency image URL at the top level. inflateSponsoredByObj
 * reads the same keys and rebuilds the sub offer from the nested object. Enum values travel as
 * ordinals, and each method handles JSON failures by printing the exception and returning an empty
 * string or null.
 */
package com.weltaren.unity;

import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;

import org.json.JSONException;
import org.json.JSONObject;

class WeltarenSponsoredByUtil
{   
    // SBY keys
    public static final String JSON_KEY_IMAGE_URL = "sby_key_img_url";
    /**
     * These top-level key names are shared by deflate and inflate: a key written by one but not
     * read identically by the other makes getString throw, so inflate returns null.
     */
    public static final String JSON_KEY_CLICK_URL = "sby_key_click_url";
    public static final String JSON_KEY_TOKEN_NAME = "sby_key_token_name";
    public static final String JSON_KEY_BRAND_NAME = "sby_key_brand_name";
    public static final String JSON_KEY_CREDIT_AMOUNT = "sby_key_credit_amount";
    public static final String JSON_KEY_AD_TYPE = "sby_key_ad_type";
    public static final String JSON_KEY_AD_ID = "sby_key_ad_id";
    
    /**
     * Dialog texts of the ad itself; the sub offer carries its own dialog texts inside the nested
     * object under separate keys.
     */
    public static final String JSON_KEY_DIAG_DESC = "sby_key_diag_desc";
    public static final String JSON_KEY_DIAG_TITLE = "sby_key_diag_title";
    public static final String JSON_KEY_DIAG_ACCEPT_BTN_TEXT = "sby_key_diag_accept_btn_text";
    public static final String JSON_KEY_DIAG_REJECT_BTN_TEXT = "sby_key_diag_reject_btn_text";
    
    public static final String JSON_KEY_WELTAREN_SUB_OFFER = "sby_key_sub_offer";
    public static final String JSON_KEY_WELTAREN_SUB_OFFER_CREDITS_NAME = "sby_key_sub_offer_credits_name";
    public static final String JSON_KEY_WELTAREN_SUB_OFFER_CURRENCY_IMG_URL = "sby_key_sub_offer_currency_img_url";
    
    // Sub offer keys
    public static final String WSO_URL_KEY = "clickURL";
    /**
     * Keys inside the nested sub-offer object, which inflate passes unchanged to the WeltarenOffer
     * constructor.
     */
    public static final String WSO_AD_TYPE_KEY = "conversionType";
    private static final String WSO_TITLE_KEY = "title";
    private static final String WSO_DESCRIPTION_KEY = "subtitle";
    private static final String WSO_APP_RANKING_KEY = "appRanking";
    private static final String WSO_CREDITS_KEY = "credits";
    private static final String WSO_PRICE_TERM_KEY = "priceTerm";
    private static final String WSO_AD_ID_KEY = "adId";
    private static final String WSO_PREFERRED_IMAGE_KEY = "preferredImgLayout";
    private static final String WSO_VIDEO_IMAGE_KEY = "thumbnail";
    private static final String WSO_SQUARE_IMAGE_KEY = "artworkSqr";
    private static final String WSO_LONG_IMAGE_KEY = "artworkLong";
    private static final String WSO_WIDE_IMAGE_KEY = "artworkWide";
    private static final String WSO_SQR_NOT_ICON_IMAGE_KEY = "artworkSqrNotIcon";
    private static final String WSO_BRAND_IMAGE_KEY = "brandImage";
    private static final String WSO_BRAND_NAME_KEY = "brandName";
    
    private static final String WSO_ACCUM_IS_OFFER_FOR_ACCUM_KEY = "isForAccumulation";
    private static final String WSO_ACCUM_OFFER_PTS_KEY = "accumPoints";
    private static final String WSO_IS_OFFER_PRICE_TERM_FREE = "priceTermIsFree";
    
    private static final String WSO_SBY_DIALOG_DESCRIPTION_KEY = "sByDialogDescription";
	private static final String WSO_SBY_DIALOG_TITLE_KEY = "sByDialogTitle";
	private static final String WSO_SBY_DIALOG_ACCEPT_BTN_TEXT_KEY = "sByDialogAcceptBtnText";
	private static final String WSO_SBY_DIALOG_REJECT_BTN_TEXT_KEY = "sByDialogRejectBtnText";
    
    /**
     * Converts a WeltarenSponsoredBy object to a JSON string
     * @param sByObj The WeltarenSponsoredBy object to convert
     * @return A JSON string that holds all the data in the WeltarenSponsoredBy object
     */
    public static String deflateSponsoredByObj(WeltarenSponsoredBy sByObj) {
        
        // Left empty if any put throws JSONException, so callers get an empty string rather than
        // partial JSON.
        String deflatedSby = "";
        
        JSONObject sbyJson = new JSONObject();
        
        try {
            // A null getter result is not stored, since JSONObject.put with a null value removes
            // the key; inflate's getString for that key then throws, and the round trip yields
            // null.
            sbyJson.put(JSON_KEY_IMAGE_URL, sByObj.getImageUrl());
            sbyJson.put(JSON_KEY_CLICK_URL, sByObj.getClickUrl());
            sbyJson.put(JSON_KEY_TOKEN_NAME, sByObj.getTokenName());
            sbyJson.put(JSON_KEY_BRAND_NAME, sByObj.getBrandName());
            sbyJson.put(JSON_KEY_CREDIT_AMOUNT, sByObj.getTokenAmount());
            // Stored as the enum ordinal, which depends on WeltarenAdType's declaration order, so
            // both sides must use the same enum.
            sbyJson.put(JSON_KEY_AD_TYPE, sByObj.getAdType().ordinal());
            sbyJson.put(JSON_KEY_AD_ID, sByObj.getAdid());
            
            sbyJson.put(JSON_KEY_DIAG_DESC, sByObj.getDialogDescription());
			sbyJson.put(JSON_KEY_DIAG_TITLE, sByObj.getDialogTitle());
			sbyJson.put(JSON_KEY_DIAG_ACCEPT_BTN_TEXT, sByObj.getDialogAcceptBtnText());
			sbyJson.put(JSON_KEY_DIAG_REJECT_BTN_TEXT, sByObj.getDialogRejectBtnText());
     			
            // Dereferenced without a null check: a missing sub offer throws NullPointerException,
            // which the JSONException catch below does not handle.
            WeltarenOffer weltarenSubOffer = sByObj.getWeltarenSubOffer();
            
            // Convert sub offer to JSON
            JSONObject JSONOffer = new JSONObject();
            
            JSONOffer.put(WSO_URL_KEY, weltarenSubOffer.getUrl());
            JSONOffer.put(WSO_AD_TYPE_KEY, weltarenSubOffer.getType().ordinal());
            JSONOffer.put(WSO_TITLE_KEY, weltarenSubOffer.getTitle());
            JSONOffer.put(WSO_DESCRIPTION_KEY, weltarenSubOffer.getDescription());
            JSONOffer.put(WSO_APP_RANKING_KEY, weltarenSubOffer.getRanking());
            JSONOffer.put(WSO_CREDITS_KEY, weltarenSubOffer.getCredits());
            JSONOffer.put(WSO_PRICE_TERM_KEY, weltarenSubOffer.getPrice());
            JSONOffer.put(WSO_AD_ID_KEY, weltarenSubOffer.getAdId());
            JSONOffer.put(WSO_PREFERRED_IMAGE_KEY, weltarenSubOffer.getPreferredImage());
            JSONOffer.put(WSO_VIDEO_IMAGE_KEY, weltarenSubOffer.getSquareImageUrl());
            JSONOffer.put(WSO_SQUARE_IMAGE_KEY, weltarenSubOffer.getSquareImageUrl());
            JSONOffer.put(WSO_LONG_IMAGE_KEY, weltarenSubOffer.getLongImageUrl());
            JSONOffer.put(WSO_WIDE_IMAGE_KEY, weltarenSubOffer.getWideImageUrl());
            JSONOffer.put(WSO_SQR_NOT_ICON_IMAGE_KEY, weltarenSubOffer.getSquareNotIconImageUrl());
            
            JSONOffer.put(WSO_BRAND_IMAGE_KEY, weltarenSubOffer.getBrandImageUrl());
            JSONOffer.put(WSO_BRAND_NAME_KEY, weltarenSubOffer.getBrandName());
            
            JSONOffer.put(WSO_ACCUM_IS_OFFER_FOR_ACCUM_KEY, weltarenSubOffer.getIsOfferForAccumulation());
            // JSONObject.put throws JSONException for NaN, which would abort the whole conversion,
            // so a NaN accumulation value is written as 0 instead.
            JSONOffer.put(WSO_ACCUM_OFFER_PTS_KEY, Double.isNaN(weltarenSubOffer.getAccumulationOfferPoints()) ? 0.0f : weltarenSubOffer.getAccumulationOfferPoints());
            JSONOffer.put(WSO_IS_OFFER_PRICE_TERM_FREE, weltarenSubOffer.getIsOfferPriceTermFree());
            
            JSONOffer.put(WSO_SBY_DIALOG_DESCRIPTION_KEY, weltarenSubOffer.getSByDialogDescription());
			JSONOffer.put(WSO_SBY_DIALOG_TITLE_KEY, weltarenSubOffer.getSByDialogTitle());
			JSONOffer.put(WSO_SBY_DIALOG_ACCEPT_BTN_TEXT_KEY, weltarenSubOffer.getSByDialogAcceptBtnText());
			JSONOffer.put(WSO_SBY_DIALOG_REJECT_BTN_TEXT_KEY, weltarenSubOffer.getSByDialogRejectBtnText());
			
			// Add the sub offer JSON object to the main SBy JSON object
			sbyJson.put(JSON_KEY_WELTAREN_SUB_OFFER, JSONOffer);
            
			// Currency name and image are passed separately
			sbyJson.put(JSON_KEY_WELTAREN_SUB_OFFER_CREDITS_NAME, weltarenSubOffer.getCreditsName());
			sbyJson.put(JSON_KEY_WELTAREN_SUB_OFFER_CURRENCY_IMG_URL, weltarenSubOffer.getCurrencyImageUrl());

            // Now everything will be converted to string
            deflatedSby = sbyJson.toString();
            
        } catch (JSONException e) {
            // The exception is only printed; the empty string set at the start is returned.
            e.printStackTrace();
        }
        return deflatedSby;
    }
    
    /**
     * Converts a JSON string to a WeltarenSponsoredBy object
     * @param sponsoredByObj a JSON string to be converted
     * @return A WeltarenSponsoredBy object that holds all the data in the JSON string
     */
    public static WeltarenSponsoredBy inflateSponsoredByObj(String sponsoredByObj)
    {
        // Stays null when the text fails to parse or any required key is missing.
        WeltarenSponsoredBy weltarenSby = null;
        try {
            
            // Throws JSONException for text that is not a JSON object, which the catch below
            // handles.
            JSONObject jo = new JSONObject(sponsoredByObj);
            
            // Pass all the properties to the model class constructor,
            // building the WeltarenOffer from the JSON sub object
            final String imageUrl = jo.getString(JSON_KEY_IMAGE_URL);
            final String clickUrl = jo.getString(JSON_KEY_CLICK_URL);
            final String tokenName = jo.getString(JSON_KEY_TOKEN_NAME);
            final String brandName = jo.getString(JSON_KEY_BRAND_NAME);
            // getDouble and getInt throw on a missing or non-numeric value, so any such field
            // discards the whole result.
            final double creditAmount = jo.getDouble(JSON_KEY_CREDIT_AMOUNT);
            // Reads the ordinal written by deflate's getAdType().ordinal().
            final int adTypeOrdinal = jo.getInt(JSON_KEY_AD_TYPE);
            Log.d("sby_debug","coo java woobiunityBridge | adTypeOrdinal = " + adTypeOrdinal );
            final WeltarenAdType adType = WeltarenAdType.fromOrdinal(adTypeOrdinal);
            final int adId = jo.getInt(JSON_KEY_AD_ID);
            // The credits name and currency image URL come from the top level, where deflate put
            // them, not from the nested offer.
            final String currencyImageUrl = jo.getString(JSON_KEY_WELTAREN_SUB_OFFER_CURRENCY_IMG_URL);
            final String creditsName = jo.getString(JSON_KEY_WELTAREN_SUB_OFFER_CREDITS_NAME);
            
            
            // Build the WeltarenOffer from the sub offer JSON object
            JSONObject JSONOffer = jo.getJSONObject(JSON_KEY_WELTAREN_SUB_OFFER);	
            Log.d("sby_debug","coo java woobiunityBridge |" + JSONOffer.toString());
			// creditsName fills two constructor arguments, alongside the nested offer JSON and the
			// currency image URL.
			WeltarenOffer weltarenOffer = new WeltarenOffer(JSONOffer, creditsName, creditsName, currencyImageUrl);
			
			// Read after the offer is built, so a missing dialog key still throws, discards the
			// offer and leaves the result null.
			final String diagDesc = jo.getString(JSON_KEY_DIAG_DESC);
			final String diagTitle =jo.getString(JSON_KEY_DIAG_TITLE);
			final String diagAcceptBtn =jo.getString(JSON_KEY_DIAG_ACCEPT_BTN_TEXT);
			final String diagRejectBtn =jo.getString(JSON_KEY_DIAG_REJECT_BTN_TEXT);
			
            // Reached only when every key above was present and of the expected type.
            weltarenSby = new WeltarenSponsoredBy(imageUrl, 
		            							clickUrl, 
		            							tokenName, 
		            							brandName, 
		            							creditAmount, 
		            							adType, 
		            							adId, 
		            							weltarenOffer,
		            							diagDesc,
		            							diagTitle,
		            							diagAcceptBtn,
		            							diagRejectBtn);
            
        } catch (JSONException e) {
            // Errors are printed and swallowed, so callers must check the result for null.
            e.printStackTrace();
        }
        return weltarenSby;
    }
    
}
