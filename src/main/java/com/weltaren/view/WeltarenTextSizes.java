/*
 * Holds only public static final float constants, grouped by the offer wall screen or dialog whose
 * text they size, and has no methods or other state, so callers read the values directly. All
 * values lie between 0.03f and 0.06f, and each constant is independent, so changing one affects
 * only the code that reads that constant.
 */
package com.weltaren.view;

/**
 * This class defines text sizes for each text component generated
 *
 */
public class WeltarenTextSizes {
	
	/**
	 * Offer Item constTexts
	 */
	public static final float OFFERWALL_OFFER_ITEM_TEXT = 0.04f;
	/**
	 * Has the same 0.04f value as the offer item text but is a separate constant, so either can be
	 * changed without the other.
	 */
	public static final float OFFERWALL_ACCUMUlATION_DESC_TEXT = 0.04f;
	public static final float OFFERWALL_MENU_CATEGORIES_TEXT = 0.04f;
	/**
	 * Incent App Desc Popup
	 */
	public static final float INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;
	public static final float INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;
	/**
	 * Incent App Desc Sqr Layout dialog
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_TEXTS = 0.0525f;
	/**
	 * The price-term size 0.038f is repeated in the square, wide and long layouts, so all three
	 * need updating if those layouts should stay the same.
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_PRICE_TERM_TEXT = 0.038f;		
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.04f;
	/**
	 * Incent App Desc Wide Layout dialog
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_TEXTS = 0.05f;
	/**
	 * In the wide layout this button size, 0.0475f, lies between the description at 0.045f and the
	 * offer texts at 0.05f.
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_ACTION_BUTTON_TEXT = 0.0475f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_PRICE_TERM_TEXT = 0.038f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.045f;
	/**
	 * Incent App Desc Long Layout dialog
	 */
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_TITLE_TEXT = 0.042f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_PRICE_TERM_TEXT = 0.038f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_ACTION_BUTTON_TEXT = 0.045f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_REWARD_TEXT = 0.041f;
	public static final float INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.04f;
	/**
	 * Non Incent App Desc Popup
	 */
	public static final float NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;
	/**
	 * Small texts at 0.03f are three quarters of this popup's regular 0.04f texts.
	 */
	public static final float NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_SMALL_TEXTS = 0.03f;
	public static final float NON_INCENT_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;
	/**
	 * Offer Item Description View
	 */
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_TEXTS = 0.05f;
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_SMALL_TEXTS = 0.04f;
	/**
	 * At 0.06f this ties with the SBY dialog title for the largest value in the class.
	 */
	public static final float OFFER_ITEM_DESCRIPTION_VIEW_BTN = 0.06f;
	/**
	 * SBY dialog
	 */
	public static final float SBY_DIALOG_TITLE = 0.06f;
	public static final float SBY_DIALOG_DESC_TEXTS = 0.04f;
	public static final float SBY_DIALOG_BTNS = 0.042f;
	/**
	 * The reject button uses 0.03f, against 0.042f for the other dialog buttons, and ties with the
	 * non-incentive small texts for the smallest value in the class.
	 */
	public static final float SBY_DIALOG_BTNS_REJECT = 0.03f;
}
