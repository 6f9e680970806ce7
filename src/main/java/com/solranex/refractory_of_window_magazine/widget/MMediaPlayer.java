package com.solranex.refractory_of_window_magazine.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solranex.refractory_of_window_magazine.R;

import java.io.IOException;

/**
 * The feedback list's voice player: one MediaPlayer for the whole list. A tap plays
 * the row's recording from its URL, a second tap on the playing row stops it, and the row's icon
 * shows the playing look until it stops or ends.
 */
public class MMediaPlayer extends MediaPlayer {

    private static MMediaPlayer instance;
    private int playingPosition = -1;
    private ImageView playingIcon;
    private Drawable idleIcon;

    public static MMediaPlayer getInstace() {
        if (instance == null) {
            instance = new MMediaPlayer();
        }
        return instance;
    }

    /**
     * The playing position is read before stopPlaying clears it. A tap on the playing row only
     * stops it. Any other tap stops the old row, which gets its icon back, and then starts this
     * one.
     */
    public static void PlayListAudio(ImageView icon, int position, final MMediaPlayer player, String url, Context context, BaseAdapter adapter) {
        boolean again = player.playingPosition == position;
        player.stopPlaying();
        if (again) {
            return;
        }
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            // reset returns the player to idle, so the next tap can set a new source.
            player.reset();
            return;
        }
        player.setOnPreparedListener(mp -> mp.start());
        // When playback completes, the row's icon is restored and no row counts as playing.
        player.setOnCompletionListener(mp -> player.stopPlaying());
        player.prepareAsync();
        player.playingPosition = position;
        player.playingIcon = icon;
        // Saved before the icon is swapped, so stopPlaying can put the row's own drawable back.
        player.idleIcon = icon.getDrawable();
        icon.setImageResource(R.mipmap.chongting2);
    }

    private void stopPlaying() {
        reset();
        if (playingIcon != null) {
            playingIcon.setImageDrawable(idleIcon);
        }
        // -1 matches no row, so the next tap on any row starts playback.
        playingPosition = -1;
        playingIcon = null;
    }
}
