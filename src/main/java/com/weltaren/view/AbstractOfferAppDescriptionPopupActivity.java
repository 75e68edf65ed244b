/*
 * Shows one offer as a popup over a translucent, fullscreen, non-modal window, with subclasses
 * supplying the widgets and their arrangement. onCreate notifies the listener and finishes at once
 * unless global init succeeded. Otherwise it reads the offer, animation, ids and preferred image
 * layout from the intent extras, builds the view tree through layout() and attaches a layout
 * animation chosen by the animation's subtype. layout() creates the shared frame, then picks one
 * of five abstract layout hooks from the preferred image layout or the screen orientation, then
 * calls layoutData. openOffer starts OfferActivity for a result, and an OK result forwards the
 * returned intent and closes the popup.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weltaren.Consts;
import com.weltaren.GlobalState;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenEventListener;
import com.weltaren.WeltarenGetPointsManager;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenImgLayout;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

/**
 * Subclasses implement seven hooks, which layout() calls in a fixed order: initComponentsChild
 * inside initComponents, then one layout hook, then layoutData, then setContentView.
 */
abstract class AbstractOfferAppDescriptionPopupActivity extends Activity {

	/**
	 * Intent extra keys read in initWithBundle; the values are passed to internalClosedOffer when
	 * the user presses back.
	 */
	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
	
	
	/**
	 * Request code that onActivityResult matches to tell results of openOffer apart from any
	 * others.
	 */
	private static final int OPEN_OFFER_REQUEST_CODE = 20;
	private static String TAG;

	protected static final int GRADIENT_START_COLOR = 0xff608593;
	protected static final int GRADIENT_END_COLOR = 0xff295476;
	protected static final int BORDER_COLOR = 0xff00ffc6;
	/**
	 * ARGB with alpha 0xaa (170 of 255), so the backdrop behind the popup is dark but partly
	 * see-through.
	 */
	protected static final int WINDOW_TRANSLUENCY_COLOR = 0xaa000000;
	protected static final int DESCPTION_TEXT_COLOR = 0xffffffff;
	protected static final int INSTALL_BUTTON_COLOR = 0xff00ffc6;
	
	protected static final int OUTLINE_STROKE_WIDTH = 2;

	protected static final String WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING = "http://static.weltaren.com/upload/null";

	protected static final int OFFERICONIMAGEVIEWID = 1;
	protected static final int OFFERDESCRIPTIONTEXTVIEWID = 1;
	protected static final int TITLETEXTVIEWID = 2;
	protected static final int CREDITSVIEWID = 3;
	protected static final int INFOLEFTLAYOUTPTID = 4;
	protected static final int DESCRIPTIONTEXTVIEWID = 5;
	protected static final int PRICETERMGENERALLAYOUTID = 6;
	
	/**
	 * Text sizes; onCreate shrinks medium and large when DP_MULTPLIER is at most 1 but leaves
	 * small unchanged.
	 */
	protected int small = 10;
	protected int medium = 14;
	protected int large = 22;

	protected WeltarenOffer mOffer;

	protected WeltarenAnimation mAnimation;

	protected String mAppId;
	protected String mClientId;

	protected FrameLayout mWindowView;
	protected FrameLayoutOutlined mPopupFrame;
	protected ImageButton mCloseButton;
	protected LinearLayout mContentView;

	protected Button mActionButton;

	/**
	 * Set in onCreate once layout is done; onBackPressed reports the milliseconds elapsed since
	 * then.
	 */
	protected long mOpenTime;

	/**
	 * Ordinal of the preferred image layout; a value that getWeltarenImgLayout rejects makes the
	 * layout follow screen orientation.
	 */
	protected int mPreferredImgLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// in order to cause the layout animation to fire, we have to pass null
		super.onCreate(null);

		// The listener is told before the init check, so onShowPopup fires even when the popup
		// finishes immediately.
		final WeltarenEventListener generalEventListener = Weltaren.getEventListener();
		if (generalEventListener != null)
			generalEventListener.onShowPopup();

