/*
 * Robolectric tests drive SearchActivity, and one other screen, through version checks, APK
 * download, BLE scan and connect, the slide menu and Bluetooth-loss prompts. They run against the
 * local ApiServer and the detector from DetectorStandIn. Time moves only when idle(ms) runs the
 * main looper, so every timeout is reached by idling for just past it. Tests read shared state to
 * see what the app did: SPUtils preferences, the BleChannelManager singleton, the latest
 * Robolectric dialog and toast, and the queue of started activities. setUp signs in and prepares
 * permissions and location before any screen opens. Each test sets the server's version keys
 * before opening Search, and tearDown clears them.
 */
package com.altemex;

import static com.altemex.HostSupport.idle;
import static com.altemex.HostSupport.postFrame;
import static com.altemex.HostSupport.signIn;
import static com.altemex.HostSupport.started;
import static com.altemex.HostSupport.text;
import static com.altemex.HostSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.activity.SafeAndPriActivity;
import com.altemex.activity.ScanSimpleActivity;
import com.altemex.activity.SearchActivity;
import com.altemex.activity.WebActivity;
import com.altemex.activity.setting.DetectRecActivity;
import com.altemex.activity.setting.FeedBackActivity;
import com.altemex.activity.setting.WhiteListActivity;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;

import apiserver.ApiServer;
import app.ble.BleChannelManager;
import detector.DetectorStandIn;

