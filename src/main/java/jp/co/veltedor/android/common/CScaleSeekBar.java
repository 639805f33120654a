/*
 * Draws a white baseline and evenly spaced tick marks behind a standard SeekBar, then lets SeekBar
 * paint its track and thumb over them.
 */
package jp.co.veltedor.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

//------------------------------
// 目盛り付きシークバー
public class CScaleSeekBar extends SeekBar
{
	
	protected Paint mPaint;
	protected int mScaleDivisions = 10;
	
	public CScaleSeekBar(Context context) {
		super(context);
		init();
	}

	public CScaleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CScaleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	protected void init()
	{
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = this.getWidth();
		float h = this.getHeight();
		// The scale spans the width minus 16 pixels on each side: a width of 232 gives lx 16, rx
		// 216 and a unit of 20 with the default 10 divisions.
		float lx = 16.0f;
		float rx = w - lx;
		
		float unit = ( rx - lx ) / mScaleDivisions;
		float y = h / 2.0f;
		
		// 中心線を出します。
		canvas.drawLine( lx, y, rx, y, mPaint );
		
		// The loop bound is inclusive, so it draws mScaleDivisions + 1 ticks, each running from
		// the top edge down to the centre line.
		for( int loopIdx = 0; loopIdx <= mScaleDivisions; loopIdx++ ) {
			float x = lx + ( unit * loopIdx );
			// 目盛り
			canvas.drawLine( x, 0, x, y, mPaint );
		}
		
		// Called last so the stock track and thumb are drawn on top of the scale.
		super.onDraw(canvas);
	}
}
