/*
 * Robolectric tests that drive the settings-area screens end to end. Each test seeds the app's
 * SQLite tables, shared preferences or the local API server, builds an activity, taps views
 * through click (which idles the main looper afterwards), then asserts on views, toasts, dialogs,
 * database rows and files. Device-facing tests connect a detector through HostSupport and feed it
 * decrypted frames through reply, which builds a frame with OrderTool and posts it on the app bus.
 * Outgoing sends are observed as failures at the cipher, captured from System.err. Tests that
 * start background threads use threadIn, join and uncaught to wait for those threads and to keep
 * their exceptions away from the app's crash handler.
 */
package com.altemex;

import static com.altemex.HostSupport.bytes;
import static com.altemex.HostSupport.connectDetector;
import static com.altemex.HostSupport.idle;
import static com.altemex.HostSupport.postFrame;
import static com.altemex.HostSupport.signIn;
import static com.altemex.HostSupport.text;
import static com.altemex.HostSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.altemex.Tools.DataBaseHelper;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.activity.setting.DetectRecActivity;
import com.altemex.activity.setting.DetectRecDetailActivity;
import com.altemex.activity.setting.DeviceManageActivity;
import com.altemex.activity.setting.FeedBackActivity;
import com.altemex.activity.setting.SystemSettingActivity;
import com.altemex.activity.setting.WhiteListActivity;
import com.altemex.activity.setting.WhiteListDetailActivity;
import com.altemex.widget.HorizontalListView;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import apiserver.ApiServer;
import app.ble.BleChannelManager;
import detector.DetectorStandIn;
import device.BleDevice;

