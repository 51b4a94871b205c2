/*
 * Runs the consent screen: onCreate binds the views and renders the consent text, and every path
 * that moves on ends in saveSettingAndOpenSearch, which writes false under the notification-log
 * preference and opens SearchActivity. Agreeing through the confirm button or the refusal dialog's
 * agree button stores the privacy-agreement flag first. After a runtime-permission result with
 * request code 0, checkNotificationPermission either continues at once or, on Android 8 and later
 * with notifications off, offers a trip to the notification settings. The settingsRequested flag
 * links that trip to onResume, which continues once the user comes back.
 */
package com.altemex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altemex.R;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.base.BaseActivity;
import com.altemex.widget.ScreenWidthDialog;

public class PermissionActivity extends BaseActivity {

    @BindView(R.id.tv_img_phone)
    TextView tvImgPhone;//电话图标
    @BindView(R.id.tv_phone)
    TextView tvPhone;//电话
    @BindView(R.id.tv_img_storage)
    TextView tvImgStorage;//存储空间图标
    @BindView(R.id.tv_storage)
    TextView tvStorage;//存储空间
    @BindView(R.id.tv_img_location)
    TextView tvImgLocation;//位置图标
    @BindView(R.id.tv_location)
    TextView tvLocation;//位置
    @BindView(R.id.tv_img_camera)
    TextView tvImgCamera;//相机图标
    @BindView(R.id.tv_camera)
    TextView tvCamera;//相机
    @BindView(R.id.tv_permission_text)
    TextView tvPermissionText;//文本
    @BindView(R.id.tv_permission_confirm)
    TextView tvPermissionConfirm;//同意
    @BindView(R.id.tv_permission_cancel)
    TextView tvPermissionCancel;//取消

    /**
     * Set only by the notification dialog's go-to-settings button. It blocks a second notification
     * prompt and makes onResume move on when the user returns. Nothing saves it, so a recreated
     * activity starts with false.
     */
    private boolean settingsRequested = false;  // 已跳转通知设置

    /**
     * 保存设置，并跳转搜索页面
     */
    private void saveSettingAndOpenSearch() {
        // Every route forward calls this method: notifications on, declined, or sent to settings.
        // The stored value is therefore the same whichever route was taken.
        SPUtils.getInstance().put(getString(R.string.sp_new_version_notification_log), false);
        openActivity(SearchActivity.class);
    }

    /**
     * The font tags only color the two policy names and are not separate links. A tap anywhere on
     * this TextView opens the privacy page through onViewClicked.
     */
    private void showPrivacyText() {
        String text = "您可以在系统设置中关闭授权，但是会影响部分功能的使用，" +
                "请在使用前务必请阅读并同意 <font color='#F7A600'>安全协议</font> " +
                "和 <font color='#F7A600'>隐私政策</font> 全部条款，如您同意并接受全部条款，" +
                "请点击同意开始使用我们的产品及服务。";
        tvPermissionText.setText(Html.fromHtml(text));
    }

