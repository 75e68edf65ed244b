/*
 * Shows an offer wall as a fragment: a top bar with a menu icon and a spinner, an optional
 * accumulation progress strip, a no-offers message and a staggered grid of offers. onCreateView
 * builds the views and starts getOffers; the server reply is parsed in finishedLoadingJSON and
 * rendered by populateView, and a failed request is retried once against a fallback offers URL.
 * Impression tracking shares two id lists: every loaded offer id starts in the not-seen list and
 * moves to the seen list once at least 60% of its tile is on screen. Those moves are checked on
 * the first touch, when scrolling stops and in onPause, which then reports both lists.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.Consts;
import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.ImpressionType;
import com.weltaren.model.WeltarenOffer;
import android.support.v7.widget.RecyclerView;
import com.weltaren.view.RecyclerView.WeltarenRecyclerViewStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment needs its view built before any server reply is handled, since finishedLoadingJSON
 * and populateView use the grid, the watermark and getView() directly.
 */
public class OffersFragmentRecyclerView extends Fragment {

    private static final String TAG = "OffersFragment";

    /**
     * Static and reassigned from localisation each time onCreateView runs, so every instance
     * shares the latest value.
     */
    private static String NO_OFFERS_STRING;
    private JSONArray offers;
    private String advertiserId;
    private String usrStat;
    private String level;
    private String customParams;
    private String finalURL;
    private String creditsSingular;
    private String creditsPlural;
    private String creditUrl;

    /**
     * Kept in fields so onConfigurationChanged can re-render with the same accumulation values
     * without another request.
     */
    private float accumulatedOriginalBalance;
    private String accumulationDescText;

    /**
     * Fixed ids let RelativeLayout rules and populateView's findViewById calls locate the top bar,
     * progress bar and accumulation views.
     */
    private static final int UNIQUE_ID_PREFIX = 48524;
    private static final int TOP_BAR_VIEW_ID = 48525;
    private static final int PROGRESS_BAR_VIEW_ID = 48526;
    private static final int ACCUMULATION_VIEW_ID = 48527;
    private static final int ACCUMULATION_TEXTVIEW_ID = 48528;

    private String mClientId;
    private String mAppId;

    /**
     * Set from each server reply; it decides whether populateView shows or hides the accumulation
     * strip.
     */
    private boolean isForAccumulation = false;

    private TextView noOffersWatermark;
    private SpinningTokenBalls mSpinningTokenBalls;
    private WeltarenRecyclerViewStaggeredGridView mRecyclerGridView;
    private WeltarenOffer[] offersPrimitiveArray;
    /**
     * Offer ids for the impression report; an id sits in at most one of the two lists, moving from
     * not-seen to seen but never back.
     */
    private ArrayList<Integer> mSeenAdIdsToReport;
    private ArrayList<Integer> mNotSeenAdIdsToReport;
    /**
     * Guards the touch listener so the initial on-screen tiles are measured only on the first
     * touch after creation, rotation or pause.
     */
    private boolean mFirstImpressionsMeasuredOnce = false;

    /**
     * Stores every argument under the keys that initWithBundle reads back, so the two must change
     * together.
     */
    public static OffersFragmentRecyclerView newInstance(String appId, String clientId, String advertiserId,
                                                         String customParams, String usrStat, String level) {
        OffersFragmentRecyclerView f = new OffersFragmentRecyclerView();
        Bundle b = new Bundle();
        b.putString("APP_ID_EXTRA", appId);
        b.putString("CLIENT_ID_EXTRA", clientId);
        b.putString("ADVERTISER_ID_EXTRA", advertiserId);
        b.putString("CUSTOM_PARAMS_EXTRA", customParams);
        b.putString("USR_STAT_EXTRA", usrStat);
        b.putString("LEVEL_EXTRA", level);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-arming the flag makes the next touch re-measure visible tiles, because the grid is
        // re-rendered with a column count for the new orientation.
        mFirstImpressionsMeasuredOnce = false;
        populateView(offers, creditsSingular, creditsPlural, creditUrl, accumulatedOriginalBalance, accumulationDescText);
    }

