/*
 * Drives the account screens under Robolectric by clicking and typing through each flow. Each test
 * checks the screen outcome through result codes, finishing, the next started activity and dialog
 * text. It also checks who the server thinks is logged in, through whoAmI. Each test opens its own
 * screens, passing one screen's started intent into the next. The SMS codes typed in are read back
 * from server by phone and kind string. Success paths and the refusals that guard them are covered
 * by separate tests.
 */
package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.jwzk.Util.CodeUtils;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.SettingActivity;
import com.vellador.jwzk.activity.XyBrowserActivity;
import com.vellador.jwzk.activity.loginReg.BindPhoneActivity;
import com.vellador.jwzk.activity.loginReg.ChangePwdActivity;
import com.vellador.jwzk.activity.loginReg.ForgetActivity;
import com.vellador.jwzk.activity.loginReg.ForgetCodeActivity;
import com.vellador.jwzk.activity.loginReg.LoginActivity;
import com.vellador.jwzk.activity.loginReg.LoginCodeActivity;
import com.vellador.jwzk.activity.loginReg.RegActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.bean.ResponseBean;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Accounts: WeChat login and bind phone, password login with captcha, SMS login,
 * register, forgot password, change password and log out, each from its own screen against the
 * server stand-in; then the refusals they rest on.
 */
public class AccountsTest extends AppTest {
    /**
     * The tests need NEW_PHONE to be unknown to the server when they begin. forgotPasswordRefuses
     * expects it to be unregistered, and the register and bind flows create it.
     */
    private static final String NEW_PHONE = "13700000000";

