package com.altemex;

import static com.altemex.HostSupport.signIn;
import static com.altemex.HostSupport.started;
import static com.altemex.HostSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.activity.SafeAndPriActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;

/** The API stand-in through the app's own OkManager: the token on later requests, and ReLogin. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Rule
    public final TestRule hostState = HostSupport.hostState();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ApiServer.ensureStarted();
    }

    @Test
    public void loginTokenIsCarriedByLaterRequests() {
        signIn("13900139000");

        Map<String, String> params = new HashMap<>();
        params.put(app.getString(R.string.url_key_macAddress), "aa:bb:cc:00:11:22");
        JSONObject first = tokenRequest(R.string.url_get_detectorId, params);
        JSONObject again = tokenRequest(R.string.url_get_detectorId, params);
        assertEquals(0, first.optInt("Code"));
        int id = first.optJSONObject("Rs").optInt("DetectorId");
        assertTrue(id > 0);
        assertEquals(id, again.optJSONObject("Rs").optInt("DetectorId"));
    }

    @Test
    public void unknownTokenLeadsToReLogin() {
        SPUtils.getInstance().put(app.getString(R.string.key_api_token), "not-issued-by-the-server");
        OkManager.getInstance().TokenRequest(app.getString(R.string.url_FeatureLibraryInfo), null, new OkManager.getJsonObjCallBack() {
            @Override
            public void onResponse(JSONObject respData) {
                fail("answered an unknown token");
            }

            @Override
            public void onError(JSONObject respData) {
                fail("Code " + respData.optInt("Code"));
            }
        });
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = started(SafeAndPriActivity.class);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SPUtils.getInstance().getString(app.getString(R.string.key_api_token)));
    }

    private JSONObject tokenRequest(int url, Map<String, String> params) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        OkManager.getInstance().TokenRequest(app.getString(url), params, new OkManager.getJsonObjCallBack() {
            @Override
            public void onResponse(JSONObject respData) {
                reply.set(respData);
            }

            @Override
            public void onError(JSONObject respData) {
                fail("Code " + respData.optInt("Code") + " " + respData.optString("Memo"));
            }
        });
        waitFor(() -> reply.get() != null);
        return reply.get();
    }
}