    private void showAgreementDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_tip_dialog, null);
        final ScreenWidthDialog screenWidthDialog = new ScreenWidthDialog.Builder(this).create(dialogView);
        // Not cancelable, so back and outside touches leave the dialog open until the user closes,
        // refuses or agrees.
        screenWidthDialog.setCancelable(false);

        ImageView dialogClose = dialogView.findViewById(R.id.dialog_close);
        ImageView tipCircle = dialogView.findViewById(R.id.dialog_tip_circle);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView dialogSubTitle = dialogView.findViewById(R.id.dialog_sub_title);
        TextView confirmBtn = dialogView.findViewById(R.id.dialog_confirm);
        TextView cancelBtn = dialogView.findViewById(R.id.dialog_cancel);

        tipCircle.setImageDrawable(getDrawable(R.drawable.img_user_agree));
        dialogTitle.setVisibility(View.VISIBLE);
        dialogTitle.setText("同意《用户协议》和《隐私政策》能更好的使用我们的产品哦，否则" +
                "我们将无法为您提供服务");
        dialogSubTitle.setVisibility(View.GONE);
        dialogSubTitle.setText("");
        cancelBtn.setText("拒绝并退出");
        cancelBtn.setVisibility(View.VISIBLE);
        confirmBtn.setText("同意");
        confirmBtn.setVisibility(View.VISIBLE);

        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the dialog, and the user stays on the consent screen.
                screenWidthDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit ends the process directly, so the activity lifecycle callbacks do
                // not run.
                System.exit(0); // 拒绝隐私条款并退出
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the screen's confirm button: the agreement flag is stored before
                // moving on.
                SPUtils.getInstance().put(getString(R.string.sp_is_agree_privacy_agreement), true);
                saveSettingAndOpenSearch();
            }
        });

        screenWidthDialog.show();
    }

    /**
     * The prompt appears only when all three hold: API level 26 or higher, notifications disabled,
     * and no earlier trip to settings. Otherwise the method moves straight on. Example: on Android
     * 9 with notifications off the dialog shows; once the user has been sent to settings,
     * settingsRequested is true and a later call skips it.
     */
    public void checkNotificationPermission() {
        // 获取手机系统是否允许应用发出通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !NotificationManagerCompat.from(this).areNotificationsEnabled() && !settingsRequested) {
            // 弹出对话框，提示用户去设置开启通知，确定则跳转至设置页
            AlertDialog notificationDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请在“通知”中打开通知权限")

                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining still moves on, and nothing records the choice.
                            saveSettingAndOpenSearch();
                            dialog.cancel();
                        }
                    })

                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before leaving so onResume, which runs when the settings page
                            // closes, can continue to the search screen.
                            settingsRequested = true; // 设置为已跳转
                            dialog.cancel();
                            // 跳转至通知设置页
                            Intent intent = new Intent();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Android 8及以上
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Android 5 ~ Android 7
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                                        .putExtra("app_package", getPackageName())
                                        .putExtra("app_uid", getApplicationInfo().uid);
                                startActivity(intent);
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                // Android 4.4
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setData(Uri.parse("package:" + getPackageName()));
                            }
                            startActivity(intent);
                        }
                    })
                    .create();
            notificationDialog.show();
            // getButton returns the buttons only after show() has built the dialog, so the colors
            // are set afterwards.
            notificationDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            notificationDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        } else {
            saveSettingAndOpenSearch();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Must follow setContentView, because binding looks the views up in the inflated layout;
        // showPrivacyText needs tvPermissionText bound.
        ButterKnife.bind(this);
        showPrivacyText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the app's exit dialog, so it never pops this screen
        // directly. Other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.showExitDialog(this, 2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 with at least as many results as permissions is handled. Empty
        // arrays pass and count as all granted. allPermit only picks the log line. Example:
        // results GRANTED, DENIED stop the loop at the second entry and log the settings hint; the
        // notification check still runs.
        if (requestCode == 0 && grantResults.length >= permissions.length) {
            // 通过for循环遍历数组得出所有权限是否被授权
            boolean allPermit = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermit = false;
                    break;
                }
            }
            LogUtils.e(allPermit ? "赋予了全部权限" : "请到“设置”中手动打开相关权限，否则无法使用该软件服务");
            // 检查通知权限
            checkNotificationPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On an ordinary resume the flag is false and nothing happens.
        if (settingsRequested) {
            saveSettingAndOpenSearch();
        }
    }

    @OnClick({R.id.tv_permission_text, R.id.tv_permission_confirm, R.id.tv_permission_cancel})
    public void onViewClicked(View view) {
        // The confirm path moves on without the notification check, while cancel opens the refusal
        // dialog.
        int id = view.getId();
        if (id == R.id.tv_permission_text) {
            // 隐私政策
            WebActivity.launch(this, "隐私政策", AppConstants.urlUserPrivacy);
        } else if (id == R.id.tv_permission_confirm) {
            // 开始使用
            SPUtils.getInstance().put(getString(R.string.sp_is_agree_privacy_agreement), true);
            saveSettingAndOpenSearch();

        } else if (id == R.id.tv_permission_cancel) {
            // 取消隐私条款
            showAgreementDialog();
        }
    }
}
