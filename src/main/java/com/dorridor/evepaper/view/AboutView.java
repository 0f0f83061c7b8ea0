/*
 * Draws a fixed-size rounded panel filled with a caller-given RGB colour and opacity, with one
 * line of white text centred on it. The constructor fixes the size, colour and text. onMeasure
 * reports that size whatever the parent allows, and onDraw paints the fill first and the text over
 * it.
 */
package com.dorridor.evepaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorridor.evepaper.tools.DisplayUtils;

public class AboutView extends View{
	private int mWidth, mHeight, red, green, blue;
	
	private float alpha;
	
	private RectF mRange;
	
	private Paint mPaint = new Paint();
	
	private String text;
	
	/**
	 * rgb must hold at least three entries, red, green and blue, each 0–255. alpha is a fraction:
	 * 0.5 becomes 127 in onDraw.
	 */
	public AboutView(Context context, AttributeSet attrs, int width, int height, int[] rgb, float alpha, String text){
		super(context, attrs);
		mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
		mPaint.setDither(true);
		this.mWidth = width;
		this.mHeight = height;
		this.red = rgb[0];
		this.green = rgb[1];
		this.blue = rgb[2];
		this.alpha = alpha;
		this.text = text;
		mRange = new RectF(0, 0, mWidth, mHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 直接使用构造时指定的宽高
		setMeasuredDimension(mWidth, mHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.argb((int)(alpha*255), red, green, blue));
		mPaint.setAntiAlias(true);
		canvas.drawRoundRect(mRange, 12, 12, mPaint);
		
		mPaint.setTextSize(DisplayUtils.dipToPixel(11));
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontTotalHeight = (fontMetrics.bottom - fontMetrics.top);
		// Baseline that centres the text's full box vertically. Example with mHeight 40, top -10
		// and bottom 3: total height 13, so y = 40 - (40 - 13) / 2 - 3 = 40 - 13.5 - 3 = 23.5.
		float y = mHeight - (mHeight - fontTotalHeight) / 2 - fontMetrics.bottom;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, mWidth / 2, y, mPaint);
	}
}
