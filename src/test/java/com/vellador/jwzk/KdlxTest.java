/*
 * Tests the practice feature: the web index page, the filter screen, the practice pager with its
 * answer card and notes, the wrong-answer list, and the grading of KdlxSubject. KdlxConst is a
 * singleton that holds the chosen subjects and the practice screen, and tests read its list to see
 * which subjects a filter picked. submit() sets up answered and wrong subjects through the app's
 * HTTP client before any screen loads. The static helpers start the next screen from the intent
 * the current one fired, then wait for its data, so each step depends on the one before it.
 * ExamTest also uses card, page and options.
 */
package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.vellador.jwzk.activity.KdlxBrowserActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.ErrorListActivity;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.kdlx.AddNoteActivity;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxActivity;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxConst;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxCountActivity;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxDtkActivity;
import com.vellador.jwzk.ksKdlx.ks.KsConst;
import com.vellador.jwzk.ksKdlx.ks.page.KsDtkActivity;
import com.vellador.jwzk.ksKdlx.ks.page.KsStartActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The practice index page, practice (filters, answering, answers, collect, share, answer
 * card, notes) and the wrong-answer list; plus the grading rule of KdlxSubject.setDone.
 */
public class KdlxTest extends AppTest {

    @After
    public void resetHolders() {
        // KdlxConst outlives each test, so clearing its list and activity keeps one test's
        // subjects and screen out of the next.
        KdlxConst.getInstance().list = null;
        KdlxConst.getInstance().activity = null;
    }

