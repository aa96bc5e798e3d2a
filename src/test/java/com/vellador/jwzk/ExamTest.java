/*
 * Exercises the past-paper and mock-paper lists, then a paper from its start screen through the
 * test screen, the answer card (KsDtkActivity) and the result screen. These screens share state
 * through the KsConst singleton: time length, exam flag, question list and hid. resetTest clears
 * that state after each test so a countdown or exam mode cannot leak into the next one. Screens
 * are started by hand from the intents the previous screen fired, and results are handed back with
 * backTo. paper waits for the start screen's content, next taps practice or exam, and result waits
 * for the card to open the result screen for a result.
 */
package com.vellador.jwzk;

import static com.vellador.jwzk.KdlxTest.card;
import static com.vellador.jwzk.KdlxTest.options;
import static com.vellador.jwzk.KdlxTest.page;
import static com.vellador.jwzk.KdlxTest.slowDrag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.ksKdlx.LnztListActivity;
import com.vellador.jwzk.ksKdlx.MoniPageActivity;
import com.vellador.jwzk.ksKdlx.ks.KsConst;
import com.vellador.jwzk.ksKdlx.ks.page.KsActivity;
import com.vellador.jwzk.ksKdlx.ks.page.KsDtkActivity;
import com.vellador.jwzk.ksKdlx.ks.page.KsResultActivity;
import com.vellador.jwzk.ksKdlx.ks.page.KsStartActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Past papers, mock papers (two tabs), and a paper from its start screen through
 * practice or a timed exam, the answer card and submission to the result screen.
 */
public class ExamTest extends AppTest {
    @After
    public void resetTest() {
        // The timer is stopped so it cannot keep ticking into the next test; the flag and the
        // activity reference are cleared for the same reason.
        KsConst.getInstance().stopTime();
        KsConst.getInstance().isFormalTest = false;
        KsConst.getInstance().activity = null;
    }