/** App version and update, find and connect, slide menu, Bluetooth state. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Rule
    public final TestRule hostState = HostSupport.hostState();

    /**
     * One Robolectric application serves every test: its shadow grants and denies permissions,
     * records started activities and receives broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This holds the instance that ensureStarted returns, so tests can change the version data it
     * serves through putVersion.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // The server must be up before signIn and before any screen asks the API for data.
        server = ApiServer.ensureStarted();
        signIn("13800000080");
        // Installed before Search opens, so a scan lists exactly one row with DetectorStandIn.NAME
        // and DetectorStandIn.MAC, as findAndConnect asserts.
        DetectorStandIn.install();
        // Location is granted so the scan is not held back;
        // scanIsHeldBackByPermissionBluetoothAndLocation revokes coarse location to see the
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // GPS on counts as location service on; a later test switches both GPS and network off to
        // get the location toast.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Nulling both keys after each test keeps a later test from meeting an update dialog or
        // menu red dot it did not set up.
        server.putVersion("app.VersionCode", null);
        server.putVersion("app.ForceUpdateAppVersion", null);
    }

    // ------------------------------------------------------------------ app version and update

    @Test
    public void newerForcedVersionShowsUpdateDialogWithoutClose() {
        // A VersionCode above the app's own and a ForceUpdateAppVersion of 1.1 (the menu shows the
        // app as 1.0) make the update mandatory.
        server.putVersion("app.VersionCode", "2");
        server.putVersion("app.ForceUpdateAppVersion", "1.1");
        // Built without openSearch, so the MAC consent flag is unset and the consent dialog comes
        // first.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        // First the MAC consent; accepting it asks the API for the version.
        Dialog mac = ShadowDialog.getLatestDialog();
        assertEquals("请求读取手机Mac", text(mac, R.id.tv_prompt_title));
        mac.findViewById(R.id.tv_prompt_action).performClick();
        // Search stores the served VersionCode in preferences when the response lands, so seeing
        // "2" there shows the asynchronous call finished.
        waitFor(() -> "2".equals(SPUtils.getInstance().getString(app.getString(R.string.key_appVersion))));
        // Runs the main-thread work queued by that response, which is what puts the update dialog
        // on screen.
        idle();

        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(update, R.id.tv_prompt_title));
        assertEquals("修复已知问题，提升扫描稳定性", text(update, R.id.tv_prompt_content));
        // A forced update hides the close icon and makes the dialog non-cancelable, so neither a
        // tap nor back can get past it.
        assertEquals(View.GONE, update.findViewById(R.id.iv_title_update_close).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        // The menu's red dot for the app.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_slide_red_app).getVisibility());
    }

    /**
     * Without ForceUpdateAppVersion the same newer version gives a closable dialog, and the menu's
     * check-update item then fetches and installs the APK.
     */
    @Test
    public void checkUpdateDownloadsApkAndStartsInstaller() throws Exception {
        server.putVersion("app.VersionCode", "2");
        SearchActivity search = openSearch();
        waitFor(() -> "2".equals(SPUtils.getInstance().getString(app.getString(R.string.key_appVersion))));
        idle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(update, R.id.tv_prompt_title));
        // The close icon works here because no forced version was set, and the dialog must be gone
        // before the menu can be used.
        update.findViewById(R.id.iv_title_update_close).performClick();
        assertFalse(update.isShowing());

        openMenu(search);
        search.findViewById(R.id.slide_check_update).performClick();
        // A one-element array lets the lambda keep the intent it polls for; getNextStartedActivity
        // removes the intent it returns, so it cannot be fetched again afterwards.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

        // The installer intent must open the package through a content URI from the app's
        // FileProvider authority, with read permission granted on it.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.altemex.fileprovider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file name carries the VersionCode, so version "2" gives AlteMex_2.apk under
        // the Update/ save path.
        File apk = new File(AppUtils.getSavePath("Update/") + "AlteMex_2.apk");
        // A byte-for-byte comparison with the file ApiServer serves shows the download was stored
        // whole.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/host/apiserver/data/app.apk").toPath()),
                Files.readAllBytes(apk.toPath())));
    }

    // ------------------------------------------------------------------ find and connect

    @Test
    public void scanListsDetectorAndTapConnects() throws Exception {
        // System.err is swapped for a buffer while connecting so the stack trace printed from
        // BleChannelManager.send can be matched afterwards.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        SearchActivity search;
        try {
            System.setErr(new PrintStream(captured, true));
            search = findAndConnect();
            idle(2000); // "10" goes out 1.5 s after connecting, Start shows after 2 s
        } finally {
            // Restored in finally so a failing assertion inside findAndConnect does not leave
            // System.err redirected for later tests.
            System.setErr(err);
        }
        // The detector id the API stand-in gave for this MAC is kept.
        assertTrue(Integer.parseInt(SPUtils.getInstance().getString(app.getString(R.string.key_detector_id))) > 0);
        // "10" is built and handed to send(), which refuses it at the withheld cipher.
        assertTrue(captured.toString().matches("(?s).*at app\\.ble\\.BleChannelManager\\.send\\([^\\n]*\\n\\s*at com\\.altemex\\.activity\\.SearchActivity\\$.*"));
        // Start appears after connecting even though the first command was refused.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_start).getVisibility());
        assertEquals(DetectorStandIn.NAME, text(search, R.id.tv_menu_conn_name));
    }

    @Test
    public void scanIsHeldBackByPermissionBluetoothAndLocation() {
        // With coarse location denied the scan cannot start: the version check still runs, then
        // the alert asks for location and Search stays on its first search button.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SearchActivity search = openSearch();
        waitFor(() -> !"".equals(SPUtils.getInstance().getString(app.getString(R.string.key_appVersion))));
        idle();
        assertEquals("请允许app访问手机定位信息来搜索蓝牙设备哦", text(ShadowDialog.getLatestDialog(), R.id.alert_title));
        View searchButton = search.findViewById(R.id.tv_search_search);
        assertEquals(View.VISIBLE, searchButton.getVisibility());

        // Bluetooth off: its dialog switches it on, then the scan starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permission is back but Bluetooth is off, so tapping search must first raise the
        // Bluetooth-off dialog instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        searchButton.performClick();
        Dialog off = ShadowDialog.getLatestDialog();
        assertEquals("蓝牙未打开", text(off, R.id.tv_prompt_title));
        off.findViewById(R.id.tv_prompt_action).performClick();
        // Gives the dialog's action time to switch the adapter on and post the success toast
        // before both are checked.
        idle(1900);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("蓝牙开启成功，正在扫描设备", ShadowToast.getTextOfLatestToast());
        // Together with the 1.9 s before, this runs past the 5 s scan timeout, after which the
        // search-again button shows.
        idle(5100);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_research).getVisibility());

        // Location service off.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // setUp enabled only GPS, but both providers are switched off here so no location source
        // is left.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        search.findViewById(R.id.tv_search_research).performClick();
        assertEquals("请打开定位服务", ShadowToast.getTextOfLatestToast());
        // The first search button is still shown, so turning location off made the re-scan fall
        // back rather than start.
        assertEquals(View.VISIBLE, searchButton.getVisibility());
    }

    @Test
    public void startWaitsForFirmwareThenGatesOnItsRange() {
        SearchActivity search = findAndConnect();
        idle(2000);
        View start = search.findViewById(R.id.tv_search_start);

        // No firmware version can arrive (send() is refused), so Start asks again and waits.
        start.performClick();
        // Start first asks the device for its status and refuses to go on until a firmware version
        // has arrived.
        assertEquals("请稍等，正在获取设备信息", ShadowToast.getTextOfLatestToast());

        // Firmware 0.9.1 (as the device's 0x8010 reply would carry it) is below FirmwareMin.
        postStatus(0, 9, 1);
        // With firmware 0.9.1 delivered, Start shows the too-low dialog instead of opening the
        // next screen.
        start.performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("固件版本过低", text(gate, R.id.tv_prompt_title));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Inside the range the quick scan opens, told to start scanning.
        gate.findViewById(R.id.tv_prompt_action).performClick();
        // Firmware 1.2.3, sent as build bytes 3 and 0, is inside the accepted range, so the next
        // tap on Start goes through.
        postStatus(1, 2, 3);
        start.performClick();
        Intent next = started(ScanSimpleActivity.class);
        // The extra is read with default 0, so a missing extra would fail; a value of 1 tells the
        // quick scan to begin at once.
        assertEquals(1, next.getIntExtra(app.getString(R.string.bundle_auto_scan), 0));
        assertTrue(search.isFinishing());
    }

    @Test
    public void rescanAfterAFailedAutoConnectConnectsTheTappedDevice() {
        // The saved detector turns up late in the scan and never answers; the user closes the connect dialog.
        String gone = "C1:68:C5:5E:7F:2B";
        // A saved device MAC makes Search connect on its own when that address turns up in a scan.
        SPUtils.getInstance().put(app.getString(R.string.key_device_mac), gone);
        SearchActivity search = openSearch();
        waitFor(() -> !"".equals(SPUtils.getInstance().getString(app.getString(R.string.key_appVersion))));
        // The saved address is given DetectorStandIn.NAME so the scan treats it as a detector.
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(gone);
        shadowOf(remote).setName(DetectorStandIn.NAME);
        // Each registered LE scan callback gets one result for that device, with RSSI -70, no scan
        // record and timestamp 0, so Search reacts as if the radio had found it.
        for (ScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(remote, null, -70, 0));
        }
        // After the 5 s scan the latest dialog is the connect ProgressDialog, and its positive
        // button closes it.
        idle(5100);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(43100); // four connect attempts time out
        // The failure toast must come only after every connect attempt has timed out.
        assertEquals("连接失败，请重启设备后再试", ShadowToast.getTextOfLatestToast());

        // Scanning again finds only the stand-in; the user taps it and connects.
        search.findViewById(R.id.tv_search_research).performClick();
        idle(5100);
        ListView list = search.findViewById(R.id.lv_search_deviceList);
        // Only one row is listed: the saved device was delivered once and is not seen again in the
        // new scan.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        search.findViewById(R.id.tv_search_conn).performClick();
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // The message names DetectorStandIn.MAC, which shows the tapped row is connected and not
        // the saved address.
        assertEquals("正在连接设备" + DetectorStandIn.MAC, shadowOf(connecting).getMessage().toString());
        waitFor(() -> BleChannelManager.getInstance().getDevice() != null);
        assertEquals(DetectorStandIn.MAC, BleChannelManager.getInstance().getDevice().getAddress());
        idle(2000);
    }

    // ------------------------------------------------------------------ slide menu

    @Test
    public void slideMenuItemsOpenTheirScreensOrRefuseWithoutDevice() {
        SearchActivity search = openSearch();
        waitFor(() -> !"".equals(SPUtils.getInstance().getString(app.getString(R.string.key_appVersion))));
        idle();
        // Closed menu: items do nothing.
        search.findViewById(R.id.slide_feedback).performClick();
        // While the menu is closed its item did nothing, so no activity was queued.
        assertNull(shadowOf(app).getNextStartedActivity());

        openMenu(search);
        assertEquals("1.0", text(search, R.id.tv_slide_app_ver));
        assertEquals("设备暂未连接", text(search, R.id.tv_slide_dev_code));
        // No VersionCode is set on the server in this test, so there is no newer version and no
        // red dot.
        assertEquals(View.GONE, search.findViewById(R.id.tv_slide_red_app).getVisibility());
        // The feature library's version and date as the API stand-in gives them.
        waitFor(() -> text(search, R.id.tv_slide_lib_ver).length() > 0);
        // The library version is filled in asynchronously, so it is waited for before it and the
        // update date are compared.
        assertEquals("1.4.2", text(search, R.id.tv_slide_lib_ver));
        assertEquals("2024-04-22", text(search, R.id.tv_slide_upd_time));
        // Placed lower in its parent (as below a bar), the menu and the content still span it from its own top.
        CoordinatorMenu menu = search.findViewById(R.id.cm_search_menu);
        ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).topMargin = 100;
        // The margin change needs a new layout pass, and frames() runs it by idling and drawing.
        menu.requestLayout();
        frames(search);
        // Child 0 and child 1 must still run from the menu's own top (0) to its full height,
        // whatever its offset in the parent.
        assertEquals(0, menu.getChildAt(0).getTop());
        assertEquals(menu.getHeight(), menu.getChildAt(0).getBottom());
        assertEquals(menu.getHeight(), menu.getChildAt(1).getBottom());

        // Each item is clicked with the menu open and must start its screen; help, about and
        // privacy all open WebActivity, so those three are not told apart here.
        assertOpens(search, R.id.slide_detect_rec, DetectRecActivity.class);
        assertOpens(search, R.id.slide_white_list, WhiteListActivity.class);
        assertOpens(search, R.id.slide_feedback, FeedBackActivity.class);
        assertOpens(search, R.id.slide_help, WebActivity.class);
        assertOpens(search, R.id.slide_about, WebActivity.class);
        assertOpens(search, R.id.tv_slide_privacy, WebActivity.class);

        search.findViewById(R.id.slide_device).performClick();
        assertEquals("请连接上设备后再操作哦", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the next assertion proves slide_system raised its own
        // toast, not the one left by slide_device.
        ShadowToast.reset();
        search.findViewById(R.id.slide_system).performClick();
        assertEquals("请连接上设备后再操作哦", ShadowToast.getTextOfLatestToast());
        // Neither device-only item started anything without a connected device.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Exit asks for confirmation first; the dialog is then dismissed without a choice, so the
        // user stays signed in.
        search.findViewById(R.id.tv_slide_exit).performClick();
        assertEquals("确定要退出登录吗？", text(ShadowDialog.getLatestDialog(), R.id.alert_title));
        ShadowDialog.getLatestDialog().dismiss();

        // Back closes the open menu first, then asks to exit.
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs frames so the closing slide finishes before the menu state is read.
        frames(search);
        assertFalse(((CoordinatorMenu) search.findViewById(R.id.cm_search_menu)).isMenuOpen());
        // With the menu already closed, the second back press reaches the exit confirmation.
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定要退出吗？", text(ShadowDialog.getLatestDialog(), R.id.alert_title));
    }

    // ------------------------------------------------------------------ Bluetooth state

    @Test
    public void aclDisconnectReleasesDeviceAndLeadsBackToSearch() {
        SearchActivity search = findAndConnect();
        idle(2000);
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DetectorStandIn.MAC);
        // The broadcast names the connected detector, so it is read as that device's link being
        // lost.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, remote));
        idle();

        // BleChannelManager no longer holds a device after the disconnect.
        assertNull(BleChannelManager.getInstance().getDevice());
        // Search heard bleConnDisCon: the list is hidden and only "search again" is offered.
        assertEquals(View.GONE, search.findViewById(R.id.lv_search_deviceList).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_research).getVisibility());
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertEquals("蓝牙断开", text(lost, R.id.propmtAfterConnTit));

        lost.findViewById(R.id.propmtAfterConnSubmit).performClick();
        assertTrue(search.isFinishing());
        // Confirming the lost-connection dialog finishes this Search and starts a fresh one.
        Intent next = started(SearchActivity.class);
        // The new Search skips the update prompt and scans at once.
        assertTrue(next.getBooleanExtra(app.getString(R.string.line), false));

        // There the saved detector is found again and connected without a tap.
        Robolectric.buildActivity(SearchActivity.class, next).setup();
        // Each poll first advances the main looper by 200 ms, so the new Search's scan and
        // auto-connect get time to run between checks.
        waitFor(() -> {
            idle(200);
            return BleChannelManager.getInstance().getDevice() != null;
        });
    }

    @Test
    public void disconnectPromptWaitsForTheScreenToShowAndEndsWithIt() {
        // A different screen is used to show the disconnect prompt comes from outside Search;
        // pause and stop put it in the background.
        ActivityController<SafeAndPriActivity> screen = Robolectric.buildActivity(SafeAndPriActivity.class).setup();
        screen.pause().stop();
        // No EXTRA_DEVICE is attached here, and it still requests the prompt.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle(1000);
        // Nothing is shown while the screen is stopped; the request is kept until the screen
        // returns.
        assertNull(ShadowDialog.getLatestDialog());
        // Back on screen, the prompt asked for in the background shows.
        screen.restart().resume();
        // Half a second after resuming is enough for the kept request to show its dialog.
        idle(500);
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertEquals("蓝牙断开", text(lost, R.id.propmtAfterConnTit));
        lost.dismiss();

        // Asked for in the background again, then the screen is closed: the asking ends with it.
        screen.pause().stop();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle(1000);
        // Destroying the screen while a prompt is still waiting must drop that wait.
        screen.destroy();
        idle(1000);
        // Duration.ZERO here means the main looper has no task left scheduled, so nothing keeps
        // waiting for the destroyed screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens Search with the MAC consent already given, so it asks for the version at once. */
    private SearchActivity openSearch() {
        // Marking MAC consent as already given skips the consent dialog, so the version request
        // goes out during setup.
        SPUtils.getInstance().put(app.getString(R.string.key_is_macRequest), true);
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Search scans, lists the detector stand-in, and the user taps it and "connect". */
    private SearchActivity findAndConnect() {
        SearchActivity search = openSearch();
        // Waits for the version response to be stored before idling, so the scan timing below
        // begins from a settled screen.
        waitFor(() -> !"".equals(SPUtils.getInstance().getString(app.getString(R.string.key_appVersion))));
        idle(5100); // the scan runs to its 5 s timeout
        ListView list = search.findViewById(R.id.lv_search_deviceList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's view for row 0 is built directly so its name and address texts can be
        // read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(DetectorStandIn.NAME, text(row, R.id.tv_item_device_name));
        assertEquals(DetectorStandIn.MAC, text(row, R.id.tv_item_device_address));

        // Selecting a row shows the connect button; tapping it starts the connection.
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_conn).getVisibility());
        search.findViewById(R.id.tv_search_conn).performClick();
        // Two waits in turn: first BleChannelManager holds the device, then the detector id from
        // the API is stored. Only after both is the saved MAC checked.
        waitFor(() -> BleChannelManager.getInstance().getDevice() != null);
        waitFor(() -> !"".equals(SPUtils.getInstance().getString(app.getString(R.string.key_detector_id))));
        assertEquals(DetectorStandIn.MAC, SPUtils.getInstance().getString(app.getString(R.string.key_device_mac)));
        return search;
    }

    /** The device's 0x8010 reply (hardware 1.0, firmware a.b.build), as BleChannelManager posts it decrypted. */
    private void postStatus(int a, int b, int build) {
        // Six content bytes: two for hardware 1.0, then a, b, and build split low byte first. For
        // build 1 that is 1, 0, a, b, 1, 0; for build 300 the last two would be 0x2C, 0x01.
        byte[] content = {1, 0, (byte) a, (byte) b, (byte) (build & 0xFF), (byte) (build >> 8)};
        // Twelve header bytes come before the content and one byte after it, so six content bytes
        // give a 19-byte frame.
        byte[] frame = new byte[13 + content.length];
        frame[0] = (byte) 0xFB;
        // The length byte counts every byte except the first: 18 for a 19-byte frame.
        frame[1] = (byte) (frame.length - 1);
        // The command 0x8010 is stored low byte first at offsets 5 and 6; the other header bytes
        // stay zero.
        frame[5] = 0x10;
        frame[6] = (byte) 0x80;
        // Offset 8 holds the content length, 6 here, and the content itself starts at offset 12.
        frame[8] = (byte) content.length;
        System.arraycopy(content, 0, frame, 12, content.length);
        // The last byte closes the frame; for six content bytes it lands at index 18.
        frame[frame.length - 1] = (byte) 0xFE;
        // Hands the frame over in the form BleChannelManager posts its decrypted frames, so Search
        // receives it as a device reply.
        postFrame(frame);
    }

    /** Taps the menu button and lets the slide run frame by frame until the menu is open. */
    private static void openMenu(SearchActivity search) {
        search.findViewById(R.id.iv_search_set).performClick();
        frames(search);
        assertTrue(((CoordinatorMenu) search.findViewById(R.id.cm_search_menu)).isMenuOpen());
    }

    /**
     * Advances the looper by 16 ms sixty times, about 0.96 s, and draws the window after each
     * step, so animations that advance while drawing run to their end.
     */
    private static void frames(SearchActivity search) {
        View decor = search.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so each side is at least 1 px; one bitmap
        // is reused for every frame.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            idle(16);
            decor.draw(new Canvas(bitmap));
        }
    }

    /**
     * Clicks one menu item and checks, through started, that the next queued activity is of the
     * expected class.
     */
    private static void assertOpens(SearchActivity search, int item, Class<?> screen) {
        search.findViewById(item).performClick();
        started(screen);
    }
}
