package com.renvavel.fzsw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavel.fzsw.activity.main.MainActivity;
import com.renvavel.fzsw.activity.splash.SplashActivity;
import com.renvavel.fzsw.util.DataUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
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
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(DataUtils.checkTableExists(app, "table_book"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());

        Activity main = startNext(splash);
        waitUntil(() -> visibleTexts(main.getWindow().getDecorView()).contains("热门连载"));
        System.out.println(visibleTexts(main.getWindow().getDecorView()));
    }

    private static String visibleTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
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
