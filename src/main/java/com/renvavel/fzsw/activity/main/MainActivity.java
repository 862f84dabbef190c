/*
 * Hosts four tab fragments in one container, all added and hidden in a single transaction at
 * start, then shows one at a time through select. Select hides the shown fragment, shows the
 * chosen one and marks only its tab text selected. current is -1 until the first select, and after
 * that the index of the shown fragment; tabs and fragments share one index order. A static
 * reference to the live instance lets other screens switch tabs without an intent.
 */
package com.renvavel.fzsw.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.BaseActivity;
import com.renvavel.fzsw.fragment.CateNovelFirstFragment;
import com.renvavel.fzsw.fragment.MineFragment;
import com.renvavel.fzsw.fragment.xiaoshuo.HomeNewFragment;
import com.renvavel.fzsw.fragment.xiaoshuo.NewBookShelvesFragment;

/**
 * 主页: the bottom tabs 书架 / 书城 / 分类 / 我的, all made at the start so that each loads its
 * data. The int extra "index" picks the tab shown, when started and when brought back.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points here, so an older
     * screen's destruction does not clear a newer one.
     */
    private static MainActivity instance;

    /**
     * Index order matches tabs: 0 shelf, 1 store, 2 categories, 3 mine; setSelected2 casts index 2
     * to CateNovelFirstFragment.
     */
    private final Fragment[] fragments = {new NewBookShelvesFragment(), new HomeNewFragment(),
            new CateNovelFirstFragment(), new MineFragment()};
    private TextView[] tabs;
    private int current = -1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Shows tab index of the running main screen; the 分类 tab then selects the category named.
     */
    public static void setSelected2(int index, String name) {
        // Does nothing when no main screen is alive.
        if (instance != null) {
            instance.select(index);
            // clickLeft runs even when tab 2 was already shown, because select only skips the
            // switch.
            if (index == 2) {
                ((CateNovelFirstFragment) instance.fragments[2]).clickLeft(name);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        initView();
    }

    @Override
    protected void initView() {
        tabs = new TextView[]{findViewById(R.id.tv_tab_shelf), findViewById(R.id.tv_tab_store),
                findViewById(R.id.tv_tab_cate), findViewById(R.id.tv_tab_mine)};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(this);
            // Adding every fragment now, though hidden, lets each one start and load its data
            // before it is first shown.
            ft.add(R.id.fl_main_content, fragments[i]).hide(fragments[i]);
        }
        // commitNow attaches the fragments before select runs its own transaction on them.
        ft.commitNow();
        // Without the extra the 书城 tab, index 1, opens.
        select(getIntent().getIntExtra("index", 1));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The default is current, so an intent with no index keeps the shown tab, since select
        // returns on index == current.
        select(intent.getIntExtra("index", current));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                select(i);
            }
        }
    }

    private void select(int index) {
        // Out-of-range indexes are ignored: an extra of 4 or -1 changes nothing, and re-selecting
        // the shown tab is a no-op.
        if (index == current || index < 0 || index >= fragments.length) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Skipped on the first call, while current is still -1 and nothing is shown.
        if (current >= 0) {
            ft.hide(fragments[current]);
        }
        ft.show(fragments[index]).commitNow();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        current = index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
