/*
 * Tests the paged lists of MainActivity: the course tab and the four child lists of the info tab.
 * Pages come 15 rows at a time. A shorter page, such as the course list's second page of 5 rows
 * (15 + 5 = 20), ends paging, and a refresh goes back to the first page only. The info-tab test
 * also checks likes: they need login, they toggle on both the icon and the count, and the server
 * keeps them across a reload. The last test feeds every list through failAndRetry with its
 * first-page and full counts.
 */
package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;

import org.junit.Test;

/**
 * The paged course list and the info tab's four paged lists with likes.
 */
public class ListsTest extends AppTest {
    @Test
    public void coursesPageRefreshAndOpen() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("gotoFragmentIndex", 1));
        RecyclerView list = tabView(main, 1, R.id.recycler);
        // The first page of courses is 15 rows; each row shows a title and a price in study coins.
        waitCount("first page", list, 15);
        assertEquals("计算机二级精讲班\n199学习币\n", allText(row(list, 0)));
        assertEquals("零基础入门公开课\n\n", allText(row(list, 2))); // free: no price
        scrollToEnd(list);
        // The second page adds only 5 rows, which makes 20.
        waitCount("short second page", list, 20);
        scrollToEnd(list); // no more pages: nothing asked
        assertEquals("全程通关套餐\n699学习币\n", allText(row(list, 19)));
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollToPosition(0); // at the top, so the refreshed first page asks for no more
        shadowOf(Looper.getMainLooper()).idle();
        SmartRefreshLayout refresh = tabView(main, 1, R.id.refreshLayout);
        refresh.autoRefresh();
        waitRefreshed(refresh);
        // A refresh drops the second page and shows only the first page again.
        assertEquals(15, list.getAdapter().getItemCount());

        // Opening a course needs login; after login the same row opens its course page.
        tap(row(list, 0));
        assertEquals(WechatLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        login();
        tap(row(list, 0));
        assertEquals("curriculum/K01", opened(main));
    }

    @Test
    public void infoTabListsLikesAndRefresh() throws Exception {
        // Index 3 selects the fourth main tab, whose first child tab is selected by default.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("gotoFragmentIndex", 3));
        assertTrue(main.findViewById(R.id.main_tab_4).isSelected());
        assertTrue(main.findViewById(R.id.tab_1).isSelected());
        RecyclerView list = main.findViewById(R.id.recycler);
        waitCount("first page of posts", list, 15);
        // Each post row's text is its title, view count and answer count, followed by its like
        // count (8 here).
        String p01 = "二级考试选择题怎么刷比较高效？\n320浏览\n12回答\n";
        assertTrue(allText(row(list, 0)).contains(p01 + "8"));
        // A like before login only shows a dialog and leaves the count unchanged.
        tap(row(list, 0).findViewById(R.id.zan_img));
        waitDialog("请先登录");
        login();
        tap(row(list, 0).findViewById(R.id.zan_img));
        waitText("liked", list, p01 + "9");
        // A liked row shows its count in the theme colour and the zaned icon.
        TextView count = row(list, 0).findViewById(R.id.zan_count);
        assertEquals(main.getResources().getColor(R.color.themeColor), count.getCurrentTextColor());
        ImageView zan = row(list, 0).findViewById(R.id.zan_img);
        assertEquals(R.mipmap.zaned, shadowOf(zan.getDrawable()).getCreatedFromResId());
        // The count view toggles the like too: tapping it here removes the like, and the count
        // returns to 8 in 0xff666666.
        tap(count);
        waitText("unliked", list, p01 + "8");
        assertEquals(0xff666666, ((TextView) row(list, 0).findViewById(R.id.zan_count)).getCurrentTextColor());
        tap(row(list, 0).findViewById(R.id.zan_count));
        waitText("liked again", list, p01 + "9");

        scrollToEnd(list);
        // The posts' second page has 3 rows, making 18.
        waitCount("short second page of posts", list, 18);
        list.scrollToPosition(0); // at the top, so the reloaded first page asks for no more
        click(main, R.id.tab_2);
        click(main, R.id.tab_1); // re-selected: reloads the first page, the like kept on the server
        waitCount("first page again", list, 15);
        // The reloaded first page shows 9, the count held by the server, so the like outlived the
        // reload.
        waitText("the server's count", list, p01 + "9");
        tap(row(list, 0));
        assertEquals("jrq/show/P01", opened(main));

        // Tabs 2 to 4 each hold 3 posts; their ids start with P followed by the tab number.
        int[] tabs = {R.id.tab_2, R.id.tab_3, R.id.tab_4};
        for (int i = 0; i < 3; i++) {
            click(main, tabs[i]);
            assertTrue(main.findViewById(tabs[i]).isSelected());
            RecyclerView posts = (RecyclerView) shownList(main);
            waitCount("posts of tab " + (i + 2), posts, 3);
            waitText("rows of tab " + (i + 2), posts, "浏览");
            tap(row(posts, 0));
            assertTrue(opened(main).startsWith("jrq/show/P" + (i + 2)));
        }
    }

    @Test
    public void failedLoadsEndAndTheSamePageComesNext() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("gotoFragmentIndex", 1));
        failAndRetry(tabView(main, 1, R.id.recycler), tabView(main, 1, R.id.refreshLayout), 15, 20);
        main = start(MainActivity.class, new Intent().putExtra("gotoFragmentIndex", 3));
        failAndRetry(main.findViewById(R.id.recycler), main.findViewById(R.id.refreshLayout), 15, 18);
        click(main, R.id.tab_2);
        // Each child list sits directly inside its own SmartRefreshLayout, so its parent is the
        // layout to refresh.
        final RecyclerView posts = (RecyclerView) shownList(main);
        failAndRetry(posts, (SmartRefreshLayout) posts.getParent(), 3, 3);
    }

    /** The list of the info tab's shown child (the children share view ids). */
    static View shownList(MainActivity main) {
        // The children share view ids, so the activity's findViewById could return a hidden
        // child's list; only the child that is not hidden counts.
        for (android.support.v4.app.Fragment child : main.getSupportFragmentManager().findFragmentByTag("main_3")
                .getChildFragmentManager().getFragments()) {
            if (!child.isHidden()) {
                return child.getView().findViewById(R.id.recycler);
            }
        }
        // null is returned when every child is hidden.
        return null;
    }
}
