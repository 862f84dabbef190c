// Stand-in for the KooReader EPUB reader (served by no registry): it subscribes to OpenBookEvent
// itself and opens a plain screen that names the book file it was given; it renders no EPUB.
package com.koolearn.android.kooreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.koolearn.android.kooreader.events.OpenBookEvent;
import com.renvavel.fzsw.app.App;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

public class KooReader extends Activity {
    public static final String EXTRA_PATH = "bookPath";
    public static String userId;
    public static String bookID;

    private static final Opener OPENER = new Opener();

    static {
        EventBus.getDefault().register(OPENER);
    }

    public static class Opener {
        @Subscribe
        public void onOpenBook(OpenBookEvent event) {
            Application app = App.getInstance();
            if (app != null) {
                app.startActivity(new Intent(app, KooReader.class).putExtra(EXTRA_PATH, event.path)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(path == null ? "" : new File(path).getName() + "\n" + path);
        setContentView(text);
    }
}
