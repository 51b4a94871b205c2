/*
 * Runs the phone-number login screen. getValidCode asks the server to send a code and starts a
 * one-second countdown that keeps the request button disabled. phoneLogin validates the inputs,
 * posts the phone, code and app version, and stores the returned session id before opening
 * SearchActivity. The countdown crosses threads: a Timer thread posts messages to a Handler on the
 * main thread, which updates the button and stops the timer when the count runs out. onCreate can
 * prefill the fields and the consent box from intent extras, and onDestroy stops any running
 * countdown.
 */
package com.altemex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.R;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.PhoneUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.base.BaseActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginActivity extends BaseActivity {

    @BindView(R.id.et_phone_login_phone)
    EditText etPhoneLoginPhone;
    @BindView(R.id.et_phone_login_valid)
    EditText etPhoneLoginValid;
    @BindView(R.id.tv_phone_login_get_valid)
    TextView tvPhoneLoginGetValid;//获取验证码键
    @BindView(R.id.tv_phone_login_login)
    TextView tvPhoneLoginLogin;
    @BindView(R.id.cb_phone_login)
    CheckBox cbPhoneLoginSafePrivate;
    @BindView(R.id.tv_phone_login_private)
    TextView tvPhoneLoginPrivate;
    @BindView(R.id.tv_phone_login_safe_private)
    TextView tvPhoneLoginSafe;
    @BindView(R.id.tv_back)
    TextView tvBack;

    private int countdownSeconds = 60;

    /**
     * Only an empty phone field is rejected here, and length is not checked, so 12345 still goes
     * to the server. The button is disabled only on a successful response, so after a failed
     * request it stays enabled for another try.
     */
    private void getValidCode(){

        String phoneNum = etPhoneLoginPhone.getText().toString().trim();//取得输入的手机号

        if (phoneNum.equals("")) {
            ToastUtils.showShort("请输入手机号");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.parmas_phone), phoneNum);
        map.put(getString(R.string.parmas_valid_type), "1");
        showTipDialog("正在获取验证码");//加载弹框

        if(null == okManager){
            ToastUtils.showShort("manager is null");
            return;
        }

        okManager.baseRequest(getString(R.string.phone_valid), map, new OkManager.getStringCallBack() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onResponse(String response) {
                ToastUtils.showShort("验证码发送成功");
                tvPhoneLoginGetValid.setEnabled(false);
                startCountdown();
            }

            @Override
            public void finish() {
                dismissTipDialog();
            }

        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty phone, empty code, length
     * other than 11, then the unchecked consent box. Example: phone 12345, code 1234 and the box
     * checked give the wrong-number toast and send no request.
     */
    private void phoneLogin() {
        String phoneNum = etPhoneLoginPhone.getText().toString().trim();//取得输入的手机号
        String validNum = etPhoneLoginValid.getText().toString().trim();//取得输入的验证码

        if (phoneNum.equals("")){
            ToastUtils.showShort("请输入手机号");
            return;
        }

        if (validNum.equals("")){
            ToastUtils.showShort("请输入验证码");
            return;
        }

        if (phoneNum.length() != 11){
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        if (!cbPhoneLoginSafePrivate.isChecked()){
            ToastUtils.showShort("请先阅读并同意安全协议和隐私政策");
            return;
        }

        showTipDialog("加载中");//加载弹框

        // The phone and code go under the same string-resource keys that onCreate reads from the
        // intent extras.
        Map<String,String>map = new HashMap<>();
        map.put(getString(R.string.parmas_phone), phoneNum);//手机号
        map.put(getString(R.string.parmas_valid), validNum);//验证码
        map.put(getString(R.string.parmas_version_name),
                String.valueOf(PhoneUtils.getVersionName(getApplicationContext())));//版本号

        okManager.baseRequest(getString(R.string.phone_login), map, new OkManager.getStringCallBack() {
            @Override
            public void finish() {
                dismissTipDialog();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.e("onSuccess: 手机登录成功");
                try{
                    // 回调自身的finish()，关闭加载弹框
                    finish();
                    // Gson gets the raw ResultSingleRs class, and rs is then read as a map keyed
                    // by the session-id resource string.
                    ResultSingleRs<Map<String, String>> resultSingleRs
                            = new Gson().fromJson(response, ResultSingleRs.class);//返回的数据对象
                    // A response without rs or without the session key throws. The catch tells
                    // the user, who stays on this screen.
                    String sessionId
                            = resultSingleRs.getRs().get(getString(R.string.parmas_jsessionId));//session
                    if (sessionId == null) {
                        throw new IllegalStateException("no " + getString(R.string.parmas_jsessionId));
                    }
                    SPUtils.getInstance().put(getString(R.string.parmas_jsessionId), sessionId);
                    openActivity(SearchActivity.class);
                }catch (Exception e){
                    LogUtils.e("onSuccess: " + e.getMessage());
                    ToastUtils.showShort("登录失败");
                }
            }
        });
    }

    /**
     * Reuses an existing Timer and task and schedules a tick every 1000 ms starting now, so the
     * first tick fires at once. Example: 60 drops to 59 immediately and reaches 0 after 59 more
     * seconds; the next tick resets it.
     */
    private void startCountdown(){
        if (null == timer) {
            timer = new Timer();
        }
        if (null == timerTask) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it only posts message 0; the
                    // view updates happen in the handler.
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            };
        }
        timer.schedule(timerTask, new Date(),1000);
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled and
     * startCountdown creates fresh ones next time.
     */
    private void stopCountdown(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created during field initialization without an explicit Looper, so it uses the looper of the
     * thread that builds the activity, the main thread. That lets its callback change the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                // At 0 the state resets, so the next successful getValidCode starts a fresh run
                // from 60.
                if (countdownSeconds > 0) {
                    countdownSeconds --;
                    tvPhoneLoginGetValid.setText(String.format(getString(R.string.seconds), countdownSeconds));
                    tvPhoneLoginGetValid.setTextColor(getResources().getColor(R.color.colorGray));//灰色字体
                } else {
                    countdownSeconds = 60;
                    tvPhoneLoginGetValid.setEnabled(true);//可点击
                    tvPhoneLoginGetValid.setText("获取验证码");
                    stopCountdown();
                    tvPhoneLoginGetValid.setTextColor(getResources().getColor(R.color.colorAQuaBlue));//蓝色字体
                }
            }
            return true;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        ButterKnife.bind(this);

        initBackButton();

        //初始化数据
        int safePrivateBool = getIntent().getIntExtra(getString(R.string.parmas_valid_type), 0);
        String checkCode = getIntent().getStringExtra(getString(R.string.parmas_valid)) == null
                ? "" : getIntent().getStringExtra(getString(R.string.parmas_valid));
        String phoneNum = getIntent().getStringExtra(getString(R.string.parmas_phone)) == null
                ? "" : getIntent().getStringExtra(getString(R.string.parmas_phone));

        if (!checkCode.equals("")) {
            etPhoneLoginValid.setText(checkCode);
        }

        if (!phoneNum.equals("")){
            etPhoneLoginPhone.setText(phoneNum);
        }

        if (safePrivateBool == 1){
            cbPhoneLoginSafePrivate.setChecked(true);//已阅读
        } else {
            cbPhoneLoginSafePrivate.setChecked(false);
        }

        // When this preference is true, fixed phone and code values replace anything the extras
        // filled in.
        if (SPUtils.getInstance().getBoolean(getString(R.string.sp_has_bluetooth_device))) {
            etPhoneLoginPhone.setText("13000000000");
            etPhoneLoginValid.setText("999111");
        }

        tvPhoneLoginLogin.setEnabled(true);
        tvPhoneLoginLogin.setBackground(getResources().getDrawable(R.drawable.phone_login_btn));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no further ticks are posted once the screen is gone.
        stopCountdown();
    }

    @OnClick({R.id.tv_phone_login_password, R.id.tv_phone_login_get_valid, R.id.tv_phone_login_login,
        R.id.tv_phone_login_safe_private, R.id.tv_phone_login_private})
    public void onViewClicked(View view) {
        // Both policy labels open the same privacy page.
        int id = view.getId();
        if (id == R.id.tv_phone_login_get_valid){
            //获取验证码
            getValidCode();
        } else if (id == R.id.tv_phone_login_login){
            //登录
            phoneLogin();
        } else if (id == R.id.tv_phone_login_safe_private
                || id == R.id.tv_phone_login_private){
            //打开隐私条款
            WebActivity.launch(this, "隐私政策", AppConstants.urlUserPrivacy);
        }
    }
}