    /**
     * waitUntil polls this. It turns true once the activity has started something for a result,
     * which shows that an asynchronous reply opened a new screen. Because this peeks, the intent
     * stays queued for nextForResult to take.
     */
    private static Callable<Boolean> startsForResult(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        };
    }

    /** Clicks and waits until the server's reply has closed the loading dialog (if one opened). */
    private static void send(BaseActivity activity, int id) throws Exception {
        click(activity, id);
        waitLoaded(activity);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The mobile of the user the server knows the stored token as, else the server's message. */
    private static String whoAmI() throws Exception {
        ResponseBean r = MyApplication.httpServer.userIndex(new RequestBean()).execute().body();
        // The mobile is read from the user object only when out_status is 1. Any refusal returns
        // out_msg instead, so a logged-out check compares message text, such as 请先登录.
        return r.getOut_status() == 1
                ? new JSONObject(r.getOut_bodydata()).getJSONObject("user").getString("MOBILE") : r.getOut_msg();
    }

    private static String otherThan(String code) {
        // Returns a six-digit code that always differs from code: 111111 when code is 000000,
        // otherwise 000000.
        return "000000".equals(code) ? "111111" : "000000";
    }

    @Test
    public void wechatLoginWithUnboundOpenidBindsPhone() throws Exception {
        WechatLoginActivity wx = start(WechatLoginActivity.class);
        // The property is set only around this click and cleared in finally, so the second WeChat
        // login below runs without it.
        System.setProperty("stub.wechat.user", "{\"openid\":\"o-demo-openid\",\"nickname\":\"Ann Lee, Jr.\"}");
        try {
            click(wx, R.id.submit_btn);
            // The WeChat reply arrives asynchronously, so the test waits for the for-result start
            // before taking the intent.
            waitUntil("bind screen", startsForResult(wx));
        } finally {
            System.clearProperty("stub.wechat.user");
        }
        Intent bindIntent = nextForResult(wx);
        assertEquals(BindPhoneActivity.class.getName(), screen(bindIntent));
        BindPhoneActivity bind = start(BindPhoneActivity.class, bindIntent);
        // The nickname reaches the bind screen's greeting unchanged, comma included.
        assertEquals("您好，Ann Lee, Jr.", text(bind, R.id.nick_name));
        type(bind, R.id.phone, NEW_PHONE);
        send(bind, R.id.get_code);
        assertTrue(dialogText().contains("验证码已发送"));
        type(bind, R.id.sms_code, server.smsCode(NEW_PHONE, "REGISTER"));
        send(bind, R.id.submit_text);
        // The bind screen sets result 1. Once control returns to wx, wx finishes and the stored
        // token maps to NEW_PHONE on the server.
        assertEquals(1, shadowOf(bind).getResultCode());
        backTo(wx, bind);
        assertTrue(wx.isFinishing());
        assertTrue(loggedIn());
        assertEquals(NEW_PHONE, whoAmI());

        // the openid is bound now: the next WeChat login goes straight in
        MyApplication.pref.setLogin(false);
        // Clearing login and token first means whoAmI's answer can only come from the second
        // login, not from the earlier session.
        MyApplication.pref.setToken("");
        WechatLoginActivity again = start(WechatLoginActivity.class);
        click(again, R.id.submit_btn);
        // No bind screen opens this time. The activity finishing on its own shows the login went
        // straight through.
        waitUntil("second WeChat login", finishing(again));
        assertEquals(NEW_PHONE, whoAmI());
    }

    @Test
    public void wechatLoginNeedsTheAgreementWhosePagesOpen() throws Exception {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        // Dropping any cached WeChat account first means isAuthValid could only be true if this
        // test's click had authorized.
        platform.removeAccount(true);
        WechatLoginActivity wx = start(WechatLoginActivity.class);
        // select_img toggles the agreement. One click leaves it unaccepted, as the refusal shows,
        // and the second click near the end accepts it again.
        click(wx, R.id.select_img);
        click(wx, R.id.submit_btn);
        assertTrue(dialogText().contains("请阅读并同意协议"));
        // The sleep and idle let any late asynchronous sign-in run. The asserts below then show
        // that no authorization or bind screen followed the refusal.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(platform.isAuthValid());
        assertFalse(wx.isFinishing());
        assertNull(shadowOf(wx).getNextStartedActivityForResult());

        String[] titles = {"用户协议", "隐私政策"};
        int[] links = {R.id.xy_1, R.id.xy_2};
        // Each link opens XyBrowserActivity with its own title and loads the agreement page at
        // index i: 0 for 用户协议, 1 for 隐私政策.
        for (int i = 0; i < 2; i++) {
            click(wx, links[i]);
            Intent intent = nextStarted(wx);
            assertEquals(XyBrowserActivity.class.getName(), screen(intent));
            XyBrowserActivity page = start(XyBrowserActivity.class, intent);
            assertEquals(titles[i], text(page, R.id.title));
            WebView web = page.findViewById(R.id.web_view);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/agreement/" + i));
        }

        click(wx, R.id.select_img);
        click(wx, R.id.submit_btn);
        waitUntil("WeChat sign-in", startsForResult(wx));
    }

    @Test
    public void passwordLoginChecksCaptchaThenPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The first captcha bitmap is kept to check when the image is regenerated. It stays the
        // same after a wrong captcha but changes after a failed server login.
        ImageView image = login.findViewById(R.id.codeImageView);
        Bitmap captcha = ((BitmapDrawable) image.getDrawable()).getBitmap();
        type(login, R.id.phone_edit, PHONE);
        click(login, R.id.submit_btn);
        assertTrue(dialogText().contains("请输入密码"));
        type(login, R.id.password_edit, "999999");
        // Appending x guarantees the typed captcha differs from CodeUtils' current code.
        type(login, R.id.code_edit, CodeUtils.getInstance().getCode() + "x");
        click(login, R.id.submit_btn);
        assertTrue(dialogText().contains("请输入正确的验证码"));
        // A wrong captcha is refused before any loading dialog stays open.
        assertFalse(login.loadDialog.isShowing());
        assertSame(captcha, ((BitmapDrawable) image.getDrawable()).getBitmap());

        passwordLogin(login, PHONE, "999999");
        assertTrue(dialogText().contains("用户名或密码错误"));
        assertNotSame(captcha, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());

        passwordLogin(login, PHONE, PASSWORD);
        assertTrue(login.isFinishing());
        assertTrue(loggedIn());
        assertEquals(PHONE, whoAmI());
    }

    @Test
    public void smsLoginCountsDownAndClosesBothScreens() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.nav_right);
        LoginCodeActivity sms = start(LoginCodeActivity.class, nextForResult(login));
        type(sms, R.id.phone_edit, PHONE);
        send(sms, R.id.get_code);
        TextView button = sms.findViewById(R.id.get_code);
        assertFalse(button.isClickable());
        // Advancing the main looper by 1 s and then by 119 s more shows a 120-second countdown.
        // The button reads 119秒后获取 after one second, then returns to its original label and
        // becomes clickable when the countdown ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("119秒后获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("获取短信验证码", button.getText().toString());
        assertTrue(button.isClickable());

        String code = server.smsCode(PHONE, "LOGIN");
        type(sms, R.id.code_edit, otherThan(code));
        send(sms, R.id.submit_btn);
        assertTrue(dialogText().contains("验证码错误"));
        assertFalse(sms.isFinishing());
        assertFalse(loggedIn());

        type(sms, R.id.code_edit, code);
        send(sms, R.id.submit_btn);
        // Result 2 is what finishes the login screen once control returns to it, as the asserts
        // after backTo show.
        assertEquals(2, shadowOf(sms).getResultCode());
        backTo(login, sms);
        assertTrue(login.isFinishing());
        assertTrue(loggedIn());
        assertEquals(PHONE, whoAmI());
    }

    @Test
    public void registerLogsInAndClosesBack() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.go_reg);
        // go_reg on the login screen is checked only for its target. Registration itself is
        // reached through the SMS screen, so the test can check that both screens close on result
        // 2.
        assertEquals(RegActivity.class.getName(), screen(nextForResult(login)));
        click(login, R.id.nav_right);
        LoginCodeActivity sms = start(LoginCodeActivity.class, nextForResult(login));
        click(sms, R.id.go_reg);
        RegActivity reg = start(RegActivity.class, nextForResult(sms));
        type(reg, R.id.phone_edit, NEW_PHONE);
        send(reg, R.id.get_code);
        type(reg, R.id.code_edit, server.smsCode(NEW_PHONE, "REGISTER"));
        type(reg, R.id.password_edit, "abc123");
        type(reg, R.id.password2_edit, "abc123");
        send(reg, R.id.submit_btn);
        // Result 2 is passed along: reg sets it, sms then sets 2 as well, and login finishes with
        // NEW_PHONE logged in.
        assertEquals(2, shadowOf(reg).getResultCode());
        backTo(sms, reg);
        assertEquals(2, shadowOf(sms).getResultCode());
        backTo(login, sms);
        assertTrue(login.isFinishing());
        assertTrue(loggedIn());
        assertEquals(NEW_PHONE, whoAmI());

        // Logging in again with abc123 shows registration stored the chosen password.
        login(NEW_PHONE, "abc123");
        assertEquals(NEW_PHONE, whoAmI());
    }

    @Test
    public void registerRefusesMissingFieldsUsedPhoneAndWrongCode() throws Exception {
        RegActivity reg = start(RegActivity.class);
        // Submitting while fields are filled one at a time walks the checks in order. Each tip
        // appears while its field is the first empty one. The fifth tip appears once both
        // passwords are filled but differ, abc123 against abc124. tips has one more entry than
        // fields, so the last round types nothing.
        String[] tips = {"请输入手机号", "请输入验证码", "请输入密码", "请重复输入密码", "两次输入密码不一致"};
        int[] fields = {R.id.phone_edit, R.id.code_edit, R.id.password_edit, R.id.password2_edit};
        String[] values = {PHONE, "123456", "abc123", "abc124"};
        for (int i = 0; i < tips.length; i++) {
            click(reg, R.id.submit_btn);
            assertTrue(tips[i], dialogText().contains(tips[i]));
            assertFalse(reg.loadDialog.isShowing());
            if (i < fields.length) {
                type(reg, fields[i], values[i]);
            }
        }

        // PHONE is already registered, so the code request is refused and the button stays
        // clickable with no countdown.
        send(reg, R.id.get_code);
        assertTrue(dialogText().contains("手机号已注册"));
        assertTrue(reg.findViewById(R.id.get_code).isClickable());

        type(reg, R.id.phone_edit, NEW_PHONE);
        send(reg, R.id.get_code);
        // password2 is set back to abc123, so the wrong code is the only remaining fault.
        type(reg, R.id.code_edit, otherThan(server.smsCode(NEW_PHONE, "REGISTER")));
        type(reg, R.id.password2_edit, "abc123");
        send(reg, R.id.submit_btn);
        assertTrue(dialogText().contains("验证码错误"));
        assertFalse(reg.isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forget_password);
        // forget_password uses a plain start rather than a start for result, unlike the other
        // links from the login screen.
        ForgetCodeActivity verify = start(ForgetCodeActivity.class, nextStarted(login));
        type(verify, R.id.phone_edit, PHONE);
        send(verify, R.id.get_code);
        type(verify, R.id.code_edit, server.smsCode(PHONE, "FINDPWD"));
        send(verify, R.id.submit_btn);
        Intent resetIntent = nextForResult(verify);
        assertEquals(PHONE, resetIntent.getStringExtra("phone"));
        ForgetActivity reset = start(ForgetActivity.class, resetIntent);
        type(reset, R.id.password_edit, "new123");
        type(reset, R.id.password2_edit, "new123");
        send(reset, R.id.submit_btn);
        // Returning from the reset screen finishes the verify screen.
        backTo(verify, reset);
        assertTrue(verify.isFinishing());

        // The old PASSWORD now fails and new123 succeeds, which shows the reset reached the
        // server.
        passwordLogin(login, PHONE, PASSWORD);
        assertTrue(dialogText().contains("用户名或密码错误"));
        passwordLogin(login, PHONE, "new123");
        assertTrue(login.isFinishing());
        assertEquals(PHONE, whoAmI());
    }

    @Test
    public void forgotPasswordRefusesUnknownPhoneWrongCodeAndUnequalPasswords() throws Exception {
        ForgetCodeActivity verify = start(ForgetCodeActivity.class);
        type(verify, R.id.phone_edit, NEW_PHONE);
        send(verify, R.id.get_code);
        // An unknown phone is refused before any code is sent, so the button stays clickable.
        assertTrue(dialogText().contains("手机号未注册"));
        assertTrue(verify.findViewById(R.id.get_code).isClickable());

        type(verify, R.id.phone_edit, PHONE);
        send(verify, R.id.get_code);
        String code = server.smsCode(PHONE, "FINDPWD");
        type(verify, R.id.code_edit, otherThan(code));
        send(verify, R.id.submit_btn);
        assertTrue(dialogText().contains("验证码错误"));
        // The wrong code opens no reset screen.
        assertNull(shadowOf(verify).getNextStartedActivityForResult());

        type(verify, R.id.code_edit, code);
        send(verify, R.id.submit_btn);
        ForgetActivity reset = start(ForgetActivity.class, nextForResult(verify));
        type(reset, R.id.password_edit, "new123");
        type(reset, R.id.password2_edit, "new124");
        send(reset, R.id.submit_btn);
        assertTrue(dialogText().contains("两次输入的密码不一致"));
        assertFalse(reset.isFinishing());
        // Logs in with the original PASSWORD at the end, which the mismatched reset must have left
        // in place.
        login(PHONE, PASSWORD);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        login();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_pwd);
        Intent intent = nextStarted(setting);
        assertEquals(ChangePwdActivity.class.getName(), screen(intent));
        ChangePwdActivity change = start(ChangePwdActivity.class, intent);
        type(change, R.id.old_password_edit, "999999");
        type(change, R.id.password_edit, "new123");
        type(change, R.id.password2_edit, "new124");
        // The mismatch is checked without waiting on the server, so click is used instead of send.
        click(change, R.id.submit_btn);
        assertTrue(dialogText().contains("两次输入新密码不一致"));
        type(change, R.id.password2_edit, "new123");
        send(change, R.id.submit_btn);
        assertTrue(dialogText().contains("原密码错误"));

        type(change, R.id.old_password_edit, PASSWORD);
        send(change, R.id.submit_btn);
        assertTrue(dialogText().contains("修改密码成功"));
        // The screen finishes 1.5 s after the success message, so the looper is advanced by that
        // much before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(change.isFinishing());

        LoginActivity login = start(LoginActivity.class);
        passwordLogin(login, PHONE, PASSWORD);
        assertTrue(dialogText().contains("用户名或密码错误"));
        passwordLogin(login, PHONE, "new123");
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutClearsLoginAndOpensLogin() throws Exception {
        login();
        // The extra selects tab 4, whose user_name must show 学员小明 once the user data has loaded.
        Intent tab = new Intent().putExtra("gotoFragmentIndex", 4);
        final MainActivity main = start(MainActivity.class, tab);
        waitUntil("mine tab", new Callable<Boolean>() {
            public Boolean call() {
                return "学员小明".equals(text(main, R.id.user_name));
            }
        });
        click(main, R.id.item_8);
        SettingActivity setting = start(SettingActivity.class, nextForResult(main));
        assertEquals("学员小明", text(setting, R.id.setting_name1));
        click(setting, R.id.setting_logout);
        // Logout sets result 99. Once that result reaches main, login and token are cleared and
        // LoginActivity is started.
        assertEquals(99, shadowOf(setting).getResultCode());
        backTo(main, setting);
        assertFalse(MyApplication.pref.isLogin());
        assertEquals("", MyApplication.pref.getToken());
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(main)));
        // The server now refuses userIndex with 请先登录.
        assertEquals("请先登录", whoAmI());

        // While logged out, item_1 leads to the WeChat login screen.
        click(main, R.id.item_1);
        assertEquals(WechatLoginActivity.class.getName(), screen(nextStarted(main)));
    }
}
