/*
 * Drives recharge, WeChat pay results, the path from my classes to the player, and the offline
 * cache against the in-process server, and each test logs in first. The recharge test checks two
 * routes. The default route ends in 支付失败 and leaves the balance at 100.0. The pay_2 route reaches
 * the WeChat SDK, whose failure shows only in its log. wechatPayResult builds the intent WeChat
 * would send back, so WXPayEntryActivity can be started with it. The class and cache tests start
 * each next screen by hand from the intent the previous one fired, and check the cached video
 * files on disk through PolyvDownloadActivity.videoFile.
 */
package com.vellador.jwzk;

import static com.vellador.jwzk.MineTest.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vellador.jwzk.activity.BlanceAddActivity;
import com.vellador.jwzk.activity.JhActivity;
import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.PlayerActivity;
import com.vellador.jwzk.activity.PolyvDownloadActivity;
import com.vellador.jwzk.activity.myClass.MyClassActivity;
import com.vellador.jwzk.activity.myClass.MyClassCourseActivity;
import com.vellador.jwzk.activity.myClass.MyClassProductActivity;
import com.vellador.jwzk.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Recharge (billing stand-in unpaid, WeChat SDK, WeChat pay results), my classes
 * down to the player, and the offline cache.
 */
public class ClassPayTest extends AppTest {

    @Test
    public void rechargeAlipayStaysUnpaidAndWechatGoesToSdk() throws Exception {
        login();
        MainActivity main = mine().get();
        click(main, R.id.balance_add);
        // Starting from the intent the main screen fired keeps whatever it put there, which the
        // 100.0 check then reads.
        BlanceAddActivity pay = start(BlanceAddActivity.class, nextStarted(main));
        assertEquals("100.0", text(pay, R.id.balance));
        GridView grid = pay.findViewById(R.id.grid_view);
        // The grid's tiles come from the server, so the count is read only after the loading
        // dialog has closed.
        waitLoaded(pay);
        assertEquals(4, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // allText adds a newline after each TextView, so the tile's two texts give exactly this
        // string.
        assertEquals("60币\n售价:6元\n", allText(first));

        // The tap uses the default pay route, which must end in 支付失败 and leave the balance
        // unchanged.
        grid.performItemClick(first, 0, 0);
        waitDialog("支付失败");
        assertEquals("100.0", text(pay, R.id.balance));

        // Clearing the dialogs and logs first means the checks below see only what the WeChat
        // route produced.
        ShadowDialog.reset();
        ShadowLog.clear();
        click(pay, R.id.pay_2);
        grid.performItemClick(first, 0, 0);
        waitLoaded(pay);
        String sdk = "";
        // The SDK reports its failed send only through its log, so messages under its tag are
        // gathered; passing them to assertTrue prints them if the check fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sdk += item.tag.equals("MicroMsg.SDK.WXApiImplV10") ? item.msg + "\n" : "";
        }
        assertTrue(sdk, sdk.contains("sendReq failed"));
        // The failed send starts no screen, leaves no dialog up and does not touch the balance.
        assertNull(nextStarted(pay));
        assertEquals("", shownDialog());
        assertEquals("100.0", text(pay, R.id.balance));
    }

    /** The intent WeChat sends back to the app's WXPayEntryActivity, made by the SDK's own sender. */
    static Intent wechatPayResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wxORD1";
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, and the SDK's message token is then added to the
        // same bundle.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // send starts the target activity on the application context; Robolectric records that
        // start instead of running it, so the intent is read back from the application's shadow.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wechatPayResultsReachTheRechargeScreen() throws Exception {
        login();
        // Here the balance arrives as the extra directly, without going through the main screen.
        BlanceAddActivity pay = start(BlanceAddActivity.class, new Intent().putExtra("balance", "100.0"));
        waitLoaded(pay);
        // an intent not from WeChat closes the entry and tells nothing
        assertTrue(start(WXPayEntryActivity.class).isFinishing());
        // Idling lets any posted dialog appear before the check that none is shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", shownDialog());

        // errCode -2 must finish the entry screen and raise 支付失败 on the recharge screen.
        assertTrue(start(WXPayEntryActivity.class, wechatPayResult(-2)).isFinishing());
        waitDialog("支付失败");

