/*
 * Plays sounds through one static SoundPool of up to 10 system-stream voices: init keeps the
 * context and loads R.raw.ordercome, and play stops the stream it started last before starting the
 * given sound id.
 */
package net.melvelin.coproject.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import net.melvelin.coproject.R;

public class SoundUitl {
    static Context mContext;
    public static SoundUitl soundPlayUtils;
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    static int playingId=0;

    public static SoundUitl init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundUitl();
        }
        mContext = context;

        mSoundPlayer.load(mContext, R.raw.ordercome, 1);
        return soundPlayUtils;
    }

    public static void play(int sound) {
        try {
            if(playingId!=0) {
                mSoundPlayer.stop(playingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Full volume on both sides, priority 0, no loop, rate 1; the returned stream id is
            // kept so the next call can stop it.
            playingId = mSoundPlayer.play(sound, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
