/*
 * Builds and sends one Volley request from hooks a subclass overrides, records it in the
 * DungeonMaster store and retries it on failure. submit reads the URL, lets the subclass fill the
 * query or POST params and the headers, wraps them in a PriorityRequest that points at the two
 * listeners below, stores the request to get a dbToken, then queues it with VolleyMan. The
 * listeners share dbToken, retryCount and mPriorityRequest. On success they mark the stored row
 * synced; on failure they either requeue the same PriorityRequest or drop the row and report
 * onError.
 */
package com.greedygame.android.network.requests;

import com.greedyexternal.android.volley.NetworkResponse;
import com.greedyexternal.android.volley.Request;
import com.greedyexternal.android.volley.Response;
import com.greedyexternal.android.volley.VolleyError;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.RequestHeaders;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.network.VolleyMan;
import com.greedygame.android.sql.DungeonInterface;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class NetworkRequest implements Serializable, DungeonInterface {
    private static final long serialVersionUID = 1416417011548091839L;
    private Logger logger = Logger.getLogger();

    /**
     * Row id returned by DungeonMaster.enqueue in submit; it stays 0 when shouldAddToDB is false,
     * and the listeners pass it to the store either way.
     */
    private long dbToken = 0L;
    /**
     * Failures seen so far, shared by every retry because the error listener requeues the same
     * PriorityRequest object rather than building a new one.
     */
    private int  retryCount = 0;
    /**
     * Creation time of this object, not of submit; reported to the store as the event time.
     */
    private long timestamp = System.currentTimeMillis();
    private boolean shouldAddToDB = true;
    private PriorityRequest mPriorityRequest;

    /**
     * Marks the stored row synced with the completion time and removes it from the queue before
     * handing the body to the subclass as a JSON string.
     */
    private Response.Listener<JSONObject> mRequestSuccess = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            logger.d("[8.2] Network Request completed successfully");
            DungeonMaster.getInstance().updateSyncedAndDequeue(dbToken, System.currentTimeMillis());
            onSuccess(response.toString());
        }
    };
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse errorRes = error.networkResponse;
            if (errorRes != null) {
                String responseBody = new String( errorRes.data );
                logger.d("[8.2] URL Network Request had error. Current Retry count : " + retryCount + responseBody);
            }
            // Counted before the check, so with the default limit of 10 the first error gives 1
            // and a requeue, and the tenth gives 10, which is not below 10, making ten sends in
            // total before onError.
            retryCount++;

            if (retryCount < getMaxRetry()) {
                // The requeued object keeps the URL, params and headers built in submit;
                // updateTries records the extra attempt on the stored row.
                VolleyMan.getInstance().addToRequestQueue(mPriorityRequest);
                DungeonMaster.getInstance().updateTries(dbToken);
            } else {
                // After the last failure the row is removed from the store, and only then is the
                // subclass told.
                DungeonMaster.getInstance().dequeue(dbToken);
                onError(error);
            }
        }
    };

    public NetworkRequest() {}

    /**
     * The URL to hit.
     */
    public abstract String getURL();

    /**
     * Method called with the response
     * @param response The response
     */
    public abstract void onSuccess(String response);

    /**
     * Called once the request has failed the maximum number of retries
     * @param error The error Object
     */
    public abstract void onError(VolleyError error);

    /**
     * Optional hooks: submit calls modifyParams only for GET, modifyPOSTParams only for other
     * methods, and modifyHeaders after the default headers are set, so a subclass can override
     * them.
     */
    public void modifyParams(RequestParams requestParams){}
    public void modifyPOSTParams(RequestParams requestParams){}
    public void modifyHeaders(RequestHeaders requestHeaders) {}

    public int getMaxRetry() {
        return 10;
    }
    public int getRequestMethod() {
        return Request.Method.GET;
    }
    public Request.Priority getRequestPriority() {
        return Request.Priority.NORMAL;
    }

    public boolean shouldAddToDB(){
        return shouldAddToDB;
    }
    @Override
    public long getEventTime() {
        return timestamp;
    }
    /**
     * Serializes the params kept on the built request for the store, first removing "event" for
     * DEATHSTAR events and "theme_id" for BEACON_SESSION events. Needs mPriorityRequest, which
     * submit creates before it calls enqueue.
     */
    @Override
    public String getExtras() {
        if(getEventName().equals(RequestConstants.EventType.DEATHSTAR.toString())){
            mPriorityRequest.params().remove("event");
        }
        if(getEventName().equals(RequestConstants.EventType.BEACON_SESSION.toString())){
            mPriorityRequest.params().remove("theme_id");
        }
        return mPriorityRequest.params().toString();
    }

    public void submit(){

        String url = getURL();
        // With a null or empty URL nothing is stored or queued, and neither listener ever runs.
        if (!StringUtils.isNullOrEmpty(url)) {
            int requestMethod = getRequestMethod();
            JSONObject postParams = new JSONObject();
            RequestParams requestParams = new RequestParams();

            if (requestMethod == Request.Method.GET) {
                modifyParams(requestParams);
                try {
                    // If encoding fails, the exception is thrown before the assignment, so the URL
                    // is sent without any query string.
                    url += "?" + requestParams.urlGETFormat();
                } catch (UnsupportedEncodingException e) {
                    logger.e("[9.6.1] Could not encode the URL", e);
                }
            } else {
                modifyPOSTParams(requestParams);
                // Non-GET methods send the params as the JSON body; GET keeps the empty JSONObject
                // created above.
                postParams = requestParams.getJSON();
            }
            mPriorityRequest = new PriorityRequest(
                    requestMethod,
                    url,
                    postParams,
                    mRequestSuccess,
                    mErrorListener);
            // Params are also kept on the request so that getExtras can serialize them for the
            // store.
            mPriorityRequest.setParams(requestParams);
            NetworkUtilities.setDefaultHeaders(mPriorityRequest.headers());
            modifyHeaders(mPriorityRequest.headers());
            mPriorityRequest.setPriority(getRequestPriority());

            logger.d("[9.6.2] URL : "+url);

            // Stored before queueing, so dbToken is set before either listener can use it.
            if(shouldAddToDB()){
                dbToken = DungeonMaster.getInstance().enqueue(NetworkRequest.this);
            }
            VolleyMan.getInstance().addToRequestQueue(mPriorityRequest);
        } else {
            logger.d("[9.6.3] Network Request URL came out null or empty. Not running task. Do not expect callbacks");
        }
    }
}
