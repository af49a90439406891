/*
 * Callbacks that PlayerManager sends to every registered listener as playback loads, starts,
 * pauses or resumes, reports its position each second, completes or stops.
 */
package unnamed;

public interface PlayerListener {
    void onPlayerUpdateState(boolean isPlaying);

    void onPlayerStop();

    void onPlayerLoading();

    void onPlayerStopLoading();

    void onPlayerUpdatePos(int position);

    void onPlayerStart();

    void onPlayerComplete();
}
