/*
 * Process-wide playback engine built around a single MediaPlayer and a track list with a current
 * track. play always builds a fresh MediaPlayer and prepares it asynchronously. onPrepared starts
 * it and begins a once-per-second position report on the main looper, which updateState and
 * releasePlayer cancel. Completion advances to the next track, wrapping around, and errors stop
 * playback. MusicService calls play, toggle, next, previous and stop from its action intents.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static PlayerManager instance;
    /**
     * Listeners are called in registration order. A listener added twice is called twice until it
     * is removed.
     */
    private final ArrayList<PlayerListener> listeners = new ArrayList<>();
    /**
     * Uses the main looper, so position reports always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<TrackModel> trackList = new ArrayList<>();
    private TrackModel currentTrack;
    private MediaPlayer player;
    /**
     * Application context kept from the last play. onCompletion reuses it to play the next track.
     */
    private Context context;
    /**
     * Reports the current position to every listener, then reposts itself one second later. It
     * keeps running until updateState or releasePlayer removes it.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            for (PlayerListener listener : listeners) {
                listener.onPlayerUpdatePos(player.getCurrentPosition());
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public boolean hasTrackList() {
        return !trackList.isEmpty();
    }

    public ArrayList<TrackModel> getTrackList() {
        return trackList;
    }

    public void setTrackList(ArrayList<TrackModel> trackList) {
        this.trackList = trackList;
    }

    public TrackModel getCurrentTrack() {
        return currentTrack;
    }

    public long getCurrentTrackId() {
        // -1 when no track is current.
        return currentTrack == null ? -1 : currentTrack.getId();
    }

    /**
     * Makes the list's own entry with the same id the current track and returns true. When the id
     * is not in the list, it keeps the current track and returns false.
     */
    public boolean setCurrentTrack(TrackModel track) {
        int index = indexOf(track.getId());
        if (index >= 0) {
            currentTrack = trackList.get(index);
        }
        return index >= 0;
    }

    /**
     * Linear search by id. The first match wins, and the result is -1 when the id is absent.
     */
    private int indexOf(long id) {
        for (int i = 0; i < trackList.size(); i++) {
            if (trackList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void play(Context context) {
        this.context = context.getApplicationContext();
        // Releasing first keeps at most one MediaPlayer alive and stops its position updates.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(this.context, currentTrack.getLinkToPlay());
            // prepareAsync returns at once, and playback starts in onPrepared. Meanwhile,
            // listeners hear onPlayerLoading.
            player.prepareAsync();
            for (PlayerListener listener : listeners) {
                listener.onPlayerLoading();
            }
        } catch (Exception e) {
            // Any setup failure, including having no current track, ends in stop, which notifies
            // the listeners.
            e.printStackTrace();
            stop();
        }
    }

    public void toggle(Context context) {
        // With no player, toggle plays the current track from the start. Otherwise it pauses or
        // resumes the existing player and reports the new state.
        if (player == null) {
            play(context);
        } else {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            updateState(player.isPlaying());
        }
    }

    public void next(Context context) {
        move(context, 1);
    }

    public void previous(Context context) {
        move(context, -1);
    }

    private void move(Context context, int step) {
        int size = trackList.size();
        // An empty list leaves everything unchanged.
        if (size > 0) {
            // Takes the current index, or 0 when the current track is not in the list, adds step
            // and wraps by size. With 5 tracks, previous from index 0 gives (0 - 1 + 5) % 5 = 4,
            // and next from 4 gives 0. Adding size keeps the dividend non-negative.
            currentTrack = trackList.get((Math.max(indexOf(getCurrentTrackId()), 0) + step + size) % size);
            play(context);
        }
    }

    public void stop() {
        releasePlayer();
        for (PlayerListener listener : listeners) {
            listener.onPlayerStop();
        }
    }

    private void updateState(boolean isPlaying) {
        // Removing first keeps a single updater chain even when this runs repeatedly during
        // playback.
        handler.removeCallbacks(positionUpdater);
        for (PlayerListener listener : listeners) {
            listener.onPlayerUpdateState(isPlaying);
        }
        if (isPlaying) {
            handler.post(positionUpdater);
        }
    }

    private void releasePlayer() {
        // Position updates stop before the player is released, because the updater reads player.
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** The next getInstance starts anew. */
    public void release() {
        releasePlayer();
        instance = null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as the data is ready. Listeners then hear loading end and
        // playback start, and state and position reports follow.
        mediaPlayer.start();
        for (PlayerListener listener : listeners) {
            listener.onPlayerStopLoading();
            listener.onPlayerStart();
        }
        updateState(true);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        for (PlayerListener listener : listeners) {
            listener.onPlayerComplete();
        }
        // Advances automatically, wrapping to the first track after the last.
        next(context);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
