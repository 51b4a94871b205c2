/*
 * Runs a bound Android service that sends a fixed set of UDP datagrams from one socket and records
 * the address of every host that answers. A client binds, reaches the service through getService,
 * calls prepare to queue the packets and open the socket, then calls startDetecting to create a
 * fresh device list and start one send thread and one receive thread. Both threads share the
 * socket, the device list and the running flag, which onCreate sets and onDestroy clears. The
 * binder later splits the device list into entries with and without a MAC after a readArp pass,
 * and each reply is also reported as text through an optional callback.
 */
package com.altemex.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.PhoneUtils;
import com.altemex.Tools.Util.udpDetectDevBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class CamDetectService extends Service{
    /**
     * Shared by the send and receive threads, so replies arrive on the same local port the probes
     * left from; created once in prepare and closed in onDestroy.
     */
    DatagramSocket socket;
    /**
     * Each entry becomes one datagram per send pass, sent in list order.
     */
    List<PacketData> packets=new ArrayList<>();
    /**
     * Both worker loops check this flag, so they run only between onCreate and onDestroy.
     */
    private boolean running = false;
    private LogCallback callback = null;
    /**
     * Together with receiving, lets startWorkers skip a thread that is still active.
     */
    private boolean sending = false;
    private boolean receiving = false;
    private String logTag = "UpdSendPackage";
    /**
     * Stays null until startDetecting runs, so the receive thread and binder methods need that
     * call first; the copy-on-write list lets the binder iterate while the receive thread appends.
     */
    private List<udpDetectDevBean> devices = null;
    private List<udpDetectDevBean> macDevices = null;
    private List<udpDetectDevBean> noMacDevices = null;

    /**
     * Renders each byte as two uppercase hex digits, padding values below 0x10 with a leading
     * zero, so {0x0A, 0xFF} gives "0AFF"; null or empty input gives "".
     */
    public static String toHexString(byte[] b) {
        StringBuilder buffer = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return "";
        }
        for (byte aB : b) {
            int value = aB & 0xFF;
            String str = Integer.toHexString(value);
            if (str.length() < 2) {
                buffer.append(0);
            }
            buffer.append(str.toUpperCase());
        }
        return buffer.toString();
    }

    /**
     * Loops on blocking receives until running is false or the socket fails, adding each new
     * sender IP to devices with an unknown type and an empty MAC.
     */
    private void startReceiveThread() {
        Thread receiveThread = new Thread(new Runnable() {
            public void run() {
                try {
                    receiving = true;
                    while (running) {
                        // Datagrams longer than 1024 bytes are cut to fit this buffer.
                        byte[] data = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(data, data.length);
                        socket.receive(packet);
                        // Trims the buffer to the bytes actually received, so the hex dump shows
                        // no trailing zeros.
                        byte[] received = Arrays.copyOf(packet.getData(), packet.getLength());
                        String info = logTag + "-ReceivedFrom:" + packet.getSocketAddress() + "\nLength:" + received.length + "\nHostName:" + packet.getAddress().getHostName() + "\nData:" + toHexString(received);
                        if (packet.getPort() == 32761) {
                            System.out.println("ReceivedFromXiaoMiCamera");
                        }
                        if (packet.getPort() == 37020) {
                            System.out.println("ReceivedFromHaiKangCamera");
                        }
                        System.out.println(info);
                        String ip = packet.getAddress().getHostAddress();
                        // Seeds an empty list so the scan below always has an entry to compare
                        // against; the scan then finds this entry at index 0 and stops.
                        if (devices.size() == 0) {
                            udpDetectDevBean devTemp = new udpDetectDevBean();
                            devTemp.setIp(ip);
                            devTemp.setType(AppUtils.getCamTypeByString(""));//待判别是何种设备
                            devTemp.setMac("");
                            devices.add(devTemp);
                        }
                        // Adds the IP only when the last index is reached without a match; for
                        // example, with devices [A] and a reply from B, index 0 fails and is last,
                        // so B is added, the size becomes 2, and index 1 then matches B and
                        // breaks.
                        for (int i = 0; i < devices.size(); i++) {
                            if (devices.get(i).getIp().equals(ip))
                                break;
                            if (i >= (devices.size() - 1)) {
                                udpDetectDevBean macDev = new udpDetectDevBean();
                                macDev.setIp(ip);
                                macDev.setType(AppUtils.getCamTypeByString(""));
                                macDev.setMac("");
                                devices.add(macDev);
                            }
                        }
                        // Runs on the receive thread, so a callback that touches views must post
                        // to the main thread.
                        if (callback != null)
                            callback.onMessage(new Random().nextInt(10) + "\tHostAddress is:" + packet.getAddress().getHostAddress());
                    }
                } catch (IOException e) {
                    // Closing the socket in onDestroy makes the blocked receive throw here, which
                    // is how the thread ends; finally then clears receiving.
                    e.printStackTrace();
                }finally {
                    receiving = false;
                    System.out.println(logTag+"");
                }
            }
        });
        receiveThread.start();
    }

    /**
     * Starts only the workers that are not already active, so a second startDetecting during a
     * pass does not open duplicate threads for the finished checks.
     */
    private void startWorkers(){
        if(!sending)
            startSendThread();
        else
            System.out.println(logTag+"当前已经在发送线程中");
        if(!receiving)
            startReceiveThread();
        else
            System.out.println(logTag+"当前已经在接收线程中");
    }
    private void startSendThread() {
        // Set on the caller's thread before the new thread starts, so an immediate second
        // startWorkers already sees it.
        sending = true;
        Thread sendThread = new Thread(new Runnable() {

            public void run() {
                try {
                    for (int i = 0; i < packets.size(); i++) {
                        // Stops the pass early once onDestroy has cleared running.
                        if(!running) break;
                        PacketData packetData=packets.get(i);
                        String ip = "";
                        int port = packetData.getPort();
                        byte[] data = packetData.getData();
                        InetAddress address = InetAddress.getByName(ip);
                        DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
                        socket.send(packet);
                        System.out.println("\n" + logTag + toHexString(data));
                    }
                    System.out.println(logTag+"已经向所有已知摄像头发过一遍数据");
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    sending = false;
                    System.out.println(logTag+"");
                }
            }
        });
        sendThread.start();
    }

    /**
     * Each call appends two more packets, so calling it twice makes every pass send each datagram
     * twice; it must run before startDetecting, since the send thread uses the socket opened here.
     */
    public void prepare(){
        PacketData xiaomiPacket=new PacketData();
        xiaomiPacket.setPort(32761);
        xiaomiPacket.setData(new byte[]{});
        packets.add(xiaomiPacket);
        PacketData hikPacket=new PacketData();
        hikPacket.setPort(37020);
        hikPacket.setData(new byte[]{});
        packets.add(hikPacket);

        try {
            // A screen that binds again keeps the socket the running receive thread waits on.
            if (socket == null) socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives one line of text for each datagram the receive thread gets.
     */
    public interface LogCallback {
        void onMessage(String msg);
    }

    public void setCallback(LogCallback callback) {
        this.callback = callback;
    }
    /**
     * Replaces the device list on every call, so addresses found in earlier runs are dropped.
     */
    public void startDetecting(){
        devices = new CopyOnWriteArrayList<udpDetectDevBean>();
        startWorkers();
        System.out.println(logTag + "startDetectConnecting:" + running + "-macList：" + devices.size());
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them act on the same service state.
        return new DeviceBinder();
    }

    /*
    * 用于Activity与Service的通信的Binder类
    * */
    public class DeviceBinder extends Binder {
         /*获取udp搜索的设备*/
        public List<udpDetectDevBean> getDevicesWithoutMac() {
            // Only the MAC values in the list after this call decide the split below.
            PhoneUtils.readArp(devices);//获取arp地址表
            noMacDevices = new ArrayList<>();
            // Devices added by the receive thread start with an empty MAC, so they land here until
            // a MAC is filled in.
            for (udpDetectDevBean macDev : devices)
                if ("".equals(macDev.getMac())) {
                    System.out.println(logTag + "" + macDev.getIp() + "-Mac::" + macDev.getMac());
                    noMacDevices.add(macDev);
                }
            return noMacDevices;
        }
        /**
         * A null device is ignored; there is no IP check, so a device already found by the receive
         * thread can be added a second time.
         */
        public void addDevice(udpDetectDevBean device){
            if(device!=null){
                LogUtils.i("addCamWithMac:"+device.getMac());
                devices.add(device);
            }
        }
        public List<udpDetectDevBean> getDevicesWithMac() {
            PhoneUtils.readArp(devices);//获取arp地址表
            macDevices = new ArrayList<>();
            for (udpDetectDevBean macDev : devices)
                if (!"".equals(macDev.getMac())) {
                    System.out.println(logTag + "" + macDev.getIp() + "-Mac::" + macDev.getMac());
                    macDevices.add(macDev);
                }
            return macDevices;
        }

        public CamDetectService getService() {
            // Lets a bound client call prepare, setCallback and startDetecting directly.
            return CamDetectService.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be true before startDetecting, or both worker loops exit at once.
        running=true;
        System.out.println(logTag+"---onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running=false;
        // A receive thread waiting on the socket would never see running cleared: closing it ends the wait.
        if (socket != null) socket.close();
        System.out.println(logTag+"onDestroy---------------");
    }
}
