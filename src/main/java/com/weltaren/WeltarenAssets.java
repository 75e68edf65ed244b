package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.BitmapHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the logic of loading all the assets necessary for running the SDK. This class contains references to all the
 * assets needed in a specific viewController.
 * 
 */
public class WeltarenAssets {

	//Constants for all the resource file names
	public static final String LOADING_ICON_FILE_NAME = "ic_loading.png";

	/**
	 * These file names are map keys, names appended to the assets URL and private file names, so
	 * they must match the names in WeltarenConfig's asset list character for character.
	 */
	public static final String OFFERS_IDLE_ICON_FILE_NAME = "ic_offers_idle.png";
	public static final String OFFERS_PRESSED_ICON_FILE_NAME = "ic_offers_pressed.png";
	public static final String CLOSE_ICON_FILE_NAME = "ic_close_button.png";
	public static final String SUPPORT_PRESSED_ICON_FILE_NAME = "ic_support_pressed.png";
	public static final String SUPPORT_IDLE_ICON_FILE_NAME = "ic_support_idle.png";
	public static final String TERMS_IDLE_ICON_FILE_NAME = "ic_terms_idle.png";
	public static final String TERMS_PRESSED_ICON_FILE_NAME = "ic_terms_pressed.png";
	public static final String OFFERS_FILTER_ICON_IDLE_FILE_NAME = "ic_action_filter_idle.png";
	public static final String OFFERS_FILTER_ICON_PRESSED_FILE_NAME = "ic_filter_pressed.png";
	public static final String OFFERS_FILTER_ALL_ICON_FILE_NAME = "ic_filter_all.png";
	public static final String OFFERS_FILTER_APPS_ICON_FILE_NAME = "ic_filter_apps.png";
	public static final String OFFERS_FILTER_VIDEOS_ICON_FILE_NAME = "ic_filter_video.png";
	public static final String MENU_ICON_FILE_NAME = "ic_menu.png";
	public static final String MENU_ICON_LOGO_FILE_NAME = "ic_menu_logo.png";
	public static final String MENU_ICON_PRIVACY_IDLE_FILE_NAME = "ic_privacy_idle.png";
	public static final String MENU_ICON_PRIVACY_PRESSED_FILE_NAME = "ic_privacy_pressed.png";
	public static final String OFFER_GIFT_ICON_FILE_NAME = "ic_gift.png";
	public static final String OFFER_SMS_ICON_FILE_NAME = "ic_SMS.png";
	public static final String OFFER_VIDEO_ICON_FILE_NAME = "ic_video.png";
	public static final String OFFER_DOLLAR_ICON_FILE_NAME = "ic_dollar.png";
	public static final String OFFER_GOOGLE_PLAY_ICON_FILE_NAME = "ic_google_play.png";
	public static final String OFFER_STAR_FULL_ICON_FILE_NAME = "ic_star_full.png";
	public static final String OFFER_STAR_EMPTY_ICON_FILE_NAME = "ic_star_empty.png";
	public static final String OFFER_ACCUMULATION_ICON_FILE_NAME = "ic_accumulation.png";

	public static final String SBY_PLAY_ICON_FILE_NAME = "play_icon.png";
	public static final String SBY_DOWNLOAD_ICON_FILE_NAME = "download_icon.png";
	
	
	//The name of the zip file which will contain all the resources the SDK needs
	private static final String ASSETS_ZIP_FILE_NAME = "android_assets.zip";

	//Holds a reference to all the assets
	private static HashMap<String, BitmapHolder> mAssetsHashMap;

	//Counts how many assets we need to load and loaded until now
	private static int ASSETS_LOADED = 0;
	/**
	 * Success is reported only when ASSETS_LOADED equals ASSETS_NEEDED exactly, so both counters
	 * must describe the same run.
	 */
	private static int ASSETS_NEEDED = 0;

	//Holds the URL containing all SDK resources
	private static String ASSETS_URL = null;

	//A list of all the names of the resources the SDK needs
	private static List<String> EXPECTED_FILES = null;

