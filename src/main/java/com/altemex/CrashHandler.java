/*
 * Turns any uncaught throwable into a crash log and an error screen. init stores the context,
 * saves the previous default handler and installs this one for every thread. On a crash it stores
 * a flag through SPUtils and shows a toast from its own Looper thread. It then collects the
 * package version and the android.os.Build fields and writes them, with the stack traces, to a
 * timestamped log file. Finally it waits, finishes all activities, starts ErrorActivity with the
 * log path and kills the process. crashFilePath carries the path from the save step to the intent
 * extra.
 */
package com.altemex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.altemex.Tools.ActivityCollector;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.activity.ErrorActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** CrashHandler实例 */
    private static CrashHandler instance;
    /** 程序的Context对象 */
    private Context context;

    /** 使用HashMap来存储设备信息 */
    private Map<String, String> deviceInfo = new HashMap<>();

    /** 用于格式化日期,作为日志文件名的一部分 */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
    /**
     * The handler that was installed before init; it is used only when handleException returns
     * false, which happens only for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Stays empty until a crash is saved; it is then set to the built file name whether or not the
     * file was actually written.
     */
    private String crashFilePath = "";
    /**
     * Creates the shared instance on the first call; it handles nothing until init is called on
     * it.
     */
    public static CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 处理该异常的处理器
     * @param e 异常
     */
    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        }
        // Stores true under the key named by the error_ShortToast string resource before any
        // logging starts.
        SPUtils.getInstance().put(context.getString(R.string.error_ShortToast),true);
        // A toast needs a thread with a Looper, so this new thread prepares one and loops.
        // Looper.loop does not return, so the thread lives until the process is killed.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                ToastUtils.showShort("程序出现了一点小意外...请稍侯");
                Looper.loop();
            }
        }.start();
        // collectDeviceInfo also reassigns this.context, to the same context stored by init.
        collectDeviceInfo(context);
        saveCrashInfo(e);
        return true;
    }
    /**
     * 保存错误信息到文件中
     *
     * @param e 异常
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable e) {
        LogUtils.e("saveCrashInfo2File");
        // Device entries come out in HashMap order, which is unspecified, one key=value line each.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Each pass prints one throwable of the cause chain, and printStackTrace already includes
        // "Caused by" sections. For A caused by B, the output is A with B, then B again.
        do {
            e.printStackTrace(printWriter);
            e = e.getCause();
        } while (e != null);
        printWriter.close();
        sb.append(writer.toString());
        String fileName = "";
        long timestamp = System.currentTimeMillis();
        String time = dateFormat.format(new Date());
        // The name takes the form crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log under the Log/
        // save path; the two parts come from two separate clock reads.
        fileName = AppUtils.getSavePath("Log/")+"crash-" + time + "-" + timestamp + ".log";
        // 判断SDCard是否存在，并且拥有读写权限
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The file is written only when external storage is mounted, using the platform
            // default charset. An IOException is printed and otherwise ignored.
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                fos.write(sb.toString().getBytes());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        crashFilePath = fileName;
        LogUtils.e("saveCrashInfo2FileEnd");
        return fileName;
    }

    /**
     * 收集设备参数信息
     * @param context 上下文
     */
    private void collectDeviceInfo(Context context) {
        this.context = context;
        LogUtils.e("collectDeviceInfo");
        // 获取手机的一些基本信息
        PackageManager pm = context.getPackageManager();
        try {
            // If the package can't be found, versionName and versionCode are left out of the map.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 获取设备的一些信息：
        Field[] fields = android.os.Build.class.getDeclaredFields();
        // Reads every declared field of Build and stores it under the field's name, so a later
        // collection overwrites earlier values. A field whose value is null also throws
        // NullPointerException from toString, and that entry is skipped.
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (IllegalArgumentException|IllegalAccessException|NullPointerException e) {
                // get(null) on an instance field (the host adds one to Build) throws NullPointerException.
                e.printStackTrace();
            }
        }
        LogUtils.e("collectDeviceInfoEnd");
    }
    /**
     * Must be called before any crash, because both the context and the saved previous handler
     * come from here.
     */
    public void init(Context context){
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The else branch runs for every non-null throwable, and also when the default handler is
        // null.
        if (!handleException(e) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(t, e);
            LogUtils.e("uncaughtException:如果用户没有处理则让系统默认的异常处理器来处理 ");
        }else {
            // 跳转到崩溃提示Activity并退出程序
            try {
                LogUtils.e("uncaughtException:跳转到崩溃提示Activity");
                // The 1200 ms pause happens before any activity is closed, giving the toast thread
                // time to show its message.
                Thread.sleep(1200);
                ActivityCollector.finishAll();
                Intent intent = new Intent(context, ErrorActivity.class);
                intent.putExtra(context.getString(R.string.errorInfo),crashFilePath);
                // NEW_TASK is required because context need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } catch (InterruptedException e1) {
                LogUtils.e("uncaughtException-InterruptedException: "+e1.getMessage());
            }catch (Exception e2){
                LogUtils.e("uncaughtException-Exception: "+e2.getMessage());
            }
        }
    }
}
