/*
 * Collects the helpers that every Robolectric test class here relies on. hostState wraps each
 * test: resetHostState clears static leftovers before it, and after it the screens from open are
 * destroyed and running OkHttp calls are allowed to finish. waitFor repeatedly idles the main
 * looper, because answers from OkHttp, ApiServer and DetectorStandIn arrive on other threads and
 * are only seen once the looper runs. signIn and connectDetector build on waitFor, while getField
 * and setField reach private and static state by reflection.
 */
package com.altemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.altemex.Tools.Encrypt.CrcEncrypt;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.base.BaseActivity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.ble.BleChannelManager;
import ble.BleManager;
import butterknife.internal.DebouncingOnClickListener;
import callback.ConnectCallback;
import channel.DeviceMirror;
import detector.DetectorStandIn;
import device.BleDevice;
import event.DeviceNotifyEvent;
import eventbus.EventBusHolder;
import exception.BleError;
import okhttp3.OkHttpClient;

/** What the host (Robolectric) tests share: the looper, screens, sign-in, the detector, leftover static state. */
public final class HostSupport {

    /**
     * Controllers created by open, in order, waiting for closeScreens; static, so they live across
     * tests until cleared.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private HostSupport() {
    }

    /**
     * For every test class: {@link #resetHostState()} before each test; after it {@link #closeScreens()}, a wait
     * for the app's requests in flight (their answers would land on the next test's looper) and an idle.
     */
    public static TestRule hostState() {
        return new ExternalResource() {
            @Override
            protected void before() {
                resetHostState();
            }

            @Override
            protected void after() {
                closeScreens();
                // Read straight from the static field so no OkManager is created here; null means
                // no test has sent a request yet, and there is nothing to wait for.
                OkManager ok = (OkManager) getField(OkManager.class, "manager");
                if (ok != null) waitFor(() -> ((OkHttpClient) getField(ok, "client")).dispatcher().runningCallsCount() == 0);
                // Runs the callbacks of the finished calls now, while this test's looper is still
                // in use.
                idle();
            }
        };
    }

