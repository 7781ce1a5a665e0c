/*
 * Stand-in for media3-ui-leanback's LeanbackPlayerAdapter, which no registry here serves: a small
 * PlayerAdapter written from this project's callers. It drives a media3 Player for the leanback
 * transport control glue, shows its video on the glue host's surface, and reports the player's
 * state, position and errors through the adapter's callback.
 */
package androidx.media3.ui.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;
import androidx.leanback.widget.PlaybackControlsRow.RepeatAction;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;

public final class LeanbackPlayerAdapter extends PlayerAdapter implements Player.Listener, Runnable {
    private final Player player;
    private final int updatePeriodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceHolderGlueHost surfaceHost;

    public LeanbackPlayerAdapter(Context context, Player player, int updatePeriodMs) {
        this.player = player;
        this.updatePeriodMs = updatePeriodMs;
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        if (host instanceof SurfaceHolderGlueHost) {
            surfaceHost = (SurfaceHolderGlueHost) host;
            surfaceHost.setSurfaceHolderCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    player.setVideoSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    player.clearVideoSurface();
                }
            });
        }
        player.addListener(this);
        onPlaybackStateChanged(player.getPlaybackState());
    }

    @Override
    public void onDetachedFromHost() {
        player.removeListener(this);
        if (surfaceHost != null) {
            surfaceHost.setSurfaceHolderCallback(null);
            surfaceHost = null;
        }
        setProgressUpdatingEnabled(false);
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        handler.removeCallbacks(this);
        if (enabled) {
            handler.postDelayed(this, updatePeriodMs);
        }
    }

    /** One progress update; it runs again every updatePeriodMs until updating is turned off. */
    @Override
    public void run() {
        getCallback().onCurrentPositionChanged(this);
        getCallback().onBufferedPositionChanged(this);
        handler.postDelayed(this, updatePeriodMs);
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void setRepeatAction(int repeatActionIndex) {
        player.setRepeatMode(repeatActionIndex == RepeatAction.INDEX_ONE ? Player.REPEAT_MODE_ONE
                : repeatActionIndex == RepeatAction.INDEX_ALL ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public boolean isPrepared() {
        // This stub counts the player as prepared as soon as it leaves STATE_IDLE. Media3's
        // adapter also waits for a surface when its host is a SurfaceHolderGlueHost.
        return player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        return isPrepared() && player.getPlaybackState() != Player.STATE_ENDED && player.getPlayWhenReady();
    }

    @Override
    public long getDuration() {
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public long getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    @Override
    public long getBufferedPosition() {
        return isPrepared() ? player.getBufferedPosition() : -1;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        getCallback().onPreparedStateChanged(this);
        getCallback().onPlayStateChanged(this);
        getCallback().onBufferingStateChanged(this, state == Player.STATE_BUFFERING);
        getCallback().onDurationChanged(this);
        if (state == Player.STATE_ENDED) {
            getCallback().onPlayCompleted(this);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        getCallback().onDurationChanged(this);
        getCallback().onCurrentPositionChanged(this);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        getCallback().onCurrentPositionChanged(this);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // This stub passes the raw width. Media3's adapter scales the width by
        // pixelWidthHeightRatio, so that non-square pixels keep their aspect ratio.
        getCallback().onVideoSizeChanged(this, videoSize.width, videoSize.height);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        getCallback().onError(this, error.errorCode, error.getMessage());
    }
}
