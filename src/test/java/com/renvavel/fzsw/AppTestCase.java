package com.renvavel.fzsw;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvavel.fzsw.activity.LoginSecondActivity;
import com.renvavel.fzsw.activity.radio.MusicService;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens as Android would: with the server stand-in up, storage granted, the music
 * service bound when a screen asks, started services run, and the main thread's work done while the
 * network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** Where standard output is also kept, shared by every sandbox of the JVM. */
    private static final String LOG = "apptest.log";
    protected Application app;
    protected MusicService musicService;

    @Before
    public void startHost() {
        if (!(System.getProperties().get(LOG) instanceof StringBuffer)) {
            final StringBuffer kept = new StringBuffer();
            final PrintStream console = System.out;
            System.getProperties().put(LOG, kept);
            System.setOut(new PrintStream(console, true) {
                @Override
                public void print(String s) {
                    kept.append(s);
                    console.print(s);
                }

                @Override
                public void println(String s) {
                    kept.append(s).append('\n');
                    console.println(s);
                }
            });
        }
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        musicService = Robolectric.buildService(MusicService.class).create().get();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                musicService.onBind(new Intent(app, MusicService.class)));
    }

    /** Starts the screen with the extras given, as its callers do, and lets it load. */
    protected <T extends Activity> T start(Class<T> screen, Intent extras) {
        Intent intent = new Intent(app, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the screen that the activity asked for next, as Android would. */
    protected Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("no screen was started", next);
        Activity a = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle();
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs each service the app started, with its intent, as Android would. */
    protected List<Service> runStartedServices() {
        List<Service> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ran.add(Robolectric.buildService(type, intent).create().startCommand(0, ran.size() + 1).get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return ran;
    }

    /** Logs in on the login screen, as a user would; the user is then kept in VipUserCache. */
    protected void login(String phone, String password) {
        LoginSecondActivity screen = start(LoginSecondActivity.class, null);
        ((EditText) screen.findViewById(R.id.et_loginPhoneNum)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_loginPw)).setText(password);
        screen.findViewById(R.id.tv_loginBtn).performClick();
        waitUntil(screen::isFinishing);
    }

    /** The SMS code that the server stand-in last printed to its log for the phone. */
    protected static String smsCode(String phone) {
        Matcher m = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        Assert.assertNotNull("no SMS code was made for " + phone, code);
        return code;
    }

    /** What the JVM has printed so far: the server stand-in's log among it. */
    protected static String log() {
        return System.getProperties().get(LOG).toString();
    }

    /** Does the main thread's pending work. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does the main thread's work while the network answers, the main thread's clock moving on with
     * the real one (so frames are drawn), until the condition holds (10 s at most).
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    Assert.fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the view with that id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
