/*
 * Robolectric tests that drive the start-up screens through their views and check what follows:
 * toasts, dialogs, stored preferences and the Intents each screen starts. The sign-in and
 * crash-report tests reach ApiServer over HTTP. ensureStarted brings it up once per JVM, codeFor
 * hands back the code it issued so the test can type it in, and dataFolder is where uploaded error
 * reports are written. ShadowKilledProcess replaces Process.killProcess only in the crash test,
 * through that test's Config annotation, and the shared hostState rule wraps every test.
 */
package com.altemex;

import static com.altemex.HostSupport.idle;
import static com.altemex.HostSupport.open;
import static com.altemex.HostSupport.started;
import static com.altemex.HostSupport.text;
import static com.altemex.HostSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.activity.ErrorActivity;
import com.altemex.activity.PermissionActivity;
import com.altemex.activity.PhoneLoginActivity;
import com.altemex.activity.SafeAndPriActivity;
import com.altemex.activity.SearchActivity;
import com.altemex.activity.WebActivity;
import com.altemex.activity.setting.AboutUsActivity;
import com.altemex.activity.setting.HelpQuestionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import apiserver.ApiServer;

/** Consent, sign-in, web pages, crash report and the simple screens. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Typed into the phone field and also used as the key for server.codeFor. The server keys its
     * codes by the decrypted Phone field, so both must be the same string.
     */
    private static final String PHONE = "13800138000";
    @Rule
    public final TestRule hostState = HostSupport.hostState();

    private final Context app = RuntimeEnvironment.getApplication();

    // ---- consent

    @Test
    public void consentAgreeStoresConsentAndOpensSearch() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(text(activity, R.id.tv_permission_text).contains("隐私政策"));

        activity.findViewById(R.id.tv_permission_confirm).performClick();

        assertTrue(SPUtils.getInstance().getBoolean(app.getString(R.string.sp_is_agree_privacy_agreement)));
        started(SearchActivity.class);
    }

    @Test
    public void consentPrivacyTextOpensPrivacyPage() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.tv_permission_text).performClick();

        Intent intent = started(WebActivity.class);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("隐私政策", text(web, R.id.baseTitleLayer));
        // ShadowWebView records the URL handed to loadUrl without fetching it, so this checks
        // which page was asked for, not that it loaded.
        assertEquals(AppConstants.urlUserPrivacy, shadowOf((WebView) web.findViewById(R.id.start_web_view)).getLastLoadedUrl());
    }

    @Test
    public void consentCancelAndBackAsk() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.tv_permission_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("拒绝并退出", text(ask, R.id.dialog_cancel));
        ask.findViewById(R.id.dialog_close).performClick();
        assertFalse(ask.isShowing());

        // onKeyDown is called directly. A true result means the back key was consumed, and the
        // exit dialog checked next is shown instead of the screen closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出吗？", text(exit, R.id.alert_title));
        exit.findViewById(R.id.con_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    // ---- sign-in

    @Test
    public void signInGetsCodeCountsDownAndLogsIn() {
        // Started before the screen opens so that the code and login requests find the server
        // listening. A later call in another test gets the same instance, whose code and session
        // maps are still filled.
        ApiServer server = ApiServer.ensureStarted();
        PhoneLoginActivity login = openLoginFromSafeAndPri();
        assertTrue(((CheckBox) login.findViewById(R.id.cb_phone_login)).isChecked());

        ((EditText) login.findViewById(R.id.et_phone_login_phone)).setText(PHONE);
        TextView getCode = login.findViewById(R.id.tv_phone_login_get_valid);
        getCode.performClick();
        waitFor(() -> "59秒后重新获取".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        // The server's Memo for a code request is a different text, so this toast text is the
        // app's own, not the server's reply.
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_phone_login_valid)).setText(server.codeFor(PHONE));
        login.findViewById(R.id.tv_phone_login_login).performClick();
        // peekNextStartedActivity looks without consuming, so started can still find the same
        // Intent right after.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        started(SearchActivity.class);
        // phoneLogin replies with a jsessionId made from a UUID without its dashes, which is 32
        // hex characters. A non-empty stored value shows the app kept the token.
        assertFalse(SPUtils.getInstance().getString(app.getString(R.string.parmas_jsessionId)).isEmpty());
    }

    @Test
    public void signInRefusesEmptyPhoneOrCode() {
        // No server is started, because both refusals are expected before any request is sent.
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_phone_login_get_valid).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        idle();
        ((EditText) login.findViewById(R.id.et_phone_login_phone)).setText(PHONE);
        login.findViewById(R.id.tv_phone_login_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // tipDialog staying null shows the activity never got as far as creating it for these
        // clicks.
        assertNull(login.tipDialog);
    }

    @Test
    public void signInWithWrongCodeIsRefusedByTheServer() {
        ApiServer server = ApiServer.ensureStarted();
        // Snapshot of the stored token, so the test can show that a refused login leaves it
        // untouched.
        String token = SPUtils.getInstance().getString(app.getString(R.string.parmas_jsessionId));
        PhoneLoginActivity login = openLoginFromSafeAndPri();
        ((EditText) login.findViewById(R.id.et_phone_login_phone)).setText(PHONE);
        login.findViewById(R.id.tv_phone_login_get_valid).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // Adds one to the issued code and wraps at a million, so the result always differs while
        // staying six digits. For example, "012345" becomes "012346" and "999999" becomes
        // "000000".
        String wrong = String.format("%06d", (Integer.parseInt(server.codeFor(PHONE)) + 1) % 1000000);
        ((EditText) login.findViewById(R.id.et_phone_login_valid)).setText(wrong);
        login.findViewById(R.id.tv_phone_login_login).performClick();
        // The server answers a mismatched code with Code 1003 and this text as Memo, and the test
        // waits for it to appear as a toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity consumes the queue, so null means the refused login started
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(token, SPUtils.getInstance().getString(app.getString(R.string.parmas_jsessionId)));
    }

    @Test
    public void logOutReLogsInThroughSafeAndPri() {
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        AppUtils.showExitDialog(about, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(about.isFinishing());
        started(SafeAndPriActivity.class);
    }

    // ---- web page from the application context

    @Test
    public void webActivityShowsTitleAndLoadsUrl() {
        WebActivity.launch(app, "帮助问题", AppConstants.urlHelpQues);
        Intent intent = started(WebActivity.class);
        // Starting an activity from an application Context needs FLAG_ACTIVITY_NEW_TASK, so launch
        // is expected to add it when given a non-activity Context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("帮助问题", text(web, R.id.baseTitleLayer));
        assertEquals(AppConstants.urlHelpQues, shadowOf((WebView) web.findViewById(R.id.start_web_view)).getLastLoadedUrl());
        web.findViewById(R.id.baseBackBtnLayer).performClick();
        assertTrue(web.isFinishing());
    }

    // ---- crash report

    /** Process.killProcess ends the test JVM's run of the handler here, before its System.exit. */
    @Implements(android.os.Process.class)
    public static class ShadowKilledProcess extends ShadowProcess {
        /**
         * killProcess is static, so the flag it sets is static too. Nothing in this class resets
         * it between tests.
         */
        static boolean killed;

        @Implementation
        protected static void killProcess(int pid) {
            killed = true;
            throw new IllegalStateException("process killed");
        }
    }

    @Test
    @Config(shadows = ShadowKilledProcess.class)
    public void crashWritesLogAndErrorActivityUploadsIt() {
        ApiServer server = ApiServer.ensureStarted();
        // External storage is reported as mounted while the handler runs and writes its log file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Loopers alive before the crash. Any looper found afterwards that is not among them was
        // created while the handler ran.
        Collection<Looper> loopers = ShadowLooper.getAllLoopers();

        // Calling the installed default handler directly runs the app's crash path without the
        // test itself throwing.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("start-jobs crash"));

        assertTrue(ShadowKilledProcess.killed);
        for (Looper l : ShadowLooper.getAllLoopers()) if (!loopers.contains(l)) l.quit(); // the toast's thread ends with the process
        Intent intent = started(ErrorActivity.class);
        // The handler passes the log file's path in the Intent under the key from the
        // errorFileName resource.
        File log = new File(intent.getStringExtra(app.getString(R.string.errorFileName)));
        assertTrue(read(log).contains("start-jobs crash"));

        // errorReport on the server writes each report as a text file in this folder, named after
        // its TimeTag field or, without one, the current time in milliseconds.
        File errors = new File(server.dataFolder(), "errors");
        // Files from earlier runs stay in the data folder, so only names missing from this list
        // count as the new upload.
        List<String> before = names(errors);
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        assertEquals("程序异常", text(error, R.id.baseTitleLayer));
        // writeParams stores every decrypted field as a "key: value" line, so the crash message
        // appears in the file whichever field carries it.
        waitFor(() -> {
            for (String name : names(errors)) {
                if (!before.contains(name) && read(new File(errors, name)).contains("start-jobs crash")) {
                    return true;
                }
            }
            return false;
        });
    }

    // ---- simple screens

    @Test
    public void aboutHelpAndTestPagesOpenAndGoBack() {
        for (Class<? extends Activity> cls : new Class[]{AboutUsActivity.class, HelpQuestionActivity.class}) {
            Activity page = Robolectric.buildActivity(cls).setup().get();
            assertFalse(text(page, R.id.baseTitleLayer).isEmpty());
            page.findViewById(R.id.baseBackBtnLayer).performClick();
            assertTrue(page.isFinishing());
        }
        // The test page's first content child is a group whose first child is the TextView checked
        // here. A change to that nesting breaks the casts.
        ViewGroup content = Robolectric.buildActivity(testPageActivity.class).setup().get().findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.start_test_page), ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    // ---- helpers

    private PhoneLoginActivity openLoginFromSafeAndPri() {
        // Agreeing on the SafeAndPri screen finishes it and starts the login. The Intent it
        // started is reused to open PhoneLoginActivity, so the login runs from that same Intent.
        SafeAndPriActivity safe = Robolectric.buildActivity(SafeAndPriActivity.class).setup().get();
        safe.findViewById(R.id.tvSafePriAgree).performClick();
        assertTrue(safe.isFinishing());
        Intent intent = started(PhoneLoginActivity.class);
        return open(PhoneLoginActivity.class, intent); // closed after the test, so its window goes too
    }

    /**
     * File.list gives null when the folder does not exist yet, as before the first report, and
     * that case reads as an empty list.
     */
    private static List<String> names(File dir) {
        String[] names = dir.list();
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    /**
     * An unreadable file reads as empty text, so inside the wait it counts as not matching instead
     * of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
