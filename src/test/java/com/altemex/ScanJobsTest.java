/*
 * Robolectric tests of the quick scan and deep scan screens and of the device frames both of them
 * parse. Each test connects a detector left at 84% power and installs the detection service.
 * Teardown closes the screens, destroys the service, clears the static scannedCameras list and
 * stops the UDP camera. Results are checked through views, dialogs, notifications, started intents
 * and the server's uploads, and outgoing frames through the log lines makeDataFrame writes.
 * Incoming frames are built with OrderTool and posted with postFrame. Several tests set the
 * private scanning flag by reflection to reach the state a sent start command would give.
 */
package com.altemex;

import static com.altemex.HostSupport.apRecord;
import static com.altemex.HostSupport.closeScreens;
import static com.altemex.HostSupport.connectDetector;
import static com.altemex.HostSupport.getField;
import static com.altemex.HostSupport.idle;
import static com.altemex.HostSupport.open;
import static com.altemex.HostSupport.postFrame;
import static com.altemex.HostSupport.setField;
import static com.altemex.HostSupport.signIn;
import static com.altemex.HostSupport.staRecord;
import static com.altemex.HostSupport.started;
import static com.altemex.HostSupport.text;
import static com.altemex.HostSupport.waitFor;
import static com.altemex.HostSupport.wifiPayload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.altemex.Bean.CameraInfo;
import com.altemex.Bean.MessageEvent;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.udpDetectDevBean;
import com.altemex.activity.CameraPositionActivity;
import com.altemex.activity.DeviceNetTotalActivity;
import com.altemex.activity.ScanDeepActivity;
import com.altemex.activity.ScanSimpleActivity;
import com.altemex.activity.service.CamDetectService;
import com.altemex.widget.scan.HProgress;
import com.altemex.widget.scan.ScanView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import apiserver.ApiServer;
import app.ble.BleChannelManager;
import detector.DetectorStandIn;
import device.BleDevice;
import udpcam.CamDetectServiceHost;
import udpcam.UdpCameraStandIn;