	/**
	 * One holder per asset, created in setAssetsHashMap and handed out through the map, so a
	 * bitmap set later shows up in holders callers already have.
	 */
	private static BitmapHolder SUPPORT_PRESSED_ICON;
	private static BitmapHolder SUPPORT_IDLE_ICON;
	private static BitmapHolder CLOSE_ICON;
	private static BitmapHolder LOADING_ICON;
	private static BitmapHolder OFFERS_IDLE_ICON;
	private static BitmapHolder OFFERS_PRESSED_ICON;
	private static BitmapHolder TERMS_IDLE_ICON;
	private static BitmapHolder TERMS_PRESSED_ICON;
	private static BitmapHolder OFFERS_FILTER_ICON_IDLE;
	private static BitmapHolder OFFERS_FILTER_ICON_PRESSED;
	private static BitmapHolder OFFERS_FILTER_ALL_ICON;
	private static BitmapHolder OFFERS_FILTER_APPS_ICON;
	private static BitmapHolder OFFERS_FILTER_VIDEOS_ICON;
	private static BitmapHolder MENU_ICON;
	private static BitmapHolder MENU_ICON_LOGO;
	private static BitmapHolder MENU_ICON_PRIVACY_IDLE;
	private static BitmapHolder MENU_ICON_PRIVACY_PRESSED;
	private static BitmapHolder OFFER_GIFT_ICON;
	private static BitmapHolder OFFER_SMS_ICON;
	private static BitmapHolder OFFER_VIDEO_ICON;
	private static BitmapHolder OFFER_DOLLAR_ICON;
	private static BitmapHolder OFFER_GOOGLE_PLAY_ICON;
	private static BitmapHolder OFFER_STAR_FULL_ICON;
	private static BitmapHolder OFFER_STAR_EMPTY_ICON;
	private static BitmapHolder WELTAREN_ICON;
	private static BitmapHolder SBY_PLAY_ICON;
	private static BitmapHolder SBY_DOWNLOAD_ICON;
	private static BitmapHolder OFFER_ACCUMULATION_ICON;
	
	
	//Used to stop the loading of assets from Volley when needed
	private static boolean sKeepVolleyDownloading;

	//Tag for checking resources' loading
	private static final String TAG = "WeltarenAssets";

	/**
	 * Prepares all the resources which should be loaded using volley and call volley to load them asynchronously
	 * 
	 * @param context
	 *            The context of the activity requesting the assets loading
	 * @param aAssetsLoadedListener
	 *            The listener which should be alerted when all the assets are loaded
	 */
	public static void initUsingVolley(Context context, AssetsLoaderListener aAssetsLoadedListener) {
		//Retrieves the url to the resources
		ASSETS_URL = WeltarenConfig.getAssetsURL();

		//Grabs the list containing all the names of the resources the SDK needs
		EXPECTED_FILES = WeltarenConfig.getAssetList();

		//Sets the number of resources we need to 
		ASSETS_NEEDED = EXPECTED_FILES.size();
		// Reset per run. With 3 expected files and 3 left over from an earlier run, the count
		// would go to 4, 5, 6 and never equal 3 again.
		ASSETS_LOADED = 0;

		//Prepares all the bit maps which should be loaded. 
		setAssetsHashMap();

		//Starts the loading of assets
		sKeepVolleyDownloading = true;
		// Clearing the flag stops only requests not yet issued. With an empty list nothing is
		// requested and the listener is never called.
		for (int i = 0; i < EXPECTED_FILES.size() && sKeepVolleyDownloading; i++) {
			// A final copy so the anonymous listener can capture this iteration's value.
			final String assetFileName = EXPECTED_FILES.get(i);

			getBitmapBadAss(context, assetFileName, new VolleyImageListener() {

				//If the loading failed alert the listener
				@Override
				public void onFailure() {
					// Every failed asset reports false, so the listener can be told false more
					// than once in one run.
					aAssetsLoadedListener.finishedLoadingAssets(false);
					sKeepVolleyDownloading = false;
				}

				//Upon successfully downloading an asset pass it to the hashtable
				@Override
				public void onSuccess(Bitmap bitmap) {
					//The location of the asset in the hashtable
					BitmapHolder toLoadAssetBitmapHolder = mAssetsHashMap.get(assetFileName);

					//Place the downloaded asset 
					toLoadAssetBitmapHolder.setBitmap(bitmap);

					// Counted per callback, not per distinct file, so a name listed twice counts
					// twice.
					ASSETS_LOADED++;
					//If all the assets have been downloaded report to the listener
					if (ASSETS_LOADED == ASSETS_NEEDED) {
						// With 3 expected files, true is sent on the third success only.
						aAssetsLoadedListener.finishedLoadingAssets(true);
					}
				}
			});
		}
	}