    @Test
    public void indexPageGetsListAndBridgesAfterLogin() throws Exception {
        final KdlxBrowserActivity a = start(KdlxBrowserActivity.class);
        final WebView web = a.findViewById(R.id.web_view);
        // The shadow WebView records loads and runs no page, so onPageFinished is called by hand
        // to let the activity go on.
        assertEquals(MyAppConst.Local_url_kdlx_list, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, MyAppConst.Local_url_kdlx_list);
        // The activity hands the practice list to the page by evaluating a setData script; the
        // test waits until any script has been evaluated.
        waitUntil("setData", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastEvaluatedJavascript() != null;
            }
        });
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:setData([") && js.contains("\"ID\":\"101\"")
                && js.contains("计算机基础考点练习") && js.contains("\"TEST_ID\":\"3004\""));
        // No page runs to answer the script, so its callback is answered by hand; after that the
        // navigation bar must be hidden.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(View.GONE, a.findViewById(R.id.navigation_bar).getVisibility());

        // js() calls the page's bridge method ToKdlx with bank 101; before login this sends the
        // user to the login screen.
        js(web, "ToKdlx", "101");
        assertEquals(WechatLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        login();
        js(web, "ToKdlx", "101");
        Intent practice = nextStarted(a);
        assertEquals(KdlxCountActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("101", practice.getStringExtra("showId"));
        // ToTest is given a number, but KsStartActivity receives it as the string "3002".
        js(web, "ToTest", 3002);
        Intent test = nextStarted(a);
        assertEquals(KsStartActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("3002", test.getStringExtra("showId"));
    }

    @Test
    public void practiceFromFilterScreen() throws Exception {
        login();
        final KdlxCountActivity count = counts("101");
        // All seven filter labels in one string: four type filters, then answered, unanswered and
        // wrong. With nothing submitted all 13 are unanswered, so the answered and wrong filters
        // are disabled, and btn_3_2 is disabled too.
        assertEquals("全部(13)单选题(8)多选题(3)主观题(2)已答题(0)未答题(13)错题(0)", labels(count));
        assertFalse(count.findViewById(R.id.btn_2_2).isEnabled());
        assertFalse(count.findViewById(R.id.btn_2_4).isEnabled());
        assertFalse(count.findViewById(R.id.btn_3_2).isEnabled());
        // btn_1_2 is the single-choice filter, so practice gets those 8 subjects.
        click(count, R.id.btn_1_2);
        final KdlxActivity p = practice(count, null);
        assertEquals(8, KdlxConst.getInstance().list.size());

        View page = page(p, 0);
        // The page header reads type, position/total and the question.
        assertTrue(allText(page).contains("单选题\n1/8\n1 KB 等于多少字节？"));
        assertEquals(View.GONE, page.findViewById(R.id.show_answer_layout).getVisibility());
        // A single-choice subject is answered on the first pick, with no confirm: picking option 1
        // grades it right and shows the answer area and notes.
        options(page).getChildAt(1).performClick();
        waitUntil("notes", new Callable<Boolean>() {
            public Boolean call() {
                return allText(page(p, 0)).contains("KB、MB、GB");
            }
        });
        assertTrue(KdlxConst.getInstance().list.get(0).isSuccess());
        assertEquals(View.VISIBLE, page.findViewById(R.id.show_answer_layout).getVisibility());
        assertTrue(allText(page).contains("1 KB = 2^10 = 1024 字节。"));

        // Tapping cell 3 of the answer card and going back leaves the pager on page 3.
        Activity card = card(p, R.id.tab_1, 3);
        backTo(p, card);
        assertTrue(allText(page(p, 3)).contains("CPU 的中文名称是？"));
        // Cell -1 opens the card without tapping a cell; endtest then closes both the card and the
        // practice screen.
        card = card(p, R.id.tab_1, -1);
        click(card, R.id.endtest);
        backTo(p, card);
        assertTrue(p.isFinishing());
    }

    @Test
    public void filtersFollowSubmittedAnswers() throws Exception {
        login();
        // Paper 4003 is answered with A for S10101 and C for S10102; the counts then show 2
        // answered and 1 wrong.
        submit("4003", "S10101A", "S10102C");
        KdlxCountActivity count = counts("101");
        assertEquals("全部(13)单选题(8)多选题(3)主观题(2)已答题(2)未答题(11)错题(1)", labels(count));
        assertTrue(count.findViewById(R.id.btn_2_2).isEnabled());
        // Multiple-choice combined with wrong matches nothing, so the screen shows "暂无试题" and
        // starts no practice.
        click(count, R.id.btn_1_3);
        click(count, R.id.btn_2_4);
        click(count, R.id.start_btn);
        waitDialog("暂无试题");
        assertNull(nextStarted(count));
        // The wrong filter stays on with "all", giving S10101 alone; so its A was the wrong answer
        // and S10102's C was right.
        click(count, R.id.btn_1_1);
        practice(count, null);
        assertEquals("S10101", KdlxConst.getInstance().list.get(0).getId());
        assertEquals(1, KdlxConst.getInstance().list.size());
        // Unanswered combined with subjective gives the two subjective subjects.
        click(count, R.id.btn_2_3);
        click(count, R.id.btn_1_4);
        practice(count, null);
        assertEquals(Arrays.asList("S10112", "S10113"), ids(KdlxConst.getInstance().list));
    }

    @Test
    public void answeringAnswersCollectShareAndRedo() throws Exception {
        login();
        KdlxActivity p = practice(counts("101"), null);
        // tab_2 toggles the answer area on the shown page, on then off.
        click(p, R.id.tab_2);
        assertEquals(View.VISIBLE, page(p, 0).findViewById(R.id.show_answer_layout).getVisibility());
        click(p, R.id.tab_2);
        assertEquals(View.GONE, page(p, 0).findViewById(R.id.show_answer_layout).getVisibility());

        backTo(p, card(p, R.id.tab_1, 5));
        View page = page(p, 5);
        // Subject 5 takes several picks: choosing options leaves it unanswered until
        // confirm_answer, and options 0 and 1 grade as wrong.
        options(page).getChildAt(0).performClick();
        options(page).getChildAt(1).performClick();
        KdlxSubject multi = KdlxConst.getInstance().list.get(5);
        assertFalse(multi.isDone());
        page.findViewById(R.id.confirm_answer).performClick();
        assertTrue(multi.isDone());
        assertFalse(multi.isSuccess());

        backTo(p, card(p, R.id.tab_1, 11));
        page = page(p, 11);
        assertEquals(View.VISIBLE, page.findViewById(R.id.confirm_zhuguan).getVisibility());
        // A subjective subject is graded by the user's own verdict; confirm_1 marks it done and
        // right, and its answer image then loads.
        page.findViewById(R.id.confirm_1).performClick();
        KdlxSubject subjective = KdlxConst.getInstance().list.get(11);
        assertTrue(subjective.isDone() && subjective.isSuccess());
        waitUntil("answer image", shows(p, 11, R.id.answer_img));

        // Collect toggles. The first tap adds the collection, and the second asks for confirmation
        // before removing it.
        click(p, R.id.collection);
        waitDialog("添加收藏成功");
        assertTrue(subjective.isCollection());
        click(p, R.id.collection);
        assertTrue(dialogText().contains("确定要删除该收藏吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        waitDialog("删除成功");
        assertFalse(subjective.isCollection());

        click(p, R.id.tab_3);
        // Sharing starts a chooser whose EXTRA_INTENT holds the text; the help link names the
        // shown subject, S10112 at position 11.
        Intent share = nextStarted(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("您的好友向您求助\n" + MyAppConst.BASE_URL + "/#/subject/help/S10112/1",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Activity card = card(p, R.id.tab_1, -1);
        // Redo from the card clears every subject's done state and picks, then returns to page 0.
        click(card, R.id.retest);
        backTo(p, card);
        assertFalse(multi.isDone() || subjective.isDone() || multi.getAnswerList().get(0).isSelected());
        assertTrue(allText(page(p, 0)).contains("1/13"));
        assertFalse(shows(p, 0, R.id.answer_img).call());
        click(p, R.id.tab_3);
        share = nextStarted(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/#/subject/help/S10101/1"));
        // After a drag to page 1 the share link follows the shown subject, S10102.
        slowDrag(p);
        click(p, R.id.tab_3);
        share = nextStarted(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/#/subject/help/S10102/1"));
    }

    /** A page's holder rebound to another subject drops its image and keeps a late reply off the new subject. */
    @Test
    public void reboundPagesShowOnlyTheirSubject() throws Exception {
        login();
        KdlxActivity p = practice(counts("101"), null);
        // With x = 5, page 0 must still show its own answer text after subject 5's reply arrives
        // on the holder now bound to page 0.
        assertTrue(allText(rebind(p, KdlxConst.getInstance().list, 5)).contains("1 KB = 2^10 = 1024 字节。"));
    }

    @Test
    public void notesListAddAndLike() throws Exception {
        login();
        KdlxCountActivity count = counts("101");
        click(count, R.id.btn_1_2);
        final KdlxActivity p = practice(count, null);
        click(p, R.id.tab_2);
        // On tab_2 the notes of S10101 show author, date, like count and text, one field per line.
        waitUntil("notes", new Callable<Boolean>() {
            public Boolean call() {
                return allText(page(p, 0)).contains("小林\n2024-03-05\n1\nKB、MB、GB");
            }
        });
        page(p, 0).findViewById(R.id.add_biji).performClick();
        // add_biji asks AddNoteActivity for a result with the subject id; the test starts that
        // activity from the same intent.
        Intent request = forResult(p, AddNoteActivity.class);
        assertEquals("S10101", request.getStringExtra("showId"));
        AddNoteActivity add = start(AddNoteActivity.class, request);
        click(add, R.id.issue);
        // Issuing an empty note only shows a dialog.
        assertTrue(dialogText().contains("笔记内容不能为空"));
        type(add, R.id.edite, "记 1024");
        click(add, R.id.issue);
        waitUntil("note added", finishing(add));
        // Returning the result reloads the notes; the new note shows the logged-in user with 0
        // likes.
        backTo(p, add);
        String notes = allText(page(p, 0));
        assertTrue(notes, notes.contains("学员小明\n") && notes.contains("\n0\n记 1024\n"));

        RecyclerView list = page(p, 0).findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 2 has 3 likes; tapping like on it raises the shown count to 4.
        View row = row(list, 2);
        assertTrue(allText(row).contains("备考达人\n2024-03-02\n3\n"));
        row.findViewById(R.id.dianzan).performClick();
        waitUntil("liked", new Callable<Boolean>() {
            public Boolean call() {
                return allText(page(p, 0)).contains("备考达人\n2024-03-02\n4\n");
            }
        });
    }

    @Test
    public void wrongAnswerGroupsOpenPractice() throws Exception {
        login();
        // Of the three picks, S10101 A and S10104 B are wrong and S10103 A is right, which gives
        // the first group its 2 wrong subjects.
        submit("4003", "S10101A", "S10103A", "S10104B");
        ErrorListActivity a = start(ErrorListActivity.class);
        RecyclerView groups = a.findViewById(R.id.recycler);
        waitRows(a, 2);
        String shown = allText(groups);
        assertTrue(shown, shown.contains("计算机基础考点练习\n2道") && shown.contains("数学与常识考点练习\n0道"));
        // A group with 0 wrong subjects shows "暂无试题" and starts nothing.
        row(groups, 1).findViewById(R.id.goto_test).performClick();
        waitDialog("暂无试题");
        assertNull(nextStarted(a));
        row(groups, 0).findViewById(R.id.goto_test).performClick();
        // Practice started from the wrong-answer list carries the title "错题记录", which the practice
        // screen shows.
        KdlxActivity p = practice(a, "错题记录");
        assertEquals(Arrays.asList("S10101", "S10104"), ids(KdlxConst.getInstance().list));
        assertEquals("错题记录", text(p, R.id.title));
    }

    /** The grading rule: right only when the picked set equals the right set; subjective keeps its verdict. */
    @Test
    public void gradingNeedsTheExactRightSet() throws Exception {
        // Subject a is multiple-choice (CATEGORY 1) with a1 and a2 right and a3 wrong; subject b
        // is subjective (CATEGORY 3) and has no answers.
        List<KdlxSubject> list = KdlxSubject.jsonListToBeanList(new JSONObject("{list:["
                + "{index:1,modelSubject:{ID:'a',CATEGORY:1},lsAnswer:[{ID:'a1',IS_SUCCESS:1},{ID:'a2',IS_SUCCESS:1},{ID:'a3',IS_SUCCESS:0}]},"
                + "{index:2,modelSubject:{ID:'b',CATEGORY:3},lsAnswer:[]}]}"));
        KdlxSubject multi = list.get(0);
        // Traced: {0} misses a2, so wrong; {0,1,2} adds a3, so wrong; {0,1} is exactly the right
        // set, so right; {1,2} is wrong.
        int[][] picks = {{0}, {0, 1, 2}, {0, 1}, {1, 2}};
        boolean[] right = {false, false, true, false};
        for (int i = 0; i < picks.length; i++) {
            // reset clears the previous round's picks, which would otherwise add up.
            multi.reset();
            for (int k : picks[i]) {
                multi.getAnswerList().get(k).setSelected(true);
            }
            multi.setDone(true);
            assertEquals(Arrays.toString(picks[i]), right[i], multi.isSuccess());
        }
        // After the last round {1,2}, the picked ids come back in list order.
        assertEquals(Arrays.asList("a2", "a3"), multi.getSelectAnswerIds());
        KdlxSubject subjective = list.get(1);
        // For a subjective subject, setDone keeps whatever verdict setSuccess gave it.
        subjective.setSuccess(true);
        subjective.setDone(true);
        assertTrue(subjective.isSuccess());
        subjective.setSuccess(false);
        subjective.setDone(true);
        assertFalse(subjective.isSuccess());

        // getSubmitData reads KsConst's list. After the reset only b is still done, so only b is
        // sent, under its index 2. The list is then emptied again so later tests don't see it.
        KsConst.getInstance().list = list;
        multi.reset();
        List<Map<String, Object>> sent = KsConst.getInstance().getSubmitData();
        KsConst.getInstance().list = new ArrayList<>();
        assertEquals(1, sent.size());
        assertEquals("b", sent.get(0).get("subject_id"));
        assertEquals(2, sent.get(0).get("index"));
    }

    // ---- helpers (card, page and options also used by ExamTest) ----

    static KdlxCountActivity counts(String bank) throws Exception {
        // Starts the filter screen for one bank and waits until its counts have loaded and its
        // content is shown.
        final KdlxCountActivity count = start(KdlxCountActivity.class, new Intent().putExtra("showId", bank));
        waitUntil("counts", new Callable<Boolean>() {
            public Boolean call() {
                return count.findViewById(R.id.content).getVisibility() == View.VISIBLE;
            }
        });
        return count;
    }

    static String labels(Activity count) {
        // The labels are joined without separators so that a single string compares all seven.
        String labels = "";
        for (int id : new int[]{R.id.btn_1_1, R.id.btn_1_2, R.id.btn_1_3, R.id.btn_1_4, R.id.btn_2_2, R.id.btn_2_3, R.id.btn_2_4}) {
            labels += text(count, id);
        }
        return labels;
    }

    /** Starts the practice screen that from opens (after its start button on the filter screen). */
    static KdlxActivity practice(Activity from, String title) throws Exception {
        // Only the filter screen needs its start button pressed; other callers have already tapped
        // their own button.
        if (from instanceof KdlxCountActivity) {
            click(from, R.id.start_btn);
        }
        // Robolectric records a started activity without launching it, so the practice screen is
        // started from the recorded intent.
        Intent next = waitStarted(from, KdlxActivity.class);
        assertEquals(title, next.getStringExtra("title"));
        return start(KdlxActivity.class, next);
    }

    /** Lays the screen out and gives the page at pos of its horizontal pager. */
    static View page(Activity a, int pos) {
        layout(a);
        // The first child of pagerWrap is the RecyclerView that pages the subjects; layout runs
        // first so the page at pos has a view.
        RecyclerView pager = (RecyclerView) ((ViewGroup) a.findViewById(R.id.pagerWrap)).getChildAt(0);
        return row(pager, pos);
    }

    static ViewGroup options(View page) {
        return page.findViewById(R.id.answer_select_view);
    }

    /** Opens the answer card with the screen's button and, for cell >= 0, taps that cell. */
    static Activity card(Activity a, int button, int cell) throws Exception {
        click(a, button);
        // A practice screen uses KdlxDtkActivity as its card and any other screen uses
        // KsDtkActivity; either is started from its result request.
        Activity card = a instanceof KdlxActivity ? start(KdlxDtkActivity.class, forResult(a, KdlxDtkActivity.class))
                : start(KsDtkActivity.class, forResult(a, KsDtkActivity.class));
        if (cell >= 0) {
            GridView grid = card.findViewById(R.id.grid_view);
            // A null view is passed, so the card's click handling may rely only on the position.
            grid.performItemClick(null, cell, cell);
        }
        return card;
    }

    static RecyclerView pager(Activity a) {
        return (RecyclerView) ((ViewGroup) a.findViewById(R.id.pagerWrap)).getChildAt(0);
    }

    static Callable<Boolean> shows(final Activity a, final int pos, final int image) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) page(a, pos).findViewById(image)).getDrawable() != null;
            }
        };
    }

    /** Drags the pager over half a page to the left, holds still and lets go (no fling); the snap settles. */
    static void slowDrag(Activity a) {
        // Layout and an idle looper give the pager its size before the touches are computed.
        pager(a).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        int w = pager(a).getWidth(), y = pager(a).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // For width 1000: down at 900, moves to 800, 500 and 100 at 20 ms steps, then one more at
        // 100 after 2000 ms. Holding still makes the release velocity near zero, and the drag of
        // 800 passes half a page.
        int[] xs = {w * 9 / 10, w * 8 / 10, w / 2, w / 10, w / 10};
        for (int i = 0; i < xs.length; i++) {
            pager(a).dispatchTouchEvent(MotionEvent.obtain(t, t + (i < 4 ? 20 * i : 2000), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        pager(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, xs[4], y, 0));
        // Two seconds let the snap animation settle on the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** With no view cache, shows each page in turn, so a page's holder is rebound to the page after next. */
    static void showPages(Activity a, int... positions) {
        // With no view cache, pages leaving the screen go back to the pool and their holders are
        // rebound.
        pager(a).setItemViewCacheSize(0);
        for (int pos : positions) {
            pager(a).scrollToPosition(pos);
            layout(a);
        }
    }

    /**
     * Page 1 (with a question image) is rebound to page x + 1 (none), then page x to page 0 before
     * x's answer arrives; gives page 0 once it has.
     */
    static View rebind(Activity a, final List<KdlxSubject> list, final int x) throws Exception {
        // With x = 5: page 1 loads its question image; showing 5 then 6 rebinds page 1's holder to
        // 6, which has no image, so the image must be gone. Showing 0 then rebinds 5's holder
        // before 5's answer arrives.
        page(a, 0);
        showPages(a, 1);
        waitUntil("question image", shows(a, 1, R.id.question_img));
        showPages(a, x, x + 1);
        assertFalse(shows(a, x + 1, R.id.question_img).call());
        showPages(a, 0);
        waitUntil("answer " + (x + 1), new Callable<Boolean>() {
            public Boolean call() {
                return list.get(x).getAnswerContents() != null;
            }
        });
        return page(a, 0);
    }

    static List<String> ids(List<KdlxSubject> list) {
        List<String> ids = new ArrayList<>();
        for (KdlxSubject s : list) {
            ids.add(s.getId());
        }
        return ids;
    }

    /** Submits paper testId for the logged-in user: one picked answer id per subject. */
    static void submit(String testId, String... picks) throws Exception {
        ArrayMap<String, String> id = new ArrayMap<>();
        id.put("id", testId);
        // The paper's history id comes from the result of practiceGetResult, and the submission
        // must quote it.
        JSONObject paper = new JSONObject(MyApplication.httpServer.practiceGetResult(new RequestBean(id)).execute().body().getOut_bodydata());
        List<Map<String, Object>> ls = new ArrayList<>();
        for (String pick : picks) {
            Map<String, Object> one = new HashMap<>();
            // Each pick is an answer id whose first six characters are its subject id, for example
            // S10101A for subject S10101.
            one.put("subject_id", pick.substring(0, 6));
            one.put("list", Arrays.asList(pick));
            ls.add(one);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("history_id", paper.getJSONObject("modelHistory").getString("ID"));
        body.put("lsData", ls);
        // An out status of 1 shows that the server accepted the submission.
        assertEquals(1, MyApplication.httpServer.testSubmit(RequestBean.getRequestBean(body)).execute().body().getOut_status());
    }
}