/** Records, white list, feedback, device manage, system settings and the send/receive screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Applied around every test; the account, connection and server state it covers is set by the
     * HostSupport helpers the tests call.
     */
    @Rule
    public final TestRule hostState = HostSupport.hostState();

    /**
     * The one Robolectric application the helpers share: the database, the shadow that records
     * started activities and permissions, and the string resources used as preference keys.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted before any activity is built, because photos, logs and firmware are written as
        // files under AppUtils.getSavePath folders that the screens read or delete.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---- detection records

    @Test
    public void recordsListRefreshesAndOpensDetail() {
        // Rows go straight in through DataBaseHelper, so the list sees them on its first query.
        long task = addTask("北京市海淀区");
        addCam(task, "客厅", "海康", 1, "");
        // An empty brand, which the detail screen later shows as its fallback text.
        addCam(task, "卧室", "", 2, "");
        // setup() runs create, start and resume, so the adapter is filled before the first
        // assertion.
        DetectRecActivity list = Robolectric.buildActivity(DetectRecActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_dectRecord);
        assertEquals(2, lv.getAdapter().getCount()); // the header row and one task
        // Position 0 is the header, so position 1 is the first task; getView inflates a fresh row
        // from the adapter's current data.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("北京市海淀区", text(row, R.id.tv_dect_address));
        assertEquals("共发现2个设备", text(row, R.id.tv_dect_count));
        assertEquals(2, ((HorizontalListView) row.findViewById(R.id.lv_camTypeList)).getChildCount());

        // Inserted after the screen is open, so it appears only once the list reloads.
        addCam(addTask("上海市徐汇区"), "门厅", "", 1, "");
        // pullDown fakes a long downward drag to start the pull-to-refresh, and idle(2100)
        // advances the looper far enough for the reload to land.
        pullDown(lv);
        idle(2100);
        assertEquals(3, lv.getAdapter().getCount());

        // performItemClick only records the started intent, so the detail activity is then built
        // from that intent by hand.
        lv.performItemClick(null, 2, 0); // the older task is now the second row
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetectRecDetailActivity.class.getName(), intent.getComponent().getClassName());
        DetectRecDetailActivity detail = Robolectric.buildActivity(DetectRecDetailActivity.class, intent).setup().get();
        // The detail opens on the cam inserted last for the task, with the task address and the
        // cam's detail joined.
        assertEquals("北京市海淀区卧室", text(detail, R.id.tv_detect_detail_addmore));
        assertEquals("未知摄像头品牌", text(detail, R.id.tv_detect_detail_brand));
    }

    @Test
    public void recordDetailShowsPhotosAndDeletesTask() throws Exception {
        // Two real JPEG files whose paths are joined with '#' into the pic column; the detail
        // screen fills up to three image slots from that list.
        File photo1 = photo("a.jpg"), photo2 = photo("b.jpg");
        long task = addTask("杭州市西湖区");
        addCam(task, "门口", "小米", 3, "");
        addCam(task, "书架", "海康", 1, photo1 + "#" + photo2);
        DetectRecDetailActivity detail = openDetail();

        // As in the previous test, the detail starts on the cam inserted last.
        assertEquals("杭州市西湖区书架", text(detail, R.id.tv_detect_detail_addmore));
        assertEquals("海康", text(detail, R.id.tv_detect_detail_brand));
        assertEquals(AppUtils.getCamStringByType(1), text(detail, R.id.tv_detect_detail_type));
        // Two paths give two visible slots, and the third stays gone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_pho1).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_pho2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_pho3).getVisibility());
        // Tapping a photo opens a dialog whose image view must hold a drawable, which proves the
        // file was decoded.
        click(detail.findViewById(R.id.iv_pho1));
        ImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.iv_img);
        assertNotNull(big.getDrawable());
        ShadowDialog.getLatestDialog().dismiss();

        // One child per cam of the task; child 1 is the cam inserted first, which has no photos.
        HorizontalListView cams = detail.findViewById(R.id.hlv_cam_list);
        assertEquals(2, cams.getChildCount());
        click(cams.getChildAt(1));
        assertEquals("小米", text(detail, R.id.tv_detect_detail_brand));
        // An empty pic string leaves every photo slot hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_pho1).getVisibility());

        // Deletion goes through a dialog, and only the confirm tap deletes.
        click(detail.findViewById(R.id.tv_detect_detail_delete));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除此任务和任务所有摄像头记录吗?", text(ask, R.id.tv_setting_dialog_content));
        click(ask.findViewById(R.id.tv_setting_dialog_confirm));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Both tables and both photo files are checked, so a delete covers the cams, the task row
        // and the files named in pic.
        assertEquals(0, rows("detect_cam", "task_id=?", String.valueOf(task)));
        assertEquals(0, rows("detect_task", "id=?", String.valueOf(task)));
        assertFalse(photo1.exists());
        assertFalse(photo2.exists());
    }

    // ---- white list

    @Test
    public void whiteListShowsOwnPhoneOpensDetailAndDeletesAfterConfirm() {
        addWhite("AA:BB:CC:00:00:01", "客厅书架", 1, "家里的摄像头");
        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_white_list);
        assertEquals(3, lv.getAdapter().getCount()); // header, the phone's own row made with the database, ours
        // The screen inserts the phone's own row on first load, keyed by PhoneUtils' MAC, and
        // exactly one such row exists.
        assertEquals(1, rows("detect_white", "mac=?", com.altemex.Tools.Util.PhoneUtils.getMacAddress(app)));

        // Position 2 is the row inserted by addWhite.
        lv.performItemClick(null, 2, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WhiteListDetailActivity detail = Robolectric.buildActivity(WhiteListDetailActivity.class, intent).setup().get();
        assertEquals("AA:BB:CC:00:00:01", text(detail, R.id.tv_white_dev_detail_mac));
        assertEquals("客厅书架", text(detail, R.id.tv_white_dev_detail_address));
        assertEquals("家里的摄像头", text(detail, R.id.tv_white_dev_detail_memo));
        assertEquals(AppUtils.getCamStringByType(1), text(detail, R.id.tv_white_dev_detail_type));
        // Back finishes only the detail screen; the list activity stays alive for the delete
        // below.
        click(detail.findViewById(R.id.tv_back));
        assertTrue(detail.isFinishing());

        // tv_rc_content4 in the row is the delete control; the row is fetched again from the
        // adapter so its listener matches the current data.
        click(lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_rc_content4));
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog hides its sure button; the view with the cancel id is the one that confirms
        // deletion, as the next lines show.
        assertEquals(View.GONE, ask.findViewById(R.id.tv_dialog_tip_sure).getVisibility());
        click(ask.findViewById(R.id.tv_dialog_tip_cancel));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("detect_white", "mac=?", "AA:BB:CC:00:00:01"));
        // From three entries to two: the header and the phone's own row remain.
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void whiteListDeleteRemovesEveryRowOfThatMacOnlyAfterConfirm() {
        addWhite("AA:BB:CC:00:00:02", "一楼", 1, "");
        addWhite("AA:BB:CC:00:00:02", "二楼", 2, "");
        addWhite("AA:BB:CC:00:00:03", "三楼", 1, "");
        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_white_list);

        // Row 2 holds one of the two …:02 entries; closing the dialog with its X leaves both rows
        // in place.
        click(lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_rc_content4));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_alert_close));
        assertEquals(2, rows("detect_white", "mac=?", "AA:BB:CC:00:00:02"));

        click(lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_rc_content4));
        // Confirming deletes by MAC, so both …:02 rows go although only one row was tapped, while
        // …:03 stays.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip_cancel));
        assertEquals(0, rows("detect_white", "mac=?", "AA:BB:CC:00:00:02"));
        assertEquals(1, rows("detect_white", "mac=?", "AA:BB:CC:00:00:03"));
        // Header, the phone's own row and …:03.
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void whiteListRowWithoutATimeIsListed() {
        // Built by hand rather than with addWhite so create_time can be stored as null.
        ContentValues v = new ContentValues();
        v.put("mac", "AA:BB:CC:00:00:04");
        v.putNull("create_time");
        v.put("cam_type", 1);
        db().insert("detect_white", null, v);
        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_white_list);
        // A null time renders as empty text instead of breaking the row.
        assertEquals("", text(lv.getAdapter().getView(2, null, lv), R.id.tv_rc_content2));
    }

    // ---- feedback

    @Test
    public void feedbackIsSentAndReceivedDialogCloses() throws Exception {
        // ensureStarted returns the running local API server; submitted feedback lands as files in
        // its data folder.
        ApiServer server = ApiServer.ensureStarted();
        signIn("13900139011");
        File folder = new File(server.dataFolder(), "feedback");
        // File names already present are remembered, so only the files this submission writes are
        // read below.
        java.util.Set<String> before = new java.util.HashSet<>();
        if (folder.exists()) before.addAll(java.util.Arrays.asList(folder.list()));
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Chooses the software category, which the stored text carries as FeedbackType: 2.
        click(feedback.findViewById(R.id.tv_feedback_software));
        ((EditText) feedback.findViewById(R.id.et_feedback_title)).setText("扫描不到设备");
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("第二次扫描时列表为空");
        click(feedback.findViewById(R.id.tv_feedback_submit));

        // The submit runs off the main thread, so the test waits until the result dialog with its
        // content view is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting_dialog_content) != null);
        Dialog received = ShadowDialog.getLatestDialog();
        assertEquals("已收到您反馈的问题", text(received, R.id.tv_setting_dialog_content));
        String stored = "";
        // All new files are concatenated; the assertion message prints the stored text if a check
        // fails.
        for (File f : folder.listFiles()) {
            if (!before.contains(f.getName())) stored += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(stored, stored.contains("扫描不到设备") && stored.contains("第二次扫描时列表为空") && stored.contains("FeedbackType: 2")
                && stored.contains("13900139011")); // the signed-in account, known by the token sent
        // Confirming the result dialog finishes the screen.
        click(received.findViewById(R.id.tv_setting_dialog_confirm));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackChecksTrimmedTitleThenContent() {
        // A title of spaces trims to empty, so the title check fires even though content is set;
        // then a content of one space fails the content check.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback_title)).setText("   ");
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("内容");
        click(feedback.findViewById(R.id.tv_feedback_submit));
        assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_feedback_title)).setText("标题");
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText(" ");
        click(feedback.findViewById(R.id.tv_feedback_submit));
        assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
        // tipDialog stays null: neither check let a submission start.
        assertNull(feedback.tipDialog);
    }

    // ---- device management

    @Test
    public void deviceManageShowsReplyAndDisconnects() {
        signIn("13900139013");
        // The connected detector gives BleChannelManager a device whose name and power the screen
        // shows.
        connectDetector();
        DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        assertEquals(DetectorStandIn.NAME, text(manage, R.id.tv_dev_mana_name));
        idle(500); // "12" is polled while the power is unknown; send() refuses it at the cipher
        // The placeholder shown while no power reply has arrived.
        assertEquals("--", text(manage, R.id.tv_dev_mana_power_remain));

        // The same 8012 layout as in powerByteDecodesFlagAndLevelAndRedrawsDeviceSettings: 0x85
        // gives 84 %.
        reply("8012", 0x85, 1, 0, 0x2C, 0x01);
        assertEquals("84%", text(manage, R.id.tv_dev_mana_power_remain));
        idle(300);
        reply("8010", 1, 0, 1, 1, 0x05, 0x00); // soft 1.0, device firmware 1.1.5
        assertEquals("当前版本 1.1.5", text(manage, R.id.tv_dev_mana_version));
        // The hardware version is also kept in preferences under key_version_hard, the key the
        // firmware tests preset.
        assertEquals("1.1.5", SPUtils.getInstance().getString(app.getString(R.string.key_version_hard)));

        click(manage.findViewById(R.id.layout_dev_search_device));
        Dialog ask = ShadowDialog.getLatestDialog();
        // Disconnect clears the channel's device at once and stores handle flag 1; the screen
        // finishes only after idle(3600) moves past its delay.
        click(ask.findViewById(R.id.text_disconnect));
        assertEquals("断开中，请稍等", text(ask, R.id.text_disconnect_tip_1));
        assertNull(BleChannelManager.getInstance().getDevice());
        assertEquals(1, SPUtils.getInstance().getInt(app.getString(R.string.key_disconnect_handle), 0));
        assertFalse(manage.isFinishing());
        idle(3600);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void deviceManageRefusesCorruptFirmwareThenDownloadsAndSendsIt() throws Exception {
        ApiServer server = ApiServer.ensureStarted();
        signIn("13900139012");
        connectDetector();
        // Preset so the update check compares 1.1.5 with the server's 1.2.0 without waiting for a
        // version reply.
        SPUtils.getInstance().put(app.getString(R.string.key_version_hard), "1.1.5"); // read on an earlier visit
        DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        // The update check runs in the background, so the test polls until the text appears.
        waitFor(() -> text(manage, R.id.tv_dev_mana_new_version).equals("发现新版本 1.2.0"));
        // Where the download is saved: the FirmWare folder, with the version in the file name.
        File firmware = new File(AppUtils.getSavePath("FirmWare/") + "AlteMexFirm1.2.0.bin");

        // The finally block restores the served file even if the wait times out, so later tests
        // download the real firmware.
        server.putVersion("firmware.File", "app.apk"); // the download no longer matches the MD5 given
        try {
            click(manage.findViewById(R.id.layout_dev_firmware));
            waitFor(() -> "文件校验未通过,升级停止".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.putVersion("firmware.File", null);
        }
        // A failed check leaves no file behind.
        assertFalse(firmware.exists());

        // The second tap downloads the real file and starts sending it; System.err collects the
        // stack trace of the refused send.
        String err = captureErr(() -> {
            click(manage.findViewById(R.id.layout_dev_firmware));
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.text_loading_percent) != null
                    && "100%".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_loading_percent)).getText()));
        });
        // The saved file must match the server's data file byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/host/apiserver/data/firmware.bin").toPath()),
                Files.readAllBytes(firmware.toPath())));
        assertTrue(err.contains("at app.ble.BleChannelManager.send(")); // the "20" block, refused at the cipher

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma as decimal separator
        try {
            // Total and written counts each take four bytes, low byte first. 1 of 8 gives 12.5,
            // formatted with two decimals under the default locale, so German gives "12,50%". The
            // finally block restores the locale.
            reply("0021", 8, 0, 0, 0, 1, 0, 0, 0, 0); // the device has written 1 of 8 bytes
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("12,50%", text(ShadowDialog.getLatestDialog(), R.id.text_loading_percent));
    }

    @Test
    public void deviceManageSenderEndsQuietlyWhenTheScreenCloses() {
        signIn("13900139015");
        connectDetector();
        SPUtils.getInstance().put(app.getString(R.string.key_version_hard), "1.1.5");
        ActivityController<DeviceManageActivity> manage = Robolectric.buildActivity(DeviceManageActivity.class).setup();
        waitFor(() -> text(manage.get(), R.id.tv_dev_mana_new_version).equals("发现新版本 1.2.0"));
        // An array so the lambda can hand back the thread it finds.
        Thread[] sender = new Thread[1];
        // uncaught returns the first exception any other thread throws; null means the sender
        // finished without throwing after the screen was destroyed.
        assertNull(uncaught(() -> {
            // Holding the channel manager's monitor parks the sender inside send(); once that
            // thread is BLOCKED, the activity is destroyed while it waits.
            synchronized (BleChannelManager.getInstance()) { // send() waits for it: the screen closes mid-transfer
                click(manage.get().findViewById(R.id.layout_dev_firmware));
                waitFor(() -> (sender[0] = threadIn("com.altemex.activity.setting.DeviceManageActivity$AdaptiveFirmwareSender")) != null
                        && sender[0].getState() == Thread.State.BLOCKED);
                manage.pause().stop().destroy();
            }
            // Runs after the monitor is released, and waits for the sender to run to its end.
            join(sender[0]);
        }));
    }

    @Test
    public void deviceRenameSendsFourteenWhichIsRefused() {
        signIn("13900139014");
        connectDetector();
        DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        // An empty name is rejected with a toast before anything is sent; with a name, the order
        // is sent, refused at the cipher, and the dialog stays open for another try.
        click(manage.findViewById(R.id.tv_dev_mana_name));
        Dialog rename = ShadowDialog.getLatestDialog();
        click(rename.findViewById(R.id.tv_confirm));
        assertEquals("请输入设备名", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.edt_device_name)).setText("Kitchen");
        click(rename.findViewById(R.id.tv_confirm));
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
    }

    // ---- system settings

    @Test
    public void systemSettingsStoreAutoConnectAndNotificationPrefs() {
        connectDetector();
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        Switch autoConn = settings.findViewById(R.id.switch_sys_set_auto_conn);
        Switch notify = settings.findViewById(R.id.switch_sys_set_notify);
        // Both switches start on when nothing is stored.
        assertTrue(autoConn.isChecked());
        assertTrue(notify.isChecked());

        click(autoConn);
        // The default passed to each getter is the opposite of the expected value, so each
        // assertion passes only if the screen wrote the preference.
        assertEquals(0, SPUtils.getInstance().getInt(app.getString(R.string.prefs_key_auto_connect), 1));
        click(notify);
        assertFalse(SPUtils.getInstance().getBoolean(app.getString(R.string.prefs_key_mb_notification_enabled), true));
        click(notify);
        assertTrue(SPUtils.getInstance().getBoolean(app.getString(R.string.prefs_key_mb_notification_enabled), false));

        // System notifications off: the switch falls back and the app's notification settings are offered.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // With system notifications off, switching on fails: the switch stays off and an
        // AlertDialog's positive button opens the app's notification settings.
        click(notify);
        assertFalse(notify.isChecked());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // A fresh activity reads the stored 0, so the auto-connect switch comes up off.
        SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch_sys_set_auto_conn)).isChecked());
    }

    @Test
    public void systemSettingsClearCacheAfterConfirm() throws Exception {
        connectDetector();
        File photo = photo("old.jpg");
        // A file in the Log folder, which clearing the cache must also remove.
        File log = new File(AppUtils.getSavePath("Log/") + "crash.txt");
        Files.write(log.toPath(), "log".getBytes(StandardCharsets.UTF_8));
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();

        click(settings.findViewById(R.id.tv_sys_set_clear));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要清除app缓存吗？", text(ask, R.id.tv_content));
        // Cancel leaves both files in place.
        click(ask.findViewById(R.id.tv_cancel));
        assertTrue(photo.exists());

        click(settings.findViewById(R.id.tv_sys_set_clear));
        // Confirm deletes the Photo and Log files and shows a toast.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(photo.exists());
        assertFalse(log.exists());
    }

    @Test
    public void powerByteDecodesFlagAndLevelAndRedrawsDeviceSettings() {
        BleDevice device = connectDetector();
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The light switch is off until a power reply arrives.
        assertFalse(((Switch) settings.findViewById(R.id.switch_sys_set_device_light)).isChecked());

        // Power byte 0x85: bit 7 the charge flag, bits 0-5 the level 5, so 5 * 16 + 4 = 84 %;
        // light on, scan repeat on, interval 0x012C little-endian = 300.
        reply("8012", 0x85, 1, 1, 0x2C, 0x01);
        assertEquals(84, device.getPower());
        assertTrue(((Switch) settings.findViewById(R.id.switch_sys_set_device_light)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switch_sys_set_scan_repeat)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_sys_set_interval).getVisibility());
        assertEquals("300ms", text(settings, R.id.tv_sys_set_interval));

        // A new interval is kept only when the device takes "0C"; send() refuses it at the cipher.
        click(settings.findViewById(R.id.tv_sys_set_interval));
        Dialog picker = ShadowDialog.getLatestDialog();
        // OK submits the picker's value; the send fails, a toast reports it and the stored
        // interval stays 300.
        click(picker.findViewById(R.id.tv_ok));
        assertEquals("时间设定失败", ShadowToast.getTextOfLatestToast());
        assertEquals(300, device.getRepeatInterval());
    }

    // ---- send/receive

    @Test
    public void sendAndReceiveHandsFirmwareToSendAsTwentyFrames() throws Exception {
        connectDetector();
        SendAndReciveActivity screen = Robolectric.buildActivity(SendAndReciveActivity.class).setup().get();
        // Prefix shared by the screen's inner classes, used to find its worker thread by stack.
        String worker = "com.altemex.SendAndReciveActivity$";
        // With no firmware file the worker shows a toast and ends without an uncaught exception.
        assertNull(uncaught(() -> { // no firmware file yet
            screen.findViewById(R.id.sendButton).performClick();
            waitFor(() -> "固件包读取失败".equals(ShadowToast.getTextOfLatestToast()));
            join(threadIn(worker));
        }));

        // 130 bytes with values 0 to 129, which split into the three frames counted below.
        byte[] firmware = new byte[130];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) i;
        Files.write(new File(AppUtils.getSavePath("FirmWare/") + "AlteMex.bin").toPath(), firmware);
        // Turns on LogUtils output so the makeDataFrame and onClick logs reach ShadowLog; the log
        // is cleared so the counts start at zero.
        new com.altemex.Tools.Util.LogUtils.Builder().setLogSwitch(true);
        ShadowLog.clear();
        String err = captureErr(() -> {
            // The tap returns while the channel lock is held, so reading must happen on the
            // worker; the read-complete log appears only after release.
            synchronized (BleChannelManager.getInstance()) { // send() waits for it; the tap must not
                screen.findViewById(R.id.sendButton).performClick();
                assertFalse(logged("onClick:读取完成"));
            }
            waitFor(() -> logged("onClick:读取完成"));
            join(threadIn(worker));
        });
        int frames = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Counts frame logs whose characters at offsets 25 to 28 read "2000", which picks out
            // the firmware-block frames.
            if (item.msg.startsWith("makeDataFrame: FB") && item.msg.substring(25, 29).equals("2000")) frames++;
        }
        assertEquals(3, frames); // 60 + 60 + 10 bytes
        // Each frame's send reaches the cipher and fails once, so both the stack frames and the
        // exception text appear three times.
        assertEquals(3, occurrences(err, "at app.ble.BleChannelManager.send("));
        assertEquals(3, occurrences(err, "InvalidAlgorithmParameterException: expected IV length")); // the withheld IV
    }

    // ---- helpers

    /** A decrypted device frame, posted on the app's bus as BleChannelManager posts it. */
    private static void reply(String order, int... content) {
        // The frame comes from OrderTool's own builder with 0 as its second argument, so screens
        // receive it on the bus without Bluetooth.
        postFrame(new OrderTool().makeDataFrame(order, 0, bytes(content)));
    }

    /**
     * Returns the new row id, which addCam uses as task_id; SQLiteDatabase.insert gives -1 on
     * failure.
     */
    private long addTask(String address) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("create_time", "2024-05-01 10:00:00");
        v.put("mark_stat", 1);
        return db().insert("detect_task", null, v);
    }

    /**
     * Every cam shares one MAC; pics is a '#'-joined list of paths, or empty for none.
     */
    private void addCam(long task, String detail, String brand, int type, String pics) {
        ContentValues v = new ContentValues();
        v.put("task_id", task);
        v.put("mac", "11:22:33:44:55:66");
        v.put("address_detail", detail);
        v.put("create_time", "2024-05-01 10:05:00");
        v.put("brand", brand);
        v.put("cam_type", type);
        v.put("pic", pics);
        v.put("mark_stat", 1);
        db().insert("detect_cam", null, v);
    }

    private void addWhite(String mac, String address, int type, String memo) {
        ContentValues v = new ContentValues();
        v.put("mac", mac);
        v.put("address", address);
        v.put("create_time", "2024-05-02 09:00:00");
        v.put("cam_type", type);
        v.put("device_type", -1);
        v.put("memo", memo);
        db().insert("detect_white", null, v);
    }

    /**
     * Each call opens the app's own database through a new helper, so rows written here are the
     * ones the screens query.
     */
    private SQLiteDatabase db() {
        return new DataBaseHelper(app).getWritableDatabase();
    }

    private int rows(String table, String where, String arg) {
        // queryNumEntries counts the rows that match a where clause with one argument.
        return (int) android.database.DatabaseUtils.queryNumEntries(db(), table, where, new String[]{arg});
    }

    /**
     * Writes a 16×12 JPEG at quality 90 under Photo, so image decoding and cache clearing work on
     * a real file.
     */
    private File photo(String name) throws Exception {
        File f = new File(AppUtils.getSavePath("Photo/") + name);
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private DetectRecDetailActivity openDetail() {
        // Position 1 is the first task below the header, which is the newest task.
        DetectRecActivity list = Robolectric.buildActivity(DetectRecActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.lv_dectRecord)).performItemClick(null, 1, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DetectRecDetailActivity.class, intent).setup().get();
    }

    private static void pullDown(View view) {
        // Down near the top, two moves down to 400 px, then up, all sharing one down time, so the
        // list reads a single downward drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /**
     * Swaps System.err for a buffer while r runs and restores it in finally even if r throws;
     * other threads' stack traces printed meanwhile land in the buffer.
     */
    private static String captureErr(Runnable r) {
        PrintStream old = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setErr(old);
        }
        return buf.toString();
    }

    private static boolean logged(String part) {
        // Matches a substring anywhere in any ShadowLog message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(part)) return true;
        return false;
    }

    /** A live thread whose stack passes through a class whose name starts so, or null. */
    private static Thread threadIn(String cls) {
        // Checks the current stack of every live thread, so a thread is found only while it is
        // running code of that class; the first match in map order wins.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : e.getValue()) if (f.getClassName().startsWith(cls)) return e.getKey();
        }
        return null;
    }

    private static void join(Thread t) {
        try {
            // A null thread, one already finished when searched, is skipped; an interrupt becomes
            // a test failure.
            if (t != null) t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs r with other threads' uncaught exceptions kept (the app's CrashHandler would end the JVM); the first, or null. */
    private static Throwable uncaught(Runnable r) {
        // The default handler is process-wide, so it catches exceptions from worker threads
        // started during r; only the first is kept, and the old handler is restored afterwards.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] first = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (first[0] == null) first[0] = e;
        });
        try {
            r.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        return first[0];
    }

    private static int occurrences(String s, String part) {
        int n = 0;
        // The search resumes at i + 1, so overlapping matches are counted too.
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) n++;
        return n;
    }

    /** A tap, then the main looper runs what it posted (ButterKnife re-arms its debounce there). */
    private static void click(View v) {
        // performClick returns true only when a click listener is set, so a tap on an unwired view
        // fails the test.
        assertTrue(v.performClick());
        idle();
    }
}
