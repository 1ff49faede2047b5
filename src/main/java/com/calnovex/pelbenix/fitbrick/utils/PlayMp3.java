package com.calnovex.pelbenix.fitbrick.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.calnovex.pelbenix.fitbrick.R;

public class PlayMp3 {
    private static MediaPlayer player;
    private static int playerRaw;
    /**
     * The player is created on the first call and again, in place of the old one, when another
     * raw id is passed; otherwise the same player replays its sound.
     */
    public static void play(Context context, int raw) {
        if (player == null || playerRaw != raw) {
            if (player != null) player.release();
            player = MediaPlayer.create(context, raw);
            playerRaw = raw;
        }
        player.start();
    }
    public static void play(Context context) {
        play(context, R.raw.shake_match);
    }


}
