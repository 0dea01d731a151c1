/*
 * Holds nine float coefficients for the brush mapping, all starting at 1.0, together with the
 * BitmapRenderer it was created for.
 */
package com.evlazo.ink.render;

/**
 * 画笔映射变换辅助类
 */
public final class BrushTransform {
	// 各项系数
	public float m0;

	public float m1;

	public float m2;

	public float m3;

	public float m4;

	public float m5;

	public float m6;

	public float m7;

	public float m8;

	final BitmapRenderer owner;

	// 构造函数
	public BrushTransform(BitmapRenderer owner) {
		this.owner = owner;
		this.m0 = 1.0F;
		this.m1 = 1.0F;
		this.m2 = 1.0F;
		this.m3 = 1.0F;
		this.m4 = 1.0F;
		this.m5 = 1.0F;
		this.m6 = 1.0F;
		this.m7 = 1.0F;
		this.m8 = 1.0F;
	}

}
