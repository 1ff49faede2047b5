package com.calnovex.pelbenix.fitbrick.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.calnovex.pelbenix.fitbrick.R;

public class PlayMp3 {
    private static MediaPlayer player;
    /**
     * The player is created only on the first call. Later calls replay that first sound whatever
     * raw id is passed.
     */
    public static void play(Context context, int raw) {
        if (player == null) {
            player = MediaPlayer.create(context, raw);
        }
        player.start();
    }
    public static void play(Context context) {
        play(context, R.raw.shake_match);
    }


}