	/**
	 * Tries the in-memory holder, then the app's private file, then a network download. The first
	 * two answer before this method returns, so listeners must accept a synchronous callback.
	 */
	public static void getBitmapBadAss(Context context, final String assetFileName, final VolleyImageListener volleyImageListener) {
		// An unset URL becomes the text "null", so this must run after initUsingVolley set
		// ASSETS_URL.
		final String assetAddress = ASSETS_URL + assetFileName;

		//Check if the asset was already downloaded
		if (mAssetsHashMap == null || mAssetsHashMap.get(assetFileName) == null || mAssetsHashMap.get(assetFileName).getBitmap() == null) {
			//If the asset is not present in the hashtable ...

			//Try loading bitmap directly from disk
			// Looks in the app's private files directory under the bare asset name; the stream is
			// closed when the block ends.
			try (FileInputStream fis = context.openFileInput(assetFileName)) {

				// decodeStream returns null for data it cannot decode, and that case falls through
				// to the download.
				final Bitmap fromFileBitmap = BitmapFactory.decodeStream(fis);

				if (fromFileBitmap != null) {
					// The holder is filled before notifying, so later calls for this name take the
					// in-memory branch.
					mAssetsHashMap.get(assetFileName).setBitmap(fromFileBitmap);
					volleyImageListener.onSuccess(fromFileBitmap);
					return;
				}
			} catch (IOException e) {
				//No readable local copy, fall through to downloading it
			}
			//Try to load using volley 
			VolleyManager.getInstance(context).downloadImageUsingVolley(context, volleyImageListener, assetAddress, assetFileName);
		} else {
			// Already in memory: no disk or network access.
			volleyImageListener.onSuccess(mAssetsHashMap.get(assetFileName).getBitmap());
		}
	}

