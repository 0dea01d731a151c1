/*
 * Caches stroke renderers keyed by pen type, color, maximum width and alpha, creating a bitmap
 * renderer for pen types up to 5 and a path renderer for 11 to 14. obtain(Context) must run first:
 * it creates the single instance and keeps the context used to load brush bitmaps, and getInstance
 * returns null until then. The main cache keeps at most five renderers.
 */
package com.evlazo.ink.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.util.BrushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 画笔资源及相关管理辅助类的缓存池
public final class RendererCache {
	// 全局唯一实例（在当前应用环境）
	private static RendererCache instance = null;
	// 位图画笔的默认资源
	public static final int[] brushResIds = { 2130837538, 2130837538, 2130837538, 2130837538 };

	// 应用程序的context
	private static Context appContext;
	
	//bitmap画笔的几种类型
	private static Bitmap[] brushBitmaps = new Bitmap[4];
	
	// 获取全局唯一实例
	public static RendererCache getInstance() {
		return instance;
	}

	// 初始化并获取全局唯一实例
	public static RendererCache obtain(Context c) {
		// Only the first call stores a context; later contexts are ignored.
		if (instance == null) {
			instance = new RendererCache();
			appContext = c;
		}
		return instance;
	}

	// 创建缓存池
	public RendererCache() {
		super();
		rendererCache = new HashMap<String, StrokeRenderer>();
		cacheOrder = new ArrayList<String>();
		spareRenderers = new HashMap<String, StrokeRenderer>();
		spareOrder = new ArrayList<String>();
	}

	// 缓存的笔迹渲染画笔
	private Map<String, StrokeRenderer> rendererCache;
	// 上面缓存的访问顺序
	private List<String> cacheOrder;
	// 备用的笔迹渲染画笔
	private Map<String, StrokeRenderer> spareRenderers;
	// 上面缓存的访问顺序
	private List<String> spareOrder;
	
	// 获取一个画笔
	public final StrokeRenderer getRenderer(InkParams s) {
		// Example key: pen type 1, color 255, width 8 and alpha 128 give "1,255,8,128".
		String k = "" + s.penType+","+s.color+","+s.maxPenWidth+","+s.alpha;
		StrokeRenderer r = null;
		// 优先在主缓存里找
		if (rendererCache.get(k) != null) {
			return rendererCache.get(k);
		}
		// 没找到，创建之
		if (s.penType <= 5) {
			Bitmap b = null;
			switch (s.penType) {
			case 0:
				// Brush bitmaps are static and loaded once per type, then shared by every renderer
				// that uses that type.
				if(brushBitmaps[0]==null){
					brushBitmaps[0] = BrushManager.loadBitmapOrDefault(appContext, "brushes/brush0.dat", brushResIds[s.penType]);
				}
				b = brushBitmaps[0];
				break;
			case 1:
				if(brushBitmaps[1]==null){
					brushBitmaps[1] = BrushManager.loadBitmapOrDefault(appContext, "brushes/brush1.dat", brushResIds[s.penType]);
				}
				b = brushBitmaps[1];
				break;
			case 2:
				if(brushBitmaps[2]==null){
					brushBitmaps[2] = BrushManager.loadBitmapOrDefault(appContext, "brushes/brush2.dat", brushResIds[s.penType]);
				}
				b = brushBitmaps[2];
				break;
			case 3:
				if(brushBitmaps[3]==null){
					brushBitmaps[3] = BrushManager.loadBitmapOrDefault(appContext, "brushes/brush3.dat", brushResIds[s.penType]);
				}
				b = brushBitmaps[3];
				break;
			// Pen types 4 and 5 fall back to the first brush bitmap.
			default:
				if(brushBitmaps[0]==null){
					brushBitmaps[0] = BrushManager.loadBitmapOrDefault(appContext, "brushes/brush0.dat", brushResIds[0]);
				}
				b = brushBitmaps[0];
				break;
			}
			// A brush that failed to load yields null and nothing is cached, so the next call with
			// the same key tries loading again.
			if (b == null) {
				return null;
			}
			r = new BitmapRenderer(s, b);
		} else if (s.penType >= 11 && s.penType <= 14) {
			r = new PathRenderer(s);
		}

		rendererCache.put(k, r);
		cacheOrder.add(k);
		// 超过5个时淘汰最早缓存的画笔
		if (rendererCache.size() > 5) {
			rendererCache.get(cacheOrder.get(0)).reset();
			rendererCache.remove(cacheOrder.get(0));
			cacheOrder.remove(0);
		}

		return r;
	}
}
