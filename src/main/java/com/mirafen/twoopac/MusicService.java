/*
 * Started service that turns action intents into calls on the shared PlayerManager. Each action is
 * the package name followed by one of the suffixes below.
 */
package com.mirafen.twoopac;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PlayerManager;

public class MusicService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlayerManager playerManager = PlayerManager.getInstance();
        // Removes the package-name prefix before matching. An unknown suffix does nothing, and
        // STOP also ends the service.
        switch (intent.getAction().substring(getPackageName().length())) {
            case ".action.PLAY":
                playerManager.play(this);
                break;
            case ".action.TOGGLE_PLAYBACK":
                playerManager.toggle(this);
                break;
            case ".action.NEXT":
                playerManager.next(this);
                break;
            case ".action.PREVIOUS":
                playerManager.previous(this);
                break;
            case ".action.STOP":
                playerManager.stop();
                stopSelf();
                break;
        }
        // The system does not recreate the service after killing it, so no restart delivers a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
