// Stand-in for the Kiip rewards SDK (me.kiip.sdk; a rewards service no registry serves). It keeps
// what the game asked of it (keys, session, moments, user details) and answers through the
// callbacks it was given. What the rewards service decides (a poptart or a failure for a session
// start or a moment, content the player earns) a test or run answers with answer, fail and earn.
package me.kiip.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Kiip {
    public interface Callback {
        void onFinished(Kiip instance, Poptart poptart);

        void onFailed(Kiip instance, Exception exception);
    }

    public interface OnContentListener {
        void onContent(String id, int quantity, String transactionId, String signature);
    }

    /** A call waiting for the service: a session start (momentId null) or a moment (value null without one). */
    public static class Request {
        public final String momentId;
        public final Double value;
        final Callback callback;

        Request(String momentId, Double value, Callback callback) {
            this.momentId = momentId;
            this.value = value;
            this.callback = callback;
        }
    }

    private static Kiip instance;

    public final Application application;
    public final String appKey;
    public final String appSecret;
    public final List<Request> pending = new ArrayList<Request>();
    public OnContentListener onContentListener;
    public boolean sessionActive;
    public String gender;
    public String email;
    public String userId;
    public Date birthday;
    public boolean testMode;

    private Kiip(Application application, String appKey, String appSecret) {
        this.application = application;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static Kiip init(Application application, String appKey, String appSecret) {
        instance = new Kiip(application, appKey, appSecret);
        return instance;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void setOnContentListener(OnContentListener listener) {
        onContentListener = listener;
    }

    public void startSession(Callback callback) {
        pending.add(new Request(null, null, callback));
    }

    public void endSession(Callback callback) {
        if (!sessionActive) {
            callback.onFailed(this, new IllegalStateException("no session"));
            return;
        }
        sessionActive = false;
        callback.onFinished(this, null);
    }

    public void saveMoment(String momentId, Callback callback) {
        pending.add(new Request(momentId, null, callback));
    }

    public void saveMoment(String momentId, double value, Callback callback) {
        pending.add(new Request(momentId, value, callback));
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /** The service answers the oldest waiting call with a poptart (null: nothing to show). */
    public void answer(Poptart poptart) {
        Request request = pending.remove(0);
        if (request.momentId == null) {
            sessionActive = true;
        }
        request.callback.onFinished(this, poptart);
    }

    /** The service fails the oldest waiting call. */
    public void fail(Exception exception) {
        pending.remove(0).callback.onFailed(this, exception);
    }

    /** The player earned content (virtual currency) from a reward. */
    public void earn(String id, int quantity, String transactionId, String signature) {
        if (onContentListener != null) {
            onContentListener.onContent(id, quantity, transactionId, signature);
        }
    }
}
