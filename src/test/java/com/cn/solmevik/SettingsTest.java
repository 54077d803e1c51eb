/*
 * Robolectric tests for the QR-code and invite flow, SetActivity's cache, switches, version check,
 * upgrade, feedback and quit, and screens opened directly. Each test logs in a fresh user on the
 * AppRun test server by writing the login preferences, then drives screens with clicks and waits
 * with AppRun.idleUntil for their background requests. The server version code changed by the
 * version test is restored in finally so other tests see the default.
 */
package com.cn.solmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.parser.JsonTools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * My QR code and invitations, settings (cache, switches, version, feedback, quit), and the
 * screens nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Makes each feedback text unique on the shared server, so contains() proves that this
     * submission arrived.
     */
    private static final Random RANDOM = new Random();


    /** Registers a fresh user through the server and keeps the login as LoginActivity does. */
    private static String login() {
        // Unlike the login used by the playback tests, this one does not set username, so the
        // login screen after quit has no name to fill in.
        String phone = AppRun.newPhone();
        AppRun.prefs().edit().putBoolean("isLogin", true).putString("val", AppRun.register(phone, "secret1"))
                .putString("regname", phone).commit();
        return phone;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        // Asserts the dialog is showing, so a dialog that is already closed fails here instead of
        // yielding an old title.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void qrCodeShowsInviteCodeAndLinkAndTheCodeInvitesANewUser() throws Exception {
        String first = login();
        HashMap<String, String> mid = new HashMap<>();
        mid.put("mid", AppRun.prefs().getString("val", ""));
        // The invite code is read from the home endpoint for the logged-in mid, independently of
        // the UI, and the expected link is built from it.
        String code = JsonTools.homeResult(HttpApi.sendDataByHttpClientPost(Contracts.HOMEURL, mid)).getInviteCode();
        String link = Contracts.URL + "invite?code=" + code;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        // Waits for the Mine tab's home request to store balance before the QR screen is opened.
        AppRun.idleUntil(() -> AppRun.prefs().contains("balance"));
        main.findViewById(R.id.mine_erweima).performClick();
        CreateErWeiMaActivity ewm = AppRun.next(main, CreateErWeiMaActivity.class);
        assertEquals("邀请码：" + code, text(ewm, R.id.ewm_code));
        assertEquals(link, text(ewm, R.id.ewm_link));
        // The image's pixels are decoded with ZXing; the QR code must carry exactly the invite
        // link.
        Bitmap qr = ((BitmapDrawable) ((ImageView) ewm.findViewById(R.id.ewm_img)).getDrawable()).getBitmap();
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

        ClipboardManager clip = (ClipboardManager) ewm.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link and then the code leaves the code on the clipboard, which is pasted
        // into registration below.
        ewm.findViewById(R.id.ewm_copy_link).performClick();
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        ewm.findViewById(R.id.ewm_copy_code).performClick();
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // A friend registers with the pasted code; an unknown code is refused first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String friend = AppRun.newPhone();
        ((EditText) reg.findViewById(R.id.reg_phonenum)).setText(friend);
        reg.findViewById(R.id.reg_getcode).performClick();
        AppRun.idleUntil(() -> AppRun.SERVER.smsCode(friend) != null);
        ((EditText) reg.findViewById(R.id.pwd)).setText("secret2");
        ((CheckBox) reg.findViewById(R.id.reg_checkbox)).setChecked(true);
        EditText sms = (EditText) reg.findViewById(R.id.reg_code);
        EditText invite = (EditText) reg.findViewById(R.id.invite_code);
        sms.setText(AppRun.SERVER.smsCode(friend));
        // An unknown code is refused: the toast appears, the SMS field is cleared and the stored
        // login still belongs to the first user.
        invite.setText("000000");
        reg.findViewById(R.id.reg_done).performClick();
        AppRun.idleUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", sms.getText().toString());
        assertEquals(first, AppRun.prefs().getString("regname", null));

        // The SMS code is entered again because the refusal cleared it.
        sms.setText(AppRun.SERVER.smsCode(friend));
        invite.setText(clip.getPrimaryClip().getItemAt(0).getText());
        reg.findViewById(R.id.reg_done).performClick();
        AppRun.next(reg, MainActivity.class);
        assertEquals(friend, AppRun.prefs().getString("regname", null));
        // The server links the friend to the first user as inviter; the first user has no inviter.
        assertEquals(first, AppRun.SERVER.inviter(friend));
        assertEquals(null, AppRun.SERVER.inviter(first));
    }

    /** How many version answers SetActivity has handled (it logs each one). */
    private static long versionAnswers() {
        // Counts across the whole test, so a second SetActivity raises the total to 2.
        return ShadowLog.getLogsForTag("main").stream().filter(l -> l.msg.startsWith("updateResult==")).count();
    }

    @Test
    public void settingsClearCacheKeepSwitchesAndCheckVersion() throws Exception {
        login();
        // A 2 MiB file (2 * 1024 * 1024 bytes) shows as "2.00MB"; after clearing it reads "0MB"
        // and the file is gone.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("2.00MB", text(set, R.id.cache_size));
        set.findViewById(R.id.clear_data).performClick();
        AppRun.idleUntil(() -> "缓存已清空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0MB", text(set, R.id.cache_size));
        assertFalse(cached.exists());

        // Both switches start off for a fresh user; turning on the screen switch stores "1".
        CheckBox screen = (CheckBox) set.findViewById(R.id.switch_screep_but);
        CheckBox msg = (CheckBox) set.findViewById(R.id.switch_screep_msg);
        assertFalse(screen.isChecked() || msg.isChecked());
        screen.performClick();
        msg.performClick();
        assertEquals("1", AppRun.prefs().getString("screen", null));

        // No upgrade offered (the server's versionCode equals the app's).
        AppRun.idleUntil(() -> versionAnswers() == 1);
        assertEquals(View.GONE, set.findViewById(R.id.new_version).getVisibility());
        set.findViewById(R.id.set_version).performClick();
        assertEquals("当前版本为V1.0,已是最新版本", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.login_right_sure).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With server version 2, a new SetActivity keeps both switches on from the preferences,
        // and turning the message switch off stores "0".
        AppRun.SERVER.setVersionCode(2);
        try {
            SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
            screen = (CheckBox) again.findViewById(R.id.switch_screep_but);
            msg = (CheckBox) again.findViewById(R.id.switch_screep_msg);
            assertTrue(screen.isChecked() && msg.isChecked());
            msg.performClick();
            assertEquals("0", AppRun.prefs().getString("swtmsg", null));
            AppRun.idleUntil(() -> versionAnswers() == 2);
            assertEquals(View.VISIBLE, again.findViewById(R.id.new_version).getVisibility());
            again.findViewById(R.id.set_version).performClick();
            assertEquals("发现新版本V2.0", dialogTitle());
            Dialog up = ShadowDialog.getLatestDialog();
            assertEquals("升级", ((TextView) up.findViewById(R.id.alipay_query)).getText().toString());
            up.findViewById(R.id.alipay_cancel).performClick();
            assertFalse(up.isShowing());

            // upgrade: the dialog closes on the tap; a package not signed as the app is not installed
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            again.findViewById(R.id.set_version).performClick();
            up = ShadowDialog.getLatestDialog();
            up.findViewById(R.id.alipay_query).performClick();
            assertFalse(up.isShowing());
            AppRun.idleUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(Environment.getExternalStorageDirectory(), "SolmeVik.apk").exists());
            assertEquals(null, shadowOf(again).getNextStartedActivity());
        } finally {
            // Restored even if an assertion fails, so later tests see no upgrade on offer.
            AppRun.SERVER.setVersionCode(1);
        }
    }

    @Test
    public void feedbackReachesServerAndQuitLogsOut() {
        login();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.set_advice).performClick();
        AdviceActivity advice = AppRun.next(set, AdviceActivity.class);
        EditText edit = (EditText) advice.findViewById(R.id.advice_edit);
        int before = AppRun.SERVER.feedback().size();
        // Whitespace-only text is refused with a toast, and the exact count check below shows that
        // nothing was sent for it.
        edit.setText("   ");
        advice.findViewById(R.id.advice_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        String words = "播放卡顿 " + RANDOM.nextInt(1000000);
        edit.setText(words);
        advice.findViewById(R.id.advice_submit).performClick();
        AppRun.idleUntil(() -> "反馈提交成功...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.SERVER.feedback().contains(words));
        assertEquals(before + 1, AppRun.SERVER.feedback().size());

        // Quitting clears both login flags, finishes the screen and opens LoginActivity with an
        // empty username.
        set.findViewById(R.id.quit).performClick();
        assertFalse(AppRun.prefs().getBoolean("isLogin", true));
        assertFalse(AppRun.prefs().getBoolean("isSdkLogin", true));
        assertTrue(set.isFinishing());
        LoginActivity login = AppRun.next(set, LoginActivity.class);
        assertEquals("", text(login, R.id.login_username));
    }

    @Test
    public void versionBackPsdAndScanResultScreensOpen() {
        // Screens that no other screen starts are built directly; the scan-result screen shows its
        // msg extra unchanged.
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertEquals("V 1.0", text(version, R.id.version_number));
        assertEquals("版本信息", text(version, R.id.title_center_text));
        BackPsdActivity back = Robolectric.buildActivity(BackPsdActivity.class).setup().get();
        assertEquals("找回密码", text(back, R.id.title_center_text));
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), ParserErWeiMaActivity.class)
                .putExtra("msg", "http://example.org/x");
        ParserErWeiMaActivity parser = Robolectric.buildActivity(ParserErWeiMaActivity.class, scan).setup().get();
        assertEquals("扫码结果", text(parser, R.id.title_center_text));
        assertEquals("http://example.org/x", text(parser, R.id.parser_er));
    }
}