	/**
	 * Initialize BitmapHolders for all the resources and adds them to the assets hashtable
	 */
	private static void setAssetsHashMap() {
		//Sets the hashtable
		mAssetsHashMap = new HashMap<String, BitmapHolder>();

		//Builds a BitMapHolder for each of the assets used
		LOADING_ICON = new BitmapHolder();
		// Every call replaces all holders and the map. Holders fetched before a re-init keep their
		// old bitmaps and receive no new ones.
		WELTAREN_ICON = new BitmapHolder();
		CLOSE_ICON = new BitmapHolder();
		SUPPORT_IDLE_ICON = new BitmapHolder();
		SUPPORT_PRESSED_ICON = new BitmapHolder();
		OFFERS_IDLE_ICON = new BitmapHolder();
		OFFERS_PRESSED_ICON = new BitmapHolder();
		TERMS_IDLE_ICON = new BitmapHolder();
		TERMS_PRESSED_ICON = new BitmapHolder();
		OFFERS_FILTER_ICON_IDLE = new BitmapHolder();
		OFFERS_FILTER_ICON_PRESSED = new BitmapHolder();
		OFFERS_FILTER_ALL_ICON = new BitmapHolder();
		OFFERS_FILTER_APPS_ICON = new BitmapHolder();
		OFFERS_FILTER_VIDEOS_ICON = new BitmapHolder();
		MENU_ICON = new BitmapHolder();
		MENU_ICON_LOGO = new BitmapHolder();
		MENU_ICON_PRIVACY_IDLE = new BitmapHolder();
		MENU_ICON_PRIVACY_PRESSED = new BitmapHolder();
		OFFER_GIFT_ICON = new BitmapHolder();
		OFFER_SMS_ICON = new BitmapHolder();
		OFFER_VIDEO_ICON = new BitmapHolder();
		OFFER_DOLLAR_ICON = new BitmapHolder();
		OFFER_GOOGLE_PLAY_ICON = new BitmapHolder();
		OFFER_STAR_FULL_ICON = new BitmapHolder();
		OFFER_STAR_EMPTY_ICON = new BitmapHolder();
		OFFER_ACCUMULATION_ICON = new BitmapHolder();

		SBY_PLAY_ICON = new BitmapHolder();
		SBY_DOWNLOAD_ICON = new BitmapHolder();
		

		//The hash table key will be same as the name of the resource the bitmaps contain
		mAssetsHashMap.put(LOADING_ICON_FILE_NAME, LOADING_ICON);
		// A name in the asset list without an entry here leaves the success callback and
		// checkAssetsVolley dereferencing a missing holder.
		mAssetsHashMap.put(CLOSE_ICON_FILE_NAME, CLOSE_ICON);
		mAssetsHashMap.put(SUPPORT_IDLE_ICON_FILE_NAME, SUPPORT_IDLE_ICON);
		mAssetsHashMap.put(SUPPORT_PRESSED_ICON_FILE_NAME, SUPPORT_PRESSED_ICON);
		mAssetsHashMap.put(OFFERS_IDLE_ICON_FILE_NAME, OFFERS_IDLE_ICON);
		mAssetsHashMap.put(OFFERS_PRESSED_ICON_FILE_NAME, OFFERS_PRESSED_ICON);
		mAssetsHashMap.put(OFFERS_FILTER_ICON_IDLE_FILE_NAME, OFFERS_FILTER_ICON_IDLE);
		mAssetsHashMap.put(OFFERS_FILTER_ICON_PRESSED_FILE_NAME, OFFERS_FILTER_ICON_PRESSED);
		mAssetsHashMap.put(OFFERS_FILTER_ALL_ICON_FILE_NAME, OFFERS_FILTER_ALL_ICON);
		mAssetsHashMap.put(OFFERS_FILTER_APPS_ICON_FILE_NAME, OFFERS_FILTER_APPS_ICON);
		mAssetsHashMap.put(OFFERS_FILTER_VIDEOS_ICON_FILE_NAME, OFFERS_FILTER_VIDEOS_ICON);
		mAssetsHashMap.put(MENU_ICON_FILE_NAME, MENU_ICON);
		mAssetsHashMap.put(TERMS_IDLE_ICON_FILE_NAME, TERMS_IDLE_ICON);
		mAssetsHashMap.put(TERMS_PRESSED_ICON_FILE_NAME, TERMS_PRESSED_ICON);
		
		mAssetsHashMap.put(MENU_ICON_LOGO_FILE_NAME, MENU_ICON_LOGO);
		mAssetsHashMap.put(MENU_ICON_PRIVACY_IDLE_FILE_NAME, MENU_ICON_PRIVACY_IDLE);
		mAssetsHashMap.put(MENU_ICON_PRIVACY_PRESSED_FILE_NAME, MENU_ICON_PRIVACY_PRESSED);
		mAssetsHashMap.put(OFFER_GIFT_ICON_FILE_NAME, OFFER_GIFT_ICON);
		mAssetsHashMap.put(OFFER_SMS_ICON_FILE_NAME, OFFER_SMS_ICON);
		mAssetsHashMap.put(OFFER_VIDEO_ICON_FILE_NAME, OFFER_VIDEO_ICON);
		mAssetsHashMap.put(OFFER_DOLLAR_ICON_FILE_NAME, OFFER_DOLLAR_ICON);
		mAssetsHashMap.put(OFFER_GOOGLE_PLAY_ICON_FILE_NAME, OFFER_GOOGLE_PLAY_ICON);
		mAssetsHashMap.put(OFFER_STAR_FULL_ICON_FILE_NAME, OFFER_STAR_FULL_ICON);
		mAssetsHashMap.put(OFFER_STAR_EMPTY_ICON_FILE_NAME, OFFER_STAR_EMPTY_ICON);
		mAssetsHashMap.put(OFFER_ACCUMULATION_ICON_FILE_NAME, OFFER_ACCUMULATION_ICON);
		mAssetsHashMap.put(SBY_PLAY_ICON_FILE_NAME, SBY_PLAY_ICON);
		mAssetsHashMap.put(SBY_DOWNLOAD_ICON_FILE_NAME, SBY_DOWNLOAD_ICON);
	}