    @Test
    public void pastPapersPageAndOpen() throws Exception {
        LnztListActivity a = start(LnztListActivity.class, new Intent().putExtra("test_category_id",
                "5E3C1B7A9D2F4E6A8B0C1D2E3F4A5B6C"));
        RecyclerView rows = a.findViewById(R.id.recycler);
        waitRows(a, 15);
        assertTrue(allText(row(rows, 0)).contains("2023年计算机基础真题（一）\n128人做过"));
        row(rows, 0).performClick();
        // Logged out, a tap opens the WeChat login screen instead of the paper.
        assertEquals(WechatLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        login();
        row(rows, 0).performClick();
        // Logged in, row 0 opens as the web route test/show/3001, while row 1 opens the native
        // start screen with showId 3002.
        assertEquals("test/show/3001", opened(a));
        row(rows, 1).performClick();
        Intent test = nextStarted(a);
        assertEquals(KsStartActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("3002", test.getStringExtra("showId"));

        // Reaching the end loads the next page, taking the list from 15 to 18 rows.
        scrollToEnd(rows);
        waitRows(a, 18);
        assertTrue(allText(rows).contains("2019年数学常识真题\n468人做过"));
    }

    @Test
    public void mockPapersTwoTabs() throws Exception {
        login();
        MoniPageActivity a = start(MoniPageActivity.class);
        RecyclerView rows = a.findViewById(R.id.recycler);
        waitRows(a, 4);
        row(rows, 2).performClick();
        Intent test = nextStarted(a);
        assertEquals("4003", test.getStringExtra("showId"));
        assertEquals("模拟试题", test.getStringExtra("title"));
        // The second tab lists other papers, which carry the title 通关密卷 instead of 模拟试题; its row 1
        // opens in the browser.
        click(a, R.id.tab_2);
        waitRows(a, 3);
        assertTrue(allText(rows).contains("数学常识模拟卷（一）\n41人做过"));
        row(rows, 0).performClick();
        test = nextStarted(a);
        assertEquals("4101", test.getStringExtra("showId"));
        assertEquals("通关密卷", test.getStringExtra("title"));
        row(rows, 1).performClick();
        assertEquals("test/show/4102", opened(a));
    }

    @Test
    public void examSubmitScoreSeeAnswersAndBack() throws Exception {
        login();
        KsStartActivity s = paper("4003", "模拟试题");
        // Newlines are dropped so the regex can match the start screen's texts as one run.
        assertTrue(allText(s.findViewById(R.id.content)).replace("\n", "").matches(
                ".*计算机基础快速测验.*2024年.*1分钟.*10分.*6分.*12人.*本试卷共5题.*"));
        Intent exam = next(s, R.id.btn2);
        // The paper's 1分钟 gives 60 seconds; 3725 seconds is 1 h 2 min 5 s, so the countdown reads
        // 01:02:05 down to 01:02:00, which the regex matches.
        assertEquals(60, KsConst.getInstance().getTimeLength());
        KsConst.getInstance().setTimeLength(3725);
        final KsActivity ks = start(KsActivity.class, exam);
        assertEquals("模拟试题", text(ks, R.id.title));
        assertEquals(View.VISIBLE, ks.findViewById(R.id.time).getVisibility());
        waitUntil("countdown", new Callable<Boolean>() {
            public Boolean call() {
                return text(ks, R.id.time).matches("01:02:0\\d");
            }
        });
        // Right, right, right, wrong; the fifth is left unanswered.
        int[] picks = {1, 2, 0, 1};
        // For each question after the first, the answer card opened from bottom_layout jumps to
        // question i, and backTo returns that choice to the test screen before an option is
        // tapped.
        for (int i = 0; i < picks.length; i++) {
            if (i > 0) {
                backTo(ks, card(ks, R.id.bottom_layout, i));
            }
            options(page(ks, i)).getChildAt(picks[i]).performClick();
        }
        assertEquals("4/5", text(ks, R.id.index_number));
        TextView mark = options(page(ks, 3)).getChildAt(1).findViewById(R.id.true_false_view);
        assertEquals("B", mark.getText().toString());

        // An index of -1 opens the card without jumping, here to submit; in exam mode it shows
        // ks_layout.
        KsDtkActivity dtk = (KsDtkActivity) card(ks, R.id.bottom_layout, -1);
        assertEquals(View.VISIBLE, dtk.findViewById(R.id.ks_layout).getVisibility());
        click(dtk, R.id.endtest);
        assertTrue(dialogText().contains("确定提交试卷？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        KsResultActivity result = result(dtk);
        // Three right answers out of five give 6 of the 10 points and 60%, which selects the fac_1
        // face.
        assertEquals("6", text(result, R.id.score));
        assertEquals("总分10", text(result, R.id.total_score));
        assertEquals("60%", text(result, R.id.accuracy));
        assertEquals("6分", text(result, R.id.average));
        assertEquals(R.mipmap.fac_1, image(result));

        // Seeing the answers returns through the card to the test screen, which then shows each
        // page's answer and hides the bottom bar.
        click(result, R.id.see_answer);
        backTo(dtk, result);
        backTo(ks, dtk);
        assertEquals(View.VISIBLE, page(ks, 0).findViewById(R.id.show_answer_layout).getVisibility());
        assertEquals(View.GONE, ks.findViewById(R.id.bottom_layout).getVisibility());
        click(ks, R.id.navigation_back);
        assertTrue(ks.isFinishing());
    }

    @Test
    public void countdownSubmitsAndScoresThePaper() throws Exception {
        login();
        Intent start = next(paper("4003", null), R.id.btn2);
        // A two-second time runs out almost at once, so the screen submits by itself and starts
        // the card for a result with submit set.
        KsConst.getInstance().setTimeLength(2);
        final KsActivity ks = start(KsActivity.class, start);
        options(page(ks, 0)).getChildAt(0).performClick();
        Intent submit = forResult(ks, KsDtkActivity.class);
        assertTrue(submit.getBooleanExtra("submit", false));
        assertEquals("00:00:00", text(ks, R.id.time));
        KsDtkActivity dtk = start(KsDtkActivity.class, submit);
        KsResultActivity result = result(dtk);
        // The only answer given, option 0 on question 0, is wrong, so the score is 0, the accuracy
        // 0% and the face fac_2.
        assertEquals("0", text(result, R.id.score));
        assertEquals("0%", text(result, R.id.accuracy));
        assertEquals(R.mipmap.fac_2, image(result));

        click(result, R.id.share_layout);
        // The share goes through a chooser, so the text is read from the inner intent; it ends
        // with the history route for this attempt's hid.
        Intent share = nextStarted(result).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                MyAppConst.BASE_URL + "/#/test/history/" + KsConst.getInstance().hid));
        click(result, R.id.navigation_back);
        backTo(dtk, result);
        backTo(ks, dtk);
        assertTrue(ks.isFinishing());
    }

    @Test
    public void practiceHasNoTimerAndMarksOptions() throws Exception {
        login();
        // Practice (btn1) shows the title 历年真题 and hides the timer.
        KsActivity ks = start(KsActivity.class, next(paper("4003", null), R.id.btn1));
        assertEquals("历年真题", text(ks, R.id.title));
        assertEquals(View.INVISIBLE, ks.findViewById(R.id.time).getVisibility());
        slowDrag(ks);
        assertEquals("2/5", text(ks, R.id.index_number));
        backTo(ks, card(ks, R.id.bottom_layout, 0));
        View page = page(ks, 0);
        // Option 0 is marked wrong, option 1 (the right one, B) is marked right, and option 2
        // stays unmarked.
        options(page).getChildAt(0).performClick();
        assertEquals(R.drawable.ks_select_item_false, mark(page, 0));
        assertEquals(R.drawable.ks_select_item_right, mark(page, 1));
        assertEquals(R.drawable.ks_select_item_no_select, mark(page, 2));
        // Sleeping past a second would let a running timer tick; the time length must stay 60 and
        // the test must not end.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, KsConst.getInstance().getTimeLength());
        assertFalse(KsConst.getInstance().isTestEnd());
        Activity dtk = card(ks, R.id.bottom_layout, -1);
        // In practice the card shows test_layout instead of the exam's ks_layout.
        assertEquals(View.VISIBLE, dtk.findViewById(R.id.test_layout).getVisibility());
    }

    /** A failed refresh or load-more stops its spinner and keeps the page, so the next try loads it. */
    @Test
    public void failedListLoadsCanBeTriedAgain() throws Exception {
        LnztListActivity a = start(LnztListActivity.class, new Intent().putExtra("test_category_id",
                "5E3C1B7A9D2F4E6A8B0C1D2E3F4A5B6C"));
        failAndRetry(a.findViewById(R.id.recycler), a.findViewById(R.id.refreshLayout), 15, 18);
        MoniPageActivity m = start(MoniPageActivity.class);
        // The mock list has a single page of 4, so next equals first and failAndRetry skips the
        // load-more step.
        failAndRetry(m.findViewById(R.id.recycler), m.findViewById(R.id.refreshLayout), 4, 4);
    }

    /** A page rebound to another question drops its image and keeps a late reply off the new question. */
    @Test
    public void reboundPagesShowOnlyTheirQuestion() throws Exception {
        login();
        KsActivity ks = start(KsActivity.class, next(paper("4003", null), R.id.btn1));
        assertTrue(allText(KdlxTest.rebind(ks, KsConst.getInstance().list, 3)).contains("1 KB = 2^10 = 1024 字节。"));
    }

    // ---- helpers ----

    static KsStartActivity paper(String id, String title) throws Exception {
        // The content view turns visible only once the paper's details have arrived from the
        // server.
        final KsStartActivity s = start(KsStartActivity.class, new Intent().putExtra("showId", id).putExtra("title", title));
        waitUntil("paper", new Callable<Boolean>() {
            public Boolean call() {
                return s.findViewById(R.id.content).getVisibility() == View.VISIBLE;
            }
        });
        return s;
    }

    /** Taps practice (btn1) or exam (btn2) and gives the intent of the test screen it opens. */
    static Intent next(Activity s, int button) throws Exception {
        click(s, button);
        return waitStarted(s, KsActivity.class);
    }

    static KsResultActivity result(KsDtkActivity dtk) throws Exception {
        return start(KsResultActivity.class, forResult(dtk, KsResultActivity.class));
    }

    static int image(Activity result) {
        // getCreatedFromResId gives the resource the drawable was built from, so faces and marks
        // can be compared with R ids.
        return shadowOf(((ImageView) result.findViewById(R.id.score_img)).getDrawable()).getCreatedFromResId();
    }

    static int mark(View page, int option) {
        return shadowOf(options(page).getChildAt(option).findViewById(R.id.true_false_view).getBackground()).getCreatedFromResId();
    }
}
