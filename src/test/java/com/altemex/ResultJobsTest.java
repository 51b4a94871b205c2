/*
 * Robolectric tests that open the camera position, mark and network-device screens with scan
 * results passed as intent extras, then check their rows, tabs, dialogs and toasts and the SQLite
 * rows they write. Every test runs signed in with a detector connected. Each builds its input from
 * the JSON constants and row(), and feeds device frames built by frame() through postFrame, so the
 * screens react as they would to the detector. The database helpers either count a query's rows or
 * read the first column of its first row, and they fail the test when a read returns nothing.
 */
package com.altemex;

import static com.altemex.HostSupport.apRecord;
import static com.altemex.HostSupport.connectDetector;
import static com.altemex.HostSupport.getField;
import static com.altemex.HostSupport.idle;
import static com.altemex.HostSupport.open;
import static com.altemex.HostSupport.postFrame;
import static com.altemex.HostSupport.signIn;
import static com.altemex.HostSupport.staRecord;
import static com.altemex.HostSupport.started;
import static com.altemex.HostSupport.text;
import static com.altemex.HostSupport.waitFor;
import static com.altemex.HostSupport.wifiPayload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.Tools.DataBaseHelper;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.camera.ImageUtil;
import com.altemex.activity.CameraMarkActivity;
import com.altemex.activity.CameraPositionActivity;
import com.altemex.activity.DeviceNetTotalActivity;
import com.altemex.activity.ScanSimpleActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;

