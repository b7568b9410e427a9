/*
 * Checks how UserSessionInfoManager signs in, saves and renews a project session against a
 * BridgeServer whose session length each test chooses. start builds project P1 with a given
 * sign-in and an OnRefreshToken listener that appends success or failure to told, so tests can
 * assert which refresh outcomes fired and in what order. stored reads the saved session text from
 * the project's shared preferences, and tearDown stops the server each test started.
 */
package com.huawei.hiresearch.bridge.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.config.BridgeConfig;
import com.huawei.hiresearch.bridge.config.HttpClientConfig;
import com.huawei.hiresearch.bridge.listeners.OnRefreshToken;
import com.huawei.hiresearch.bridge.model.authentication.HWMobileSignIn;
import com.huawei.hiresearch.bridge.model.authentication.HWSignIn;
import com.huawei.hiresearch.bridge.model.authentication.MobileSignIn;
import com.huawei.hiresearch.bridge.model.authentication.SignIn;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.rest.exceptions.BridgeServiceException;
import com.huawei.hiresearch.bridge.server.BridgeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Sign-in, session keeping and refresh against the bridge server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionInfoManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> told = new ArrayList<>();
    private BridgeServer server;

    /** Starts the stand-in with the session time given and adds project P1 signing in with signIn. */
    private UserSessionInfoManager start(long sessionMinutes, SignIn signIn) throws Exception {
        BridgeConfig config = new BridgeConfig(context);
        config.setProjectCode("P1");
        config.setSignIn(signIn);
        config.setOnRefreshToken(new OnRefreshToken() {
            @Override
            public void onSuccess() {
                told.add("success");
            }

            @Override
            public void onFailure() {
                told.add("failure");
            }
        });
        // Minutes become milliseconds for the server; start also returns the session manager of
        // the freshly registered project.
        server = new BridgeServer(URI.create(config.getBaseUrl()).getPort(), TimeUnit.MINUTES.toMillis(sessionMinutes));
        BridgeManager2.init(context);
        BridgeManager2.getInstance().addStudyProject(new HttpClientConfig(30, 30, 30, TimeUnit.SECONDS), config);
        return BridgeManager2.getInstance().getApiClient("P1").getUserSessionInfoProvider();
    }

    private String stored() {
        // The preferences file name carries the project code, so each project keeps its own saved
        // session.
        return context.getSharedPreferences("bridge_session_P1", Context.MODE_PRIVATE).getString("session", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void retrieveSessionSignsInWithEachFormAndKeepsTheSession() throws Exception {
        // Starts with no sign-in, then sets each of the three forms in turn and clears the
        // session, so retrieveSession has to sign in again every time.
        UserSessionInfoManager manager = start(120, null);
        for (SignIn signIn : new SignIn[] {new HWSignIn("hw-token"), new MobileSignIn("13800000000", "1234"),
                new HWMobileSignIn("hw-token", "13800000000")}) {
            manager.setSignIn(signIn);
            manager.setSession(null);
            UserSessionInfo session = manager.retrieveSession();
            assertTrue(session.getConsented());
            // The new token is saved, and a second call returns an equal session without signing
            // in anew.
            assertTrue(stored().contains(session.getSessionToken()));
            assertEquals(session, manager.retrieveSession());
        }
    }

    @Test
    public void sessionIsRefreshedThirtyMinutesBeforeTheServerEndsIt() throws Exception {
        UserSessionInfoManager manager = start(20, new MobileSignIn("13800000000", "1234"));
        UserSessionInfo first = manager.retrieveSession();
        String firstToken = first.getSessionToken();
        String healthCode = first.getHealthCode();
        // The test name gives a thirty-minute refresh margin; with 20-minute sessions that margin
        // already covers the whole session, so expireAt is not after now.
        assertTrue(first.getExpireAt() <= System.currentTimeMillis());

        // Because the first session is due, this call refreshes it: new token, same healthCode,
        // saved again, and told records one success.
        UserSessionInfo refreshed = manager.retrieveSession();
        assertNotEquals(firstToken, refreshed.getSessionToken());
        assertEquals(healthCode, refreshed.getHealthCode());
        assertTrue(stored().contains(refreshed.getSessionToken()));
        assertEquals("[success]", told.toString());
    }

    @Test
    public void sessionStoredWithoutAnExpiryIsKept() throws Exception {
        UserSessionInfoManager manager = start(20, new HWSignIn("hw-token"));
        UserSessionInfo session = manager.retrieveSession();
        // A session with no expiry is not treated as due here: it comes back unchanged and no
        // refresh listener fires.
        session.setExpireAt(null);
        manager.setSession(session);
        assertEquals(session, manager.retrieveSession());
        assertEquals("[]", told.toString());
    }

    @Test
    public void consentRequiredKeepsTheSessionAndFailsTheRefresh() throws Exception {
        UserSessionInfoManager manager = start(20, new HWMobileSignIn("hw-token", "13800000000"));
        // Consent is demanded for the phone number this sign-in carries rather than for its token.
        server.requireConsent("13800000000");
        // Sign-in still yields a session, marked not consented, and it is saved.
        UserSessionInfo session = manager.retrieveSession();
        assertFalse(session.getConsented());
        assertTrue(stored().contains(session.getSessionToken()));

        // The 20-minute session is already due, so this call tries a refresh, which fails while
        // consent is required and reports failure.
        manager.retrieveSession();
        assertEquals("[failure]", told.toString());
    }

    @Test
    public void refreshWithoutTheServerFailsWith4401() throws Exception {
        UserSessionInfoManager manager = start(20, new HWSignIn("hw-token"));
        manager.retrieveSession();
        // With the server stopped, the due refresh cannot reach it, and the manager throws
        // BridgeServiceException with status 4401, a value outside the HTTP range.
        server.stop();
        try {
            manager.retrieveSession();
            fail();
        } catch (BridgeServiceException e) {
            assertEquals(4401, e.getStatusCode());
        }
    }
}