        // the balance moves on the server (50 coins) while WeChat reports the payment done
        JhActivity jh = start(JhActivity.class);
        type(jh, R.id.jh_edit, "COIN-50-0001");
        click(jh, R.id.submit_btn);
        waitDialog("激活成功");
        // errCode 0 makes the recharge screen show the server's balance: 100.0 plus the 50 just
        // activated gives 150.
        assertTrue(start(WXPayEntryActivity.class, wechatPayResult(0)).isFinishing());
        waitText("the new balance", pay.findViewById(R.id.balance), "150");
    }

    @Test
    public void myClassesLeadToCoursesVideosAndPlayer() throws Exception {
        login();
        MainActivity main = mine().get();
        click(main, R.id.mine_tab_1);
        MyClassActivity classes = start(MyClassActivity.class, nextStarted(main));
        waitRows(classes, 1);
        // The trailing empty line comes from a TextView with no text, since allText adds a newline
        // after each TextView even when it is empty.
        assertEquals("计算机二级精讲班\n学习进度：\n35%\n\n", allText(row(classes, 0)));
        row(classes, 0).performClick();
        MyClassCourseActivity courses = start(MyClassCourseActivity.class, nextStarted(classes));
        waitRows(courses, 3);
        assertTrue(allText(row(courses, 1)).startsWith("第二章 操作系统"));
        row(courses, 1).performClick();
        Intent toVideos = nextStarted(courses);
        // The chapter row passes its course id and image to the video list, which then shows the
        // title passed in the same intent.
        assertEquals("CO102 img/class-K01.png", toVideos.getStringExtra("courseId") + " " + toVideos.getStringExtra("imgUrl"));
        MyClassProductActivity videos = start(MyClassProductActivity.class, toVideos);
        waitRows(videos, 2);
        assertEquals(toVideos.getStringExtra("title"), text(videos, R.id.title));

        row(videos, 1).performClick();
        Intent toPlayer = nextStarted(videos);
        PlayerActivity player = start(PlayerActivity.class, toPlayer);
        VideoView video = player.findViewById(R.id.video_view);
        // The player streams from the server's /video/ route, keyed by the vid extra.
        assertEquals(server.url() + "/video/" + toPlayer.getStringExtra("vid"), shadowOf(video).getVideoURIString());
        assertEquals(toPlayer.getStringExtra("title"), text(player, R.id.title));

        // Caching downloads to the file videoFile names; the button's label then changes and the
        // file must hold data.
        row(videos, 1).findViewById(R.id.cache_btn).performClick();
        waitDialog("缓存完成");
        assertEquals("已缓存", text(row(videos, 1), R.id.cache_btn));
        assertTrue(PolyvDownloadActivity.videoFile(videos, toPlayer.getStringExtra("vid")).length() > 0);
    }

    @Test
    public void offlineCacheListsPlaysAndDeletes() throws Exception {
        login();
        MyClassProductActivity videos = start(MyClassProductActivity.class, new Intent().putExtra("courseId", "CO101"));
        waitRows(videos, 2);
        // ShadowDialog.reset drops the first 缓存完成 dialog, so the second wait must see a new one.
        for (int i = 0; i < 2; i++) {
            row(videos, i).findViewById(R.id.cache_btn).performClick();
            waitDialog("缓存完成");
            ShadowDialog.reset();
        }
        File second = PolyvDownloadActivity.videoFile(videos, "vid-102");
        MainActivity main = mine().get();
        click(main, R.id.item_2);
        PolyvDownloadActivity cache = start(PolyvDownloadActivity.class, nextStarted(main));
        // The cache screen lists the files already on disk, so no wait is needed before counting.
        assertEquals(2, rows(cache));
        row(cache, 1).performClick();
        PlayerActivity player = start(PlayerActivity.class, nextStarted(cache));
        // A cached video plays from its local file path rather than from the server URL.
        assertEquals(second.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

        // Deleting removes the row and the file at once, and the empty text shows once the last
        // row is gone.
        row(cache, 1).findViewById(R.id.delete_btn).performClick();
        assertEquals(1, rows(cache));
        assertFalse(second.exists());
        row(cache, 0).findViewById(R.id.delete_btn).performClick();
        assertEquals(0, rows(cache));
        assertEquals(View.VISIBLE, cache.findViewById(R.id.empty_text).getVisibility());
    }
}
