/*
 * Robolectric tests that drive the account activities by clicking their views and then check the
 * toasts, dialogs, started activities, preferences and notifications that follow. Server behaviour
 * is switched through AppRun.SERVER (down, version code, SMS codes). Each test that changes it
 * restores it in a finally block, because the setting is static and would carry into later tests.
 * AppRun.idleUntil polls until a condition holds, which covers answers that arrive later.
 * AppRun.next checks the next started activity and returns it. Fresh users come from
 * AppRun.newPhone and AppRun.register, so tests never share an account.
 */
package com.cn.solmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.solmevik.app.App;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.parser.JsonTools;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens as a user goes through them: splash (version check, guide, upgrade), login
 * by password, QQ and Sina, registration and password recovery, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Seven characters, enough for registration's six-character minimum that the test checks with
     * "12345".
     */
    private static final String PWD = "secret1";

    @Test
    public void splashStaysWithToastWhenServerFails() {
        // Set inside try/finally so that a failed assertion still brings the shared server back
        // up.
        AppRun.SERVER.setDown(true);
        try {
            SplashActivity splash = splash();
            AppRun.idleUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
            // With the server failing, the splash starts nothing and stays open.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        } finally {
            AppRun.SERVER.setDown(false);
        }
    }

    @Test
    public void splashGuidesFirstRunThenGoesToLoginOrMain() throws Exception {
        // Confirms the manifest's Application class is in use before any screen starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        SplashActivity splash = splash();
        // On a first run the "pager" preference is unset, so the splash leads to the guide and
        // then finishes.
        GuideActivity guide = AppRun.next(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.mViewPager);
        pager.setCurrentItem(1, false);
        // Sleeps in real time, then drains the main looper, so any start queued after a page
        // change would show up in the next assertion.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(guide).getNextStartedActivity());
        pager.setCurrentItem(2, false);
        // dragging on past the last page opens the login screen once
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        AppRun.next(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
        // The guide stores this flag so later launches skip it.
        assertTrue(AppRun.prefs().getBoolean("pager", false));
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        // A second wait-and-idle proves the login screen was started only once.
        assertNull(shadowOf(guide).getNextStartedActivity());
        // the guide comes back with its pages after the system recreates it
        guide = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.mViewPager)).getAdapter().getCount());

        // With "pager" now true the splash goes straight to login. After isLogin is committed
        // synchronously, it goes to the main screen instead.
        AppRun.next(splash(), LoginActivity.class);
        AppRun.prefs().edit().putBoolean("isLogin", true).commit();
        AppRun.next(splash(), MainActivity.class);
    }

    @Test
    public void newerVersionOffersUpgradeAndRefusesUnsignedPackage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A server version above the app's makes the splash offer an upgrade; the title shows it
        // as V2.0.
        AppRun.SERVER.setVersionCode(2);
        try {
            SplashActivity splash = splash();
            // The first wait accepts any dialog. The second passes the old dialog, because
            // ShadowDialog keeps returning it until a new one is shown.
            Dialog later = upgradeDialog(null);
            assertEquals("发现新版本V2.0", text(later, R.id.dialog_title));
            assertEquals("以后再说", text(later, R.id.alipay_cancel));
            later.findViewById(R.id.alipay_cancel).performClick();
            assertFalse(later.isShowing());
            // Declining continues the normal first-run path to the guide.
            AppRun.next(splash, GuideActivity.class);

            splash = splash();
            Dialog upgrade = upgradeDialog(later);
            assertEquals("升级", text(upgrade, R.id.alipay_query));
            upgrade.findViewById(R.id.alipay_query).performClick();
            // Accepting the upgrade closes the splash while the download continues.
            assertTrue(splash.isFinishing());
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The worker posts "开始下载" itself; the progress comes through the main looper, run a step at a time here.
            long end = System.currentTimeMillis() + 15000;
            while (!notice(nm).equals("开始下载") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            while (!notice(nm).startsWith("已下载:") && System.currentTimeMillis() < end) {
                // Runs one queued main-looper task per pass, so a "已下载:" progress text can be seen
                // before later tasks replace or cancel the notification.
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(10);
            }
            // Checked again because the loop also ends when the deadline passes.
            assertTrue(notice(nm).startsWith("已下载:"));
            Notification n = shadowOf(nm).getNotification(1);
            assertEquals("考研通", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The test expects the package to be refused: a toast, no notification left, and no
            // apk file on storage.
            AppRun.idleUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, shadowOf(nm).size());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "SolmeVik.apk").exists());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Restores version 1 so later splashes find no upgrade.
            AppRun.SERVER.setVersionCode(1);
        }
    }

    @Test
    public void passwordLogin() {
        String phone = AppRun.newPhone();
        // The returned value is what login should store as "val".
        String val = AppRun.register(phone, PWD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_login).performClick();
        // Empty fields are rejected at once, with no server call and no idling needed.
        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("wrong12");
        waitDialogClosesWhileServerDown(login, R.id.login_login);
        login.findViewById(R.id.login_login).performClick();
        // Waits for the dialog that has login_right_sure, which tells the failure dialog apart
        // from the wait dialog.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_right_sure) != null);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码错误", text(fail, R.id.dialog_title));
        fail.findViewById(R.id.login_right_sure).performClick();
        assertFalse(fail.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A wrong password leaves the login flag unset.
        assertFalse(AppRun.prefs().getBoolean("isLogin", false));

        ((EditText) login.findViewById(R.id.login_pwd)).setText(PWD);
        login.findViewById(R.id.login_login).performClick();
        AppRun.next(login, MainActivity.class);
        assertEquals(phone, AppRun.prefs().getString("regname", null));
        assertEquals("mid", AppRun.prefs().getString("mid", null));
        assertEquals(val, AppRun.prefs().getString("val", null));
        assertTrue(AppRun.prefs().getBoolean("isLogin", false));
    }

    @Test
    public void qqAndSinaLogin() {
        // Keeps each platform's stored "val" so the two can be compared after the loop.
        String[] vals = new String[2];
        int[] buttons = { R.id.login_qq, R.id.login_sina };
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitDialogClosesWhileServerDown(login, buttons[i]);
            login.findViewById(buttons[i]).performClick();
            AppRun.next(login, MainActivity.class);
            assertTrue(AppRun.prefs().getBoolean("isSdkLogin", false));
            assertEquals("替身用户", AppRun.prefs().getString("regname", null));
            vals[i] = AppRun.prefs().getString("val", "");
            // The stored "val" must be all digits.
            assertTrue(vals[i].matches("\\d+"));
        }
        // Each platform's user is its own account on the server.
        assertNotEquals(vals[0], vals[1]);
    }

    @Test
    public void registerFromLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_reg).performClick();
        RegisterActivity reg = AppRun.next(login, RegisterActivity.class);
        EditText phoneEdt = (EditText) reg.findViewById(R.id.reg_phonenum);
        EditText codeEdt = (EditText) reg.findViewById(R.id.reg_code);
        EditText pwdEdt = (EditText) reg.findViewById(R.id.pwd);
        CheckBox agree = (CheckBox) reg.findViewById(R.id.reg_checkbox);
        TextView getCode = (TextView) reg.findViewById(R.id.reg_getcode);

        // A phone registered beforehand, for the already-registered path.
        String taken = AppRun.newPhone();
        AppRun.register(taken, PWD);
        phoneEdt.setText(taken);
        getCode.performClick();
        AppRun.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // After the already-registered answer, the code button can be tapped again.
        assertTrue(getCode.isEnabled());

        String phone = AppRun.newPhone();
        phoneEdt.setText(phone);
        getCode.performClick();
        // For a new phone the button is disabled at once, before any server answer.
        assertFalse(getCode.isEnabled());
        // Polls the server until it holds an SMS code for this phone.
        AppRun.idleUntil(() -> AppRun.SERVER.smsCode(phone) != null);
        codeEdt.setText(AppRun.SERVER.smsCode(phone));
        pwdEdt.setText("12345");
        agree.setChecked(true);
        reg.findViewById(R.id.reg_done).performClick();
        assertEquals("密码长度过短,不要少于6个字符", ShadowToast.getTextOfLatestToast());
        pwdEdt.setText(PWD);
        agree.setChecked(false);
        reg.findViewById(R.id.reg_done).performClick();
        assertEquals("请同意协议之后，再提交", ShadowToast.getTextOfLatestToast());

        agree.setChecked(true);
        String code = AppRun.SERVER.smsCode(phone);
        // Enters whichever of "1000" and "1001" differs from the real code, so the mismatch is
        // certain: a real "1000" gets "1001".
        codeEdt.setText(code.equals("1000") ? "1001" : "1000");
        reg.findViewById(R.id.reg_done).performClick();
        AppRun.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code clears the code field and starts nothing.
        assertEquals("", codeEdt.getText().toString());
        assertNull(shadowOf(reg).getNextStartedActivity());

        codeEdt.setText(code);
        reg.findViewById(R.id.reg_done).performClick();
        AppRun.next(reg, MainActivity.class);
        assertEquals(phone, AppRun.prefs().getString("regname", null));
        assertTrue(AppRun.prefs().getBoolean("isLogin", false));
        assertEquals(1, login(phone, PWD));
    }

    @Test
    public void recoverPassword() {
        String phone = AppRun.newPhone();
        AppRun.register(phone, PWD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        ComeBackPwdActivity back = AppRun.next(login, ComeBackPwdActivity.class);
        ((EditText) back.findViewById(R.id.reg_phonenum)).setText(phone);
        back.findViewById(R.id.reg_getcode).performClick();
        AppRun.idleUntil(() -> AppRun.SERVER.smsCode(phone) != null);
        String code = AppRun.SERVER.smsCode(phone);
        EditText codeEdt = (EditText) back.findViewById(R.id.reg_code);
        // Same wrong-code choice as in registration.
        codeEdt.setText(code.equals("1000") ? "1001" : "1000");
        ((EditText) back.findViewById(R.id.pwd)).setText("newpass1");
        AppRun.SERVER.setDown(true);
        try {
            back.findViewById(R.id.reg_done).performClick();
            // This screen's server-failure toast differs from the splash's "服务器异常".
            AppRun.idleUntil(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.SERVER.setDown(false);
        }
        back.findViewById(R.id.reg_done).performClick();
        AppRun.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", codeEdt.getText().toString());
        // The failed attempts leave the old password valid.
        assertEquals(1, login(phone, PWD));

        codeEdt.setText(code);
        back.findViewById(R.id.reg_done).performClick();
        AppRun.next(back, LoginActivity.class);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, login(phone, "newpass1"));
        // After the change, the old password is rejected.
        assertEquals(0, login(phone, PWD));
    }

    /** With the server down, a tap on the login button closes the wait dialog again. */
    private static void waitDialogClosesWhileServerDown(LoginActivity login, int button) {
        AppRun.SERVER.setDown(true);
        try {
            login.findViewById(button).performClick();
            // Captured right after the click, so this is the wait dialog the click opened.
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            AppRun.idleUntil(() -> !wait.isShowing());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            AppRun.SERVER.setDown(false);
        }
    }

    private static SplashActivity splash() {
        // Starts the splash with the launcher intent for the package, as a home-screen tap would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cn.solmevik");
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Waits for the splash's upgrade dialog (a new one, not the given one). */
    private static Dialog upgradeDialog(Dialog old) {
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old);
        return ShadowDialog.getLatestDialog();
    }

    private static String notice(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(1);
        // Notification id 1 is checked; when it is absent the result is "", so the polling loops'
        // equals and startsWith never meet null.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }



    /** The server's login answer (result) for these credentials, asked through the app's HttpApi. */
    private static int login(String phone, String pwd) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", phone);
        map.put("password", pwd);
        // Posts straight through HttpApi on the test thread, so this checks what the server holds,
        // not what a screen shows.
        return JsonTools.regResult(HttpApi.sendDataByHttpClientPost(Contracts.REGISTERURL, map)).getResult();
    }
}
