/*
 * Loads a fixed set of raw sound clips into a SoundPool and plays them by small integer keys.
 * initSounds must run first, because it stores the Context and builds the pool and key map that
 * loadSfx and play rely on. replease frees the pool.
 */
package com.bradavo.news.units;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bradavo.mynews.ui.R;

import java.util.HashMap;

public class SoundHelp {
	Context ctx;
	int streamVolume;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;

	/** Populate the SoundPool */
	public void initSounds(Context context) {
		ctx = context;
		// At most four streams play at once on the music stream; the third argument is the source
		// quality value.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		// Keys 1–5 map to the sample ids returned by SoundPool.load, and play looks samples up by
		// these keys.
		soundPoolMap.put(1, soundPool.load(ctx, R.raw.shake_get, 1));
		soundPoolMap.put(2, soundPool.load(ctx, R.raw.shake_nothing, 1));
		soundPoolMap.put(3, soundPool.load(ctx, R.raw.shake_ongoing, 1));
		soundPoolMap.put(4, soundPool.load(ctx, R.raw.usa_msg, 1));
		soundPoolMap.put(5, soundPool.load(ctx, R.raw.boli, 1));
	}

	public void loadSfx(int raw, int ID) {
		// The caller's key is also passed as the load priority argument.
		soundPoolMap.put(ID, soundPool.load(ctx, raw, ID));
	}

	/** Play a given sound in the soundPool */
	public void play(int ID, int uLoop) {
		// Volume is read again on each play, and the same value goes to the left and right
		// channels.
		streamVolume = ((AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// An unknown ID makes get return null, which throws when unboxed to int; a uLoop of 0
		// plays once and -1 loops indefinitely.
		soundPool.play(soundPoolMap.get(ID), streamVolume, streamVolume, 0,
				uLoop, 1f);
	}

	/**
	 * After release the pool cannot be reused, so initSounds must run again before the next play.
	 */
	public void replease() {
		soundPool.release();
	}
}
