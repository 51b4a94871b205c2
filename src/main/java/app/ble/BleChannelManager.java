/*
 * Moves encrypted command frames between the app and one connected BLE device, through a bound
 * write characteristic and a bound notify characteristic. Outgoing data from send is encrypted,
 * split into MTU-sized chunks on sendQueue, and written one chunk per main-looper tick by
 * pumpSendQueue. Incoming notifications reach parseData through notifyCallback, which rebuilds
 * frames across packets from a 16-byte encrypted header. handleBroadcast then decrypts and checks
 * each whole frame before posting it as a DeviceNotifyEvent. Callers must run init, then
 * setDevice, then getDevice, whose first call creates the cipher and binds the channels that send
 * and parseData rely on.
 */
package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.altemex.Tools.Encrypt.AesEncrypt;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.cache.AppConstants;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import eventbus.EventBus;
import eventbus.EventBusHolder;
import ble.BleManager;
import callback.ChannelCallback;
import callback.ConnectCallback;
import common.ConnectConfig;
import common.PropertyType;
import channel.ChannelBinding;
import channel.DeviceChannelManager;
import channel.DeviceMirror;
import exception.BleError;
import device.BleDevice;
import event.BleSettings;
import event.ConnectState;
import event.DeviceNotifyEvent;
import event.PacketResult;
import log.Log2;

/**
 * Process-wide singleton whose receive state lives in instance fields and covers one device at a
 * time.
 */
public class BleChannelManager {

    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BleChannelManager instance=null;
    /**
     * The current device; null means released, and the send pump stops rescheduling once getDevice
     * returns null.
     */
    private BleDevice device;
    /**
     * Set by init; every mirror lookup goes through it, so it is null until init has run.
     */
    private DeviceChannelManager deviceChannels;
    /**
     * Installed on notify or indicate channels after a bind succeeds, and routes each notification
     * into parseData.
     */
    private ChannelCallback notifyCallback =null;
    /**
     * False until getDevice performs the one-time channel setup; releaseDevice clears it so the
     * next device gets set up again.
     */
    private boolean channelReady;
    /**
     * Passed to every bindChannel call; it reports bind results and hands notify channels over to
     * notifyCallback.
     */
    private ChannelCallback responseCallback =null;
    /**
     * Encrypted packets or MTU-sized chunks waiting to be written, in FIFO order.
     */
    private Queue<byte[]> sendQueue;
    /**
     * True when no pump loop is scheduled; send starts a loop only when this is true, and clears
     * it when it does.
     */
    private boolean pumpStopped;
    /**
     * Created in getDevice; send encrypts with it, and the receive path decrypts headers and
     * frames with it.
     */
    private AesEncrypt cipher;
    /**
     * One instance is reused for every connection post, so subscribers see the fields as they were
     * last set.
     */
    private ConnectState connectState;
    /**
     * One instance is reused for every bind result, so a later post overwrites what an earlier
     * subscriber received.
     */
    private PacketResult responseData;

