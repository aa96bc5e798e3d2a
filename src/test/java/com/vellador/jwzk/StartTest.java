package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.SplashActivity;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Job 1: the launcher asks appInit and opens MainActivity, whose home tab shows the server's
 * category and home data. Prints what the home tab shows and saves target/home.png.
 */
public class StartTest extends AppTest {

    @Test
    public void splashOpensMainWithHomeData() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        waitUntil("MainActivity", new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        final MainActivity main = start(MainActivity.class);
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

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
