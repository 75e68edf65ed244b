/*
 * Polls the server for a user's points balance: each call builds a signed request URL, fetches
 * JSON asynchronously, checks the response hash, then either reports to the listener or schedules
 * another call with a growing delay. Polling state sits in static fields shared by all calls, so
 * startGetPoints must run before the first call of a cycle, and stopGetPoints ends it. Polling
 * gives up after 10 retries or once more than 10 seconds have passed.
 */
package com.weltaren.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;

import org.json.JSONObject;

public class WeltarenGetPoints {
	
	/**
	 * Values of the response's points field: 0 means no answer yet and polling continues, -1 means
	 * stop and report 0 points.
	 */
	public static final double SERVER_RESPONSE_NOT_YET_KEEP_TRYING = 0;
	public static final double SERVER_RESPONSE_STOP_TRYING = -1;
	
	public static final float REQUEST_TIME_MULTIPLIER = 1.5f;
	public static final int REQUEST_INITIAL_RETRY_TIME_MILLIS = 100;
	public static final int REQUEST_MAX_RETRIES = 10;
	public static final int REQUEST_MAX_TOTAL_TIME_SECONDS = 10;
	
	public static int sCurrentAttempt;
	public static long sRequestStartTimeMillis;
	
	public static boolean sGetPointsRunning = false;
	
	public static final String TAG ="WeltarenGetPoints";
	
	/**
	 * Created lazily with the no-argument constructor, so retries are posted to the Looper of the
	 * thread that made the first call.
	 */
	private static Handler mRetriesHandler;

    public static void getPointsInternalExecute(
    		final Activity parentActivity,
			final String appId,
			String clientId,
			String idfa, 
			final String secretKey,
			final WeltarenGetPointsListener pointsListener) {
    	
         if(pointsListener == null)
        {
                if(Weltaren.verbose)
                {Log.i(TAG, "Weltaren getPointsListener is null. Aborting get points.");}
                return;
        }
         
         if(mRetriesHandler==null)
         {
        	 mRetriesHandler = new Handler();
         }
    	
		final String passedClientId;
		//generate a client id if one isn't provided
		if(clientId==null)
		{
			passedClientId = WeltarenUtils.generateClientId(parentActivity);
		}
		else
		{
			passedClientId = clientId;
		}

		 // get URL
		final String finalURL = WeltarenUtils.getFinalAdRequestUrl(
				parentActivity,
				WeltarenUtils.GET_GET_POINTS_URL_FORMAT, null,
				appId, 
				passedClientId, 
				null,
				null,
				null, 
				idfa, 
				WeltarenUtils.md5(appId + passedClientId + secretKey),//hash
				-1,
				null);
		
		 // asynchronously execute HTTP request
        WeltarenServer.doGetJSON(parentActivity, 
				       finalURL, 
        		       new WeltarenServer.JSONTaskFinishedListener() {
					@Override
					public void finishedLoadingJSON(JSONObject json) {
						
						// When true, the listener already has its result (points, 0 or a fraud
						// error); false only follows a 0 response, so polling continues unless the
						// time cap is hit.
						boolean shouldStopTrying = processResponseShouldStopTrying(json, appId,passedClientId,secretKey,pointsListener);
						if(!shouldStopTrying)
						{
							boolean maxTimePassed = maxTimePassed();
							// A timeout is still reported to the listener as 0 points.
							if(maxTimePassed)
							{
								stopGetPoints();
								pointsListener.onPointsRetrieved(0);
							}
							else
							{
								//call again
								retryDelayed(parentActivity,
										appId, 
										passedClientId, 
										idfa, 
										secretKey, 
										pointsListener);
							}
						}
						else
						{
							stopGetPoints();
						}
					}

					@Override
					public void error(Exception pException) {
						if(Weltaren.verbose)
						{
							Log.i(TAG, "doGetJSON error: " + pException.getLocalizedMessage());
						}
						// Request failures end polling at once, without a retry.
						pointsListener.onError(WeltarenError.API_ERROR_SERVER);
						stopGetPoints();
					}
				}
		        );
    }
    
    /**
     * Returns true when polling must end, and in that case the listener has already been told. The
     * server hash must equal md5 of appId, clientId, the raw points string and secretKey, joined
     * in that order. Example: "-1" reports 0; "0" keeps polling unless sCurrentAttempt is 10, and
     * then reports 0; "25" reports 25.0.
     */
    private static boolean processResponseShouldStopTrying(JSONObject json, String appId, String clientId, String secretKey, WeltarenGetPointsListener pointsListener)
    {
    	if(Weltaren.verbose)
		{
			Log.i(TAG, "processResponseShouldStopTrying starting");
		}
    	
		String points = json.optString("points");
		String serverHash = json.optString("hash");
		
		/*determine the string we should use for local verification*/
    	String localVerificationHash = WeltarenUtils.md5(appId + clientId + points + secretKey);

		//verify received hash
		if(!serverHash.equals(localVerificationHash))
		{
			pointsListener.onError(WeltarenError.API_ERROR_FRAUD);
			return true;
		}
		
		if(Double.valueOf(points) == SERVER_RESPONSE_STOP_TRYING)
		{
			pointsListener.onPointsRetrieved(0);
			return true;
		}
		else if(Double.valueOf(points) == SERVER_RESPONSE_NOT_YET_KEEP_TRYING)
		{
			if(sCurrentAttempt == REQUEST_MAX_RETRIES)
			{
				pointsListener.onPointsRetrieved(0);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			pointsListener.onPointsRetrieved(Double.valueOf(points));
			return true;
		}
    	
    }
    
	/**
	 * True at once if startGetPoints never set the start time, since elapsed time is then measured
	 * from 0.
	 */
	private static boolean maxTimePassed() {
		long currentTime = System.currentTimeMillis();
		return ((currentTime - sRequestStartTimeMillis) > REQUEST_MAX_TOTAL_TIME_SECONDS * 1000);
	}

	private static void retryDelayed( 
			final Activity parentActivity,
			final String appId,
			final String clientId,
			String idfa, 
			final String secretKey,
			final WeltarenGetPointsListener pointsListener) {

		// The delay uses the attempt count before the runnable increments it, so successive
		// retries wait 100, 150, then 225 ms.
		if(sCurrentAttempt< REQUEST_MAX_RETRIES)
		{
			mRetriesHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					sCurrentAttempt++;
					getPointsInternalExecute(
							parentActivity,
					        appId, 
					        clientId, 
					        idfa, 
					        secretKey,
					        pointsListener);
				}}, 
				getNextRetryTime());
		}
	
		
	}
	

	/**
	 * Example: attempt 9 gives 100 × 1.5^9 = 3844.3, truncated to 3844 ms.
	 */
	private static long getNextRetryTime() {
		//the time this retry is calculated with math pow. The next different values should scale pretty well
		double powerReturnValue = REQUEST_INITIAL_RETRY_TIME_MILLIS * Math.pow(REQUEST_TIME_MULTIPLIER, sCurrentAttempt);
		
		if(Weltaren.verbose)
		{
			Log.i(TAG, "getPoints sleeping for = " + (long)powerReturnValue);
		}
		return (long)powerReturnValue;
	}
	
	/**
	 * Resets the attempt count and the start time that maxTimePassed measures from.
	 */
	public static void startGetPoints()
	{
		sGetPointsRunning = true;
		sCurrentAttempt =0;
		sRequestStartTimeMillis = System.currentTimeMillis();
	}
	
	public static void stopGetPoints()
	{
		sGetPointsRunning = false;
	}
}
