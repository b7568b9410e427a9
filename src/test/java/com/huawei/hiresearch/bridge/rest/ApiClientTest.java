/*
 * Exercises ApiClient's Retrofit client builders against a BridgeServer on the port of
 * BridgeConfig's base URL, through the Echo interface, whose answers show the headers each client
 * sent. setUp configures project P1 with an HWSignIn token, starts the server with two-hour
 * sessions, registers the project with BridgeManager2 and takes its client; tearDown stops the
 * server so the port is free for the next test. The tests check that plain clients send no
 * account, that interceptor clients sign in and attach the session, and that error statuses
 * surface as typed exceptions.
 */
package com.huawei.hiresearch.bridge.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.config.BridgeConfig;
import com.huawei.hiresearch.bridge.config.HttpClientConfig;
import com.huawei.hiresearch.bridge.model.authentication.HWSignIn;
import com.huawei.hiresearch.bridge.rest.exceptions.BridgeServiceException;
import com.huawei.hiresearch.bridge.rest.exceptions.ConsentRequiredException;
import com.huawei.hiresearch.bridge.rest.interceptors.AuthenticationHandler;
import com.huawei.hiresearch.bridge.rest.interceptors.UserSessionInterceptor;
import com.huawei.hiresearch.bridge.server.BridgeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The bridge's REST clients against the bridge server stand-in at the manifest's base URL. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BridgeServer server;
    private ApiClient apiClient;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BridgeConfig config = new BridgeConfig(context);
        config.setProjectCode("P1");
        config.setSignIn(new HWSignIn("hw-token"));
        // The port comes from the config's base URL, so the clients reach the server with no
        // change to the URL.
        server = new BridgeServer(URI.create(config.getBaseUrl()).getPort(), TimeUnit.HOURS.toMillis(2));
        BridgeManager2.init(context);
        BridgeManager2.getInstance().addStudyProject(new HttpClientConfig(30, 30, 30, TimeUnit.SECONDS), config);
        apiClient = BridgeManager2.getInstance().getApiClient("P1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyClientReachesTheServerWithHeadersAndSession() throws Exception {
        // The plain client sends the project code and the package name as User-Agent but no
        // account, so no sign-in took place.
        Map<String, String> plain = apiClient.getClient(Echo.class).echo().execute().body();
        assertEquals("P1", plain.get("projectCode"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), plain.get("User-Agent"));
        assertNull(plain.get("account"));

        UserSessionInfoManager manager = apiClient.getUserSessionInfoProvider();
        // Interceptor clients sign in with the configured token, and the echo shows account
        // hw-token.
        assertEquals("hw-token", apiClient.getClientWithInterceptors(Echo.class).echo().execute().body().get("account"));
        // The no-converter variant yields the raw body as a String, so the check searches the JSON
        // text itself.
        assertTrue(apiClient.getClientWithInterceptorsNoConvertor(Echo.class).text().execute().body()
                .contains("\"account\":\"hw-token\""));
        // A custom client built from the same manager's handler and interceptor behaves like
        // getClientWithInterceptors.
        Echo custom = apiClient.getCustomClientWithInterceptors(Echo.class, new AuthenticationHandler(manager),
                new ArrayList<>(Collections.singletonList(new UserSessionInterceptor(manager))));
        assertEquals("hw-token", custom.echo().execute().body().get("account"));
    }

    @Test
    public void errorAnswersBecomeBridgeExceptions() throws Exception {
        try {
            // Even from the plain client, a 404 reaches the caller as BridgeServiceException with
            // the status kept.
            apiClient.getClient(Echo.class).missing().execute();
            fail();
        } catch (BridgeServiceException e) {
            assertEquals(404, e.getStatusCode());
        }
        Echo echo = apiClient.getClientWithInterceptors(Echo.class);
        // A first call sets up a session before consent is demanded, so the 412 arrives on an
        // already signed-in client.
        echo.echo().execute();
        server.requireConsent("hw-token");
        try {
            echo.echo().execute();
            fail();
        } catch (ConsentRequiredException e) {
            assertEquals(412, e.getStatusCode());
            // Both the session inside the exception and the one the manager holds read as not
            // consented, so the manager takes over the server's answer on 412.
            assertFalse(e.getSession().getConsented());
            assertFalse(apiClient.getUserSessionInfoProvider().getSession().getConsented());
        }
    }

    @Test
    public void sessionTheServerExpiredIsReplacedBySigningInAgain() throws Exception {
        Echo echo = apiClient.getClientWithInterceptors(Echo.class);
        String first = echo.echo().execute().body().get("sessionToken");
        // After the server drops all sessions, the next call still succeeds: the client signs in
        // again, gets a new token and the manager stores it.
        server.expireSessions();
        Map<String, String> again = echo.echo().execute().body();
        assertEquals("hw-token", again.get("account"));
        assertNotEquals(first, again.get("sessionToken"));
        assertEquals(again.get("sessionToken"), apiClient.getUserSessionInfoProvider().getSession().getSessionToken());
    }
}
