/*
 * Checks the start-up path through SplashActivity against the test server. The splash either
 * finishes and starts MainActivity, stops at an update dialog, or stays put with a network error
 * dialog. Each test starts a fresh activity and waits for its visible outcome. The update state
 * lives in static MyAppConst fields, so it is reset after every test.
 */
package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.SplashActivity;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The launcher asks appInit and opens MainActivity, whose home tab shows the server's
 * category and home data (prints what the home tab shows and saves target/home.png); a server
 * minimum above the installed version (1.0.0) holds the app at the update prompt; a server that
 * does not answer leaves the app on the splash with the error shown.
 */
public class StartTest extends AppTest {

    @After
    public void clearUpdateFlags() {
        // These fields are static and outlive a single test in the same process. Without this
        // reset, a prompt set by one test would still be set in the next.
        MyAppConst.isUpdate = false;
        MyAppConst.updateVersion = "";
        MyAppConst.updateUrl = "";
    }

    @Test
    public void splashOpensMainWithHomeData() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // The splash finishes only after it has started MainActivity, which is then read from the
        // queue.
        waitUntil("MainActivity", finishing(splash));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        final MainActivity main = start(MainActivity.class);
        // The home data arrives asynchronously, and the RecyclerView may not be inflated yet,
        // hence the null check before reading its adapter.
        waitUntil("home data", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView news = main.findViewById(R.id.news_recyclerView1);
                return news != null && news.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals("计算机等级", text(main, R.id.nav_center_text));
        View root = main.getWindow().getDecorView();
        String shown = allText(root);
        System.out.println("Home tab shows:\n" + shown);
        assertTrue(shown.contains("热点资讯"));

        // The view tree is laid out first so that drawing into the 1080×1920 bitmap has sizes to
        // work with.
        layout(main);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If the target directory does not exist,
        // FileOutputStream throws FileNotFoundException.
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void lowVersionHoldsAtUpdatePrompt() throws Exception {
        // server minimum -> prompt? (installed 1.0.0): a later part, an extra non-zero part and a
        // larger first part prompt; an extra zero part, a smaller first part, equal and none do not
        String[] lows = {"1.0.1", "1.0", "1.0.0.1", "0.9.10", "2", "1.0.0", ""};
        // Paired by index with lows. An empty string stands for no server minimum.
        boolean[] prompts = {true, false, true, false, true, false, false};
        for (int i = 0; i < lows.length; i++) {
            server.setLowVersion(lows[i]);
            // Dialogs from earlier rounds stay recorded, so the wait counts only a showing dialog
            // different from the one seen before this round.
            final Dialog before = ShadowDialog.getLatestDialog();
            final SplashActivity splash = start(SplashActivity.class);
            waitUntil("splash to go on or prompt", new Callable<Boolean>() {
                public Boolean call() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    return splash.isFinishing() || (d != before && d.isShowing());
                }
            });
            // The version string is the failure message, naming the case that went wrong.
            assertEquals(lows[i], prompts[i], !splash.isFinishing());
            assertEquals(lows[i], prompts[i], MyAppConst.isUpdate);
            if (!prompts[i]) {
                assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
                continue;
            }
            assertTrue(dialogText().contains("请更新到 " + lows[i] + " 版本"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button must open the download page, and back must not close the dialog.
            // It is still showing afterwards, and no second intent was started.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            dialog.onBackPressed();
            Intent view = nextStarted(splash);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(server.url() + "/download", view.getDataString());
            assertTrue(dialog.isShowing());
            assertNull(nextStarted(splash));
        }
    }

    @Test
    public void serverDownStaysOnSplashWithError() throws Exception {
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        try {
            SplashActivity splash = start(SplashActivity.class);
            waitDialog("网络错误");
            assertFalse(splash.isFinishing());
            assertNull(nextStarted(splash));
        } finally {
            // The finally block restarts the server even when an assertion fails, so later tests
            // in this class find it running.
            server = StubServer.start(port);
        }
    }
}