    /**
     * Only builds state and callbacks and touches no device or manager, so init still has to run
     * before use.
     */
    private BleChannelManager(){
        new BleSettings();
        connectState =new ConnectState();
        responseData =new PacketResult();
        channelReady =false;
        device =null;
        pendingHead =null;
        buffer=null;
        retryCount=0;
        pumpStopped=true;

        // Each connection event writes into the shared connectState and posts that same object.
        new ConnectCallback() {
            @Override
            public void onConnected(DeviceMirror mirror) {
                Log2.info("Connect Success!");
                EventBus eventBus=EventBusHolder.getInstance();
                connectState.setDeviceMirror(mirror);
                connectState.setConnected(true);
                eventBus.post(connectState);
            }

            @Override
            public void onConnectError(BleError error) {
                Log2.info("Connect Failure!");
                EventBus eventBus=EventBusHolder.getInstance();
                connectState.setConnected(false);
                connectState.setDisconnected(false);
                eventBus.post(connectState);
            }

            @Override
            public void onDisconnected(boolean isActive) {
                Log2.info("Disconnect!");
                EventBus eventBus=EventBusHolder.getInstance();
                connectState.setConnected(false);
                connectState.setDisconnected(true);
                eventBus.post(connectState);
            }
        };


        notifyCallback=new ChannelCallback() {
            @Override
            public void onFailure(BleError error) {
                // A null error is ignored without logging.
                if(error==null){
                    return;
                }
                Log2.info("notify fail:"+error.getDescription());
            }

            @Override
            public void onSuccess(byte[] value, ChannelBinding channel, BleDevice device) {
                parseData(value,channel,device);
            }
        };

        responseCallback=new ChannelCallback() {
            @Override
            public void onFailure(BleError error) {
                if(error==null){
                    return;
                }
                Log2.info("callback fail:"+error.getDescription());

                EventBus eventBus=EventBusHolder.getInstance();
                // Failures post responseData with success false and leave its earlier data, device
                // and channel fields unchanged.
                responseData.setSuccess(false);
                eventBus.post(responseData);
            }

            @Override
            public void onSuccess(byte[] value, ChannelBinding channel, BleDevice device) {
                // A null value posts nothing at all, not even a result.
                if(value==null){
                    return;
                }
                EventBus eventBus=EventBusHolder.getInstance();

                responseData.setData(value);
                responseData.setSuccess(true);
                responseData.setDevice(device);
                responseData.setChannel(channel);
                eventBus.post(responseData);

                // The result is posted before the notify hookup, so subscribers can see a bind
                // success before notifications are routed.
                if (channel ==null ){
                    return;
                }
                if(channel.getPropertyType()==PropertyType.PROPERTY_INDICATE
                        ||channel.getPropertyType()==PropertyType.PROPERTY_NOTIFY){

                    // Only notify and indicate bindings get notifyCallback; a write binding just
                    // reports its result.
                    DeviceMirror deviceMirror = deviceChannels.getMirror(device);
                    if(deviceMirror!=null){
                        deviceMirror.setNotifyCallback(channel.getKey(), notifyCallback);
                    }
                }
            }
        };

        sendQueue=new LinkedList<>();
    }


    //待发送数据
    //发送分包
    private void enqueueChunks(byte[] data){
        // Cuts data into consecutive pieces of at most mtu bytes and queues them in order; with an
        // mtu of 20, 45 bytes become chunks of 20, 20 and 5. A null array queues nothing, and an
        // empty array still runs the loop once and queues one empty chunk.
        int mtu= AppConstants.BleDataMtu;
        if(data==null){
            return;
        }

        int offset=0;
        do{
            byte[] remaining=new byte[data.length-offset];
            System.arraycopy(data ,offset,remaining,0,remaining.length);
            byte[] chunk;

            // The last piece takes whatever is left, and that ends the loop because offset then
            // equals data.length.
            if (remaining.length <= mtu) {
                chunk=new byte[remaining.length];
                System.arraycopy(remaining,0,chunk,0,chunk.length);
                offset+=remaining.length;
            } else {
                chunk=new byte[ mtu];
                System.arraycopy(data ,offset,chunk ,0, mtu);
                offset+=mtu;
            }

            sendQueue.offer(chunk);

        }while(offset<data.length);
    }


    /**
     * Holds one whole encrypted frame padded to a multiple of 16; parseData allocates it once a
     * header has been decoded.
     */
    private byte[] buffer;//缓冲区
    /**
     * Keeps leading bytes that arrived in packets shorter than the 16-byte header until enough
     * arrive to decrypt it.
     */
    private byte[] pendingHead;//不够16位的数组头
    /**
     * While this is non-zero, parseData is in the middle of a frame and treats the next packet as
     * continuation, not as a new header.
     */
    private int bytesNeeded=0;//需要多少的数据
    /**
     * Write offset into buffer for the next continuation bytes.
     */
    private int bytesReceived=0;//已收多少的数据

