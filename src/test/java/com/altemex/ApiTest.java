/*
 * Drives OkManager's four request methods against ApiServer and checks only which callbacks fire
 * and in what order. Each test records callback names in a Calls list, uses HostSupport.waitFor to
 * idle the main looper until the answers arrive, and compares the lists as strings. One test swaps
 * OkManager's private client by reflection and must put it back, because the same singleton serves
 * every later test.
 */
package com.altemex;

import static com.altemex.HostSupport.getField;
import static com.altemex.HostSupport.setField;
import static com.altemex.HostSupport.signIn;
import static com.altemex.HostSupport.started;
import static com.altemex.HostSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import okhttp3.OkHttpClient;

/** The API stand-in through the app's own OkManager: a token it did not issue leads to ReLogin; every failure reaches onError. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * Resets leftover static state before each test; afterwards it waits until no request is still
     * running, so late answers cannot land in the next test.
     */
    @Rule
    public final TestRule hostState = HostSupport.hostState();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server has to be up before any request in this class is sent.
        ApiServer.ensureStarted();
    }

    @Test
    public void unknownTokenLeadsToReLogin() {
        // A token the server never issued; both callbacks fail the test, because the expected
        // outcome is a new screen and not a reply.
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
        // peek leaves the intent queued, so started can take it next and check that it opens
        // SafeAndPriActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = started(SafeAndPriActivity.class);
        // The new screen clears the task, and the stored token is wiped.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SPUtils.getInstance().getString(app.getString(R.string.key_api_token)));
    }

    @Test
    public void networkFailureReachesOnError() {
        // The connection drops: OkHttp's IOException without a more specific type.
        OkManager ok = OkManager.getInstance();
        OkHttpClient client = (OkHttpClient) getField(ok, "client");
        // Every call through the copied client fails inside the interceptor with a plain
        // IOException, before any traffic; the rest of the client's settings carry over from the
        // original.
        setField(ok, "client", client.newBuilder().addInterceptor(chain -> {
            throw new IOException("unexpected end of stream");
        }).build());
        try {
            // One list per method, in the order JSON, string, byte, image.
            List<Calls> calls = Arrays.asList(new Calls(), new Calls(), new Calls(), new Calls());
            ok.TokenRequest(app.getString(R.string.url_FeatureLibraryInfo), null, calls.get(0));
            ok.baseRequest(app.getString(R.string.phone_valid), null, calls.get(1));
            ok.TokenRequestGetByte(app.getString(R.string.versions), null, calls.get(2));
            ok.TokenRequestGetIMG(app.getString(R.string.versions), null, calls.get(3));
            waitFor(() -> calls.stream().noneMatch(List::isEmpty));
            // Only baseRequest's string callback gets finish after onError; the other three report
            // onError alone.
            assertEquals("[[onError], [onError, finish], [onError], [onError]]", calls.toString());
        } finally {
            // Restored even when an assertion fails, since later tests and the rule's after step
            // read this same field.
            setField(ok, "client", client);
        }
    }

    @Test
    public void errorStatusReachesOnError() {
        // Not signed in: the APK download answers 401.
        Calls bytes = new Calls(), img = new Calls();
        OkManager.getInstance().TokenRequestGetByte(app.getString(R.string.versions), null, bytes);
        OkManager.getInstance().TokenRequestGetIMG(app.getString(R.string.versions), null, img);
        waitFor(() -> !bytes.isEmpty() && !img.isEmpty());
        // A 401 gives exactly one onError to both the byte and the image callbacks, and never an
        // onResponse.
        assertEquals("[onError]", bytes.toString());
        assertEquals("[onError]", img.toString());
    }

    @Test
    public void unreadableReplyReachesOnError() {
        // Signed in, the APK download answers 200 with the file itself, which is no encrypted JSON.
        signIn("13800000020");
        Map<String, String> token = new HashMap<>();
        // baseRequest gets the stored token as an explicit parameter.
        token.put("token", SPUtils.getInstance().getString(app.getString(R.string.key_api_token)));
        Calls json = new Calls(), string = new Calls();
        OkManager.getInstance().TokenRequest(app.getString(R.string.versions), null, json);
        OkManager.getInstance().baseRequest(app.getString(R.string.versions), token, string);
        waitFor(() -> !json.isEmpty() && !string.isEmpty());
        // Neither method can read the file as its reply: the JSON one reports onError alone, and
        // the string one onError then finish, the same order as on a dropped connection.
        assertEquals("[onError]", json.toString());
        assertEquals("[onError, finish]", string.toString());
    }

    /** The calls one request's callback gets, in order. */
    private static final class Calls extends ArrayList<String> implements OkManager.getJsonObjCallBack,
            OkManager.getStringCallBack, OkManager.getByteCallBack, OkManager.getImgCallBack {
        /**
         * Every overload records the same word, so the lists show only the kind and order of
         * calls, never the payload.
         */
        @Override public void onResponse(JSONObject respData) { add("onResponse"); }
        @Override public void onResponse(String respData) { add("onResponse"); }
        @Override public void onResponse(byte[] respData) { add("onResponse"); }
        @Override public void onResponse(Bitmap img) { add("onResponse"); }
        @Override public void onError(JSONObject respData) { add("onError"); }
        @Override public void onError(int code, String memo) { add("onError"); }
        @Override public void onError(String error) { add("onError"); }
        @Override public void finish() { add("finish"); }
    }
}
