package com.evlazo.ink.render;

import android.graphics.Canvas;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.Stroke;

// 笔迹相关画笔资源基类。画笔、纹理、笔属性等相关资源或状态都放到这里
public abstract class StrokeRenderer {
	// 笔画参数
	protected InkParams params = null;
	
	// 恢复画笔到创建后状态
	public abstract void reset();

	// 根据此画笔资源绘制页面
	public abstract void drawStrokes(Canvas c, InkPage p);
	
	// 绘制一个笔画的某个部分。startIndex和endIndex指定笔画上某一个段的开始点和结束点
	public abstract void drawStrokeRange(Canvas c, Stroke s, int startIndex, int endIndex);
}