    /**
     * State machine over the four fields above: it is either filling buffer for a frame whose
     * length is known, or expecting a new frame that starts with a 16-byte encrypted header.
     * Surplus bytes after a completed frame are fed back in by recursion, so one packet can
     * complete a frame and also start the next.
     */
    private void parseData(byte[] bytes, ChannelBinding channel, BleDevice device) {//解析数据
        try{
            if(bytes==null){
                LogUtils.e("AnaDataFirst: 传入数据空");
                return;
            }
            LogUtils.e("AnaDataFirst:" + HexCodeUtils.bytesToHexString(bytes)+"-data.length："+bytes.length+"-lastNeed:"+bytesNeeded+"-lastRec:"+bytesReceived+"-time:"+System.currentTimeMillis());
            //上一次数据是否足够
            if(bytesNeeded!=0){  //数据不足补全 拼接数据
                //剩余的需要的数据比现在传入的数据多，填补优先
                if(bytesNeeded>=bytes.length){
                    // The whole packet fits into the remaining space, and the frame is complete
                    // only when bytesNeeded falls to exactly zero. Example: for a 48-byte frame
                    // with 40 bytes received, 8 are needed, and an 8-byte packet fills the buffer
                    // and broadcasts it.
                    LogUtils.e("AnaData:  数据不足，继续缓冲，缺少："+bytesNeeded);
                    System.arraycopy(bytes,0, buffer, bytesReceived,bytes.length);//写入《缓冲》
                    bytesReceived+=bytes.length;   //加上新增的大小
                    bytesNeeded-=bytes.length;//减去新增需要的剩余
                    if (bytesNeeded==0){
                        LogUtils.e("AnaData:  数据正好，缓冲完毕");
                        handleBroadcast(buffer,channel,device);
                    }
                }else{//传入数据比需要的数据多
                    // The packet overruns the frame. Only bytesNeeded bytes go into buffer, the
                    // counters are cleared before handleBroadcast, and the rest is parsed as a
                    // fresh frame: with 8 bytes needed and a 20-byte packet, 12 bytes are
                    // reparsed.
                    System.arraycopy(bytes,0, buffer, bytesReceived,bytesNeeded);//写入《缓冲》
                    byte[] remainByte=new byte[bytes.length-bytesNeeded];
                    LogUtils.e("AnaData:  缓冲完成，广播后并保存多余数据，剩余："+remainByte.length);
                    System.arraycopy(bytes,bytesNeeded,remainByte, 0,remainByte.length);//写入《多余的数据》
                    bytesReceived=0;
                    bytesNeeded = 0;
                    handleBroadcast(buffer, channel, device);
                    parseData(remainByte, channel, device);
                }
            }else{//新数据传入
                //存储不足16位的数据
                if (pendingHead != null) {
                    // Earlier short header bytes are merged with this packet through
                    // OrderTool.mixByte, and the pending copy is dropped.
                    bytes = OrderTool.mixByte(pendingHead, bytes);
                    pendingHead = null;
                }

                //传入数据不足16位头
                if(bytes.length < 16) {
                    // Too short to hold the encrypted header, so the bytes are kept in pendingHead
                    // instead of being decrypted.
                    LogUtils.e("AnaData: 此次数据不足16位写入缓冲区 " + HexCodeUtils.bytesToHexString(bytes));
                    if (pendingHead == null) {
                        pendingHead = bytes;
                    } else {
                        byte[] merged = new byte[pendingHead.length + bytes.length];
                        System.arraycopy(pendingHead, 0, merged, 0, pendingHead.length);
                        System.arraycopy(bytes, 0, merged, pendingHead.length, bytes.length);
                        pendingHead = merged;
                    }

                    //合并后再次判断
                    if(pendingHead.length < 16){
                        // Still under 16 bytes, so it waits for the next packet; bytesNeeded is
                        // still zero, so that packet is also treated as header data.
                        LogUtils.e("AnaData: 缓冲区不足16位,跳出并继续缓冲"  +HexCodeUtils.bytesToHexString(bytes));
                        return;
                    }

                    //重置
                    bytes = pendingHead;
                    // Enough header bytes are collected, and parsing continues with the combined
                    // array as if it had arrived in one packet.
                    pendingHead=null;
                    LogUtils.e("AnaData: 缓冲区凑足16位,解析头"  +HexCodeUtils.bytesToHexString(bytes));
                }

                byte[] headEncrypted = new byte[16];//取出头部加密数据
                System.arraycopy(bytes, 0, headEncrypted, 0, 16);
                LogUtils.e("AnaData: 缓冲区 解密文件头:" +HexCodeUtils.bytesToHexString(headEncrypted));
                // Only the first 16 bytes are decrypted here, which is enough to read both length
                // fields before the full frame has arrived.
                byte[] headDecrypted =cipher.DecryptHead(headEncrypted);//解密
                LogUtils.e("AnaData: bytes_head_Decode: " +HexCodeUtils.bytesToHexString(headDecrypted)+ "-"+headDecrypted.length);

                //数据头正确
                if(headDecrypted[0]==-5  ){
                    //取总长度
                    byte[] theLength = new byte[4];
                    // Header bytes 1 to 4 are copied in reverse, so the header stores the length
                    // lowest byte first; bytes 20 00 00 00 give 0x00000020, which is 32.
                    for (int i = 4; i > 0; i--) {
                        theLength[4-i]=headDecrypted[i];
                    }
                    // Adding 5 makes allLen the whole frame size, matching handleBroadcast, where
                    // the frame is 12 header bytes, the content and one trail byte; a length field
                    // of 32 means 37 bytes. A field whose top byte is 0x80 or more is too large
                    // for parseInt and throws into the catch below.
                    int allLen=Integer.parseInt(HexCodeUtils.bytesToHexString(theLength),16)+5;
                    //取数据长度
                    byte[] theConLength = new byte[4];
                    // Bytes 8 to 11 hold the content length, also stored lowest byte first.
                    for (int i = 11; i > 7; i--) {
                        theConLength[11-i]=headDecrypted[i];
                    }

                    //额外数据校验
                    int conLen=Integer.parseInt(HexCodeUtils.bytesToHexString(theConLength),16)+5+8;
                    // Adding 13 to the content length must give the same value as the length field
                    // plus 5, which means total = content + 8; content 24 and total 32 both give
                    // 37. A mismatch, or a total over 286000, drops all receive state.
                    if((allLen != conLen) ||( allLen> 286000)){
                        LogUtils.e("申请空间失败，校验长度错误");
                        reset();
                        return;
                    }

                    //prepare
                    int allocateSize  = (allLen/16 + 1 ) * 16;
                    // Rounds up to the next multiple of 16, and adds a whole block when allLen is
                    // already a multiple: 37 gives 48, and 48 gives 64. This padded size is the
                    // number of bytes read for the frame.
                    LogUtils.e("AllocateSize"+allocateSize);
                    // A new buffer is made for each frame, and handleBroadcast receives the full
                    // padded array.
                    buffer = new byte[allocateSize];

                    // The header arrived with only part of the frame, so the amount still owed is
                    // recorded and later packets take the continuation branch above.
                    if(bytes.length < allocateSize ){//长度不够
                        LogUtils.e("AnaData: 长度不够 data.length:"+bytes.length+"-dataEncrypt:"+allocateSize);
                        bytesNeeded=allocateSize-bytes.length;
                        bytesReceived=bytes.length;
                        System.arraycopy(bytes,0, buffer,0,bytes.length);
                    }else{
                        // The packet is exactly one frame, so it is broadcast straight away and
                        // nothing stays pending.
                        if (bytes.length == allocateSize) { //长度正好
                            LogUtils.e("AnaData: 长度正好 "  +HexCodeUtils.bytesToHexString(buffer));
                            System.arraycopy(bytes,0, buffer,0,bytes.length);
                            handleBroadcast(buffer, channel, device);
                        }else{//长度大于
                            LogUtils.e("AnaData: 仍有剩余" +(allocateSize-bytes.length));
                            // More than one frame arrived: the first allocateSize bytes are
                            // broadcast, and the remainder is reparsed as the start of a new
                            // frame.
                            System.arraycopy(bytes,0,buffer,0,allocateSize);
                            handleBroadcast(buffer,channel,device);

                            //保存多余的数据
                            byte[] remainData=new byte[bytes.length-allocateSize];
                            System.arraycopy(bytes,allocateSize,remainData, 0,bytes.length-allocateSize);
                            parseData(remainData,channel,device);
                        }
                    }
                }else{
                    // An unrecognised first header byte drops all partial state, and the next
                    // packet is read as a new header.
                    LogUtils.e("AnaData 数据解析失败");
                    reset();
                }
            }
        }catch(Exception e){
            // Exceptions from decryption, length parsing or handleBroadcast are logged here and
            // not rethrown.
            LogUtils.e("AnaDataInfo:"+e.getLocalizedMessage());
        }

    }