	/**
	 * Needs the map built by initUsingVolley first. Unregistered names give null.
	 */
	public static BitmapHolder getBitmapHolderFromFileName(String assetFileName) {
		return mAssetsHashMap.get(assetFileName);
	}

	//Loads a bitmap from a file into the hash table
	private static boolean loadBitmap(String imageFileName, AssetsLoaderListener listener, File imageFile) {
		Bitmap bm;
		BitmapHolder toLoadAssetBitmapHolder;
		boolean loaded = true;

		//Place the loaded asset
		try {
			// A file that is not a decodable image yields a null bitmap, which is stored and still
			// counts as loaded.
			bm = BitmapFactory.decodeStream(new FileInputStream(imageFile), null, null);

			toLoadAssetBitmapHolder = mAssetsHashMap.get(imageFileName);
			toLoadAssetBitmapHolder.setBitmap(bm);

		} catch (FileNotFoundException e) {
			if (Weltaren.verbose) {
				e.printStackTrace();
			}
			loaded = false;
		} catch (NullPointerException npe) {
			if (Weltaren.verbose) {
				npe.printStackTrace();
			}
		}
		// Only a missing file returns false. A missing holder is at most printed and still returns
		// true.
		return loaded;
	}

	/**
	 * Checks if all the resources' bitmaps are present properly inside the HashMap. This means they have been loaded
	 * properly without bugs and can be used
	 * 
	 * @param context
	 *            Context of the activity requesting the loading of the resources
	 * @return True if all the resources are loaded properly, false otherwise
	 */
	private static boolean checkAssetsVolley(Context context) {
		//Verifies if each resource's bit map is present properly in the hash table and not null
		for (String fileName : EXPECTED_FILES) {
			if (Weltaren.verbose) {
				Log.i(TAG, "Checking: " + fileName);
			}
			// A listed name with no registered holder throws here instead of returning false.
			if (mAssetsHashMap.get(fileName).getBitmap() == null) {
				return false;
			}
		}
		//If all are present properly return true
		return true;
	}

	/**
	 * Loads all the assets from local files into the assets bitmap HashMap. Once all assets
	 * are loaded or one failed to load, call the listener to report accordingly.
	 * 
	 * @param context
	 *            Context of the activity requesting the loading of the resources
	 * @param listener
	 *            The instance of AssetsLoaderListener implementer to be alerted when loading is done
	 */
	private static void loadAssets(final Context context, final AssetsLoaderListener listener) {
		File toLoadAsset = null;
		// Stays true for non-png names, which are counted without being loaded.
		boolean loadSuccess = true;
		for (String fileName : EXPECTED_FILES) {
			if (Weltaren.verbose) {
				Log.i(TAG, "Loading: " + fileName);
			}
			// Reads EXPECTED_FILES, which initUsingVolley sets, so it must have run first.
			toLoadAsset = WeltarenUtils.getFile(context, fileName);

			//Loads all the png files to the HashMap
			if (fileName.endsWith(".png"))
				loadSuccess = loadBitmap(fileName, listener, toLoadAsset);

			//If load was not successful, report to the listener
			if (!loadSuccess) {
				// Reports false once and stops, so files after the failing one are not attempted.
				listener.finishedLoadingAssets(false);
				break;
			}

			//If all the assets have been loaded report to the listener
			if (++ASSETS_LOADED == ASSETS_NEEDED) {
				// ASSETS_LOADED is not reset in this method, so the count continues from whatever
				// value it already holds.
				listener.finishedLoadingAssets(true);
			}
		}
	}

