/*
 * Subclasses ImageView with just the three standard view constructors, so it can be inflated from
 * XML; it adds no behaviour of its own.
 */
package jp.co.veltedor.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CImageButton extends ImageView 
{
	private static final String TAG = "CImageButton";

	public CImageButton(Context context) {
		super(context);
	}

	public CImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
