/*
 * Drives the mine tab of MainActivity under Robolectric against the test server, checking what it
 * shows and which screen each tap opens. Each test logs in (or leaves the user logged out), builds
 * the tab, taps views, and pops the started intents in the order they were started through the
 * inherited nextStarted and nextForResult helpers. Whatever one screen saves is kept on the server
 * and in MyApplication.pref. Before reading back a value that another screen changed, the tests
 * pause and resume the tab. The static helpers here (mine, started, waitAvatar, glideModel) are
 * shared by the tests below.
 */
package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.vellador.jwzk.activity.AboutActivity;
import com.vellador.jwzk.activity.DeviceActivity;
import com.vellador.jwzk.activity.JhActivity;
import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.SettingActivity;
import com.vellador.jwzk.activity.UserInfoActivity;
import com.vellador.jwzk.activity.myClass.MyClassActivity;
import com.vellador.jwzk.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * From the mine tab (MainActivity tab 5): profile and menu, profile edit with
 * avatar upload, activation codes, settings, devices and about, on the server stand-in.
 */
public class MineTest extends AppTest {

    /** The mine tab, once userIndex has filled the balance (the layout shows "余额：0币"). */
    static ActivityController<MainActivity> mine() throws Exception {
        // Index 4 is the fifth tab, the mine tab. setup() takes the activity through create, start
        // and resume before the wait begins.
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("gotoFragmentIndex", 4)).setup();
        // The layout's placeholder balance also carries the "余额：" prefix, so the wait holds until
        // the text has the prefix and differs from the placeholder. That only happens once the
        // user info answer has been applied. Call this only after login, since a logged-out tab
        // never fills the balance.
        waitUntil("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return text(c.get(), R.id.balance).contains("余额：") && !text(c.get(), R.id.balance).equals("余额：0币");
            }
        });
        return c;
    }

    /** "Screen" or "Screen url" of the next activity a started. */
    static String started(Activity a) {
        // An activity must have been started already: nextStarted returns null otherwise, and the
        // next line then throws.
        Intent i = nextStarted(a);
        String url = i.getStringExtra("url");
        // The greedy regex removes everything up to the last dot. For example,
        // com.vellador.jwzk.activity.BrowserActivity with url "user/grade" gives "BrowserActivity
        // user/grade", and an intent with no url extra gives just "BrowserActivity".
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (url == null ? "" : " " + url);
    }

    @Test
    public void mineShowsProfileAndOpensEachItem() throws Exception {
        login();
        MainActivity main = mine().get();
        assertEquals("学员小明", text(main, R.id.user_name));
        assertEquals("13800000000", text(main, R.id.user_name_2));
        assertEquals("余额：100.0币", text(main, R.id.balance));
        waitAvatar(main, R.id.user_img, server.url() + "/img/avatar-default.png");

        // ids and screens are paired by index. A new menu entry needs an item at the same position
        // in both arrays.
        int[] ids = {R.id.mine_tab_1, R.id.mine_tab_2, R.id.mine_tab_3, R.id.item_1, R.id.item_2, R.id.item_3,
                R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.user_layout};
        String[] screens = {"MyClassActivity", "BrowserActivity user/grade", "BrowserActivity user/teacher",
                "BrowserActivity order/1", "PolyvDownloadActivity", "BrowserActivity user/collect/subject",
                "BrowserActivity user/info", "AboutActivity", "BrowserActivity contact", "JhActivity",
                "UserInfoActivity"};
        // Each click must start exactly one activity. started() pops it, so the next round reads
        // only its own intent.
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(screens[i], started(main));
        }
        // The balance button passes the numeric part of the balance on as a string, "100.0" for a
        // balance of 100.0 coins.
        click(main, R.id.balance_add);
        assertEquals("100.0", nextStarted(main).getStringExtra("balance"));
        click(main, R.id.item_8);
        // Settings is started for a result, so its intent comes from the for-result queue rather
        // than nextStarted. It carries the name, the phone and the avatar path relative to the
        // server.
        Intent settings = nextForResult(main);
        assertEquals("学员小明 13800000000 img/avatar-default.png", settings.getStringExtra("name1") + " "
                + settings.getStringExtra("name2") + " " + settings.getStringExtra("url"));
    }

    @Test
    public void loggedOutMineAsksForLoginFirst() throws Exception {
        // No login happens here, so the tab shows the login prompt and "未登录" instead of a profile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("gotoFragmentIndex", 4)).setup().get();
        waitDialog("请先登录");
        assertEquals("未登录", text(main, R.id.user_name));
        // Each of these items needs a logged-in user. Tapping one opens the login screen rather
        // than its own page.
        for (int id : new int[]{R.id.mine_tab_2, R.id.item_1, R.id.item_6, R.id.item_8}) {
            click(main, id);
            assertEquals("WechatLoginActivity", started(main));
        }
    }

    @Test
    public void profileEditUploadsAvatarAndSavesNameAndSex() throws Exception {
        login();
        ActivityController<MainActivity> c = mine();
        click(c.get(), R.id.user_layout);
        UserInfoActivity info = start(UserInfoActivity.class, nextStarted(c.get()));
        assertEquals("学员小明 13800000000", text(info, R.id.nick_name) + " " + text(info, R.id.mobile));
        // Before editing, the first sex option is the selected one; the test later switches to the
        // second.
        assertTrue(info.findViewById(R.id.sex_icon_1).isSelected());

        click(info, R.id.user_img_layout);
        Intent picker = nextStarted(info);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A 1600×1200 solid red PNG plays the picked image. Its colour is what the centre-pixel
        // check after saving relies on.
        File png = new File(info.getCacheDir(), "pick.png");
        Bitmap red = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A path to a file that does not exist makes GetImageStr return null.
        assertNull(UserInfoActivity.GetImageStr(new File(info.getCacheDir(), "gone.png").getPath())); // unreadable
        // This hands the picker's result back to the activity, as if the user had chosen the PNG.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload counts as done once the pref's URL timestamp starts with "?t=". The same
        // timestamp is appended to the avatar URL further down.
        waitUntil("upload", new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.pref.getUrlTimeStamp().startsWith("?t=");
            }
        });
        type(info, R.id.nick_name, "小明同学");
        // The second option is chosen, which the reopened screen later shows as sex_icon_2.
        click(info, R.id.sex_layout_nv);
        click(info, R.id.save);
        waitDialog("保存成功");

        // Pausing and resuming the tab is what brings the saved name and avatar into the tab.
        c.pause().resume();
        waitText("the new name", c.get().findViewById(R.id.user_name), "小明同学");
        // The new avatar path with the pref's timestamp query appended; waitAvatar needs exactly
        // this string to match Glide's model.
        String avatar = server.url() + "/img/avatar-U1001-1.png" + MyApplication.pref.getUrlTimeStamp();
        ImageView img = waitAvatar(c.get(), R.id.user_img, avatar);
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // A red channel above 200 at the centre shows that the uploaded red image is on screen.
        assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
        // A fresh UserInfoActivity started with no intent extras must read back the saved nickname
        // and sex.
        UserInfoActivity again = start(UserInfoActivity.class);
        assertTrue(again.findViewById(R.id.sex_icon_2).isSelected());
        assertEquals("小明同学", text(again, R.id.nick_name));
    }

    /** Waits until Glide has put the image of url into the view. */
    static ImageView waitAvatar(Activity a, int id, final String url) throws Exception {
        // The view's tag has to be a Glide request whose model equals url. The request must be
        // complete, and the drawable must be a bitmap wider than 10 pixels. The tag checks run
        // first because glideModel calls getClass on the tag.
        final ImageView img = a.findViewById(id);
        waitUntil(url, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return img.getTag() != null && img.getTag().toString().length() > 0
                        && url.equals(glideModel(img)) && img.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() > 10;
            }
        });
        return img;
    }

    /**
     * Reads the request's declared field "model" by reflection, because the tag is only known as
     * Object. It returns the model as text once isComplete is true, and null before that.
     * getDeclaredField searches only the tag's own class, so a tag whose class does not itself
     * declare "model" throws NoSuchFieldException.
     */
    static String glideModel(ImageView img) throws Exception {
        Object request = img.getTag();
        java.lang.reflect.Field f = request.getClass().getDeclaredField("model");
        f.setAccessible(true);
        boolean done = (Boolean) request.getClass().getMethod("isComplete").invoke(request);
        return done ? String.valueOf(f.get(request)) : null;
    }

    @Test
    public void activationCodeTipsAndGrants() throws Exception {
        login();
        ActivityController<MainActivity> c = mine();
        click(c.get(), R.id.item_7);
        JhActivity jh = start(JhActivity.class, nextStarted(c.get()));
        // Each pair is the typed code and the dialog text it must bring up. The order matters: the
        // VIP code works once and is then reported as used, and the coin code adds 50 to the
        // balance of 100.0, giving the 150.0 checked after resuming.
        String[][] steps = {{"", "请输入激活码"}, {"NO-SUCH-CODE", "激活码无效"}, {"VIP-K02-0001", "激活成功"},
                {"VIP-K02-0001", "激活码已被使用"}, {"coin-50-0001", "激活成功"}};
        for (String[] step : steps) {
            type(jh, R.id.jh_edit, step[0]);
            click(jh, R.id.submit_btn);
            waitDialog(step[1]);
            // Clearing the recorded dialogs keeps the previous step's dialog from answering the
            // next step's wait.
            ShadowDialog.reset();
        }
        c.pause().resume();
        waitText("the new balance", c.get().findViewById(R.id.balance), "150.0");
        MyClassActivity classes = start(MyClassActivity.class);
        // After activation the class list is expected to hold two rows. The second row (index 1)
        // names the class that the VIP code granted.
        waitRows(classes, 2);
        assertTrue(allText(row(classes, 1)).contains("数学基础提升班"));
    }

    @Test
    public void settingsShowsUserAndOpensScreens() throws Exception {
        login();
        MainActivity main = mine().get();
        click(main, R.id.item_8);
        SettingActivity settings = start(SettingActivity.class, nextForResult(main));
        assertEquals("学员小明 13800000000", text(settings, R.id.setting_name1) + " " + text(settings, R.id.setting_name2));
        // The settings avatar loads from the same default image URL as the mine tab.
        waitAvatar(settings, R.id.setting_avatar, server.url() + "/img/avatar-default.png");
        click(settings, R.id.setting_pwd);
        assertEquals("ChangePwdActivity", started(settings));
        click(settings, R.id.setting_device);
        assertEquals("DeviceActivity", started(settings));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        login();
        MainActivity main = mine().get();
        click(main, R.id.item_5);
        AboutActivity about = start(AboutActivity.class, nextStarted(main));
        // Name and version are joined with a space, for example "教育题库" and "版本 1.0.0".
        assertEquals("教育题库 版本 1.0.0", text(about, R.id.about_name) + " " + text(about, R.id.about_version));
    }

    @Test
    public void devicesMarkThisOneAndUnbindAnother() throws Exception {
        // the same account logs in on a second phone, then on this one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-2");
        // ANDROID_ID, manufacturer and model set what this login reports as its device. The list
        // later shows the name as "manufacturer model", such as "Other Phone 2".
        ShadowBuild.setManufacturer("Other");
        ShadowBuild.setModel("Phone 2");
        login();
        // Phone 2's token is kept so the test can later check that unbinding ended that login.
        String phone2 = MyApplication.pref.getToken();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        ShadowBuild.setManufacturer("This");
        ShadowBuild.setModel("Phone 1");
        login();
        DeviceActivity devices = start(DeviceActivity.class);
        // Phone 2, the first to log in, is expected in row 0, and this phone in row 1.
        waitRows(devices, 2);
        assertEquals("Other Phone 2", text(row(devices, 0), R.id.name));
        // Only the other device offers the unbind button. The current device hides it and shows
        // the img marker instead.
        assertEquals(View.VISIBLE, row(devices, 0).findViewById(R.id.bindout).getVisibility());
        assertEquals("This Phone 1", text(row(devices, 1), R.id.name));
        assertEquals(View.GONE, row(devices, 1).findViewById(R.id.bindout).getVisibility());
        assertEquals(View.VISIBLE, row(devices, 1).findViewById(R.id.img).getVisibility());

        // Dialogs are cleared first, so a null latest dialog after tapping this phone's row really
        // means no dialog opened.
        ShadowDialog.reset();
        row(devices, 1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        row(devices, 0).performClick();
        assertTrue(dialogText().contains("是否解除绑定设备：Other Phone 2？"));
        // Confirming removes phone 2, after which the list is expected to hold only this phone.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        waitRows(devices, 1);
        assertEquals("This Phone 1", text(row(devices, 0), R.id.name));
        // the unbound phone's login has ended
        MyApplication.pref.setToken(phone2);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("gotoFragmentIndex", 4)).setup();
        waitDialog("请先登录");
    }
}
