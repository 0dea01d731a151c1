/*
 * Lazily created singleton that decodes every resource id in resIdx into a bitmap once and then
 * hands the bitmaps out by index. The context passed to the first getInstance call is kept and
 * used for decoding; contexts from later calls are ignored.
 */
package com.evlazo.note.ink.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class EmotionFactory {
	private static EmotionFactory mEmotionFactory = null;

	public static int[] resIdx = { 2130837562, 2130837563, 2130837564,
			2130837565, 2130837566, 2130837567, 2130837568, 2130837569,
			2130837570, 2130837571, 2130837572, 2130837573, 2130837574,
			2130837575, 2130837576, 2130837577, 2130837578, 2130837579,
			2130837580, 2130837581, 2130837582, 2130837583, 2130837584,
			2130837585, 2130837586, 2130837587, 2130837588, 2130837589,
			2130837590, 2130837591, 2130837592, 2130837593, 2130837594,
			2130837595, 2130837596, 2130837597, 2130837598, 2130837599,
			2130837600, 2130837601, 2130837602, 2130837603, 2130837604,
			2130837605, 2130837606, 2130837607, 2130837608, 2130837609,
			2130837610, 2130837611, 2130837612, 2130837613, 2130837614,
			2130837615, 2130837616, 2130837617, 2130837618, 2130837619,
			2130837620, 2130837621, 2130837622, 2130837623, 2130837624,
			2130837625, 2130837626, 2130837627, 2130837628, 2130837629,
			2130837630, 2130837631, 2130837632, 2130837633, 2130837634,
			2130837635 };
	private static Context mContext;
	private Bitmap[] emotions = null;

	private Bitmap[] getEmotionBitmaps() {
		
		// The result array lines up with resIdx, so index i in getEmotion is the bitmap for
		// resIdx[i].
		Bitmap bmps[] = new Bitmap[resIdx.length];

		for (int i = 0; i < bmps.length; i++) {
			bmps[i] = BitmapFactory.decodeResource(mContext.getResources(),
					resIdx[i]);
		}

		return bmps;
	}

	public static EmotionFactory getInstance(Context context) {
		if (mEmotionFactory == null) {
			mEmotionFactory = new EmotionFactory();
			mContext = context;
			// All bitmaps are decoded here, during the first call, so that call carries the whole
			// decoding cost.
			mEmotionFactory.emotions = mEmotionFactory.getEmotionBitmaps();

		}

		return mEmotionFactory;
	}

	public Bitmap getEmotion(int idx) {
		// Returns null when the index is past the end or nothing was decoded; callers must pass a
		// non-negative index.
		if (emotions == null || emotions.length <= idx) {
			return null;
		}

		return emotions[idx];

	}

}