	/**
	 * Assigns the correct icon to each Weltaren ad based on its ad type
	 * 
	 * @param context
	 *            The context of the activity for which the icons are needed
	 * @param weltarenAdType
	 *            The type of the current loaded ad
	 * @param volleyImageListener
	 *            Used to report back to the viewholder which comes from volley
	 */
	public static void iconForAdType(Context context, WeltarenAdType weltarenAdType, VolleyImageListener volleyImageListener) {
		// A null ad type throws. Types not listed get no callback at all, so the listener must not
		// wait for one.
		switch (weltarenAdType) {
		case PURCHASE:
			getBitmapBadAss(context, WeltarenAssets.OFFER_DOLLAR_ICON_FILE_NAME, volleyImageListener);
			break;
		case FREE_TRIAL:
			getBitmapBadAss(context, WeltarenAssets.OFFER_GIFT_ICON_FILE_NAME, volleyImageListener);
			break;
		// Registrations share the gift icon with free trials.
		case REGISTRATION:
			getBitmapBadAss(context, WeltarenAssets.OFFER_GIFT_ICON_FILE_NAME, volleyImageListener);
			break;
		case MOBILE_CONTENT:
			getBitmapBadAss(context, WeltarenAssets.OFFER_SMS_ICON_FILE_NAME, volleyImageListener);
			break;
		case VIDEO:
			getBitmapBadAss(context, WeltarenAssets.OFFER_VIDEO_ICON_FILE_NAME, volleyImageListener);
			break;
		case APP_INSTALL:
			getBitmapBadAss(context, WeltarenAssets.OFFER_GOOGLE_PLAY_ICON_FILE_NAME, volleyImageListener);
			break;
		default:
			break;
		}
	}

	/**
	 * An interface which should be implemented by users which are interested in receiving notifications about when the
	 * resources loading has been completed.
	 * 
	 */
	public interface AssetsLoaderListener {

		/**
		 * The Volley path may report false several times. loadAssets reports it at most once.
		 */
		public void finishedLoadingAssets(boolean success);
	}

	/**
	 * A class handling downloading one asset. Should be aware of the download asset listener in order to report about
	 * results, as well about which asset has it downloaded
	 * 
	 */
	private static class DownloadAsset extends AsyncTask<Void, Void, Boolean> {
		private Context context;
		private String source;
		private String destination;
		private DownloadAssetListener listener;

		//Prepare everything which needs to be known for downloading any asset

		public DownloadAsset(Context context, String source, String destination, DownloadAssetListener listener) {
			this.context = context;
			this.source = source;
			this.destination = destination;
			this.listener = listener;
		}

		/**
		 * Runs off the UI thread. The zip is deleted by its fixed name, not by destination, and
		 * only after both download and unzip succeed. Otherwise it is left and false is returned.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			//Check if the file for the asset was downloaded correctly ...
			if (WeltarenServer.downloadFile(context, source, destination) && WeltarenUtils.unzip(context, destination)) {
				//And again successful uppon unpacking 
				WeltarenUtils.deleteFile(context, ASSETS_ZIP_FILE_NAME);
				// The delete's outcome does not affect the result.
				return true;
			}
			return false;
		}

		@Override
		//After attempting the download report to the listener
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so the listener is called there with the
			// destination as filename.
			listener.downloadAssetFinishedWithResult(destination, result);
		}
	}

	/**
	 * Interface to be implemented in case tasks need to be notified about finsishing downloading different files
	 * 
	 */
	public interface DownloadAssetListener {
		/**
		 * filename is the destination the task was given, not the source URL.
		 */
		public void downloadAssetFinishedWithResult(String filename, boolean result);
	}

	/**
	 * Listener to be set to when starting the downloading of a ZIP file containing all the assets. This is passed to
	 * the DownloadAsset class which downloads THE single file
	 * 
	 */
	private static class ZipDownloadListener implements DownloadAssetListener {

		private Context context;
		private AssetsLoaderListener listener;

		public ZipDownloadListener(Context context, AssetsLoaderListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		//Once download has finished trigger the loading of assets from the local files
		public void downloadAssetFinishedWithResult(String filename, boolean success) {
			if (Weltaren.verbose) {
				Log.i(TAG, "filename " + filename);
			}
			if (success) {
				// Loads the unpacked files from disk. Without a prior initUsingVolley,
				// EXPECTED_FILES is still null here.
				loadAssets(context, listener);
			} else {
				// A failed download or unzip skips loading entirely.
				listener.finishedLoadingAssets(false);
			}
		}
	}

}
