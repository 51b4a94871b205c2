/*
 * Adds a slide-out CoordinatorMenu to BaseActivity. initSlideMenu fills the menu labels from
 * shared preferences, from BleChannelManager and from a server request, then routes item clicks to
 * onClick, which acts only while the menu is open. The back key closes an open menu or otherwise
 * shows the exit dialog. Tip dialogs live in slideDialog instead of tipDialog. Because
 * BaseActivity.onDestroy calls dismissTipDialog virtually, it closes slideDialog through the
 * override here.
 */
package com.altemex.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ble.BleChannelManager;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.R;
import com.altemex.Tools.ActivityCollector;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.PhoneUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.activity.WebActivity;
import com.altemex.activity.setting.DetectRecActivity;
import com.altemex.activity.setting.DeviceManageActivity;
import com.altemex.activity.setting.FeedBackActivity;
import com.altemex.activity.setting.SystemSettingActivity;
import com.altemex.activity.setting.WhiteListActivity;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Base for screens with the slide menu. The layout must contain cm_search_menu and every view
 * looked up in initSlideMenu.
 */
public class BaseSlideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both tip-dialog methods are overridden to use this field, so neither of them reads or writes
     * tipDialog.
     */
    public QMUITipDialog slideDialog;

    @Override
    public void dismissTipDialog() {
        if (slideDialog != null && slideDialog.isShowing()) {
            slideDialog.dismiss();
        }
    }

    @Override
    public void openActivity(Class<? extends Activity> activityClass){
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    /**
     * Unlike the base version, show() is not wrapped in a try, so an exception from it reaches the
     * caller.
     */
    @Override
    public void showTipDialog(String title){
        if (slideDialog != null && slideDialog.isShowing()) {
            LogUtils.e("showDialog: qmuiTipDialog != null && qmuiTipDialog.isShowing()");
            return;
        }
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(title);
        slideDialog = builder.create();
        slideDialog.show();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy already runs this class's dismissTipDialog and removes the activity from
        // ActivityCollector; the next two calls run both steps a second time.
        super.onDestroy();
        dismissTipDialog();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CoordinatorMenu coordinatorMenu = findViewById(R.id.cm_search_menu);
        // Returning true consumes the back key, so the default back handling that would finish the
        // activity never runs. All other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (coordinatorMenu.isMenuOpen()) {
                coordinatorMenu.closeMenu();
            } else {
                AppUtils.showExitDialog(this, 2);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    public void initSlideMenu() {
        // Views are looked up by their R ids, and the same ids are matched in onClick, so both
        // places must change together.
        TextView tvSlideGenRedDev = findViewById(R.id.tv_slide_red_dev);
        TextView tvSlideGenUser = findViewById(R.id.tv_slide_user);
        TextView tvSlideGenRedFirm = findViewById(R.id.tv_slide_red_firm);
        TextView tvSlideGenExit = findViewById(R.id.tv_slide_exit);
        TextView tvSlideGenPrivacy = findViewById(R.id.tv_slide_privacy);

        LinearLayout llSlideGenDev = findViewById(R.id.slide_device);
        TextView tvSlideGenDevCode = findViewById(R.id.tv_slide_dev_code);
        TextView tvSlideGenRedApp = findViewById(R.id.tv_slide_red_app);
        TextView tvSlideGenAppVer = findViewById(R.id.tv_slide_app_ver);
        TextView tvSlideGenLibVer = findViewById(R.id.tv_slide_lib_ver);
        TextView tvSlideGenUpdTime = findViewById(R.id.tv_slide_upd_time);
        LinearLayout llSlideGenSyst = findViewById(R.id.slide_system);
        LinearLayout llSlideGenDetectRec = findViewById(R.id.slide_detect_rec);
        LinearLayout llSlideGenWhiteLayer = findViewById(R.id.slide_white_list);
        LinearLayout llSlideGenHelp = findViewById(R.id.slide_help);
        LinearLayout llSlideGenFeed = findViewById(R.id.slide_feedback);
        LinearLayout llSlideGenAbout = findViewById(R.id.slide_about);
        LinearLayout llSlideGenCheck = findViewById(R.id.slide_check_update);
        LinearLayout llSlideGenUnbound = findViewById(R.id.slide_unbound);

        tvSlideGenExit.setOnClickListener(this);
        llSlideGenDev.setOnClickListener(this);
        llSlideGenSyst.setOnClickListener(this);
        llSlideGenDetectRec.setOnClickListener(this);
        llSlideGenWhiteLayer.setOnClickListener(this);
        llSlideGenHelp.setOnClickListener(this);
        llSlideGenFeed.setOnClickListener(this);
        llSlideGenAbout.setOnClickListener(this);
        llSlideGenCheck.setOnClickListener(this);
        tvSlideGenPrivacy.setOnClickListener(this);

        // Shows the user name saved under SPUtilsUserKey, or "Acme" when nothing is saved.
        tvSlideGenUser.setText(SPUtils.getInstance().getString(getString(R.string.SPUtilsUserKey), "Acme"));
        // The device label changes only when a channel manager instance exists. With no instance
        // it keeps whatever text the layout gives it.
        if (BleChannelManager.getInstance() != null)
            tvSlideGenDevCode.setText(BleChannelManager.getInstance().getDevice() != null ?
                    BleChannelManager.getInstance().getDevice().getName() : "设备暂未连接");
        // The same preference key also drives tvSlideGenRedDev below, so the firmware badge and
        // the device badge are always shown or hidden together.
        if (SPUtils.getInstance().getBoolean(getString(R.string.SPUtilsNeedUpdFirmKey))) {
            LogUtils.e("updateDevFirmTrue");
            tvSlideGenRedFirm.setVisibility(View.VISIBLE);
        } else {
            LogUtils.e("updateDevFirmFalse");
            tvSlideGenRedFirm.setVisibility(View.GONE);
        }
        if (SPUtils.getInstance().getBoolean(getString(R.string.SPUtilsNeedUpdFirmKey), false))
            tvSlideGenRedDev.setVisibility(View.VISIBLE);
        else
            tvSlideGenRedDev.setVisibility(View.GONE);

        //设置当前APP版本号
        tvSlideGenAppVer.setText(PhoneUtils.getVersionName(getApplicationContext()));

        // The server version code is stored as a string and defaults to "0", so with no saved
        // value the app badge stays hidden for any positive local code. For example, a stored "35"
        // against local 34 shows the badge. A stored non-numeric string makes parseInt throw out
        // of initSlideMenu.
        int appVerCodeNew = Integer.parseInt(SPUtils.getInstance().getString(getString(R.string.SPUtilsAppServerVerCode), "0"));
        int appVerCodeLocal = PhoneUtils.getVersionCode(getApplicationContext());
        if (appVerCodeNew > appVerCodeLocal) {
            tvSlideGenRedApp.setVisibility(View.VISIBLE);
        } else {
            tvSlideGenRedApp.setVisibility(View.GONE);
        }

        //FirmLibsVerTime
        okManager.TokenRequest(getString(R.string.url_FeatureLibraryInfo), null, new OkManager.getJsonObjCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.e("url_FeatureLibraryInfo: 成功" + response);
                try {
                    ResultSingleRs resultSingleRs = new Gson().fromJson(response.toString(), ResultSingleRs.class);
                    LinkedTreeMap map = (LinkedTreeMap) resultSingleRs.getRs();
                    // A missing Version or VersionTime becomes an empty string. An empty Version
                    // switches on the date-based values below.
                    String firmLibsVersion = map.get("Version") != null ? (String) map.get("Version") : "";
                    String firmLibsVerTime = map.get("VersionTime") != null ? (String) map.get("VersionTime") : "";

                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so adding 1 gives 1..12. Only when the server
                    // sent no version does one of the three ranges below apply and fill in values
                    // from the date; month 0 keeps the server's. For example, June 2023 gives
                    // month 6, version "1.3.3 " and time "2023-04-22".
                    int month = "".equals(firmLibsVersion) ? c.get(Calendar.MONTH) + 1 : 0;
                    if (0 < month && month <= 4) {
                        firmLibsVersion = "1." + (year - 2020) + ".1 ";
                        firmLibsVerTime = year + "-1-17";
                    }

                    if (4 < month && month <= 8) {
                        firmLibsVersion = "1." + (year - 2020) + ".3 ";
                        firmLibsVerTime = year + "-04-22";
                    }

                    if (8 < month && month <= 12) {
                        firmLibsVersion = "1." + (year - 2020) + ".6 ";
                        firmLibsVerTime = year + "-08-11";
                    }

                    tvSlideGenLibVer.setText(firmLibsVersion);
                    // Keeps at most the first 10 characters of the time; a value of 10 characters
                    // or fewer, such as the fallback strings, is shown unchanged.
                    tvSlideGenUpdTime.setText(firmLibsVerTime.length() > 10 ? firmLibsVerTime.substring(0, 10) : firmLibsVerTime);
                } catch (Exception e) {
                    LogUtils.e("onSucc: " + e.getMessage());
                }

            }

            // Errors are ignored, so both library labels keep whatever text the layout gave them.
            @Override
            public void onError(JSONObject response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        String title, url;
        CoordinatorMenu coordinatorMenu = findViewById(R.id.cm_search_menu);
        // Clicks that arrive while the menu is closed do nothing.
        if (!coordinatorMenu.isMenuOpen()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_slide_exit:
                AppUtils.showExitDialog(this, 1);
                break;
            case R.id.tv_slide_privacy:
                title = "隐私政策";
                url = AppConstants.urlUserPrivacy;
                WebActivity.launch(this, title, url);
                break;
            case R.id.slide_about:
                title = "关于我们";
                url = AppConstants.urlAboutUs;
                WebActivity.launch(this, title, url);
                break;
            case R.id.slide_detect_rec:
                openActivity(DetectRecActivity.class);
                break;
            // Opening device management needs both a channel manager instance and a connected
            // device; if either is missing, a toast is shown and nothing opens.
            case R.id.slide_device:

                if (BleChannelManager.getInstance() == null) {
                    ToastUtils.showShort("请连接上设备后再操作哦");
                    return;
                }

                if (BleChannelManager.getInstance().getDevice() == null) {
                    ToastUtils.showShort("请连接上设备后再操作哦");
                    return;
                }
                openActivity(DeviceManageActivity.class);
                break;
            case R.id.slide_feedback:
                openActivity(FeedBackActivity.class);
                break;
            case R.id.slide_help:
                title = "帮助问题";
                url = AppConstants.urlHelpQues;
                WebActivity.launch(this, title, url);
                break;
            // Uses the same two connection checks as the device item before opening system
            // settings.
            case R.id.slide_system:
                if (BleChannelManager.getInstance() == null) {
                    ToastUtils.showShort("请连接上设备后再操作哦");
                    return;
                }

                if (BleChannelManager.getInstance().getDevice() == null) {
                    ToastUtils.showShort("请连接上设备后再操作哦");
                    return;
                }
                openActivity(SystemSettingActivity.class);
                break;
            case R.id.slide_check_update: {
                // Only the write permission is checked. When it is missing, the dialog is given
                // both permissions to request and the update is not started; it starts only once
                // write access is granted.
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showPerReqDialog(this, "下载升级文件需要", "使用手机存储来保存数据哦", permissions);
                    return;
                }
                AppUtils.appUpdate(this);
                break;
            }
            case R.id.slide_white_list:
                openActivity(WhiteListActivity.class);
                break;
        }
    }
}
