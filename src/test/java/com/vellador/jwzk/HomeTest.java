/*
 * Tests the home tab of MainActivity and its category picker. Each test starts the activity, waits
 * for loaded text to appear in its lists, then taps views and checks which page or screen opens or
 * what changes. The first test switches the category from C01 to C02 and checks that both the home
 * lists and the course tab reload for it. The second walks the banner, the six-cell grid, the
 * three news lists with their "more" buttons, and pull refresh. Steps run in order because login
 * state changes what the grid's first cell does.
 */
package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vellador.jwzk.activity.KdlxBrowserActivity;
import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.ksKdlx.ErrorListActivity;
import com.vellador.jwzk.ksKdlx.LnztListActivity;
import com.vellador.jwzk.ksKdlx.MoniPageActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The category picker behind the home title, and the home tab's banner, nav grid,
 * news lists, "more" buttons and pull refresh.
 */
public class HomeTest extends AppTest {

    @Test
    public void categoryPickerReloadsHomeAndCourses() throws Exception {
        // Index 1 opens on the second tab, so the course list loads before the home tab has been
        // shown.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("gotoFragmentIndex", 1));
        assertTrue(main.findViewById(R.id.main_tab_2).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_1).isSelected());
        RecyclerView courses = tabView(main, 1, R.id.recycler);
        // 15 rows is the first page of courses for C01, the category in effect when the test
        // starts.
        waitCount("courses of C01", courses, 15);

        click(main, R.id.main_tab_1);
        assertTrue(main.findViewById(R.id.main_tab_1).isSelected());
        waitText("home of C01", main.findViewById(R.id.news_recyclerView1), "备考经验");
        click(main, R.id.nav_center);
        View picker = main.findViewById(R.id.main_show_layout);
        assertEquals(View.VISIBLE, picker.getVisibility());
        RecyclerView rows = main.findViewById(R.id.main_show_recycler);
        // The picker lists every category, one row each, with the current one (C01) first.
        assertEquals("计算机等级\n教师资格\n会计基础\n", allText(rows));
        int theme = main.getResources().getColor(R.color.themeColor);
        assertEquals(theme, ((TextView) rows.getChildAt(0)).getCurrentTextColor());
        // Only the current category's row uses the theme colour; the other rows are 0xff555555.
        assertEquals(0xff555555, ((TextView) rows.getChildAt(1)).getCurrentTextColor());

        // Tapping a row closes the picker and stores the row's category id in the app's
        // preferences; both tabs must then reload for that id.
        tap(rows.getChildAt(1));
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("C02", MyApplication.pref.gettId());
        waitText("home of C02", main.findViewById(R.id.news_recyclerView1), "教师资格笔试成绩查询时间公布");
        assertEquals("教师资格", text(main, R.id.nav_center_text));
        click(main, R.id.main_tab_2);
        waitText("courses of C02", courses, "教育学精讲");
        // C02 has 3 courses against C01's 15, so the list was replaced rather than appended to.
        assertEquals(3, courses.getAdapter().getItemCount());

        click(main, R.id.main_tab_1);
        click(main, R.id.nav_center);
        // The highlight follows the stored id, so it has moved to the second row.
        assertEquals(theme, ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xff555555, ((TextView) rows.getChildAt(0)).getCurrentTextColor());
        // With the picker open, back only hides it and must not finish the activity.
        main.onBackPressed();
        assertEquals(View.GONE, picker.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeOpensItsPages() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitText("home data", main.findViewById(R.id.news_recyclerView1), "备考经验");
        // The banner's first child holds its pages; their images load asynchronously through
        // Glide, so the test waits before tapping.
        final ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitUntil("banner image through Glide", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) pages.getChildAt(0)).getDrawable() != null;
            }
        });
        tap(pages.getChildAt(0));
        assertEquals("news/show/1", opened(main));
        tap(pages.getChildAt(1)); // a banner without a link
        assertNull(nextStarted(main));

        GridView grid = main.findViewById(R.id.grid_view);
        assertEquals(6, grid.getChildCount());
        // Before login, the first grid cell leads to the login screen instead of its own screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(WechatLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        login();
        // After login, cells 0 to 3 start these activities in this order, one intent per tap.
        Class<?>[] screens = {KdlxBrowserActivity.class, LnztListActivity.class, MoniPageActivity.class,
                ErrorListActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent intent = nextStarted(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 1) {
                // Only the second cell's screen is checked for the category id extra.
                assertEquals("5E3C1B7A9D2F4E6A8B0C1D2E3F4A5B6C", intent.getStringExtra("test_category_id"));
            }
        }
        // Cells 4 and 5 open news pages rather than activities, the same targets as the "more"
        // buttons of the first two lists.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals("news/1", opened(main));
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertEquals("news/2", opened(main));

        int[] lists = {R.id.news_recyclerView1, R.id.news_recyclerView2, R.id.news_recyclerView3};
        String[] firstIds = {"3", "6", "10"};
        int[] more = {R.id.list_1_more, R.id.list_2_more, R.id.list_3_more};
        // Each list shows two rows. Its first row opens that item by id, and its "more" button
        // opens news list i + 1, for example list index 2 giving news/3.
        for (int i = 0; i < 3; i++) {
            RecyclerView list = main.findViewById(lists[i]);
            assertEquals(2, list.getChildCount());
            tap(list.getChildAt(0));
            assertEquals("news/show/" + firstIds[i], opened(main));
            click(main, more[i]);
            assertEquals("news/" + (i + 1), opened(main));
        }

        SmartRefreshLayout refresh = tabView(main, 0, R.id.refreshLayout);
        refresh.autoRefresh();
        // autoRefresh marks the layout as refreshing at once, before the reload has finished.
        assertTrue(refresh.isRefreshing());
        waitRefreshed(refresh);
        assertTrue(allText(main.findViewById(R.id.news_recyclerView3)).contains("证书电子化管理办法"));
        serverDown(() -> {
            refresh.autoRefresh();
            waitRefreshed(refresh); // a failed refresh ends too
        });
    }
}
