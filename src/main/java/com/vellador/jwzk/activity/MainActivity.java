/*
 * Hosts five tab fragments in main_content, creating each one on its first selection and
 * afterwards only hiding and showing it. The selected tab comes from a tab click, or from the
 * gotoFragmentIndex extra on launch and on each new intent. Through EventBus the activity receives
 * the home tab's category reply and requests to open the picker, posts the chosen category to
 * other subscribers, and handles logout. The category list, the picker adapter and the overlay are
 * shared between these handlers.
 */
package com.vellador.jwzk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.loginReg.LoginActivity;
import com.vellador.jwzk.adapter.HomePageShowAdapter;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.fragment.CircleFragment;
import com.vellador.jwzk.fragment.CirclePageFragment;
import com.vellador.jwzk.fragment.CoursesFragment;
import com.vellador.jwzk.fragment.HomePageFragment;
import com.vellador.jwzk.fragment.MineFragment;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Five tabs (home, courses, circle, info, mine), each fragment added on first show. Extra
 * "gotoFragmentIndex" picks the tab. Also holds the category picker the home header opens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Position i here is tab i everywhere else: in onClick, in selectTab and in the switch in
     * newFragment.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3,
            R.id.main_tab_4, R.id.main_tab_5};
    private FragmentManager fManager;
    /**
     * One slot per tab, which stays null until the tab is first shown or its fragment is found by
     * tag.
     */
    private Fragment[] fragments = new Fragment[5];
    private View showLayout;
    private RecyclerView showRecycler;
    private HomePageShowAdapter showAdapter;
    /**
     * Filled by getPartial and read by the picker's click handler, and it is the list the picker
     * adapter displays.
     */
    private List<JSONObject> categoryList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fManager = getSupportFragmentManager();
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }

        showLayout = findViewById(R.id.main_show_layout);
        // Tapping the overlay itself closes the picker.
        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout.setVisibility(View.GONE);
            }
        });
        showRecycler = findViewById(R.id.main_show_recycler);
        showRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Registered for the life of the activity and unregistered in onDestroy, so the three
        // @Subscribe methods only receive events in between.
        EventBus.getDefault().register(this);
        // With no extra the index is 0, which is the home tab.
        selectTab(getIntent().getIntExtra("gotoFragmentIndex", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras. A new intent
        // without the extra switches to tab 0.
        setIntent(intent);
        selectTab(intent.getIntExtra("gotoFragmentIndex", 0));
    }

    @Override
    public void onClick(View v) {
        // The loop does not break, but the tab ids are distinct, so at most one of them matches.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * index must be 0..4, because fragments[index] is read without a bounds check.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = fManager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Marks only the chosen tab view as selected and clears the others.
            findViewById(TAB_IDS[i]).setSelected(i == index);
            if (fragments[i] == null) {
                // after a re-creation the fragment manager still holds the old fragments
                fragments[i] = fManager.findFragmentByTag("main_" + i);
            }
            // Every tab fragment that exists, other than the target, is hidden in the same
            // transaction.
            if (fragments[i] != null && i != index) transaction.hide(fragments[i]);
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            // The tag "main_" + index is what the lookup above relies on after re-creation, so
            // both places must build it the same way.
            transaction.add(R.id.main_content, fragments[index], "main_" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // commit only schedules the transaction, and it runs later on the main thread.
        transaction.commit();
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 1:
                return new CoursesFragment();
            case 2:
                return new CircleFragment();
            case 3:
                return new CirclePageFragment();
            case 4:
                return new MineFragment();
            default:
                return new HomePageFragment();
        }
    }

    /**
     * The home tab's category reply; its lsCategory feeds the picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPartial(BaseEvent.MainGetPPartial event) {
        categoryList.clear();
        // When the reply has no lsCategory the loop guard stops at once and the list stays empty,
        // so showPartial will not open the picker.
        JSONArray array = event.getJsonObject().optJSONArray("lsCategory");
        for (int i = 0; array != null && i < array.length(); i++) {
            categoryList.add(array.optJSONObject(i));
        }
        // built after the home tab stored the category id, so the stored one is highlighted
        showAdapter = new HomePageShowAdapter(this, R.layout.item_home_page_show, categoryList);
        showAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                showAdapter.setSelected(position);
                showLayout.setVisibility(View.GONE);
                // stored before the post: a tab that reloads on it may be told before the home tab
                MyApplication.pref.settId(categoryList.get(position).optString("ID"));
                EventBus.getDefault().post(new BaseEvent.PartialSelectedChange(categoryList.get(position)));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        showRecycler.setAdapter(showAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPartial(BaseEvent.HomePageShowLayout event) {
        // Ignores the request until at least one category has arrived.
        if (categoryList.size() > 0) {
            showLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOut(BaseEvent.LoginOutEvent event) {
        // Clears the login flag and token before opening LoginActivity. This activity is not
        // finished here.
        MyApplication.pref.setLogin(false);
        MyApplication.pref.setToken("");
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back closes the picker first if it is open, and only a second press finishes the
        // activity.
        if (showLayout.getVisibility() == View.VISIBLE) {
            showLayout.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
