/*
 * Exercises the Calvefen SDK's static entry points against a CalvefenServer started for each test.
 * The server's address is passed through the SdkInitializer.SERVER system property, and it records
 * each call as a string such as "/key {...}". host is a real activity; other wraps it under
 * another package name so the SDK finds none of its resources there. Server work is asynchronous,
 * so the helpers poll the recorded calls, the stored PUB_ID preference or a DMP listener's result
 * in bounded loops. Calvefen.context is static, so each test clears it to start unset.
 */
package com.calvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.calvefen.core.PreferenceKey;
import com.calvefen.core.PreferenceStore;
import com.calvefen.core.SdkInitializer;
import com.calvefen.param.ParamKey;
import com.calvefen.sdk.listener.DMPListener;
import com.calvefen.server.CalvefenServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalvefenTest {
    private CalvefenServer server;
    private Activity host;
    private Context other;
    private PreferenceStore preferences;

    @Before
    public void start() throws Exception {
        server = new CalvefenServer(CalvefenServer.DATA);
        // The property is set before any Set call, so every request of the test goes to this
        // server.
        System.setProperty(SdkInitializer.SERVER, server.start());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A host app without the CalvefenKey / CalvefenPermission resources.
        other = new ContextWrapper(host) {
            @Override
            public String getPackageName() {
                return "com.other.host";
            }
        };
        preferences = new PreferenceStore(host);
        // Clears state a previous test's Set left behind, so IsLock() begins in its "not set"
        // case.
        Calvefen.context = null;
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(SdkInitializer.SERVER);
    }

    private int await(String prefix, int count) throws InterruptedException {
        int seen = 0;
        // Up to 200 passes of 25 ms, about 5 s. Each pass recounts from zero because the list
        // keeps growing, and it locks the list because the server thread adds to it. The count can
        // end above count, which the callers' exact assertions then catch.
        for (int i = 0; i < 200 && seen < count; i++, Thread.sleep(25)) {
            seen = 0;
            synchronized (server.received) {
                for (String call : server.received) if (call.startsWith(prefix)) seen++;
            }
        }
        return seen;
    }

    private void awaitPubId(String pubId) throws InterruptedException {
        // Polls up to 5 s for the stored publisher id, then asserts it, so a timeout fails with
        // both values shown.
        for (int i = 0; i < 200 && !preferences.get(ParamKey.PUB_ID).equals(pubId); i++) Thread.sleep(25);
        assertEquals(pubId, preferences.get(ParamKey.PUB_ID));
    }

    private Object requestDmp() throws InterruptedException {
        // The one-element array lets the anonymous listener hand back a JSONObject on success or
        // the error String on failure. It stays null if neither arrives within about 5 s.
        final Object[] result = new Object[1];
        Calvefen.RequestDmp(new DMPListener() {
            @Override
            public void onSuccess(JSONObject data) {
                result[0] = data;
            }

            @Override
            public void onFailure(String error) {
                result[0] = error;
            }
        });
        // The listener may be called through the main looper, so the poll idles it on each pass.
        for (int i = 0; i < 200 && result[0] == null; i++, Thread.sleep(25)) shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void setRegistersTheSdkAndPassesTheResourceKeyOn() throws Exception {
        assertFalse(Calvefen.Set(null));
        // Without consent, Set refuses; with consent "true", the activity's resource key becomes
        // the one GK returns.
        assertFalse(Calvefen.Set(host)); // no consent yet
        assertTrue(Calvefen.Set(host, "true"));
        assertEquals("mmo-calvefen-key", Calvefen.GK());
        awaitPubId("pub-2001");
        // Exactly one /key call with a data body is expected.
        assertEquals(1, await("/key {\"data\":", 1));
    }

    @Test
    public void storedKeyIsPassedOnOnlyWhenOptedInOrOverridden() throws Exception {
        Calvefen.Set(other, "true");
        Calvefen.SetParam(ParamKey.KEY, "other-game-key");
        assertTrue(Calvefen.Set(other));
        // For a host without the key resource, a stored key is not passed on by a plain Set.
        assertEquals("", Calvefen.GK());
        assertTrue(Calvefen.Set(other, true));
        // Passing true overrides this and hands on the stored key.
        assertEquals("other-game-key", Calvefen.GK());
        Calvefen.ActiveOptInOut();
        assertTrue(Calvefen.Set(other, "true"));
        // After ActiveOptInOut, consent alone also passes the stored key on.
        assertEquals("other-game-key", Calvefen.GK());
        awaitPubId("pub-2002");
    }

    @Test
    public void keyIsOnlyStoredWhileLockedAndRegisteredOncePerKey() throws Exception {
        assertFalse(Calvefen.Set(host));
        Calvefen.Key("other-game-key");
        assertEquals("other-game-key", preferences.get(ParamKey.KEY));
        // While locked, Key stores the key but no publisher id is fetched, so the lookup falls
        // back to its default.
        assertEquals("DP", preferences.get(ParamKey.PUB_ID, PreferenceKey.DP));

        assertTrue(Calvefen.Set(host, "true")); // the resource key replaces the stored one
        awaitPubId("pub-2001");
        Calvefen.Key("mmo-calvefen-key");
        // Repeating the current key registers nothing new, while switching keys registers again.
        // That gives two /key calls and two FTO_APPS events in all, with the second publisher id
        // stored.
        Calvefen.Key("other-game-key"); // a new publisher: its data and app list start again
        awaitPubId("pub-2002");
        assertEquals(2, await("/key ", 2));
        assertEquals(2, await("/event {\"name\":\"FTO_APPS\"", 2));
    }

    @Test
    public void sirSkipsDataCollectionForOneSetOnly() {
        // SIR(true) skips data collection for the next Set only: the first Set writes no "data"
        // entry and the second does.
        Calvefen.SIR(true);
        Calvefen.Set(host);
        assertFalse(host.getSharedPreferences("calvefen_data", Context.MODE_PRIVATE).contains("data"));
        Calvefen.Set(host);
        assertTrue(host.getSharedPreferences("calvefen_data", Context.MODE_PRIVATE).contains("data"));
    }

    @Test
    public void lockFollowsPermissionResourceOptInAndConsent() {
        assertTrue(Calvefen.IsLock()); // not set
        assertTrue(Calvefen.IsLock(other)); // no permission resource, no consent
        assertTrue(Calvefen.IsLock()); // IsLock(Context) set nothing

        Calvefen.Set(other);
        Calvefen.ActiveOptInOut();
        assertTrue(Calvefen.IsLock());
        Calvefen.Set(other, "true");
        assertFalse(Calvefen.IsLock());
        Calvefen.RemoveOptInOut();
        Calvefen.Set(other, "false");
        // A "false" answer locks the SDK again after an earlier "true".
        assertTrue(Calvefen.IsLock()); // refused

        Calvefen.Set(host);
        assertTrue(Calvefen.IsLock());
        Calvefen.Set(host, "true");
        // The host's own permission resource still needs consent: a plain Set stays locked and
        // "true" unlocks it.
        assertFalse(Calvefen.IsLock());
    }

    @Test
    public void requestDmpHandsOverThisDevicesData() throws Exception {
        Calvefen.Set(host, "true");
        awaitPubId("pub-2001");
        JSONObject data = (JSONObject) requestDmp();
        assertEquals("pub-2001", data.getString("pub_id"));
        // The device id must match the one stored in preferences, and the segments come from the
        // server's DATA.
        assertEquals(preferences.get("DEVICE_ID"), data.getString("device_id"));
        assertEquals("[\"mmo-players\",\"english-speakers\"]", data.getJSONArray("segments").toString());
    }

    @Test
    public void requestDmpFailsWhenLockedOrTheServerIsDown() throws Exception {
        Calvefen.Set(host);
        // While locked, the listener gets this exact error text.
        assertEquals("Calvefen is not set or is locked", requestDmp());
        Calvefen.Set(host, "true");
        awaitPubId("pub-2001");
        server.stop();
        // Once registered, a stopped server still yields an error string instead of data.
        assertTrue(requestDmp() instanceof String);
    }
}