    /**
     * Any missing key leaves its field null, which is then passed on to the request URL builder.
     */
    private void initWithBundle(Bundle b) {
        mAppId = b.getString("APP_ID_EXTRA");
        mClientId = b.getString("CLIENT_ID_EXTRA");
        advertiserId = b.getString("ADVERTISER_ID_EXTRA");
        customParams = b.getString("CUSTOM_PARAMS_EXTRA");
        usrStat = b.getString("USR_STAT_EXTRA");
        level = b.getString("LEVEL_EXTRA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the default text for the key when no localised string exists.
        NO_OFFERS_STRING = WeltarenLocalisation.getLocalisedString("OW_NO_OFFERS", WeltarenLocalisation.getDefaultValueForKey("OW_NO_OFFERS"));
        // The fragment's arguments from newInstance; without them, the host activity's intent extras.
        Bundle b = getActivity().getIntent().getExtras();
        if (getArguments() != null) {
            b = getArguments();
        }

        initWithBundle(b);

        // Root container; children are positioned by RelativeLayout rules that refer to the fixed
        // view ids.
        final RelativeLayout offersFragmentView = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams offersFragmentViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        offersFragmentView.setLayoutParams(offersFragmentViewLayoutParams);
        offersFragmentView.setBackgroundColor(0xFFCCCCCC);
        // The URL is kept in finalURL so refresh can repeat the same request; refresh therefore
        // only works after this view has been created.
        finalURL = WeltarenUtils.getFinalAdRequestUrl(container.getContext(),
                WeltarenUtils.OFFERS_URL_FORMAT,
                null,
                mAppId,
                mClientId,
                customParams,
                usrStat,
                level,
                advertiserId,
                null,
                -1,
                null
        );
        // The request starts before the views below exist; its reply writes to mRecyclerGridView
        // and noOffersWatermark, so they must be created before it arrives.
        getOffers(finalURL);

        // top bar:

        RelativeLayout topBar = new RelativeLayout(getActivity());
        // The menu icon is half this height and the spinner a square of it.
        float actionBarHeight = WeltarenUtils.ACTION_BAR_HEIGHT;
        RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) actionBarHeight);
        topBar.setLayoutParams(topBarLayoutParams);
        topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
        // The accumulation view anchors itself below this id.
        topBar.setId(TOP_BAR_VIEW_ID);