    /**
     * Undoes the static state an earlier test of this sandbox leaves: ButterKnife's click gate (re-opened by a
     * main-looper post that test may not have run), FileProvider's cached roots (in that test's data folder),
     * BaseActivity's Bluetooth adapter (that test's one) and a detector still set on BleChannelManager.
     */
    public static void resetHostState() {
        setField(DebouncingOnClickListener.class, "enabled", true);
        Map<?, ?> roots = (Map<?, ?>) getField(FileProvider.class, "sCache");
        // Holds the map's lock while clearing it, so the clear is not interleaved with another
        // user of the same map.
        synchronized (roots) {
            roots.clear();
        }
        // Replaced with the adapter this test's environment returns.
        setField(BaseActivity.class, "bluetoothAdapter", BluetoothAdapter.getDefaultAdapter());
        // Drops any device left by an earlier connectDetector.
        BleChannelManager.getInstance().releaseDevice();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Only work that is already due runs; delayed posts wait for idle(ms).
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (OkHttp and the stand-ins answer on their own threads); 8 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 8000;
        while (true) {
            // Idles before every check so that answers posted just before are seen. The 8000 ms
            // limit is wall-clock time, polled every 20 ms, and the failure message carries the
            // latest toast text.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError so the test fails rather than going on.
                throw new AssertionError(e);
            }
        }
    }

    /** The text of a TextView in an activity. */
    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // missing.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView in a dialog. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of a TextView below a view (a list row, a window). */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity started, which must be of the given class. */
    public static Intent started(Class<?> cls) {
        // Takes the intent out of the queue, so a second call sees the next started screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        // Compares the full class name of the intent's component; the message shows the whole
        // intent.
        assertEquals(next.toString(), cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Creates, starts and resumes a screen, idles, and destroys it after the test (see {@link #closeScreens()}). */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume before the controller is kept for closeScreens.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** Destroys the screens {@link #open} made, newest first, so they leave the app's buses. */
    public static void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                // Screens already destroyed are skipped; a screen the test finished itself may
                // throw during pause or stop, and that is ignored.
                if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
            } catch (RuntimeException finishedByTheTest) {
                // already on its way out
            }
        }
        // Cleared even after failures so a later test never sees this test's controllers.
        opened.clear();
    }

    /** Signs in at the API stand-in through the app's OkManager, as PhoneLoginActivity does, and keeps the token. */
    public static void signIn(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.ensureStarted();
        Map<String, String> p = new HashMap<>();
        p.put(app.getString(R.string.parmas_phone), phone);
        // The first call asks for a code of type "1"; the same map, now with the code ApiServer
        // reports for this phone, then signs in.
        p.put(app.getString(R.string.parmas_valid_type), "1");
        request(R.string.phone_valid, p);
        p.put(app.getString(R.string.parmas_valid), server.codeFor(phone));
        String reply = request(R.string.phone_login, p);
        try {
            String key = app.getString(R.string.parmas_jsessionId);
            // The value under Rs for the jsessionId key is saved under that same key; a reply
            // without it fails the test and shows the reply.
            SPUtils.getInstance().put(key, new JSONObject(reply).getJSONObject("Rs").getString(key));
        } catch (Exception e) {
            throw new AssertionError(reply, e);
        }
    }

    private static String request(int url, Map<String, String> params) {
        // A one-element array lets the callback hand back its result to this method.
        String[] reply = new String[1];
        OkManager.getInstance().baseRequest(RuntimeEnvironment.getApplication().getString(url), params, new OkManager.getStringCallBack() {
            @Override public void onResponse(String respData) { reply[0] = respData; }
            @Override public void onError(int code, String memo) { reply[0] = "error " + code + " " + memo; }
            @Override public void finish() { }
        });
        waitFor(() -> reply[0] != null);
        // Errors are turned into text starting "error " and fail here, so a real reply that began
        // the same way would fail too.
        if (reply[0].startsWith("error ")) fail(reply[0]);
        return reply[0];
    }

    /** The detector stand-in connected through the BLE stand-in and set on BleChannelManager, as SearchActivity leaves it. */
    public static BleDevice connectDetector() {
        DetectorStandIn.install();
        BleChannelManager.getInstance().init(RuntimeEnvironment.getApplication());
        DeviceMirror[] mirror = new DeviceMirror[1];
        // Connect errors are ignored, so a failed connect shows up as a waitFor timeout.
        BleManager.getInstance().connect(DetectorStandIn.MAC, new ConnectCallback() {
            @Override public void onConnected(DeviceMirror m) { mirror[0] = m; }
            @Override public void onConnectError(BleError error) { }
            @Override public void onDisconnected(boolean isActive) { }
        });
        waitFor(() -> mirror[0] != null);
        BleDevice device = new BleDevice(DetectorStandIn.NAME, DetectorStandIn.MAC);
        BleChannelManager.getInstance().setDevice(device);
        BleChannelManager.getInstance().getDevice(); // registers the channels
        // Runs the channel setup that getDevice started before the device is returned.
        idle();
        return device;
    }

    /** Posts a decrypted device frame from the connected detector on the app's bus, as BleChannelManager does, and idles. */
    public static void postFrame(byte[] frame) {
        DeviceNotifyEvent event = new DeviceNotifyEvent();
        event.setData(frame);
        event.setDevice(BleChannelManager.getInstance().getDevice());
        // Posted on the calling thread; idle then runs the delivery queued on the main looper.
        EventBusHolder.getInstance().post(event);
        idle();
    }

    /** The ints as bytes. */
    public static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        // Keeps the low eight bits of each int: 0xFE becomes -2 and 200 becomes -56.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** Map id 0x0001, the records, and the CRC16/X-25 of both, low byte first. */
    public static byte[] wifiPayload(byte[]... records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x01);
        out.write(0x00);
        for (byte[] r : records) out.write(r, 0, r.length);
        // The CRC covers the map id and all records; a CRC of 0xABCD would be appended as 0xCD
        // 0xAB.
        int crc = CrcEncrypt.getCrc_CRC16_X25(out.toByteArray());
        out.write(crc & 0xFF);
        out.write((crc >> 8) & 0xFF);
        return out.toByteArray();
    }

    /** A 0x20 station record: MAC, id, rssi 40, AP id, up code 0, down code. */
    public static byte[] staRecord(byte[] mac, int id, int apId, byte down) {
        // Two header bytes plus 11 of content: MAC at 2 to 7, id at 8, rssi at 9, AP id at 10,
        // byte 11 left 0, and the down code at 12.
        byte[] r = new byte[2 + 11];
        r[0] = 0x20;
        r[1] = 11;
        System.arraycopy(mac, 0, r, 2, 6);
        r[8] = (byte) id;
        r[9] = 40;
        r[10] = (byte) apId;
        r[12] = down;
        return r;
    }

    /** A 0x10 AP record: MAC, id, rssi 50, channel 6, up code 0, down code, the SSID. */
    public static byte[] apRecord(byte[] mac, int id, int down, String ssid) {
        byte[] s = ssid.getBytes();
        // The length byte is 13 plus the SSID's byte count; bytes 11 and 12 stay 0, the down code
        // sits at 13, and the SSID length at 14 is followed by the SSID from 15.
        byte[] r = new byte[2 + 13 + s.length];
        r[0] = 0x10;
        r[1] = (byte) (13 + s.length);
        System.arraycopy(mac, 0, r, 2, 6);
        r[8] = (byte) id;
        r[9] = 50;
        r[10] = 6;
        r[13] = (byte) down;
        r[14] = (byte) s.length;
        System.arraycopy(s, 0, r, 15, s.length);
        return r;
    }

    /** A private field's value; target is the object, or the Class for a static field. */
    public static Object getField(Object target, String name) {
        try {
            // A Class target reads a static field with a null receiver; any reflection failure
            // becomes an AssertionError.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a private field; target is the object, or the Class for a static field. */
    public static void setField(Object target, String name, Object value) {
        try {
            // Same rules as getField: a Class target means a static field, and reflection failures
            // become AssertionErrors.
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // Searches from the object's class, or the given Class, up through its superclasses; the
        // first declaring class wins, so a subclass field hides a parent field of the same name.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
