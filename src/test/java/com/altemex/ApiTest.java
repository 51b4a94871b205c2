package com.altemex;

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

import apiserver.ApiServer;

/** The API stand-in through the app's own OkManager: a token it did not issue leads to ReLogin. */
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
}
