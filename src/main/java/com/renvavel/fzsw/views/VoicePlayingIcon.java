/*
 * Draws three bars at the bottom of the view whose heights cycle through five levels. start posts
 * a tick that advances a step counter and redraws every 150 ms for as long as the playing flag
 * holds. stop clears the flag and removes the pending tick, so the loop ends either way. A second
 * start while playing is ignored, so only one tick chain runs.
 */
package com.renvavel.fzsw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mark of the episode that is playing: three bars that rise and fall while it plays.
 */
public class VoicePlayingIcon extends View {
    private final Paint paint = new Paint();
    private boolean playing;
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each run advances the phase by one and re-posts itself only while playing holds, so
            // after stop no further tick is scheduled.
            step++;
            invalidate();
            if (playing) {
                postDelayed(this, 150);
            }
        }
    };

    public VoicePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF5050"));
    }

    public void start() {
        // Without this guard a second start would post a second tick chain and double the
        // animation speed.
        if (!playing) {
            playing = true;
            post(tick);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 5f;
        for (int i = 0; i < 3; i++) {
            // Bar i uses phase (step + 2i) mod 5, giving 30% to 100% of the height in steps of
            // 17.5%; at step 0 the bars stand at 30%, 65% and 100%.
            float h = getHeight() * (0.3f + 0.7f * ((step + i * 2) % 5) / 4f);
            // The width is cut into five equal slots, and the bars fill slots 0, 2 and 4 upward
            // from the bottom edge.
            canvas.drawRect(w * i * 2, getHeight() - h, w * (i * 2 + 1), getHeight(), paint);
        }
    }
}
