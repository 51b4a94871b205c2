package com.altemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.altemex.Bean.CameraAnaInfo;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.activity.SafeAndPriActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The API stand-in through the app's own OkManager: sign-in, token, ReLogin, feedback, upload. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private static final String PHONE = "13900139000";
    private Context app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.ensureStarted();
    }

    @Test
    public void loginTokenIsCarriedByLaterRequests() {
        logIn();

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
    public void wrongCodeIsRefused() {
        requestCode();
        String wrong = String.format("%06d", (Integer.parseInt(server.codeFor(PHONE)) + 1) % 1000000);
        AtomicReference<Integer> code = new AtomicReference<>();
        OkManager.getInstance().baseRequest(app.getString(R.string.phone_login), loginParams(wrong), new Strings() {
            @Override
            public void onError(int c, String memo) {
                code.set(c);
            }
        });
        waitFor(() -> code.get() != null);
        assertEquals(1003, (int) code.get());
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
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SafeAndPriActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", SPUtils.getInstance().getString(app.getString(R.string.key_api_token)));
    }

    @Test
    public void feedbackIsStored() throws Exception {
        logIn();
        File folder = new File(server.dataFolder(), "feedback");
        String title = "api-test " + System.nanoTime();
        Map<String, String> params = new HashMap<>();
        params.put(app.getString(R.string.account_feedback_title), title);
        params.put(app.getString(R.string.base_param_content), "扫描结果为空");
        params.put(app.getString(R.string.account_feedback_facePre), "2");

        assertEquals(0, tokenRequest(R.string.url_feedback_appSend, params).optInt("Code"));
        boolean found = false;
        for (File f : folder.listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            found |= text.contains(title) && text.contains("扫描结果为空") && text.contains(PHONE);
        }
        assertTrue(found);
    }

    @Test
    public void deepScanUploadIsStoredAndTypedByMacPrefix() throws Exception {
        logIn();
        File zip = File.createTempFile("scan", ".zip");
        Files.write(zip.toPath(), "PK-scan-data".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<>();
        params.put(app.getString(R.string.MESSAGE_NAME_AWMACS),
                "{\"Data\":[{\"Mac\":\"28:57:be:01:02:03\",\"Ip\":\"192.168.1.9\"},{\"Mac\":\"50:C7:BF:0A:0B:0C\",\"Ip\":\"192.168.1.1\"}]}");
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        OkManager.getInstance().TokenRequestAndFile(app.getString(R.string.url_PostResultAnalyzeFull), params,
                new String[]{zip.getAbsolutePath()}, new Json(reply));
        waitFor(() -> reply.get() != null);

        ResultSingleRs<CameraAnaInfo> result = new Gson().fromJson(reply.get().toString(),
                new TypeToken<ResultSingleRs<CameraAnaInfo>>() {}.getType());
        CameraAnaInfo info = result.getRs();
        assertEquals(1, info.getResults().get(0).getType());
        assertEquals("Hikvision", info.getResults().get(0).getManufacturer());
        assertEquals("192.168.1.9", info.getResults().get(0).getIp());
        assertEquals(0, info.getResults().get(1).getType());
        assertEquals(1, info.getResults().get(1).getDeviceType());
        File stored = new File(new File(server.dataFolder(), "uploads"), info.getTaskId() + "-" + zip.getName());
        assertEquals("PK-scan-data", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    // ---- helpers

    private void requestCode() {
        Map<String, String> params = new HashMap<>();
        params.put(app.getString(R.string.parmas_phone), PHONE);
        params.put(app.getString(R.string.parmas_valid_type), "1");
        AtomicReference<String> sent = new AtomicReference<>();
        OkManager.getInstance().baseRequest(app.getString(R.string.phone_valid), params, new Strings() {
            @Override
            public void onResponse(String respData) {
                sent.set(respData);
            }
        });
        waitFor(() -> sent.get() != null);
    }

    private Map<String, String> loginParams(String code) {
        Map<String, String> params = new HashMap<>();
        params.put(app.getString(R.string.parmas_phone), PHONE);
        params.put(app.getString(R.string.parmas_valid), code);
        params.put(app.getString(R.string.parmas_version_name), "1.0");
        return params;
    }

    /** Logs in as PhoneLoginActivity does: the session from Rs, stored under its own name. */
    private void logIn() {
        requestCode();
        AtomicReference<String> reply = new AtomicReference<>();
        OkManager.getInstance().baseRequest(app.getString(R.string.phone_login), loginParams(server.codeFor(PHONE)), new Strings() {
            @Override
            public void onResponse(String respData) {
                reply.set(respData);
            }
        });
        waitFor(() -> reply.get() != null);
        Map<?, ?> rs = (Map<?, ?>) new Gson().fromJson(reply.get(), ResultSingleRs.class).getRs();
        String session = (String) rs.get(app.getString(R.string.parmas_jsessionId));
        assertNotNull(session);
        SPUtils.getInstance().put(app.getString(R.string.parmas_jsessionId), session);
    }

    private JSONObject tokenRequest(int url, Map<String, String> params) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        OkManager.getInstance().TokenRequest(app.getString(url), params, new Json(reply));
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static class Strings implements OkManager.getStringCallBack {
        @Override
        public void onResponse(String respData) {
            fail("unexpected success");
        }

        @Override
        public void onError(int code, String memo) {
            fail("Code " + code + " " + memo);
        }

        @Override
        public void finish() {
        }
    }

    private static class Json implements OkManager.getJsonObjCallBack {
        private final AtomicReference<JSONObject> reply;

        Json(AtomicReference<JSONObject> reply) {
            this.reply = reply;
        }

        @Override
        public void onResponse(JSONObject respData) {
            reply.set(respData);
        }

        @Override
        public void onError(JSONObject respData) {
            fail("Code " + respData.optInt("Code") + " " + respData.optString("Memo"));
        }
    }
}