        final ImageView menuImageView = new ImageView(getActivity());
        RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout
                .LayoutParams((int) (actionBarHeight / 2), (int) (actionBarHeight / 2));
        menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        WeltarenAssets.getBitmapBadAss(getActivity(), WeltarenAssets.MENU_ICON_FILE_NAME, new VolleyImageListener() {

            @Override
            public void onSuccess(Bitmap responseBitmap) {
                menuImageView.setImageBitmap(responseBitmap);
            }

            @Override
            public void onFailure() {

            }
        });
        menuImageView.setLayoutParams(menuImageViewLayoutParams);
        // The host activity must implement MenuFragment.MenuListener, or this cast throws when the
        // icon is tapped.
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MenuFragment.MenuListener) getActivity()).onClickedMenuIcon();
            }
        });
        topBar.addView(menuImageView);
        RelativeLayout.LayoutParams rlp = new RelativeLayout
                .LayoutParams((int) actionBarHeight, (int) actionBarHeight);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mSpinningTokenBalls = new SpinningTokenBalls(getActivity());
        mSpinningTokenBalls.setLayoutParams(rlp);
        topBar.addView(mSpinningTokenBalls);

        offersFragmentView.addView(topBar);

        // Added hidden-or-shown later by populateView depending on isForAccumulation.
        offersFragmentView.addView(buildAccumulationView());

        noOffersWatermark = new TextView(getActivity());
        RelativeLayout.LayoutParams noOffersWatermarkLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        noOffersWatermarkLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        noOffersWatermark.setLayoutParams(noOffersWatermarkLayoutParams);
        noOffersWatermark.setText(NO_OFFERS_STRING);
        noOffersWatermark.setTypeface(Typeface.SANS_SERIF);
        noOffersWatermark.setTextSize(WeltarenUtils.DP_MULTPLIER * 18);
        noOffersWatermark.setGravity(Gravity.CENTER);

        // Created empty here; onResume replaces them before the fragment is shown.
        mSeenAdIdsToReport = new ArrayList<Integer>();
        mNotSeenAdIdsToReport = new ArrayList<Integer>();


        // Set the properties of mRecyclerGridView
        mRecyclerGridView = new WeltarenRecyclerViewStaggeredGridView(getActivity(), 3);

        // The grid starts with three columns; populateView resets the count with
        // getColumnsBySizeAndOrientation once offers arrive.
        RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the grid under the accumulation strip, which itself sits under the top bar.
        gridViewLayoutParams.addRule(RelativeLayout.BELOW, ACCUMULATION_VIEW_ID);
        mRecyclerGridView.setLayoutParams(gridViewLayoutParams);

        // No scroll has stopped yet when the user first touches the grid, so this records the
        // tiles already showing at launch.
        mRecyclerGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mFirstImpressionsMeasuredOnce) {
                    whichViewsAreInVisiblePartOfGridView(mRecyclerGridView);
                    mFirstImpressionsMeasuredOnce = true;
                }
                // Returning false leaves the touch unconsumed so the grid still scrolls.
                return false;
            }
        });

        // Measuring only at SCROLL_STATE_IDLE counts a tile where the list comes to rest, not each
        // tile that flies past during a fling.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // scrolling has stopped
                    case RecyclerView.SCROLL_STATE_IDLE:
                        whichViewsAreInVisiblePartOfGridView(recyclerView);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        mRecyclerGridView.setOnScrollListener(scrollListener);

        mRecyclerGridView.setBackgroundColor(Color.TRANSPARENT);

        offersFragmentView.addView(noOffersWatermark);
        // The watermark stays hidden until a reply has no offers or both requests fail.
        noOffersWatermark.setVisibility(View.INVISIBLE);

        offersFragmentView.addView(mRecyclerGridView);

        return offersFragmentView;
    }

    /**
     * Public entry so the host can trigger the same measurement on the current grid.
     */
    public void whichViewsAreInVisiblePartOfGridView() {
        whichViewsAreInVisiblePartOfGridView(mRecyclerGridView);
    }

    /**
     * Walks every descendant of the grid, picks out OfferItemView tiles and moves the ids of those
     * at least 60% on screen from the not-seen list to the seen list.
     */
    private void whichViewsAreInVisiblePartOfGridView(ViewGroup view) {
        List<View> allViews = getAllChildrenViewsBFS(view);
        String seenAdIdsToastString = "";
        for (View v : allViews) {
            if (v instanceof OfferItemView) {
                int tmpAdId = ((OfferItemView) v).getAdId();
                if (isViewVisibleInCurrentScreen(v)) {

                    seenAdIdsToastString = seenAdIdsToastString.concat(", " + ((OfferItemView) v).getAdId());
                    // The contains check keeps each id at most once in the seen list across
                    // repeated measurements.
                    if (!mSeenAdIdsToReport.contains(tmpAdId)) {
                        mSeenAdIdsToReport.add(tmpAdId);
                    }
                    // Boxing the id makes this remove by value; remove with a plain int would
                    // remove by position instead.
                    mNotSeenAdIdsToReport.remove(new Integer(tmpAdId));
                }
            }
        }
    }

    /**
     * Breadth-first walk using the list as a queue: remove(0) takes the oldest entry and each
     * ViewGroup appends its children. The result includes v itself, then its children level by
     * level.
     */
    private List<View> getAllChildrenViewsBFS(
            View v) {
        List<View> visited = new ArrayList<View>();
        List<View> unvisited = new ArrayList<View>();
        unvisited.add(v);
        View child;

        while (!unvisited.isEmpty()) {
            child = unvisited.remove(0);
            visited.add(child);
            if (child instanceof ViewGroup) {
                ViewGroup group = ((ViewGroup) child);
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++)
                    unvisited.add(group.getChildAt(i));
            }
        }

        return visited;
    }

    /**
     * Counts a tile as seen when its on-screen height reaches 60% of its full height. For a 200 px
     * tile the threshold is (int)(200 * 0.6) = 120, so 130 visible px counts and 100 does not.
     */
    private boolean isViewVisibleInCurrentScreen(
            View specificAdView) {

        int adHeight = specificAdView.getHeight();
        float adPartToBeVisible = 0.6f;
        int adPartHeightForImpression = (int) (adHeight * adPartToBeVisible);

        Rect scrollBounds = new Rect();
        Rect viewsVisibleRect = new Rect();
        // getLocalVisibleRect returns false when no part of the view is visible, so fully
        // off-screen tiles are rejected before the height check.
        if (specificAdView.getLocalVisibleRect(scrollBounds)) {
            specificAdView.getGlobalVisibleRect(viewsVisibleRect);
            // Only vertical visibility is compared; the visible width is not checked.
            if (viewsVisibleRect.bottom - viewsVisibleRect.top >= adPartHeightForImpression) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the accumulation strip: a 20 px progress bar with the description text below it, both
     * found again by id in populateView.
     */
    private RelativeLayout buildAccumulationView() {
        FragmentActivity fActivity = getActivity();
        RelativeLayout generalAccumulationLayout = new RelativeLayout(fActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the strip under the top bar; the grid in turn anchors under this strip's id.
        lp.addRule(RelativeLayout.BELOW, TOP_BAR_VIEW_ID);
        generalAccumulationLayout.setId(ACCUMULATION_VIEW_ID);
        generalAccumulationLayout.setLayoutParams(lp);

        WeltarenProgressBar progressBar = new WeltarenProgressBar(fActivity);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setId(PROGRESS_BAR_VIEW_ID);

        TextView accumDescTV = new TextView(fActivity);
        RelativeLayout.LayoutParams accumDescTVParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        accumDescTV.setLayoutParams(accumDescTVParams);
        accumDescTV.setGravity(Gravity.CENTER);
        accumDescTV.setTextColor(Color.BLACK);
        accumDescTV.setId(ACCUMULATION_TEXTVIEW_ID);
        accumDescTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_ACCUMUlATION_DESC_TEXT));
        // The rule is added after setLayoutParams but on the same params object, so it still
        // applies when the view is laid out.
        accumDescTVParams.addRule(RelativeLayout.BELOW, PROGRESS_BAR_VIEW_ID);
        generalAccumulationLayout.addView(progressBar);
        generalAccumulationLayout.addView(accumDescTV);
        return generalAccumulationLayout;
    }

    @Override
    public void onResume() {
        if (Weltaren.verbose) {
            Log.i(TAG, "onResume");
        }
        // Both lists start fresh on each resume, so a report sent in onPause covers only what
        // happened since the last resume.
        mNotSeenAdIdsToReport = new ArrayList<Integer>();
        mSeenAdIdsToReport = new ArrayList<Integer>();
        // On the first resume the offers usually have not arrived, so this does nothing and
        // finishedLoadingJSON fills the list later.
        initializeNotSeenAds();
        mSpinningTokenBalls.startAnimation();
        super.onResume();
    }

    private void initializeNotSeenAds() {
        // With no offers loaded yet the method leaves both lists unchanged.
        if (offersPrimitiveArray != null) {
            for (int i = 0; i < offersPrimitiveArray.length; i++) {
                // A reload lists again only the offers that are in neither list yet.
                Integer adId = offersPrimitiveArray[i].getAdId();
                if (!mSeenAdIdsToReport.contains(adId) && !mNotSeenAdIdsToReport.contains(adId)) {
                    mNotSeenAdIdsToReport.add(adId);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Repeats the request from onCreateView; on success the grid is rebuilt and the not-seen list
     * gains any new ids.
     */
    public void refresh() {
        getOffers(finalURL);
    }


    /**
     * Sends the seen and not-seen ids as comma-separated strings, skipping the report if either
     * list has not been created.
     */
    public void reportAccurateImpressions() {
        if (mSeenAdIdsToReport != null && mNotSeenAdIdsToReport != null) {

            // List.toString gives "[12, 7, 30]"; dropping the brackets and spaces gives "12,7,30".
            // An empty list gives "[]", which becomes an empty string.
            String seenAdIdsString = mSeenAdIdsToReport.toString();
            seenAdIdsString = seenAdIdsString.substring(1, seenAdIdsString.length() - 1).replaceAll(
                    " ", "");

            String notSeenAdIdsString = mNotSeenAdIdsToReport.toString();
            notSeenAdIdsString = notSeenAdIdsString.substring(1, notSeenAdIdsString.length() - 1)
                    .replaceAll(" ", "");

            WeltarenUtils.reportImpressions(getActivity(), mAppId, mClientId, seenAdIdsString,
                    notSeenAdIdsString, ImpressionType.OFFERWALL);
        } else {
            return;
        }
    }

    @Override
    public void onPause() {
        // Measures what is on screen right now before reporting, and re-arms the first-touch
        // measurement for the next resume.
        mFirstImpressionsMeasuredOnce = false;
        whichViewsAreInVisiblePartOfGridView(mRecyclerGridView);
        reportAccurateImpressions();
        // Clears any orientation lock on the host activity when this fragment leaves the
        // foreground.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onPause();
    }

    /**
     * Requests offers from callingUrl; on a network error the same method is called once more with
     * the fallback URL, and a second failure shows the no-offers message.
     */
    private void getOffers(final String callingUrl) {
        if (Weltaren.verbose) {
            Log.i(TAG, "getOffers");
        }
        // The fallback URL uses the fixed fallback app id and a generated client id instead of the
        // fragment's arguments.
        final String fallbackOffersUrl = String.format(WeltarenUtils.OFFERS_URL_FORMAT, Consts.FALLBACK_APP_ID,
                WeltarenUtils.generateClientId(getActivity()));
        // Both callbacks touch the views directly, so they rely on the fragment's views already
        // existing.
        WeltarenServer.doGetJSON(getActivity(), callingUrl, new WeltarenServer.JSONTaskFinishedListener() {

            @Override
            public void finishedLoadingJSON(JSONObject json) {

                try {
                    // getJSONArray throws when the key is missing, which lands in the catch below
                    // and is reported as a server error.
                    offers = json.getJSONArray("offers");
                    if (offers != null && offers.length() > 0) {

                        // optBoolean yields false when the key is absent, which selects the plain
                        // layout.
                        isForAccumulation = json.optBoolean("isForAccumulation");

                        mRecyclerGridView.setVisibility(View.VISIBLE);
                        noOffersWatermark.setVisibility(View.INVISIBLE);

                        creditsSingular = json.optString("creditsSingular");
                        creditsPlural = json.optString("creditsPlural");
                        // The scheme is prepended to the server's value, so the server is expected
                        // to send the address without one.
                        creditUrl = "http:" + json.optString("creditsUrlImg");

                        if (Weltaren.verbose) {
                            Log.i(TAG, "creditUrl" + creditUrl);
                        }
                        // The plain branch leaves the accumulation fields untouched, so they keep
                        // whatever a previous reply set.
                        if (!isForAccumulation) {
                            populateView(offers, creditsSingular, creditsPlural, creditUrl);
                        } else {

                            // ACCUMULATION
                            accumulatedOriginalBalance = (float) json.optDouble("accumulatedBalance");
                            accumulationDescText = json.optString("accumDescText");

                            populateView(offers, creditsSingular, creditsPlural, creditUrl,
                                    accumulatedOriginalBalance, accumulationDescText);
                        }

                        // Runs after populateView so the ids come from the array that was just
                        // built.
                        initializeNotSeenAds();
                    } else {
                        // An empty or null offers array hides the grid and shows the watermark
                        // before the error event is raised.
                        showNoOffers();

                        Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
                    }

                } catch (Exception e) {
                    // The listener is checked for null here because Weltaren may have no event
                    // listener set.
                    if (Weltaren.getEventListener() != null) {
                        Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
                    }
                    e.printStackTrace();
                }
            }

            private void showNoOffers() {
                mRecyclerGridView.setVisibility(View.INVISIBLE);
                noOffersWatermark.setVisibility(View.VISIBLE);
            }

            /**
             * ******* SERVER ERROR *********
             */
            @Override
            public void error(Exception e) {
                // Comparing against the fallback URL stops the retry after one attempt: a failing
                // fallback request goes to the else branch instead of calling itself again.
                if (!callingUrl.equals(fallbackOffersUrl)) {
                    getOffers(fallbackOffersUrl);
                } else {
                    showNoOffers();
                    if (Weltaren.getEventListener() != null) {
                        Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
                    }
                }
            }
        });
    }

    /**
     * Picks the grid's column count from screen size and orientation; small, normal and large
     * screens use 2 columns in portrait, and landscape gives 3 on small, 4 on normal and large.
     */
    private int getColumnsBySizeAndOrientation(Activity activity){
        int columns;
        int size = WeltarenUtils.getDeviceScreenSize(activity);
        boolean isLandscape =(WeltarenUtils.getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE);
        switch(size){
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                columns = isLandscape ? 3 : 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                columns = isLandscape ? 4 : 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                columns = isLandscape ? 4 : 2;
                break;
            default:
                // Any other size, including extra-large, uses 4 columns in portrait and 5 in
                // landscape.
                columns = isLandscape ? 5 : 4;
        }
        return columns;
    }

    private void populateView(JSONArray offers, String creditsPlural, String creditsSingular,
                                String currencyURL) {
        // A balance of -1 falls below the zero check in the full overload, so the progress bar is
        // left as it is.
        populateView(offers, creditsPlural, creditsSingular, currencyURL, -1, null);
    }

    private void populateView(JSONArray offers, String creditsPlural, String creditsSingular,
                                String currencyURL, float accumulatedOriginalBalance,
                                String accumulationDescText) {

        try {
            // getView() must be non-null here; any exception during rendering or parsing is caught
            // and printed, leaving the old grid data in place.
            if (offers != null) {

                ArrayList<WeltarenOffer> offerArrayList = new ArrayList<WeltarenOffer>();
                View thisView = getView();

                // Shows the strip and its text only for accumulation replies; otherwise the whole
                // strip is set to GONE.
                if (isForAccumulation) {
                    thisView.findViewById(ACCUMULATION_VIEW_ID).setVisibility(View.VISIBLE);
                    TextView accumulationTextView = (TextView) thisView
                            .findViewById(ACCUMULATION_VIEW_ID).findViewById(ACCUMULATION_TEXTVIEW_ID);
                    accumulationTextView.setText(accumulationDescText);

                    // The bar shows the balance modulo 100; a balance of 250 gives progress 50,
                    // and 100 gives 0.
                    if (accumulatedOriginalBalance >= 0) {
                        ((WeltarenProgressBar) thisView.findViewById(ACCUMULATION_VIEW_ID).findViewById(PROGRESS_BAR_VIEW_ID))
                                .setProgress((int) (accumulatedOriginalBalance % 100));
                    }
                } else {
                    thisView.findViewById(ACCUMULATION_VIEW_ID).setVisibility(View.GONE);
                }

                // Each JSON entry becomes one WeltarenOffer carrying the shared currency strings
                // and icon URL.
                for (int index = 0; index < offers.length(); index++) {
                    JSONObject JSONOffer = (JSONObject) offers.get(index);

                    WeltarenOffer offer = new WeltarenOffer(JSONOffer, creditsPlural, creditsSingular, currencyURL);
                    offerArrayList.add(offer);
                }
                // Kept as a field so initializeNotSeenAds can read the ids of the current offers.
                offersPrimitiveArray = offerArrayList.toArray(new WeltarenOffer[offerArrayList.size()]);
                mRecyclerGridView.setAdsData(offersPrimitiveArray);
                // Column count is set after the data so each re-render, such as after rotation,
                // uses the current orientation.
                mRecyclerGridView.setNumberOfColumns(getColumnsBySizeAndOrientation(getActivity()));
                if (Weltaren.getEventListener() != null) {
                    Weltaren.getEventListener().onShowOffers();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed tag string that identifies this fragment to callers.
     */
    public String getFragmentTag() {
        return "OfferwallTag";
    }
}
