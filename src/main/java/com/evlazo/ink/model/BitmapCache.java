/*
 * Keeps a small static cache of decoded bitmaps keyed by integer id, shared by every caller.
 * getBitmap returns a live cached bitmap, or else decodes one from a file path registered by init
 * or registerPath, or else from an Android resource in the map init received. Each successful
 * decode goes through cacheBitmap, which appends the id to lruKeys and drops the oldest entry once
 * maxCacheSize is passed. Resource decoding reads the context that init stores.
 */
package com.evlazo.ink.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BitmapCache {

	private static List<String> cachePaths = new ArrayList<String>();
	private static Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	private static Map<Integer, String> pathById = new HashMap<Integer, String>(); 
	private static Map<Integer, Integer> resIdById = new HashMap<Integer, Integer>(); 
	private static List<Integer> lruKeys = new ArrayList<Integer>();
	private static Context context;
	
	/**
	 * Starts at 1; init raises it to 2, so after init at most two bitmaps stay cached.
	 */
	private static int maxCacheSize = 1; 
	
	public static Bitmap getBitmap(int bitmapId) {
		Bitmap bitmap = null;
				
		// cached bitmap first, then the registered file path, then the resource
		if(bitmapCache.containsKey(bitmapId)) {
			// A hit does not reorder lruKeys, so eviction follows when an id was last decoded, not
			// when it was last read.
			bitmap = bitmapCache.get(bitmapId);
			if(bitmap == null || bitmap.isRecycled()) {
				bitmap = loadFromPath(bitmapId);				
				if(bitmap == null) {
					bitmap = loadFromResource(bitmapId);
				}
			}
		} else {
			bitmap = loadFromPath(bitmapId);			
			if(bitmap == null) {
				bitmap = loadFromResource(bitmapId);
			}
		}
		return bitmap;
	}
	
	
	public static void recycleAll() {		
		for(int i = 0; i < lruKeys.size(); i++) {
			// Unlike eviction, this recycles every cached bitmap, so bitmaps handed out earlier
			// can no longer be drawn.
			recycleBitmap(bitmapCache.get(lruKeys.get(i)));
			bitmapCache.remove(lruKeys.get(i));
		}
		lruKeys.clear();
	}
	
	private static void cacheBitmap(int bitmapId, Bitmap bitmap) {
		try {
			// A maxCacheSize of zero or less turns caching off; the loader still returns the
			// decoded bitmap.
			if(bitmap == null || bitmap.isRecycled() || maxCacheSize <= 0) {
				return;
			}
			
			bitmapCache.put(bitmapId, bitmap);
			// a fresh decode of a recycled entry replaces its old key
			lruKeys.remove(Integer.valueOf(bitmapId));
			lruKeys.add(bitmapId);
			
			// evict the oldest entry once the cache is full; a caller may still be showing it, so
			// it is dropped, not recycled
			if(bitmapCache.size() > maxCacheSize) {
				// With a limit of 2, loading ids 5, 7 and 9 gives lruKeys [5, 7, 9], so 5 is
				// dropped, leaving [7, 9].
				bitmapCache.remove(lruKeys.get(0));
				lruKeys.remove(0);
			}
		} catch(Exception e) {
			
		} 
		
	}	
	
	
	public static void registerPath(int bitmapId, String path) {
		pathById.put(bitmapId, path);
	}
	
	
	public static void init(Context ctx, Map<Integer, Integer> resIdByIdMap, List<String> paths) {
		
		cachePaths = paths;
		
		maxCacheSize = 2;
				
		int id = 0;
		
		// image files are named by their numeric id
		for(int i = 0; i < cachePaths.size(); i++) {
			try {
				if(cachePaths.get(i).endsWith(".jpg") || cachePaths.get(i).endsWith(".png")) {
					File file = new File(cachePaths.get(i));
					if(file.exists()) {
						String name = file.getName();
						// For "/x/12.png" the name becomes "12" and the id 12; a name that does
						// not parse as an integer throws and that path is skipped.
						name = name.substring(0, name.indexOf("."));
						id = Integer.parseInt(name);
						pathById.put(id, cachePaths.get(i));
					}
				}							
			} catch(Exception e) {
				
			}
		}
		
		resIdById = resIdByIdMap;
		context = ctx;
	}
		
	private static void recycleBitmap(Bitmap bitmap) {
		if(bitmap != null && (!bitmap.isRecycled())) {
			bitmap.recycle();
		}		
	}
	
	private static Bitmap loadFromPath(int bitmapId) {
		if(pathById.containsKey(bitmapId)) {
			try {
				String path = pathById.get(bitmapId);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				
				// A null or zero-sized decode counts as a miss, so getBitmap falls back to the
				// resource.
				if(bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
					cacheBitmap(bitmapId, bitmap);
					return bitmap;
				}
			} catch(Exception e) {
				
			}
		}
		return null;
	}
	
	private static Bitmap loadFromResource(int bitmapId) {
		if(resIdById.containsKey(bitmapId)) {
			try {
				int resId = resIdById.get(bitmapId);
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				if(bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
					cacheBitmap(bitmapId, bitmap);
					return bitmap;
				}
			} catch(Exception e) {
				
			}
		}
		
		return null;
	}
	
}
