package com.renvavel.fzsw;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.renvavel.fzsw.activity.mine.AboutUsActivity;
import com.renvavel.fzsw.activity.radio.RadioPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.renvavel.fzsw.AudioTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the floating player bar of every screen while audio plays. */
public class PlayerBarTest extends AppTestCase {

    @Before
    public void media() {
        prepare(this);
    }


    static boolean shown(Activity screen) {
        return screen.findViewById(R.id.group_multimedia_ctl).getVisibility() == View.VISIBLE;
    }

    @Test
    public void barShowsPlayingAudioOnEveryScreenAndControlsIt() {
        episodes("1502", 4, 30000);
        Activity before = start(AboutUsActivity.class, null);
        assertFalse(shown(before));
        RadioPlayActivity player = player(this, "1502", "青云剑歌（有声版）");
        assertTrue(shown(before));
        assertEquals("第1集", text(before, R.id.tv_multimedia_ctl_title));

        // a screen opened while it plays keeps the service's list, so the player goes on through it
        Activity after = start(AboutUsActivity.class, null);
        assertEquals(4, musicService.getPlayList().size());
        player.findViewById(R.id.btn_multimedia_next).performClick();
        idle();
        assertTrue(shown(after));
        assertEquals("第2集", text(after, R.id.tv_multimedia_ctl_title));
        assertEquals(src("http://files.example/media/1502002.mp3"), playing(musicService));

        // the player closed lets go of the service; the audio and the bar go on
        int bound = shadowOf(app).getBoundServiceConnections().size();
        close(player);
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(isPlaying(musicService));

        after.findViewById(R.id.btn_multimedia_ctl_play).performClick();
        assertFalse(isPlaying(musicService));
        after.findViewById(R.id.btn_multimedia_ctl_play).performClick();
        assertTrue(isPlaying(musicService));

        after.findViewById(R.id.swipe_multimedia_ctl_surface).performClick();
        Intent open = shadowOf(after).getNextStartedActivity();
        assertEquals(RadioPlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1502", open.getStringExtra("parentId"));

        after.findViewById(R.id.btn_multimedia_ctl_close).performClick();
        idle();
        assertFalse(isPlaying(musicService));
        assertFalse(shown(after));
        assertFalse(shown(before));
        close(after); // so does any screen closed
        assertEquals(bound - 2, shadowOf(app).getBoundServiceConnections().size());
        close(before);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // with no screen bound, Android ends the service, which lets go of its player
        MediaPlayer mp = musicService.new MyBinder().getPlayer();
        musicService.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }
}
