package com.bridato.syncdrive.android.ui.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

/**
 * Plays the user's music in the background, so it goes on while the user leaves the music
 * screens. Actions: PLAY (the intent's data is the song's address), PAUSE, and STOP_IF_PAUSED,
 * which the home screen sends when it closes: a player that is not playing is released and the
 * service stops.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String ACTION_PLAY = "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY";
    public static final String ACTION_PAUSE = "com.bridato.syncdrive.android.ui.musicplayer.action.PAUSE";
    public static final String ACTION_STOP_IF_PAUSED = "com.bridato.syncdrive.android.ui.musicplayer.action.STOP_IF_PAUSED";

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action) && intent.getData() != null) {
            play(intent.getData());
        } else if (ACTION_PAUSE.equals(action)) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } else if (ACTION_STOP_IF_PAUSED.equals(action)) {
            if (player == null || !player.isPlaying()) {
                release();
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private void play(Uri song) {
        release();
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(this, song);
            player.prepare();
            player.start();
        } catch (Exception e) {
            release();
            stopSelf();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        release();
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