    /**
     * Counts failed writes of the current chunk and is reset to zero after each chunk.
     */
    private int retryCount =0;//蓝牙重试
    /**
     * Writes at most one chunk per call, then reschedules itself on the main looper 10 ms later,
     * so the queue drains about one chunk per tick. The loop keeps running even with an empty
     * queue, until getDevice returns null.
     */
    private void pumpSendQueue(BleDevice device){
        DeviceMirror mirror = deviceChannels.getMirror(device);
        try {
            if (sendQueue.peek() != null && mirror != null) {
                LogUtils.e("AnaData 队列剩余待发送数据:" + sendQueue.size());
                byte[] chunk = sendQueue.poll();
                // A failed write is retried up to 20 times, with a 15 ms sleep between tries,
                // while a device is still set; after that the chunk is lost, because it was
                // already polled.
                while (!mirror.write(chunk)){
                    retryCount++;
                    if(BleChannelManager.getInstance().getDevice()!=null &&retryCount<=20 ){
                        Thread.sleep(15);
                    }else{
                        break;
                    }
                }
                retryCount=0;
            }
            //间隔10 ms 继续发送
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getDevice here is the check that ends the loop after releaseDevice, and it
                    // can also trigger channel setup if readiness was cleared while a device is
                    // set.
                    if(BleChannelManager.getInstance().getDevice()!=null ){
                        pumpSendQueue(device);
                    }
                }
            },10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }



    //单例
    public static BleChannelManager getInstance() {
        // Double-checked locking: the unsynchronized check avoids the lock once the instance
        // exists, and the second check stops two threads that both saw null from each building
        // one.
        if(instance==null){
            synchronized (BleChannelManager.class){
                if(instance==null) {
                    instance = new BleChannelManager();
                }
            }
        }

        return instance;
    }


    /**
     * Disconnects and clears the device and readiness, so a later setDevice plus getDevice rebinds
     * the channels and makes a new cipher; does nothing when no device is set.
     */
    public void releaseDevice() {
        if(device!=null){
            BleManager.getInstance().disconnect(device);
            device=null;
            setReady(false);
        }
    }

    public void init(Context context){
        if(context==null){
            return;
        }

        // The config is set before BleManager.init; it allows at most one connection and 3 retries
        // each for connecting and for operations.
        ConnectConfig connectConfig= BleManager.config();
        connectConfig.setScanTimeout(5000);
        connectConfig.setConnectTimeout(10000);
        connectConfig.setOperateTimeout(10000);
        connectConfig.setScanRepeatInterval(5000);
        connectConfig.setConnectRetryCount(3);
        connectConfig.setConnectRetryInterval(1000);
        connectConfig.setOperateRetryCount(3);
        connectConfig.setOperateRetryInterval(1000);
        connectConfig.setMaxConnectCount(1);
        // Passing the application context keeps a short-lived context out of the long-lived
        // manager.
        BleManager.getInstance().init(context.getApplicationContext());
        // Must follow BleManager init, because every mirror lookup in this class depends on this
        // field.
        deviceChannels=BleManager.getInstance().getChannelManager();
    }



    //设置设备
    public void setDevice(BleDevice device) {
        // device must not be null, since getPower is read before the device is stored. Changing
        // the device does not clear channelReady; only releaseDevice makes getDevice set up
        // channels again.
        SPUtils.getInstance().put("DeviceCurrPower",device.getPower());
        this.device=device;
    }


    // 绑定特征到 DeviceMirror 实例
    public void bindChannel(BleDevice device, PropertyType propertyType, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        // Logs every service and the properties of each characteristic, then builds a
        // ChannelBinding for the requested characteristic on the mirror's GATT and binds it with
        // responseCallback; with no mirror it only logs.
        DeviceMirror deviceMirror = deviceChannels.getMirror(device);
        if(deviceMirror!=null){
            List<BluetoothGattService> serviceList=deviceMirror.getGatt().getServices();
            for(BluetoothGattService service:serviceList){
                System.out.println("BluetoothGattService:" +service.getType()+"-UUID:"+service.getUuid().toString());
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for(BluetoothGattCharacteristic characteristic:characteristics){
                    final int charaProp = characteristic.getProperties();
                    // Each property is a bit flag, so one characteristic can be logged under
                    // several of these lines.
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        System.out.println("BluetoothGattService:PROPERTY_READ: "+ characteristic.getUuid().toString());
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        System.out.println("BluetoothGattService:PROPERTY_WRITE: "+ characteristic.getUuid().toString());
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        System.out.println("BluetoothGattService:PROPERTY_WRITE_NO_RESPONSE: "+ characteristic.getUuid().toString());
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        System.out.println("BluetoothGattService:PROPERTY_NOTIFY: "+ characteristic.getUuid().toString());
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                        System.out.println("BluetoothGattService:PROPERTY_INDICATE: "+ characteristic.getUuid().toString());
                    }
                }
            }
        }

        if(deviceMirror!=null){
            ChannelBinding.ChannelBindingBuilder channelBindingBuilder = new ChannelBinding.ChannelBindingBuilder();
            channelBindingBuilder.setGatt(deviceMirror.getGatt());
            channelBindingBuilder.setPropertyType(propertyType);
            channelBindingBuilder.setServiceUuid(serviceUUID);
            channelBindingBuilder.setCharacteristicUuid(characteristicUUID);
            channelBindingBuilder.setDescriptorUuid(descriptorUUID);
            ChannelBinding channelBinding=channelBindingBuilder.build();
            // The bind result comes back through responseCallback, which posts responseData and,
            // for notify bindings, installs notifyCallback.
            deviceMirror.bindChannel(responseCallback,channelBinding);
            LogUtils.e("bindChannel-PropertyType: "+propertyType+"-serviceUUID:"+serviceUUID+"-characteristicUUID:"+characteristicUUID+"-descriptorUUID:"+descriptorUUID);
        }else{
            LogUtils.e("bindChannel-PropertyType: deviceMirror is null "+propertyType+"-serviceUUID:"+serviceUUID+"-characteristicUUID:"+characteristicUUID+"-descriptorUUID:"+descriptorUUID);
        }
    }


    /**
     * Passes the flag straight to the mirror, and does nothing when no mirror exists for the
     * device.
     */
    public void setChannelEnabled(BleDevice device,boolean bEnabled){
        DeviceMirror deviceMirror = deviceChannels.getMirror(device);
        if(deviceMirror!=null){
            deviceMirror.registerNotify(bEnabled);
        }
    }




    /**
     * Setting false makes the next getDevice call with a device set redo channel setup, reset
     * pumpStopped and create a fresh cipher.
     */
    public void setReady(boolean isReady){
        this.channelReady =isReady;
    }




    //发送数据
    public synchronized boolean send(BleDevice device,byte[] aData) {
        // Encrypts the whole payload and then queues it. Returns false when there is no mirror, on
        // a duplicate or on any exception, and true once the data is queued, not once it is
        // written.
        try {
            int mtu=AppConstants.BleDataMtu;

            // cipher is null until getDevice has run; in that case the exception is caught and
            // false is returned.
            byte[] data=cipher.Encrypt(aData);

            DeviceMirror deviceMirror = deviceChannels.getMirror(device);
            if(deviceMirror==null){
                return false;
            }

            //是否包含
            for(byte[] sendByte:sendQueue){
                if(Arrays.equals(data, sendByte)){
                    return false;
                }
            }

            // Data shorter than mtu goes in as one entry; exactly mtu bytes goes through
            // enqueueChunks and still yields one chunk.
            if (data.length < mtu) {
                sendQueue.offer(data);
            } else {//长度超出MTU，分包发送
                enqueueChunks(data);
            }

            // Starts the pump only when none is scheduled. The first write runs on the main
            // looper, and this method returns before it happens.
            if (pumpStopped) {
                pumpStopped=false;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pumpSendQueue(device);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }



    /**
     * Drops any half-assembled frame and any pending header bytes; the send queue and cipher are
     * left as they are.
     */
    public void reset(){
        buffer=null;
        pendingHead=null;
        bytesNeeded=0;
        bytesReceived=0;
    }


    /**
     * Counts queued entries, that is chunks, not original payloads.
     */
    public int getQueueSize(){
        return sendQueue.size();
    }

    //注册写入和通知通道
    private void registerChannels(final BleDevice device){
        // Scans the GATT services and binds write and notify characteristics for the first service
        // whose UUID string matches one of two known values, then stops. UUID.toString gives
        // lowercase hex, so the comparison literals are lowercase even where fromString is given
        // uppercase.
        DeviceMirror deviceMirror = deviceChannels.getMirror(device);
        List<BluetoothGattService> serviceList=deviceMirror.getGatt().getServices();
        for(BluetoothGattService item:serviceList){
            LogUtils.e("注册通道"+item.getUuid().toString());
            if(item.getUuid().toString().equals("000d3c30-0000-1000-8000-c168c55e7f1a")) {
                LogUtils.e("configureMTU注册通道1");
                //写
                BleChannelManager.getInstance().bindChannel(
                        this.device,
                        PropertyType.PROPERTY_WRITE,
                        UUID.fromString("000d3c30-0000-1000-8000-c168c55e7f1a"),
                        UUID.fromString("000d3c32-0000-1000-8000-c168c55e7f1a"),
                        null);
                BleChannelManager.getInstance().bindChannel(
                        this.device,
                        PropertyType.PROPERTY_NOTIFY,
                        UUID.fromString("000d3c30-0000-1000-8000-c168c55e7f1a"),
                        UUID.fromString("000d3c31-0000-1000-8000-c168c55e7f1a"),
                        null);
                // Each branch ends by passing false to setChannelEnabled, then breaks so that only
                // one service is bound.
                BleChannelManager.getInstance().setChannelEnabled(this.device,false);
                break;
            }else  if(item.getUuid().toString().equals("00010203-0405-0607-0809-0a0b0c0d1910")) {
                LogUtils.e("configureMTU注册通道2");
                //写
                BleChannelManager.getInstance().bindChannel(
                        this.device,PropertyType.PROPERTY_WRITE,
                        UUID.fromString("00010203-0405-0607-0809-0A0B0C0D1910"),  UUID.fromString("00010203-0405-0607-0809-0A0B0C0D2B10"),null);
                BleChannelManager.getInstance().bindChannel(
                        this.device,
                        PropertyType.PROPERTY_NOTIFY, UUID.fromString("00010203-0405-0607-0809-0A0B0C0D1910"),  UUID.fromString("00010203-0405-0607-0809-0A0B0C0D2B10"),null);
                BleChannelManager.getInstance().setChannelEnabled(this.device,false);
                break;
            }
        }
    }

    /**
     * Decrypts one whole padded frame and reads a fixed layout: byte 0 is the head, bytes 1-4 the
     * total length, 5-6 the type, 7 the status, 8-11 the content length, content from byte 12, and
     * a trail byte at the end. Multi-byte fields are stored lowest byte first.
     */
    private  void handleBroadcast(byte[] encryptedFrame,ChannelBinding channel, BleDevice device) {
        if(encryptedFrame==null)
            return;

        // A frame of 12 bytes or fewer cannot hold the fixed header plus the trail byte.
        if(encryptedFrame.length<=12){//长度不合法
            LogUtils.e("广播失败，数据不合法1: "+HexCodeUtils.bytesToHexString(encryptedFrame)+"-length:"+HexCodeUtils.bytesToHexString(encryptedFrame).length());
            return;
        }

        byte[] allOrder=new byte[0];
        try {
            // A decryption exception leaves allOrder empty, and the next check rejects it.
            allOrder = cipher.Decrypt(encryptedFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(allOrder==null || allOrder.length<=12){//长度不合法
            LogUtils.e("广播失败，数据不合法5");
            return;
        }

        byte head = allOrder[0];//1
        byte[] theLength = new byte[4];//5
        byte[] theType = new byte[2];//7
        byte theStatus=allOrder[7];//8
        byte[] theConLength = new byte[4];//12
        /* 根据 theLength 设置 变长字节数组 */
        byte[] theContent = null;
        /* 数据的结尾 */
        byte trail = allOrder[allOrder.length - 1];

        for (int i = 4; i > 0; i--) {
            theLength[4-i]=allOrder[i];
        }

        // The type bytes are reversed like the length fields, but they are only logged, not
        // checked.
        for (int i = 6; i > 4; i--) {
            theType[6-i]=allOrder[i];
        }

        for (int i = 11; i > 7; i--) {
            theConLength[11-i]=allOrder[i];
        }

        // Checked before copying so the content cannot run past the array; with 37 decrypted
        // bytes, at most 25 content bytes are accepted.
        int conLength = Integer.valueOf(HexCodeUtils.bytesToHexString(theConLength),16);
        if (conLength > allOrder.length - 12) {//长度不合法
            LogUtils.e("广播失败，数据不合法4: conLen:"+conLength+"-length:"+allOrder.length);
            return;
        }
        // Zero content leaves theContent null, and it is only logged.
        if (conLength > 0) {
            theContent = new byte[conLength];
            for (int i = 12; i < conLength + 12; i++) {
                theContent[i - 12] = allOrder[i];
            }
        }

        LogUtils.e("需要广播的内容: head " +HexCodeUtils.bytesToHexString(new byte[]{head})
                +" theLength " +HexCodeUtils.bytesToHexString(theLength)
                +" theType "+ HexCodeUtils.bytesToHexString(theType)
                +" theStatus "+ HexCodeUtils.bytesToHexString(new byte[]{theStatus})
                +" theConLength "+ HexCodeUtils.bytesToHexString(theConLength)
                +" theContent "+ HexCodeUtils.bytesToHexString(theContent)
                +" trail "+ HexCodeUtils.bytesToHexString(new byte[]{trail}));

        // Only frames with head -5 and trail -2 can be posted; any other values are logged and
        // dropped.
        if(head==-5 && trail==-2){//数据正常
            int allLen=Integer.parseInt(HexCodeUtils.bytesToHexString(theLength),16);
            int conLen=Integer.parseInt(HexCodeUtils.bytesToHexString(theConLength),16);
            // The same relation as parseData's header check, without the +5: content of 24 needs a
            // total field of 32.
            if((allLen!=(conLen+8)) || (allLen>286000)){//长度不合法
                LogUtils.e(HexCodeUtils.bytesToHexString(theLength)+"-allLen:"+allLen+"-conLen:"+conLen+"广播失败，数据不合法3: "+HexCodeUtils.bytesToHexString(allOrder));
                return;
            }
            LogUtils.e("需要广播的内容:" +HexCodeUtils.bytesToHexString(allOrder));
            EventBus eventBus = EventBusHolder.getInstance();
            DeviceNotifyEvent deviceNotifyEvent = new DeviceNotifyEvent();
            // The event carries the full decrypted frame, header and trail included, not just
            // theContent.
            deviceNotifyEvent.setData(allOrder);
            deviceNotifyEvent.setDevice(device);
            deviceNotifyEvent.setChannel(channel);
            eventBus.post(deviceNotifyEvent);
        }else{//数据不合法
            LogUtils.e("广播失败，数据不合法2: "+HexCodeUtils.bytesToHexString(allOrder));
        }
    }

    /**
     * Not a plain getter. The first call after a device is set while readiness is false creates
     * the cipher, binds the channels, and marks the pump as stopped so the next send starts a new
     * loop. Later calls just return the device, or null when none is set, and pumpSendQueue
     * calling this every tick can also reach the setup.
     */
    public BleDevice getDevice() {
        if(device!=null){
            if(!channelReady){//尚未初始注册通道
                pumpStopped=true;
                channelReady=true;
                LogUtils.e("getmDevice: initChannel");
                // A new cipher replaces any earlier one, so from here on send and the receive path
                // share it.
                cipher=new AesEncrypt("<AES_KEY_PLACEHOLDER>","<AES_IV_PLACEHOLDER>");
                //注册为通道
                registerChannels(device);
            }
            return device;
        }else{
            return null;
        }
    }

}
