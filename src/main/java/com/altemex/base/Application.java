/*
 * Sets up process-wide state when the app starts. It installs the crash handler, keeps the
 * application in a static context, and initializes the utility singletons. It replaces the
 * platform monospace typeface by reflection. It then switches LogUtils and Log2 logging on or off
 * from the build's debuggable flag, saves that flag in shared preferences and gives Log2 a
 * ConnectionListener.
 */
package com.altemex.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;

import com.altemex.CrashHandler;
import com.altemex.R;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.Utils;
import com.altemex.Tools.cache.AppContext;

import java.lang.reflect.Field;

import log.Log2;
import listener.ConnectionListener;

public class Application extends android.app.Application {


    public static Context context;

    @Override
    public void onCreate() {
        CrashHandler.getInstance().init(getApplicationContext());

        super.onCreate();
        // getContext returns this static field, so it is null until onCreate has run.
        context = this;

        Utils.init(this);
        AppContext.init(this);

        overrideMonospaceTypeface();


        //debug模式与正式模式切换,release版本关闭日志
        boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebug) {
            new LogUtils.Builder()
                    .setLogSwitch(true);
                    Log2.getInstance().setLogSwitch(true);
            SPUtils.getInstance().put(getString(R.string.SPUtilsDebugKey), isDebug);

        } else {
            System.out.println("关闭日志");
            new LogUtils.Builder()
                    .setLogSwitch(false);
                    Log2.getInstance().setLogSwitch(false);
            SPUtils.getInstance().put(getString(R.string.SPUtilsDebugKey), isDebug);
        }
        Log2.setListener(new ConnectionListener());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Writing the static MONOSPACE field makes later reads of Typeface.MONOSPACE in this process
     * return the sans-serif-light face. If the field is missing or not writable, the stack trace
     * is printed and the platform default stays.
     */
    private void overrideMonospaceTypeface() {
        Typeface customTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        try {
            Field staticField = Typeface.class.getDeclaredField("MONOSPACE");
            staticField.setAccessible(true);
            staticField.set(null, customTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
