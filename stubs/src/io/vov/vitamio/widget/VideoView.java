// Stand-in for the app's modified Vitamio io.vov.vitamio.widget.VideoView (the library is not served by any
// registry): a SurfaceView that plays one path through the stand-in MediaPlayer. setVideoPath starts playing as
// soon as the source is prepared; start() after stopPlayback opens the path again; start1() reloads it at the
// last position; errors go to the ErrorCallback and then to the OnErrorListener.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface ErrorCallback {
        void error(MediaPlayer mp, int what, int extra);
    }

    private MediaPlayer mMediaPlayer;
    private String mPath;
    private SurfaceHolder mHolder;
    private boolean mPrepared, mPlayWhenReady;
    private long mSeekWhenPrepared;
    private int mBufferPercent;
    private ErrorCallback mErrorCallback;
    private MediaPlayer.OnPreparedListener mOnPrepared;
    private MediaPlayer.OnCompletionListener mOnCompletion;
    private MediaPlayer.OnBufferingUpdateListener mOnBuffering;
    private MediaPlayer.OnErrorListener mOnError;
    private MediaPlayer.OnInfoListener mOnInfo;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setErrorCallback(ErrorCallback callback) { mErrorCallback = callback; }
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { mOnPrepared = l; }
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { mOnCompletion = l; }
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) { mOnBuffering = l; }
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) { mOnError = l; }
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) { mOnInfo = l; }

    public void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
        mPlayWhenReady = true;
        openVideo();
    }

    private boolean openVideo() {
        release();
        if (mPath == null) return false;
        mMediaPlayer = new MediaPlayer(getContext());
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (mp != mMediaPlayer) return;
            mPrepared = true;
            if (mSeekWhenPrepared > 0) mp.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = 0;
            if (mOnPrepared != null) mOnPrepared.onPrepared(mp);
            if (mPlayWhenReady && mp == mMediaPlayer) mp.start();
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mp != mMediaPlayer) return;
            mPlayWhenReady = false;
            if (mOnCompletion != null) mOnCompletion.onCompletion(mp);
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            mBufferPercent = percent;
            if (mOnBuffering != null) mOnBuffering.onBufferingUpdate(mp, percent);
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> mOnInfo != null && mOnInfo.onInfo(mp, what, extra));
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> mp != mMediaPlayer || onError(what, extra));
        try {
            mMediaPlayer.setDataSource(mPath);
            if (mHolder != null) mMediaPlayer.setDisplay(mHolder);
            mMediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            onError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            release();
            return false;
        }
    }

    private boolean onError(int what, int extra) {
        mPrepared = false;
        mPlayWhenReady = false;
        if (mErrorCallback != null) mErrorCallback.error(mMediaPlayer, what, extra);
        if (mOnError != null) mOnError.onError(mMediaPlayer, what, extra);
        return true;
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mBufferPercent = 0;
    }

    public void start() {
        mPlayWhenReady = true;
        if (mPrepared) {
            mMediaPlayer.start();
        } else if (mMediaPlayer == null && mPath != null) {
            openVideo();
        }
    }

    /** Opens the current path again and plays it from where it was; false when there is nothing to open. */
    public boolean start1() {
        mSeekWhenPrepared = getCurrentPosition();
        mPlayWhenReady = true;
        return openVideo();
    }

    public void pause() {
        mPlayWhenReady = false;
        if (mPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    public void seekTo(long msec) {
        if (mPrepared) mMediaPlayer.seekTo(msec);
        else mSeekWhenPrepared = msec;
    }

    public void stopPlayback() {
        release();
        mPlayWhenReady = false;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public int getBufferPercentage() {
        return mBufferPercent;
    }

    /** The platform player sizes its own buffer. */
    public void setBufferSize(int bufferSize) {
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
    }

    /**
     * This callback does nothing in this stub, so a change in surface size is ignored. Vitamio's
     * VideoView uses this callback to record the new size and, when playback was requested and the
     * sizes match, to seek and start.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
    }
}