/** Quick scan and deep scan, and the device-frame rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    @Rule
    public final TestRule hostState = HostSupport.hostState();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The connected detector. Tests read its charge state and repeat interval back after posting
     * frames.
     */
    private BleDevice device;
    /**
     * The installed detection service. Its binder exposes the device lists that the UDP probe and
     * the hand-overs fill.
     */
    private CamDetectService service;

    @Before
    public void setUp() {
        new LogUtils.Builder().setLogSwitch(true); // the frames the screens build are read from the log
        device = connectDetector();
        device.setPower(84); // as its last status reply left it
        service = CamDetectServiceHost.install(); // the host's part of bindService for the scan screens
    }

    @After
    public void tearDown() {
        closeScreens();
        service.onDestroy(); // as the host destroys the service once its screens have unbound
        // scannedCameras is static, so entries from one test would otherwise still be present in
        // the next.
        ScanSimpleActivity.scannedCameras.clear();
        UdpCameraStandIn.stop();
    }

    // ---- the quick scan

    @Test
    public void quickScanShowsDeviceChecksStorageBuildsStartFrameAndLeadsToResults() throws Exception {
        UdpCameraStandIn.start();
        ScanSimpleActivity scan = open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class));
        // The quick scan shows the connected detector's name and the 84% power set in setUp.
        assertEquals(DetectorStandIn.NAME, text(scan, R.id.tv_scan_simple_devname));
        assertEquals("84%", text(scan, R.id.tv_power));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.layout_scan_simple_power).getVisibility());

        // Without storage the radar tap asks for it and sends nothing.
        ShadowLog.clear();
        // Storage permission is not yet granted, so the tap raises the permission dialog, and the
        // start frame never reaches the log.
        tapRadar(scan);
        assertEquals("扫描过程中需要使用", text(ShadowDialog.getLatestDialog(), R.id.alert_title));
        assertFalse(logged("makeDataFrame: FB09000000000000"));

        // With storage it builds "00" (255) and hands it to send(), which refuses it at the withheld cipher.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRadar(scan);
        // The start frame is logged once storage is granted, and the countdown text stays hidden
        // because the scan was not accepted.
        assertTrue(logged("makeDataFrame: FB0900000000000001000000FFFE"));
        assertEquals(View.GONE, scan.findViewById(R.id.tv_scan_simple_time).getVisibility());

        // The UDP probe the service sent on connecting reached the stand-in camera, which is recorded.
        CamDetectService.DeviceBinder binder = (CamDetectService.DeviceBinder) service.onBind(null);
        // waitFor polls until the probe's reply is recorded as a device without a MAC.
        waitFor(() -> binder.getDevicesWithoutMac().size() == 1);

        // send() can't accept "00" here, so the screen is put in the state an accepted one gives; the
        // countdown's end then stops the scan, and the UDP camera leads to the results.
        setField(scan, "scanning", true);
        scan.stopScan();
        // Stopping with a result posts exactly one notification, on the MODE_BK channel.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.MODE_BK)));
        assertEquals(1, shadowOf(nm).size());
        // The UDP device is handed on under ScanUdpResult with the IP the binder recorded, and the
        // quick scan finishes.
        Intent next = started(CameraPositionActivity.class);
        JSONArray rs = new JSONObject(next.getStringExtra(app.getString(R.string.ScanUdpResult))).getJSONArray("Rs");
        assertEquals(1, rs.length());
        assertEquals(binder.getDevicesWithoutMac().get(0).getIp(), rs.getJSONObject(0).getString("Ip"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void quickScanHandsCameraLikeStationsToTheCloudLookup() throws Exception {
        // Signed in, so the cloud lookup of the camera-like stations is answered.
        signIn("13800000011");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanSimpleActivity scan = open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class));
        setField(scan, "scanning", true);
        // The two station MACs share their first three bytes and differ in the last three.
        byte[] a = {0x28, 0x57, (byte) 0xBE, 1, 2, 3};
        byte[] b = {0x28, 0x57, (byte) 0xBE, 4, 5, 6};
        postFrame(frame("32", wifiPayload(staRecord(a, 7, 1, (byte) 0), staRecord(b, 8, 1, (byte) 0)))); // two stations of one AP
        for (int i = 0; i < 3; i++) { // steady uploads of 60 and downloads of 10: camera-like
            // a sample is kept 2.5 s after the last one, by the wall clock
            ((List<ScanSimpleActivity.WifiApInfo>) getField(scan, "apList")).forEach(k -> k.setTimestamp(0));
            // In each traffic record, the byte after 0x50 equals the number of bytes that follow:
            // 8 here and 4 in the AP test. Each station then gets four bytes: the index given to
            // staRecord, upload 60, download 10 and its MAC check byte.
            postFrame(frame("32", wifiPayload(new byte[]{0x50, 8, 7, 60, 10, sum(a), 8, 60, 10, sum(b)})));
        }
        scan.stopScan();
        // The lookup completes after stopScan returns, so the test waits for the next screen to
        // start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = started(CameraPositionActivity.class);
        JSONArray found = new JSONObject(next.getStringExtra(app.getString(R.string.ScanResult))).getJSONObject("Rs").getJSONArray("Results");
        // Both camera-like stations come back as results, with the manufacturer the lookup
        // returns.
        assertEquals(2, found.length());
        assertEquals("Hikvision", found.getJSONObject(0).getString("Manufacturer"));
    }

    @Test
    public void quickScanOpensWithoutADevice() {
        BleChannelManager.getInstance().releaseDevice(); // as a failed auto-start or a lost link leaves it
        ScanSimpleActivity scan = open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class));
        // With no device, the device section is hidden, and after the first power check so is the
        // power section.
        assertEquals(View.GONE, scan.findViewById(R.id.layout_scan_simple_dev).getVisibility());
        idle(600); // the first power check
        assertEquals(View.GONE, scan.findViewById(R.id.layout_scan_simple_power).getVisibility());
    }

    @Test
    public void anAccessPointFirstInTheTopologyIsNoCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanSimpleActivity scan = open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class));
        setField(scan, "scanning", true);
        byte[] ap = {0x28, 0x57, (byte) 0xBE, 7, 8, 9};
        postFrame(frame("32", wifiPayload(apRecord(ap, 1, 0, "HomeAP")))); // the first record is the AP
        for (int i = 0; i < 3; i++) { // camera-like flows, as in the cloud-lookup test
            ((List<ScanSimpleActivity.WifiApInfo>) getField(scan, "apList")).forEach(k -> k.setTimestamp(0));
            postFrame(frame("32", wifiPayload(new byte[]{0x50, 4, 1, 60, 10, sum(ap)})));
        }
        scan.stopScan();
        // The access point's flows look like a camera's, but it is not counted, so the
        // nothing-found dialog shows.
        assertEquals("未发现可疑摄像头", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
    }

    // ---- the deep scan

    @Test
    public void deepScanTurnsChunksIntoFilesZipsUploadsAndOpensCameraPosition() throws Exception {
        signIn("13800000009");
        UdpCameraStandIn.start();
        open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class)); // starts the UDP probe
        CamDetectService.DeviceBinder binder = (CamDetectService.DeviceBinder) service.onBind(null);
        waitFor(() -> binder.getDevicesWithoutMac().size() == 1);
        udpDetectDevBean cam = new udpDetectDevBean(); // a camera the quick scan handed over, in its ARP form
        cam.setIp("192.168.1.23");
        // The MAC is given in lower case, and the result at the next screen carries it in upper
        // case.
        cam.setMac("28:57:be:12:34:56");
        binder.addDevice(cam);

        ScanDeepActivity deep = open(ScanDeepActivity.class, new Intent(app, ScanDeepActivity.class));
        assertEquals(DetectorStandIn.NAME, text(deep, R.id.tvScanDeepDevname));
        ShadowLog.clear();
        idle(600); // the scan starts: "04" (255) goes to send()
        assertTrue(logged("makeDataFrame: FB0900000004000001000000FFFE"));

        byte[] first = {1, 2, 3, 4, 5, 6};
        byte[] second = {7, 8, 9, 10};
        // The first 6-byte file arrives in two chunks, at offsets 0 and 4. The 4-byte second file
        // arrives in one.
        postFrame(frame("05", chunk(2, 0, 6, 0, Arrays.copyOfRange(first, 0, 4))));
        postFrame(frame("05", chunk(2, 0, 6, 4, Arrays.copyOfRange(first, 4, 6))));
        for (long t = System.currentTimeMillis(); System.currentTimeMillis() == t; ) Thread.sleep(1); // files are named by the wall clock
        postFrame(frame("05", chunk(2, 1, 4, 0, second))); // the last file: the upload starts
        // The progress bar reaches 100 as soon as the last file's chunk is in, before the upload
        // reply.
        assertEquals(100, ((HProgress) deep.findViewById(R.id.hprogress)).getProgress());

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = started(CameraPositionActivity.class);
        JSONObject result = new JSONObject(next.getStringExtra(app.getString(R.string.ScanResult)));
        JSONObject found = result.getJSONObject("Rs").getJSONArray("Results").getJSONObject(0);
        assertEquals("28:57:BE:12:34:56", found.getString("Mac"));
        assertEquals(1, found.getInt("Type"));
        assertEquals("Hikvision", found.getString("Manufacturer"));
        assertEquals("192.168.1.23", found.getString("Ip"));
        // The UDP device the probe found is handed on beside the cloud result.
        assertEquals(1, new JSONObject(next.getStringExtra(app.getString(R.string.ScanUdpResult))).getJSONArray("Rs").length());

        // upload() finds the zip the server stored under the result's task id. The zip must hold
        // both files' bytes, in either order.
        File zip = upload(result.getJSONObject("Rs").getInt("TaskId"));
        List<byte[]> files = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> {
                try {
                    files.add(z.getInputStream(e).readAllBytes());
                } catch (Exception ex) {
                    throw new AssertionError(ex);
                }
            });
        }
        assertEquals(2, files.size());
        assertTrue(files.stream().anyMatch(b -> Arrays.equals(first, b)));
        assertTrue(files.stream().anyMatch(b -> Arrays.equals(second, b)));
    }

    @Test
    public void deepScanStartsAgainOnAScanStartAfterItsUpload() throws Exception {
        signIn("13800000012");
        open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class)); // starts the UDP probe
        ScanDeepActivity deep = open(ScanDeepActivity.class, new Intent(app, ScanDeepActivity.class));
        idle(600);
        // The first scan's watchdog thread, kept so the test can join it once the upload reply has
        // cleared transferFiles.
        Thread first = (Thread) getField(deep, "timeoutThread");
        postFrame(frame("05", chunk(1, 0, 2, 0, new byte[]{1, 2}))); // the only file: the upload starts
        waitFor(() -> getField(deep, "transferFiles") == null); // the reply: nothing found
        first.join();
        EventBus.getDefault().post(new MessageEvent(MessageEvent.simpleScanStart)); // as the radar posts it
        Thread second = (Thread) getField(deep, "timeoutThread");
        // A new, running watchdog shows the scan started again. closeScreens ends it before the
        // join, so the test leaves no live thread.
        assertTrue(second.isAlive());
        closeScreens();
        second.join();
    }

    @Test
    public void deepScanEndFrameBeforeAnyFileStillUploads() {
        signIn("13800000013");
        open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class)); // starts the UDP probe
        ScanDeepActivity deep = open(ScanDeepActivity.class, new Intent(app, ScanDeepActivity.class));
        idle(600);
        // A chunk frame with null content, which the screen must still treat as the end of the
        // transfer.
        postFrame(frame("05", null)); // the device has nothing to send
        waitFor(() -> ((HProgress) deep.findViewById(R.id.hprogress)).getProgress() == 100); // the reply came
    }

    @Test
    public void quickScanAgainAfterDeepScanHearsTheCamera() {
        // The first quick scan's probe gets no reply. Opening the quick scan again while the deep
        // scan keeps the service bound must send a new probe, which the now-running camera
        // answers.
        open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class)); // its probe goes unanswered
        open(ScanDeepActivity.class, new Intent(app, ScanDeepActivity.class)); // keeps the service bound
        UdpCameraStandIn.start();
        open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class)); // back to the quick scan: it probes again
        CamDetectService.DeviceBinder binder = (CamDetectService.DeviceBinder) service.onBind(null);
        waitFor(() -> binder.getDevicesWithoutMac().size() == 1);
    }

    @Test
    public void deepScanBatteryFrameReadsChargeBitsAsDeviceInfoDoes() {
        ScanDeepActivity deep = open(ScanDeepActivity.class, new Intent(app, ScanDeepActivity.class));
        postFrame(frame("13", new byte[]{(byte) 0x86})); // on power (bit 7), not charging (bit 6), level 6
        // The deep scan reads bit 7 set and bit 6 clear as fully charged, hides the charging label
        // and stores charge state 0 on the device.
        assertEquals("充满", text(deep, R.id.tvChargeStat));
        assertEquals(View.GONE, deep.findViewById(R.id.tvCharging).getVisibility());
        assertEquals(0, device.getChargeState());
    }

    @Test
    public void devicesReadWhileACameraAnswersAreAllKept() throws Exception {
        open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class)); // starts the UDP probe, unanswered here
        CamDetectService.DeviceBinder binder = (CamDetectService.DeviceBinder) service.onBind(null);
        udpDetectDevBean cam = new udpDetectDevBean(); // a camera the quick scan handed over
        cam.setIp("192.168.1.23");
        cam.setMac("28:57:be:12:34:56");
        binder.addDevice(cam);
        PrintStream out = System.out;
        // Replaces System.out so that when the service prints the MAC device's line during
        // getDevicesWithMac, a one-byte datagram is sent from loopback to the service's socket.
        // The print then blocks until the service's devices list holds two entries.
        System.setOut(new PrintStream(out) { // a camera answers just as the list is read
            @Override
            public void println(String x) {
                super.println(x);
                if (!x.endsWith("-Mac::28:57:be:12:34:56")) return;
                try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                    udp.send(new DatagramPacket(new byte[]{1}, 1, InetAddress.getLoopbackAddress(), ((DatagramSocket) getField(service, "socket")).getLocalPort()));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                waitFor(() -> ((List<?>) getField(service, "devices")).size() == 2);
            }
        });
        try {
            // The list read during that arrival still holds the one MAC device. The finally block
            // restores System.out even if the assertion fails.
            assertEquals(1, binder.getDevicesWithMac().size());
        } finally {
            System.setOut(out);
        }
        // The device that answered mid-read is kept, among those without a MAC.
        assertEquals(1, binder.getDevicesWithoutMac().size());
    }

    @Test
    public void quickScanWithNothingFoundAndNotificationsOffShowsDialogThenNetworkDevices() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Notifications are turned off through preferences, so stopping with nothing found shows
        // only the dialog and posts no notification.
        SPUtils.getInstance().put(app.getString(R.string.prefs_key_mb_notification_enabled), false); // as System settings writes it
        ScanSimpleActivity scan = open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class));
        setField(scan, "scanning", true);
        scan.stopScan();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("未发现可疑摄像头", text(dialog, R.id.dialog_title));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        started(DeviceNetTotalActivity.class);
    }

    // ---- the device-frame rules

    @Test
    public void batteryByteGivesLevelAndChargeStateAndLowLevelWarns() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanSimpleActivity scan = open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class));
        postFrame(frame("13", new byte[]{(byte) 0xC5})); // bits 7 and 6 set, level 5
        assertEquals("充电", text(scan, R.id.tv_charge_stat));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.tv_charging).getVisibility());
        // The charge frame changes the charge text and the charging label but leaves the power
        // text at 84%.
        assertEquals("84%", text(scan, R.id.tv_power));
        postFrame(frame("12", new byte[]{(byte) 0x85, 3, 1, 0x2C, 0x01})); // device info: bit 7 only, interval 300
        assertEquals("充满", text(scan, R.id.tv_charge_stat));
        assertEquals(View.GONE, scan.findViewById(R.id.tv_charging).getVisibility());
        // The interval bytes 0x2C, 0x01 are read low byte first, giving 0x012C = 300.
        assertEquals(300, device.getRepeatInterval());
        postFrame(frame("13", new byte[]{(byte) 0x86})); // the battery frame reads its bits as device info does
        assertEquals("充满", text(scan, R.id.tv_charge_stat));
        // The same battery byte that gave the deep scan "充满" here also sets the power text to
        // 100%.
        assertEquals("100%", text(scan, R.id.tv_power));
        postFrame(frame("13", new byte[]{2})); // level 2, not charging
        assertEquals("电量", text(scan, R.id.tv_charge_stat));
        assertEquals("36%", text(scan, R.id.tv_power));
        idle(2 * 60 * 1000); // the periodic check warns at 65 or below
        assertEquals("电量过低", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
    }

    @Test
    public void cameraEntryIsKeptWhenWholeAndLeadsToDeepScan() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanSimpleActivity scan = open(ScanSimpleActivity.class, new Intent(app, ScanSimpleActivity.class));
        setField(scan, "scanning", true); // as an accepted "00" leaves it
        // As the assertions read it, the entry holds six MAC bytes, 0xC8 read as signal 200, a
        // byte 3, channel 6, a 0, the SSID length 3, and then the SSID bytes.
        byte[] entry = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x01, 0x02, 0x03, (byte) 0xC8, 3, 6, 0, 3, 'C', 'a', 'm'};
        postFrame(frame("01", entry));
        // A length of 9 exceeds the 3 SSID bytes present, so the second frame is dropped and only
        // one camera is kept.
        entry[10] = 9; // an SSID longer than the entry holds
        postFrame(frame("01", entry));
        assertEquals(1, ScanSimpleActivity.scannedCameras.size());
        CameraInfo cam = ScanSimpleActivity.scannedCameras.get(0);
        // The MAC is stored as upper-case hex without separators, and the SSID as the hex of its
        // bytes, so "Cam" becomes "43616D".
        assertEquals("AABBCC010203", cam.getMac());
        assertEquals(200, cam.getApLissi());
        assertEquals(6, cam.getChannel());
        assertEquals("43616D", cam.getSSID());
        // With a camera in scannedCameras, stopping leads to the deep scan instead of the results.
        scan.stopScan();
        started(ScanDeepActivity.class);
    }

    @Test
    public void chunksReassembleByOffsetAndAckTheNewEnd() throws Exception {
        ScanDeepActivity deep = open(ScanDeepActivity.class, new Intent(app, ScanDeepActivity.class));
        idle(600);
        // Nothing has been received yet, so a chunk at offset 2 is dropped without an
        // acknowledgement.
        assertEquals(Arrays.asList(), acks(chunk(2, 0, 6, 2, new byte[]{3, 4}))); // before offset 0: dropped
        // The acknowledgement carries the new end offset low byte first: 0 + 4 bytes gives "0400".
        assertEquals(Arrays.asList("0400"), acks(chunk(2, 0, 6, 0, new byte[]{1, 2, 3, 4})));
        // Offset 4 plus 3 bytes would reach 7, past the total of 6, so the chunk is dropped.
        assertEquals(Arrays.asList(), acks(chunk(2, 0, 6, 4, new byte[]{5, 6, 7}))); // past the total: dropped
        assertEquals(Arrays.asList("0600"), acks(chunk(2, 0, 6, 4, new byte[]{5, 6})));
        String[] files = (String[]) getField(deep, "transferFiles");
        assertEquals(2, files.length);
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, 4, 5, 6}, Files.readAllBytes(new File(files[0]).toPath())));
        // The second file never started, so its slot in transferFiles is still null.
        assertNull(files[1]);
        closeScreens(); // onDestroy clears scanning, which the watchdog reads at its next poll
        ((Thread) getField(deep, "timeoutThread")).join();
    }

    // ---- helpers

    private static void tapRadar(ScanSimpleActivity scan) {
        // Touches the radar at its horizontal centre and at height/9*7, with the integer division
        // done first. Only ACTION_DOWN is dispatched, and idle() then runs the work the tap
        // posted.
        ScanView radar = scan.findViewById(R.id.sv_scan_simple_gif);
        long t = SystemClock.uptimeMillis();
        radar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, radar.getWidth() / 2f, radar.getHeight() / 9 * 7, 0));
        idle();
    }

    /** A device frame in the layout the screens parse (OrderTool writes the same layout). */
    private static byte[] frame(String type, byte[] content) {
        // The frames carry STATUS_OK, so every posted frame reports success.
        return new OrderTool().makeDataFrame(type, Orders.STATUS_OK, content);
    }

    /** The check byte the topology records carry for a MAC. */
    private static byte sum(byte[] mac) {
        // Sums the signed bytes and truncates the sum with the cast. For {0x28, 0x57, 0xBE, 1, 2,
        // 3} that is 40 + 87 - 66 + 6 = 67.
        int s = 0;
        for (byte x : mac) s += x;
        return (byte) s;
    }

    /** A deep-scan chunk: file count, file index, total size, offset, chunk size (2 bytes low first), data. */
    private static byte[] chunk(int count, int index, int total, int offset, byte[] data) {
        // An 8-byte header followed by the data. For example, chunk(2, 0, 6, 4, {5, 6}) gives 2,
        // 0, 6, 0, 4, 0, 2, 0, 5, 6.
        byte[] c = new byte[8 + data.length];
        c[0] = (byte) count;
        c[1] = (byte) index;
        c[2] = (byte) total;
        c[3] = (byte) (total >> 8);
        c[4] = (byte) offset;
        c[5] = (byte) (offset >> 8);
        c[6] = (byte) data.length;
        c[7] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, c, 8, data.length);
        return c;
    }

    /** Posts a deep-scan chunk and returns the payloads of the "8005" acknowledgements it built. */
    private List<String> acks(byte[] chunk) {
        // Clearing the log first leaves only the frames built for this one chunk.
        ShadowLog.clear();
        postFrame(frame("05", chunk));
        List<String> acks = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            String prefix = "makeDataFrame: FB0A000000058000020000000"; // 8005, status 0, 2 payload bytes
            // The prefix's last character is the first digit of the payload, so the substring
            // starts one character back and takes four hex digits. A log line continuing "400"
            // yields "0400".
            if (l.msg != null && l.msg.startsWith(prefix)) acks.add(l.msg.substring(prefix.length() - 1, prefix.length() + 3));
        }
        return acks;
    }

    private static boolean logged(String text) {
        // Matches a substring of any log message and skips entries without one.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
    }

    private File upload(int taskId) {
        // Looks in the server's uploads folder for zips named with the task id and a dash and
        // ending in .zip. The test fails unless exactly one exists.
        File[] f = new File(ApiServer.ensureStarted().dataFolder(), "uploads").listFiles((d, n) -> n.startsWith(taskId + "-") && n.endsWith(".zip"));
        assertNotNull(f);
        assertEquals(1, f.length);
        return f[0];
    }
}
