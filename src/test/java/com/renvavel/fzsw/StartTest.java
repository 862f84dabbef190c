/*
 * Checks the launch path and the main screen's tab switching. The splash must create the book
 * table and start MainActivity, whose visible text is then printed. An index extra delivered to a
 * running MainActivity must reselect the matching tab, and the static setSelected2 must switch the
 * live screen to the category tab. Fragment visibility is read from the support fragment manager,
 * and visible text is collected by a recursive walk of the view tree.
 */
package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.splash.SplashActivity;
import com.renvavel.fzsw.app.App;
import com.renvavel.fzsw.fragment.CateNovelFirstFragment;
import com.renvavel.fzsw.fragment.xiaoshuo.HomeNewFragment;
import com.renvavel.fzsw.util.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the launcher screen asks for storage, makes the local tables and opens the main screen.
 * Also the start command (README): it prints what the main screen shows.
 */
public class StartTest extends AppTestCase {

    @Test
    public void splashOpensTheMainScreen() {
        SplashActivity splash = start(SplashActivity.class, null);
        // peek is used so the intent stays queued for startNext to consume.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(DataUtils.checkTableExists(app, "table_book"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());

        Activity main = startNext(splash);
        // The test waits until the 热门连载 section text appears, which happens once the home content
        // has loaded. Only then is the screen printed.
        waitUntil(() -> visibleTexts(main.getWindow().getDecorView()).contains("热门连载"));
        System.out.println(visibleTexts(main.getWindow().getDecorView()));
    }

    @Test
    public void indexBringsBackTheTabItNames() {
        // setup drives the activity through resume, and newIntent later delivers the index to this
        // same instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        assertTrue(main.findViewById(R.id.tv_tab_mine).isSelected());

        controller.newIntent(new Intent(app, MainActivity.class).putExtra("index", 1));
        assertTrue(main.findViewById(R.id.tv_tab_store).isSelected());
        assertFalse(main.findViewById(R.id.tv_tab_mine).isSelected());
        assertTrue(shown(main, HomeNewFragment.class));
    }

    @Test
    public void setSelected2ShowsTheCategoryTab() {
        MainActivity main = start(MainActivity.class, null);
        ListView categories = main.findViewById(R.id.lv_cateList);
        waitUntil(() -> categories.getCount() > 0);
        // The App instance's catPosition is fixed before the static call, which changes the
        // already running main screen without being given a reference to it.
        App.getInstance().catPosition = 0;
        MainActivity.setSelected2(2, "男生");
        assertTrue(main.findViewById(R.id.tv_tab_cate).isSelected());
        assertTrue(shown(main, CateNovelFirstFragment.class));
    }

    /**
     * Only the first fragment of the given type decides the result. When no fragment of that type
     * exists, the result is false.
     */
    private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isVisible();
            }
        }
        return false;
    }

    private static String visibleTexts(View v) {
        // A view that is not VISIBLE, whether GONE or INVISIBLE, hides its whole subtree from the
        // walk.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // Texts are collected depth first, each followed by " | ". A layout holding A and B yields
        // "A | B | ".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(visibleTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
