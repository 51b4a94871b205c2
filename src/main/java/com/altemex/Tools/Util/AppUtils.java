/*
 * Static helpers for the app: screen-based font sizing, the self-update flow, mappings between
 * type codes and display labels, storage folders, notifications and two message dialogs built on
 * the same layout. The update path runs from appUpdate to downFile, then through getSavePath, a
 * file write and install. It compares the stored publish_ver with the installed version code,
 * downloads the bytes through OkManager, saves them as an APK and hands that to the system
 * installer. The methods share no state of their own. They read from and write to SPUtils
 * preferences and reach the context through AppContext.getContext().
 */
package com.altemex.Tools.Util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.R;
import com.altemex.Tools.ActivityCollector;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.Tools.cache.AppContext;
import com.altemex.base.BaseActivity;
import com.altemex.widget.ScreenWidthDialog;
import app.ble.BleChannelManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    /**
     * Adjusts a base font size in three bands of the given size. At 720 or below it subtracts 15,
     * up to 1080 it returns the base unchanged, and above that it adds 15. For example, (720, 40)
     * gives 25, (1080, 40) gives 40 and (1440, 40) gives 55.
     */
    public static int adjustFontSize(int size, int basicFontSize) {
        if (size <= 720) {
            basicFontSize -= 15;
        } else if (size <= 1080) {
        } else {
            basicFontSize += 15;
        }
        return basicFontSize;
    }

    public static void appUpdate(BaseActivity activity) {
        // The cloud version is stored as a string and parsed as an int, with "0" when the key is
        // missing. A non-numeric stored value makes parseInt throw NumberFormatException.
        int cloudVersion = Integer.parseInt(SPUtils.getInstance().getString(AppContext.getContext().getString(R.string.publish_ver), "0"));
        int systemVersionCode = PhoneUtils.getVersionCode(AppContext.getContext());
        // An update starts only when the cloud version is strictly greater than the installed
        // version code. Equal versions count as already current.
        if (cloudVersion <= systemVersionCode) {
            ToastUtils.showShort("当前已经是最新版本哦");
            return;
        }
        // The tip dialog stays open while the download runs. downFile's callback dismisses it.
        activity.showTipDialog("开始下载升级包");
        downFile(activity);
    }

    /**
     * Removes only these five preference keys, including the login token. Other stored values,
     * such as cache_token and publish_ver, are kept.
     */
    public static void clearCache(Context context) {
        SPUtils.getInstance().remove(context.getString(R.string.publish_domain));
        SPUtils.getInstance().remove(context.getString(R.string.publish_desc));
        SPUtils.getInstance().remove(context.getString(R.string.cache_login_token));
        SPUtils.getInstance().remove(context.getString(R.string.post_card_name));
        SPUtils.getInstance().remove(context.getString(R.string.projectId));
    }

    private static void downFile(BaseActivity activity) {
        // The single map entry pairs the post_card_name2 string with the stored cache_token. It
        // goes to OkManager along with the URL from the versions resource.
        Map<String, String> map = new HashMap<>();
        map.put(AppContext.getContext().getString(R.string.post_card_name2),
                SPUtils.getInstance().getString(AppContext.getContext().getString(R.string.cache_token)));
        OkManager.getInstance().TokenRequestGetByte(AppContext.getContext().getString(R.string.versions), map,
                new OkManager.getByteCallBack() {
                    @Override
                    public void onError(String error) {
                        activity.dismissTipDialog();
                        ToastUtils.showShort("文件请求失败");
                    }

                    @Override
                    public void onResponse(byte[] bytes) {
                        // An empty body is treated the same as a failure and only shows the toast.
                        if (bytes.length > 0) {
                            activity.dismissTipDialog();
                            // The file name is built from the same publish_ver that appUpdate
                            // compared. For example, version 12 is saved as
                            // <savePath>Update/AlteMex_12.apk. getSavePath also makes sure the
                            // Update folder exists before the write.
                            String savePath = AppUtils.getSavePath("Update/") + "AlteMex_" +
                                    SPUtils.getInstance().getString(AppContext.getContext().getString(R.string.publish_ver)) + ".apk";
                            // The installer is launched only if writeFile reports success.
                            if (com.altemex.Tools.camera.FileUtils.writeFile(savePath, bytes)) {
                                AppUtils.install(new File(savePath));
                            }
                        } else {
                            ToastUtils.showShort("文件请求失败");
                        }
                    }
                });
    }

    /**
     * Maps a camera type code to its label. Codes -6 to 2 each have a label, and any other code
     * returns an empty string. getCamTypeByString is the inverse.
     */
    public static String getCamStringByType(int type) {
        String ret = "";
        switch (type) {
            case -6:
                ret = "其它摄像头";
                break;
            case -5:
                ret = "家用摄像头";
                break;
            case -4:
                ret = "公安摄像头";
                break;
            case -3:
                ret = "交通摄像头";
                break;
            case -2:
                ret = "安防摄像头";
                break;
            case -1:
                ret = "已知摄像头";
                break;
            case 0:
                ret = "不是摄像头";
                break;
            case 1:
                ret = "未标记摄像头";
                break;
            case 2:
                ret = "偷拍摄像头";
                break;
            default:
                ret = "";
                break;
        }
        return ret;
    }

    /**
     * Inverse of getCamStringByType. An unknown label falls back to 0, the same code as "不是摄像头",
     * so an unknown label and that label give the same result. Switching on a null String throws
     * NullPointerException.
     */
    public static int getCamTypeByString(String typeStr) {
        int type = 0;
        switch (typeStr) {
            case "其它摄像头":
                type = -6;
                break;
            case "家用摄像头":
                type = -5;
                break;
            case "公安摄像头":
                type = -4;
                break;
            case "交通摄像头":
                type = -3;
                break;
            case "安防摄像头":
                type = -2;
                break;
            case "已知摄像头":
                type = -1;
                break;
            case "不是摄像头":
                type = 0;
                break;
            case "未标记摄像头":
                type = 1;
                break;
            case "偷拍摄像头":
                type = 2;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Maps device codes 0 to 3 to labels. Any other code returns the string "-1".
     */
    public static String getDevStringByType(int type) {
        String ret = "-1";
        switch (type) {
            case 0:
                ret = "其他设备";
                break;
            case 1:
                ret = "路由器设备";
                break;
            case 2:
                ret = "手机设备";
                break;
            case 3:
                ret = "电脑设备";
                break;
            default:
                ret = "-1";
                break;
        }
        return ret;
    }

    /**
     * Inverse of getDevStringByType. An unknown label returns -1, and a null label throws
     * NullPointerException.
     */
    public static int getDevTypeByString(String typeStr) {
        int type = -1;
        switch (typeStr) {
            case "其他设备":
                type = 0;
                break;
            case "路由器设备":
                type = 1;
                break;
            case "手机设备":
                type = 2;
                break;
            case "电脑设备":
                type = 3;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Only these exact subfolder names are appended to AppConstants.savePath. Any other argument
     * returns the base path unchanged, so a caller must pass one of these literals with its
     * trailing slash.
     */
    public static String getSavePath(String path) {
        String sdCardPath = AppConstants.savePath;
        switch (path) {
            case "Log/":
                sdCardPath += "Log/";
                break;
            case "Update/":
                sdCardPath += "Update/";
                break;
            case "FirmWare/":
                sdCardPath += "FirmWare/";
                break;
            case "Zip/":
                sdCardPath += "Zip/";
                break;
            case "Zip/Temp/":
                sdCardPath += "Zip/Temp/";
                break;
            case "Photo/":
                sdCardPath += "Photo/";
                break;
            case "Photo/Temp/":
                sdCardPath += "Photo/Temp/";
                break;
            default:
                break;
        }
        File file = new File(sdCardPath);
        // Creates any missing parent folders as well. The boolean result of mkdirs is not checked,
        // so the path is returned even if creation fails.
        if (!file.exists()) {
            file.mkdirs();
            LogUtils.e("mkdirs:" + file.getPath());
        }
        return sdCardPath;
    }

    private static void install(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            String type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(AppContext.getContext(), AppContext.getContext().getString(R.string.authorities), file);
                type = AppContext.getContext().getString(R.string.data_type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
                type = AppContext.getContext().getString(R.string.data_type);
            }
            intent.setDataAndType(uri, type);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as a file outside the provider's configured paths, is only logged
            // and the user sees nothing.
            LogUtils.e("installApp: " + e.getMessage());
        }
    }

    public static void sendNotify(Activity context, String title, String text) {
        // Posts a notification only on Android O and later. On older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.MODE_BK))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(UIUtils.getResources(), R.drawable.mine_icon))
                    .setAutoCancel(true)
                    .build();
            // 获取启动的 Intent，并设置启动对应的 Activity
            Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(UIUtils.getPackageName());
            // Tapping the notification opens the app's launch activity. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            if (notificationManager != null) {
                // Creating a channel that already exists does not create a duplicate, so calling
                // this on every notify is allowed. The channel id and name are both the MODE_BK
                // string.
                notificationManager.createNotificationChannel(new android.app.NotificationChannel(context.getString(R.string.MODE_BK), context.getString(R.string.MODE_BK), NotificationManager.IMPORTANCE_DEFAULT));
                // The fixed id 1 means each new notification replaces the previous one instead of
                // stacking.
                notificationManager.notify(1, notification);
            }
        }
    }

    /**
     * Shows a confirm dialog. When dialogType is 1, confirming logs the user out; any other value
     * exits the app. Both cancel buttons only dismiss the dialog.
     */
    public static void showExitDialog(Activity activity, int dialogType) {
        View viewFind = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.msg_dialog, null);
        ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(activity).create(viewFind);
        ImageView cancel = viewFind.findViewById(R.id.cancel);
        ImageView img = viewFind.findViewById(R.id.hit_img);
        TextView title = viewFind.findViewById(R.id.alert_title);
        TextView subtitle = viewFind.findViewById(R.id.alert_subtitle);
        TextView confirm = viewFind.findViewById(R.id.confirm);
        TextView con_cancel = viewFind.findViewById(R.id.con_cancel);
        img.setImageResource(R.drawable.ring);
        subtitle.setVisibility(View.GONE);
        confirm.setVisibility(View.VISIBLE);
        con_cancel.setVisibility(View.VISIBLE);

        // Logout closes this activity and calls AppContext.ReLogin(). The exit path first releases
        // the BLE device, then finishes every collected activity and ends the process with
        // System.exit(0).
        View.OnClickListener listener = (dialogType == 1) ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.finish();
                AppContext.ReLogin();
            }
        } : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleChannelManager.getInstance().releaseDevice();
                dialog.dismiss();
                activity.finish();
                ActivityCollector.finishAll();
                System.exit(0);
            }
        };
        title.setText((dialogType == 1) ? "确定要退出登录吗？" : "确定要退出吗？");
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        con_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Explains why permissions are needed before asking for them. The dialog cannot be dismissed
     * by back or an outside tap, only by its two buttons.
     */
    public static void showPerReqDialog(Activity activity, String title, String info, String[] permissions) {
        View viewFind = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.msg_dialog, null);
        ScreenWidthDialog jumpDialog = new ScreenWidthDialog.Builder(activity).create(viewFind);
        jumpDialog.setCancelable(false);

        ImageView cancel = viewFind.findViewById(R.id.cancel);
        ImageView img = viewFind.findViewById(R.id.hit_img);
        TextView titleTv = viewFind.findViewById(R.id.alert_title);
        TextView msgTv = viewFind.findViewById(R.id.alert_subtitle);
        TextView confirm = viewFind.findViewById(R.id.confirm);

        img.setImageDrawable(activity.getDrawable(R.drawable.arrow_set));
        // An empty title or info hides its view.
        if ("".equals(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        if ("".equals(info)) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setText(info);
            msgTv.setVisibility(View.VISIBLE);
        }
        confirm.setVisibility(View.VISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpDialog.dismiss();
                // Request code 0 is what the activity's onRequestPermissionsResult will receive.
                // Closing with the cancel icon requests nothing.
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
        });

        jumpDialog.show();
    }

    /**
     * Compares dot-separated numeric versions segment by segment, treating missing segments as 0.
     * It returns true at the first segment where cVersion is higher and false at the first where
     * remoteVer is higher. If every segment is equal it returns isForce. An empty string on either
     * side returns false, and a non-numeric segment throws NumberFormatException.
     */
    public static boolean verCompared(String cVersion, String remoteVer, boolean isForce) {
        boolean isNeedUpdate = false;
        if ("".equals(cVersion) || "".equals(remoteVer)) {
            return isNeedUpdate;
        }

        String[] version = cVersion.split("\\.");
        String[] remoteVersion = remoteVer.split("\\.");
        int length = version.length;
        int remoteLength = remoteVersion.length;
        for (int i = 0; i < length || i < remoteLength; i++) {
            int cVer = 0, rVer = 0;
            if (i < length) {
                cVer = Integer.parseInt(version[i]);
            }
            if (i < remoteLength) {
                rVer = Integer.parseInt(remoteVersion[i]);
            }
            // For example, "1.2.10" against "1.2.9" has equal first and second segments. The third
            // compares 10 with 9, so the method returns true.
            if (cVer > rVer) {
                isNeedUpdate = true;
                break;
            } else if (cVer < rVer) {
                break;
            }
            // Reached only when every segment so far is equal. For example, "1.2" against "1.2.0"
            // pads the third segment to 0 = 0, then i + 1 equals 3 and the result is isForce.
            if (i + 1 == Math.max(length, remoteLength)) {
                return isForce;
            }
        }
        return isNeedUpdate;
    }

}