		// Without successful init, no views are built and mWindowView stays null.
		if (GlobalState.sInitState != GlobalState.InitState.SUCCESSFUL) {
			finish();
		}
		else {

			// let touches outside this window pass to the windows behind it
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

			// request that we make this activity fullscreen.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature must come before setContentView, which runs later inside
			// layout().
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			super.onCreate(null);

			WeltarenUtils.initScaleFactor(this);
			WeltarenUtils.initActionBarHeight(this);
			WeltarenUtils.initMaxScreenPixelsForText(this);

			final Intent intent = getIntent();
			// Extras are read on a fresh start and when recreated from saved state alike.
			if (intent != null && intent.getExtras() != null) {
				initWithBundle(intent.getExtras());
			}
			
			// Sizes only ever shrink, never grow. With a multiplier of 0.75, medium becomes
			// (int)10.5 = 10 and large becomes (int)16.5 = 16.
			if (     WeltarenUtils.DP_MULTPLIER <= 1.0f)
			{
				medium = (int) (medium * WeltarenUtils.DP_MULTPLIER);
				large = (int) (large * WeltarenUtils.DP_MULTPLIER);
			}
			layout();

			mOpenTime = System.currentTimeMillis();

			// Only the three known animation subclasses get a layout animation; a null or other
			// type shows the popup without one. A delay of 0f starts every child together.
			if (mAnimation != null)
			{

				if (mAnimation instanceof WeltarenScaleAnimation) {
					final LayoutAnimationController controller = new LayoutAnimationController(WeltarenScaleAnimation.scaleAnimation(mAnimation.getScreenCoords()), 0f);
					mWindowView.setLayoutAnimation(controller);
				}
				else if (mAnimation instanceof WeltarenRotateAnimation) {
					final LayoutAnimationController controller = new LayoutAnimationController(WeltarenRotateAnimation.rotateAnimation(mAnimation.getScreenCoords()), 0f);
					mWindowView.setLayoutAnimation(controller);
				}
				else if (mAnimation instanceof WeltarenSideSlideAnimation) {
					final LayoutAnimationController controller = new LayoutAnimationController(
							WeltarenSideSlideAnimation.slideAnimation(mAnimation.getScreenCoords()), 0f);
					mWindowView.setLayoutAnimation(controller);
				}
			}
		}

	}

	@Override
	protected void onPause() {
		// Marks the ad UI as not showing whenever the popup loses the foreground, whatever the
		// reason.
		GlobalState.sUIState = GlobalState.UIState.NOT_SHOWING_AD;
		final WeltarenEventListener generalEventListener = Weltaren.getEventListener();
		if (generalEventListener != null)
			generalEventListener.onClosePopup();

		super.onPause();
	}

	@Override
	protected void onStop() {

		final boolean bGoingBack = WeltarenUtils.isGoingBackToHostApp(this);
		if (Weltaren.verbose) Log.d(TAG, "AbstractOfferAppDescriptionPopupActivity | isGoingBackToHostApp() = "
				+ WeltarenUtils.isGoingBackToHostApp(this));
		// We're going back to the host app
		if (bGoingBack)
			WeltarenGetPointsManager.getInstance().runGetPointsThroughManager(this);

		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Only the back key reports a close with the elapsed time; leaving through
		// onActivityResult's finish() does not.
		WeltarenUtils.internalClosedOffer(getApplicationContext(), mAppId, mClientId, System.currentTimeMillis() - mOpenTime);
		super.onBackPressed();
	}

	/**
	 * Keys absent from the bundle leave the offer, animation and ids null.
	 */
	private void initWithBundle(Bundle bundle) {

		mOffer = bundle.getParcelable("OFFER_EXTRA");
		mAnimation = bundle.getParcelable("ANIMATION_EXTRA");
		mAppId = bundle.getString(APP_ID_EXTRA);
		mClientId = bundle.getString(CLIENT_ID_EXTRA);
		// Defaults to -1 when absent; getWeltarenImgLayout returns null for any value isValidOrdinal
		// rejects.
		mPreferredImgLayout = bundle.getInt(Consts.IS_PREFERRED_IMG_LAYOUT_EXTRA, Consts.NO_PREFERRED_IMG_LAYOUT_VALUE_IN_JSON);
	}

	/**
	 * Creates fresh views on every call, so a rerun of layout() replaces the whole tree rather
	 * than reusing it.
	 */
	private void initComponents(Context context) {

		mWindowView = new FrameLayout(context);

		// outlined popup frame
		mPopupFrame = new FrameLayoutOutlined(context, BORDER_COLOR, OUTLINE_STROKE_WIDTH);

		// close button
		mCloseButton = new ImageButton(context);

		// content layout
		mContentView = new LinearLayout(context);

		initComponentsChild(context);
	}

	protected void openOffer(WeltarenOffer offer) {

		final Intent intent = new Intent(this, OfferActivity.class);

		if (Weltaren.verbose) Log.i(TAG, " openOffer");
		// OfferActivity receives only the click URL and the ordinal of the offer type, not the
		// offer itself.
		intent.putExtra("clickURL", offer.getUrl());
		intent.putExtra("conversionType", offer.getType().ordinal());
		startActivityForResult(intent, OPEN_OFFER_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request code acts; any returned intent is started next and
		// the popup then closes. Other results leave the popup open.
		if (requestCode == OPEN_OFFER_REQUEST_CODE)
			// as we opened the offer from the popUp
			if (resultCode == Activity.RESULT_OK) {
				if (Weltaren.verbose) Log.i(TAG, " OPEN_OFFER_REQUEST_CODE");
			
				if (data != null)
					startActivity(data);
				finish();
			}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// With a valid preferred image layout the arrangement does not depend on orientation, so
		// the tree is rebuilt on a configuration change only when orientation decides the layout.
		if (getWeltarenImgLayout() == null)
			layout();
	}

	/**
	 * Each valid enum case returns early; a null layout, or a value no case handles, falls through
	 * to the orientation check.
	 */
	private void conditionalLayout(WeltarenImgLayout imgLayout) {

		
		if (imgLayout != null) {
			switch (imgLayout) {

			case LONG:
				if (Weltaren.verbose) Log.i(TAG, "Square Popup: LONG LAYOUT");
				layoutLongAppImgAppInstallOffer(this);
				return;
			case WIDE:
				if (Weltaren.verbose) Log.i(TAG, "Square Popup: WIDE LAYOUT");
				layoutWideAppImgAppInstallOffer(this);
				return;
			case SQUARE:
				if (Weltaren.verbose) Log.i(TAG, "Square Popup: SQUARE LAYOUT");
				layoutSquareAppImgAppInstallOffer(this);
				return;
			default:
				break;
			}
		}

		// ORIENTATION_SQUARE also takes the portrait branch. A 1920x1080 display goes landscape,
		// and 1080x1920 or 1000x1000 goes portrait.
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation())
			layoutLandscapeAppInstallOffer(this);
		else
			layoutPortraitAppInstallOffer(this);
	}

	public WeltarenImgLayout getWeltarenImgLayout() {
		return WeltarenImgLayout.isValidOrdinal(mPreferredImgLayout) ? WeltarenImgLayout.fromOrdinal(mPreferredImgLayout) : null;
	}

	public int getScreenOrientation() {
		// Orientation comes from comparing the display's width and height, not from the
		// Configuration.
		Display getOrient = getWindowManager().getDefaultDisplay();
		int orientation;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	private void generalPopupLayout() {
		mPopupFrame.addView(mContentView); // item at index 0
		// Added after the content, so the FrameLayout draws the close button on top of it.
		mPopupFrame.addView(mCloseButton); // item at index 1

		mWindowView.addView(mPopupFrame);
		
		mWindowView.setBackgroundColor(WINDOW_TRANSLUENCY_COLOR);
		
	}

	private void layout() {

		// Read once, so the hook choice and layoutData see the same layout value.
		WeltarenImgLayout imgLayout = getWeltarenImgLayout();
		initComponents(this);
		generalPopupLayout();

		conditionalLayout(imgLayout);

		layoutData(imgLayout);

		setContentView(mWindowView);
	}

	/**
	 * Runs after the base frame, close button and content view exist but before they are attached
	 * to one another.
	 */
	abstract void initComponentsChild(Context context);

	/**
	 * Receives the same image layout value that chose the arrangement hook, or null when
	 * orientation chose it.
	 */
	abstract void layoutData(WeltarenImgLayout imgLayout);

	abstract void layoutLandscapeAppInstallOffer(Context context);

	abstract void layoutPortraitAppInstallOffer(Context context);

	abstract void layoutLongAppImgAppInstallOffer(Context context);

	abstract void layoutWideAppImgAppInstallOffer(Context context);

	abstract void layoutSquareAppImgAppInstallOffer(Context context);

}
