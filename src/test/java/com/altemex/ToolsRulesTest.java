package com.altemex;

import static com.altemex.HostSupport.getField;
import static com.altemex.HostSupport.setField;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.HexadecimalConver;
import com.altemex.Tools.Util.MD5Utils;
import com.altemex.Tools.Util.PhoneUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.TimeUtils;
import com.altemex.Tools.Util.ZIPUtil;
import com.altemex.Tools.Util.udpDetectDevBean;
import com.altemex.activity.service.CamDetectService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest {

    @Rule
    public final TestRule hostState = HostSupport.hostState();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hexAndMacConversion() {
        byte[] mac = {(byte) 0xAA, 0x0B, 0x00, (byte) 0xDD, (byte) 0xEE, 0x7F};
        // Same text as the UDP probe's own hex form; frames are parsed back in base 16.
        assertEquals("AA0B00DDEE7F", HexCodeUtils.bytesToHexString(mac));
        assertEquals(CamDetectService.toHexString(mac), HexCodeUtils.bytesToHexString(mac));
        assertEquals("", HexCodeUtils.bytesToHexString(null));
        assertEquals("", HexCodeUtils.bytesToHexString(new byte[0]));
        assertEquals(300, Integer.parseInt(HexCodeUtils.bytesToHexString(new byte[]{0x01, 0x2C}), 16));
        assertArrayEquals(mac, HexCodeUtils.hexToString("AA0B00DDEE7F"));
        assertArrayEquals(mac, HexCodeUtils.getMacByString("AA:0B:00:DD:EE:7F"));
        byte[] ssid = "家的WiFi".getBytes(StandardCharsets.UTF_8);
        assertEquals("家的WiFi", HexadecimalConver.decode(HexCodeUtils.bytesToHexString(ssid)));
    }

    @Test
    public void spUtilsDefaults() {
        SPUtils sp = SPUtils.getInstance();
        assertEquals("", sp.getString("absent"));
        assertEquals("0", sp.getString("absent", "0"));
        assertFalse(sp.getBoolean("absent"));
        assertTrue(sp.getBoolean("absent", true));
        assertEquals(1, sp.getInt("absent", 1));
        sp.put("s", "v");
        sp.put("i", 7);
        sp.put("b", true);
        assertEquals("v", sp.getString("s"));
        assertEquals(7, sp.getInt("i", 0));
        assertTrue(sp.getBoolean("b"));
        sp.remove("s");
        assertEquals("", sp.getString("s"));
    }

    @Test
    public void readArpFillsMacByIp() throws Exception {
        File arp = tmp.newFile("arp");
        Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.20     0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0\n"
                + "192.168.1.21     0x1         0x0         00:00:00:00:00:00     *        wlan0\n").getBytes());
        Object old = getField(PhoneUtils.class, "arpPath");
        setField(PhoneUtils.class, "arpPath", arp.getAbsolutePath());
        try {
            List<udpDetectDevBean> devices = new ArrayList<>();
            for (String ip : new String[]{"192.168.1.20", "192.168.1.21", "192.168.1.22"}) {
                udpDetectDevBean d = new udpDetectDevBean();
                d.setIp(ip);
                d.setMac("");
                devices.add(d);
            }
            PhoneUtils.readArp(devices);
            assertEquals("aa:bb:cc:dd:ee:01", devices.get(0).getMac());
            assertEquals("", devices.get(1).getMac()); // incomplete entry
            assertEquals("", devices.get(2).getMac()); // not in the table
        } finally {
            setField(PhoneUtils.class, "arpPath", old);
        }
    }

    @Test
    public void zipSkipsNullAndEmptyEntries() throws Exception {
        File a = tmp.newFile("a.jpg");
        Files.write(a.toPath(), "photo".getBytes());
        File zip = new File(tmp.getRoot(), "Zip/out.zip");
        ZIPUtil.pluralCompress(new String[]{null, a.getAbsolutePath(), ""}, zip);
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertEquals(Arrays.asList("a.jpg"), names);
    }

    @Test
    public void countdownTextTakesZeroAndNegative() {
        assertEquals("02:00", TimeUtils.seconds2Time(120));
        assertEquals("00:59", TimeUtils.seconds2Time(59));
        assertEquals("00:00", TimeUtils.seconds2Time(0));
        assertEquals("00:00", TimeUtils.seconds2Time(-3));
    }

    @Test
    public void md5IsLowerCaseHex() throws Exception {
        File f = tmp.newFile("fw.bin");
        Files.write(f.toPath(), "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.encode(f));
    }
}