/** Camera list and locate, marking, network devices, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResultJobsTest {

    /**
     * The four MACs differ only in their last byte, which row() turns into the device name, so
     * CAM1 is named "n01" and PHONE "n05".
     */
    private static final String CAM1 = "AA:BB:CC:00:00:01";
    private static final String CAM2 = "AA:BB:CC:00:00:02";
    private static final String ROUTER = "AA:BB:CC:00:00:03";
    private static final String PHONE = "AA:BB:CC:00:00:05";

    /** The cloud's answer for a scan: two wireless cameras, a router and a phone. */
    private static final String SCAN_JSON = "{\"Code\":0,\"Memo\":\"\",\"Rs\":{\"TaskId\":7,\"Results\":["
            + row(CAM1, 2, -1, "Acme") + "," + row(CAM2, 1, -1, "Bcam") + ","
            + row(ROUTER, 0, 1, "Rt") + "," + row(PHONE, 0, 2, "") + "]}}";
    /** One wired camera found by the UDP probe. */
    private static final String UDP_JSON = "{\"Code\":0,\"Memo\":\"\",\"Rs\":[{\"Mac\":\"aa:bb:cc:00:00:04\",\"Ip\":\"192.168.1.20\",\"Type\":-2}]}";

    @Rule
    public final TestRule hostState = HostSupport.hostState();

    /**
     * The Robolectric application, used here for strings, intents, permissions and the database
     * helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one cloud result object with an empty Ip and a Name of "n" plus the MAC's last two
     * characters. For example, row(CAM2, 1, -1, "Bcam") gives Type 1, DeviceType -1 and Name
     * "n02". The maker is inserted unescaped, so it must hold no quote.
     */
    private static String row(String mac, int type, int devType, String maker) {
        return "{\"Mac\":\"" + mac + "\",\"Ip\":\"\",\"Type\":" + type + ",\"DeviceType\":" + devType
                + ",\"Manufacturer\":\"" + maker + "\",\"Name\":\"n" + mac.substring(15) + "\"}";
    }

    @Before
    public void signInAndConnectDetector() {
        // Signed in, so the slide menu's library request is answered rather than sent to ReLogin.
        signIn("13800000010");
        // Every test below then has a connected detector to receive the frames postFrame delivers.
        connectDetector();
    }

    // ------------------------------------------------------------------ camera list and locate

    @Test
    public void cameraListIsRecordedAndLocateIsRefusedAtTheCipher() {
        // SCAN_JSON supplies four devices and UDP_JSON one wired camera, so the camera tab should
        // list CAM1, CAM2 and the UDP camera.
        CameraPositionActivity a = openPosition(SCAN_JSON, UDP_JSON);
        ListView list = a.findViewById(R.id.lv_position_camera_list);
        // The camera tab: both wireless cameras and the UDP camera.
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is CAM1, and its cloud Type 2 is shown with this label.
        assertEquals("偷拍摄像头", text(row(list, 0), R.id.tv_rc_name));
        // A recycled wireless row (IP section hidden) shows the wired camera's IP again.
        View recycled = list.getAdapter().getView(2, row(list, 1), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.cam_ll_ip).getVisibility());
        assertEquals("192.168.1.20", text(recycled, R.id.tv_cam_ip));

        // One detect_task row and one detect_cam row per camera with a MAC.
        SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
        // One scan opens one task. The three camera rows are CAM1, CAM2 and the UDP camera, whose
        // MAC UDP_JSON supplies. The router and the phone get no row.
        assertEquals(1, count(db, "select * from detect_task", null));
        assertEquals(3, count(db, "select * from detect_cam where task_id = (select max(id) from detect_task)", null));

        // The locate probe ("08") for the selected wireless row: send refuses it, so no wait dialog.
        idle(600);
        assertNull(a.slideDialog);
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tv_position_cam_position));

        // Back asks first; "返回" sends "0A", which is refused too.
        a.findViewById(R.id.iv_search_back).performClick();
        // The latest dialog is the back confirmation. Its yes button sends "0A", and that refusal
        // is what produces the failure toast.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("返回将丢失扫描结果", text(ask.getWindow().getDecorView(), R.id.tv_title));
        ask.findViewById(R.id.tv_yes).performClick();
        assertEquals("结束扫描失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signalFrameDrivesTheBarForTheSelectedWirelessRow() {
        CameraPositionActivity a = openPosition(SCAN_JSON, UDP_JSON);
        byte[] body = new byte[16];
        body[0] = -60;                                   // signal, shown as -60 + 110 = 50
        // The MAC occupies bytes 8 to 13 of the 16-byte body, which ties the signal to CAM2's row.
        System.arraycopy(mac(CAM2), 0, body, 8, 6);
        postFrame(frame(0x09, body));                    // the first packet for a new row resets the bar
        postFrame(frame(0x09, body));
        // The tips text and the progress field, read by reflection, show the second packet was
        // applied to the bar.
        assertEquals(a.getString(R.string.camera_tips2), text(a.getWindow().getDecorView(), R.id.tv_camera_tips));
        assertEquals(50, getField(a.findViewById(R.id.vp_progress), "progress"));
    }

    @Test
    public void batteryFrameReadsChargeBitsAsDeviceInfoDoes() {
        CameraPositionActivity a = openPosition(SCAN_JSON, UDP_JSON);
        postFrame(frame(0x13, new byte[]{(byte) 0x86})); // on power (bit 7), not charging (bit 6), level 6
        assertEquals("充满", text(a.getWindow().getDecorView(), R.id.tv_charge_stat));
    }

    @Test
    public void tabsSplitCamerasRoutersOthersAndAllOpensTheNetworkList() {
        // The camera tab is the one shown on opening, so each tab click below replaces the
        // adapter's rows.
        CameraPositionActivity a = openPosition(SCAN_JSON, UDP_JSON);
        ListView list = a.findViewById(R.id.lv_position_camera_list);
        // The router tab holds only ROUTER (DeviceType 1) and the other tab only PHONE (DeviceType
        // 2). Returning to the camera tab restores the three cameras.
        a.findViewById(R.id.layout_device_router).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("路由器设备", text(row(list, 0), R.id.tv_rc_name));
        a.findViewById(R.id.layout_device_other).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("手机设备", text(row(list, 0), R.id.tv_rc_name));
        a.findViewById(R.id.layout_device_camera).performClick();
        assertEquals(3, list.getAdapter().getCount());

        // The all tab starts DeviceNetTotalActivity instead of filtering the list. Opening that
        // screen with the started intent shows four rows, the count of SCAN_JSON's devices.
        a.findViewById(R.id.layout_device_all).performClick();
        Intent all = started(DeviceNetTotalActivity.class);
        DeviceNetTotalActivity net = open(DeviceNetTotalActivity.class, all);
        assertEquals(4, ((ListView) net.findViewById(R.id.lv_device_net)).getAdapter().getCount());
    }

    @Test
    public void whiteListThenLastMarkDecideACameraType() {
        // Seeds the database before the screen opens. A white-list entry gives CAM2 cam_type -3,
        // and a mark from an earlier task gives CAM1 cam_type -4.
        SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
        ContentValues white = new ContentValues();
        white.put("mac", CAM2);
        white.put("cam_type", -3);
        white.put("device_type", 3);
        db.insert("detect_white", null, white);
        ContentValues marked = new ContentValues();
        marked.put("task_id", 1);
        marked.put("mac", CAM1);
        marked.put("cam_type", -4);
        marked.put("device_type", -1);
        db.insert("detect_cam", null, marked);

        // No UDP extra is passed, so the list holds only CAM1 and CAM2.
        CameraPositionActivity a = openPosition(SCAN_JSON, null);
        ListView list = a.findViewById(R.id.lv_position_camera_list);
        assertEquals("公安摄像头", text(row(list, 0), R.id.tv_rc_name));   // CAM1: its last mark
        assertEquals("交通摄像头", text(row(list, 1), R.id.tv_rc_name));   // CAM2: the white list
        // The newest detect_cam row for CAM2 holds the white-list type -3 rather than the cloud's
        // Type 1, so the chosen type is stored as well as shown.
        assertEquals(-3, intOf(db, "select cam_type from detect_cam where mac = ? order by cam_id desc", CAM2));
    }

    @Test
    public void aQuickScanWithNoCameraRowShowsEveryDevice() {
        // As the quick scan hands on a UDP device without a MAC: no cloud result, Type 0.
        CameraPositionActivity a = openPosition(null, "{\"Code\":0,\"Memo\":\"执行成功\",\"Rs\":[{\"Mac\":\"\",\"Ip\":\"192.168.1.20\",\"Type\":0,\"DeviceType\":0}]}");
        // The one device has no MAC and Type 0, yet it still gets a row that shows its IP.
        ListView list = a.findViewById(R.id.lv_position_camera_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("192.168.1.20", text(row(list, 0), R.id.tv_cam_ip));
    }

    @Test
    public void emptyOrMissingListsOpenTheScreen() {
        // The cloud's answer holds no list and the UDP probe found nothing: no row, and no mark to make.
        CameraPositionActivity empty = openPosition("{\"Code\":0,\"Memo\":\"\",\"Rs\":{\"TaskId\":7}}", null);
        // A Results-less answer and no UDP extra give an empty adapter rather than a failure to
        // open.
        assertEquals(0, ((ListView) empty.findViewById(R.id.lv_position_camera_list)).getAdapter().getCount());
        // With no rows, the no-camera mark button starts no mark screen.
        empty.findViewById(R.id.tv_position_mark_notcam).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The cloud's list is empty and the UDP probe found a camera: the camera is listed.
        ListView udp = openPosition("{\"Code\":0,\"Memo\":\"\",\"Rs\":{\"TaskId\":7,\"Results\":[]}}", UDP_JSON).findViewById(R.id.lv_position_camera_list);
        assertEquals(1, udp.getAdapter().getCount());
        assertEquals("192.168.1.20", text(row(udp, 0), R.id.tv_cam_ip));
    }

    // ------------------------------------------------------------------ marking

    @Test
    public void markingWithAPhotoUpdatesTheRecordsAndReturnsToTheList() throws Exception {
        CameraPositionActivity list = openPosition(SCAN_JSON, UDP_JSON);
        // The normal-mark button starts the mark screen. The assertions below show the mark lands
        // on CAM2, the second row.
        list.findViewById(R.id.tv_position_mark_normal).performClick();
        Intent toMark = started(CameraMarkActivity.class);
        CameraMarkActivity m = open(CameraMarkActivity.class, toMark);

        // Three photos from the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<String> photos = new ArrayList<>();
        // For each slot, the test writes a 400x300 JPEG at the path ImageUtil.path holds after the
        // tap, then returns RESULT_OK. The collected paths are compared later with the database
        // and the zip.
        for (int slot : new int[]{R.id.iv_mark_upimg1, R.id.iv_mark_upimg2, R.id.iv_mark_upimg3}) {
            Thread.sleep(2); // photos are named by the clock
            m.findViewById(slot).performClick();
            Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
            writeJpeg(new File(ImageUtil.path), 400, 300);
            shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
            photos.add(ImageUtil.path);
            idle();
        }
        // The third slot's delete button being visible shows that all three photos were accepted.
        assertEquals(View.VISIBLE, m.findViewById(R.id.iv_mark_upimg3_delete).getVisibility());

        m.findViewById(R.id.tv_search_type2).performClick();          // 家用摄像头
        ((TextView) m.findViewById(R.id.et_mark_location)).setText("A栋");
        ((TextView) m.findViewById(R.id.et_mark_location_more)).setText("3楼");
        idle();
        m.findViewById(R.id.tv_mark_submit).performClick();
        idle();

        SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
        // The task's address takes the first field only, while the white list below joins both
        // fields into "A栋3楼".
        assertEquals("A栋", strOf(db, "select address from detect_task order by id desc"));
        // The chosen type -5 replaces CAM2's cloud Type 1, and mark_stat 1 flags the camera row as
        // marked.
        assertEquals(-5, intOf(db, "select cam_type from detect_cam where mac = ? order by cam_id desc", CAM2));
        assertEquals(1, intOf(db, "select mark_stat from detect_cam where mac = ? order by cam_id desc", CAM2));
        // The pic column joins the photo paths with '#' and ends with one, as in "p1#p2#p3#".
        assertEquals(String.join("#", photos) + "#", strOf(db, "select pic from detect_cam where mark_stat = 1"));
        // The mark is also written to detect_white for CAM2. This is the record that gave CAM2
        // type -3 in whiteListThenLastMarkDecideACameraType.
        assertEquals(-5, intOf(db, "select cam_type from detect_white where mac = ?", CAM2));
        assertEquals("A栋3楼", strOf(db, "select address from detect_white where mac = ?", CAM2));
        // Exactly one archive is written under the Zip/ save path, and it holds every photo under
        // its bare file name.
        File[] zips = new File(AppUtils.getSavePath("Zip/")).listFiles();
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (String p : photos) assertNotNull(zip.getEntry(new File(p).getName()));
        }

        // camMarkFinish: the list shows the row marked with the chosen type.
        ListView rows = list.findViewById(R.id.lv_position_camera_list);
        // The list screen, still open under the mark screen, now shows CAM2's row with the mark
        // sign and the chosen type's label.
        assertEquals("标", text(row(rows, 1), R.id.tv_can_type));
        assertEquals("家用摄像头", text(row(rows, 1), R.id.tv_rc_name));
        // The success dialog's confirm button closes the mark screen.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("标注成功", text(done.getWindow().getDecorView(), R.id.tv_check_task_title));
        done.findViewById(R.id.tv_check_task_confirm).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void markingTheLastCameraClosesTheTask() {
        // CAM1 is the task's only camera, so marking it completes the task.
        markTheOnlyRow(R.id.tv_position_mark_toupai);

        SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
        // The task's mark_stat becomes 1. Confirming the completion dialog then starts the quick
        // scan screen.
        assertEquals(1, intOf(db, "select mark_stat from detect_task order by id desc"));
        assertEquals(2, intOf(db, "select cam_type from detect_cam where mac = ?", CAM1));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("设备已处理完毕", text(done.getWindow().getDecorView(), R.id.tv_check_task_title));
        done.findViewById(R.id.tv_check_task_confirm).performClick();
        started(ScanSimpleActivity.class);
    }

    @Test
    public void aRowWithSignTypesGoesToTheMarkScreenAsTheSystemCarriesIt() {
        // Appends UserSignType and PublicSignType to CAM1's object by replacing its closing brace.
        // Here the types are strings, "-5" and "-2", unlike the numeric Type.
        String signed = "{\"Code\":0,\"Memo\":\"\",\"Rs\":{\"TaskId\":7,\"Results\":[" + row(CAM1, 2, -1, "Acme").replace("}",
                ",\"UserSignType\":{\"Type\":\"-5\",\"Memo\":\"\"},\"PublicSignType\":[{\"Type\":\"-2\",\"Memo\":\"\"}]}") + "]}}";
        CameraPositionActivity list = openPosition(signed, null);
        list.findViewById(R.id.tv_position_mark_toupai).performClick();
        // Starting a screen parcels its intent.
        Parcel parcel = Parcel.obtain();
        // The intent is written to a Parcel and read back, so the mark screen receives only what
        // survives parcelling.
        started(CameraMarkActivity.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent toMark = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        CameraMarkActivity m = open(CameraMarkActivity.class, toMark);
        // Submitting without choosing a type still marks CAM1 from the button the list was left
        // with.
        m.findViewById(R.id.tv_mark_submit).performClick();
        idle();
        assertEquals(1, intOf(new DataBaseHelper(app).getReadableDatabase(), "select mark_stat from detect_cam where mac = ?", CAM1));
    }

    @Test
    public void markingTheOnlyRowAsNoCameraEmptiesTheList() {
        CameraPositionActivity list = markTheOnlyRow(R.id.tv_position_mark_notcam);
        ListView rows = list.findViewById(R.id.lv_position_camera_list);
        // Both the adapter and the ListView's laid-out children drop to zero, so no stale row
        // stays on screen.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, rows.getChildCount());
    }

    // ------------------------------------------------------------------ network devices

    @Test
    public void wifiTopologyIsListedWithSecretsAndSortedByTraffic() {
        // openNet passes SCAN_JSON only, so the list starts with its four devices.
        DeviceNetTotalActivity a = openNet();
        ListView list = a.findViewById(R.id.lv_device_net);
        assertEquals(4, list.getAdapter().getCount());
        // The phone's row (offline, not a router: name hidden) recycled for a camera shows the camera's name.
        View recycled = list.getAdapter().getView(0, row(list, 3), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_device_name).getVisibility());

        byte[] ap = mac("C0:FF:EE:00:00:01");
        byte[] sta = mac("C0:FF:EE:00:00:02");
        // The topology frame, command 0x32, holds a leading pair of bytes, one access point, one
        // station and a trailing byte, all built by the HostSupport payload helpers.
        byte[] topology = frame(0x32, wifiPayload(
                new byte[]{0x00, 0x00},
                apRecord(ap, 1, 0x05, "HomeAP"),
                staRecord(sta, 2, 1, (byte) 0x85),
                new byte[]{0x01}));
        postFrame(topology);
        postFrame(topology);                             // the detector repeats its transfer
        waitFor(() -> secretsShown(list));          // every device's secret, from the API stand-in
        // The AP and the station add two rows. The repeated frame adds none, so the count is 6,
        // not 8.
        assertEquals(6, list.getAdapter().getCount());
        // Sorted by down traffic: the station's 480 KB first.
        assertEquals("下行流量：480KB", text(row(list, 0), R.id.tv_device_down));

        // Each of the three tabs then holds two of the six rows.
        a.findViewById(R.id.layout_device_camera).performClick();
        assertEquals(2, list.getAdapter().getCount());
        a.findViewById(R.id.layout_device_router).performClick();
        assertEquals(2, list.getAdapter().getCount());
        a.findViewById(R.id.layout_device_other).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void recordAfterAListRecordIsStillParsed() {
        DeviceNetTotalActivity a = openNet();
        byte[] ap = mac("C0:FF:EE:00:00:01");
        // The check byte is the MAC's bytes summed and truncated to a byte by the cast.
        int check = 0;
        for (byte b : ap) check += b;
        // The record between the AP and the station ends with that check byte. The station after
        // it must still be read, giving the four cloud devices plus the AP and the station.
        postFrame(frame(0x32, wifiPayload(
                apRecord(ap, 1, 0x05, "HomeAP"),
                new byte[]{0x40, 3, 1, 40, (byte) check},
                staRecord(mac("C0:FF:EE:00:00:02"), 2, 1, (byte) 0x10))));
        assertEquals(6, ((ListView) a.findViewById(R.id.lv_device_net)).getAdapter().getCount());
    }

    @Test
    public void wifiFrameWithABadCrcIsRejected() {
        DeviceNetTotalActivity a = openNet();
        byte[] payload = wifiPayload(apRecord(mac("C0:FF:EE:00:00:01"), 1, 0x05, "HomeAP"));
        // XOR with 0x5A alters the payload's last byte, so its check no longer matches. The toast
        // reports the failure and the list keeps its four rows.
        payload[payload.length - 1] ^= 0x5A;
        postFrame(frame(0x32, payload));
        assertEquals("数据校验失败", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((ListView) a.findViewById(R.id.lv_device_net)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    private CameraPositionActivity openPosition(String api, String udp) {
        Intent i = new Intent(app, CameraPositionActivity.class);
        i.putExtra(app.getString(R.string.ScanResult), api);
        if (udp != null) i.putExtra(app.getString(R.string.ScanUdpResult), udp);
        return open(CameraPositionActivity.class, i);
    }

    /**
     * Opens the network device list with SCAN_JSON as its only source, without a UDP extra.
     */
    private DeviceNetTotalActivity openNet() {
        Intent i = new Intent(app, DeviceNetTotalActivity.class);
        i.putExtra(app.getString(R.string.ScanResult), SCAN_JSON);
        return open(DeviceNetTotalActivity.class, i);
    }

    /** A device frame: head, 4 sync bytes, command low/high, error, 4 length bytes low first, body, tail. */
    /** Opens a list whose only row is CAM1, marks it through the given button and submits the mark. */
    private CameraPositionActivity markTheOnlyRow(int button) {
        // A cloud answer whose only result is CAM1, with Type 2 and no UDP device, so the marked
        // row is also the task's last camera.
        String one = "{\"Code\":0,\"Memo\":\"\",\"Rs\":{\"TaskId\":7,\"Results\":[" + row(CAM1, 2, -1, "Acme") + "]}}";
        CameraPositionActivity list = openPosition(one, null);
        list.findViewById(button).performClick();
        CameraMarkActivity m = open(CameraMarkActivity.class, started(CameraMarkActivity.class));
        m.findViewById(R.id.tv_mark_submit).performClick();
        idle();
        return list;
    }

    /**
     * Frame layout: head 0x7E at byte 0; four zero sync bytes; the command's low byte at 5 with
     * its high byte left 0; error 0 at 7; the length low byte first at 8 to 11, with only the two
     * low bytes set; the body from 12; and tail 0x7E at the end. A 16-byte body gives a 29-byte
     * frame with byte 8 equal to 16.
     */
    private static byte[] frame(int command, byte[] body) {
        byte[] v = new byte[13 + body.length];
        v[0] = 0x7E;
        v[5] = (byte) command;
        v[8] = (byte) body.length;
        v[9] = (byte) (body.length >> 8);
        System.arraycopy(body, 0, v, 12, body.length);
        v[v.length - 1] = 0x7E;
        return v;
    }

    /**
     * Parses six colon-separated hex pairs into bytes. Values above 0x7F wrap to negatives, so
     * "AA" becomes -86.
     */
    private static byte[] mac(String text) {
        String[] p = text.split(":");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
        return b;
    }

    /**
     * Always binds a fresh view for row i, with no view to recycle, so each read shows what the
     * adapter binds from scratch.
     */
    private static View row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        return a.getView(i, null, list);
    }

    /**
     * True only when every row's secret view is visible. An empty list also returns true.
     */
    private static boolean secretsShown(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).findViewById(R.id.tv_cam_secret).getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /**
     * Counts the rows a query returns. Try-with-resources closes the cursor even when the count
     * throws.
     */
    private static int count(SQLiteDatabase db, String sql, String[] args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    /**
     * Reads column 0 of the first row as an int, failing with the SQL as the message when the
     * query returns no row.
     */
    private static int intOf(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            assertTrue(sql, c.moveToFirst());
            return c.getInt(0);
        }
    }

    /**
     * Same as intOf, but reads column 0 as a string.
     */
    private static String strOf(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }

    /**
     * Creates the parent folders, then draws one white pixel per column along the diagonal y =
     * x*h/w, so a 400x300 image runs from (0,0) to (399,299). If ImageIO.write returns false
     * because it found no JPEG writer, the test fails.
     */
    private static void writeJpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) img.setRGB(x, x * h / w, 0xFFFFFF);
        assertTrue(ImageIO.write(img, "jpg", f));
    }
}
