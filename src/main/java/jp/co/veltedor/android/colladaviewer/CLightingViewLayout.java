/*
 * Mirrors GLES2IF light parameters onto every SeekBar nested anywhere under this layout and sends
 * user changes back. initControl collects the bars depth-first into mSeekBarList, attaches the
 * shared listener and then calls updateControl, so it must run after the child views exist. Each
 * bar's tag is a String holding an integer parameter id. The bar's progress divided by its max is
 * that parameter as a fraction: updateControl reads it into the bar and doSeekBarChanged writes it
 * back.
 */
package jp.co.veltedor.android.colladaviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import jp.co.veltedor.android.gles2.GLES2IF;

public class CLightingViewLayout extends LinearLayout
{
    private static final String TAG = "CLightingViewLayout";
	
	private Context mContext = null;
	
	protected ArrayList<SeekBar> mSeekBarList = new ArrayList<>();
	
	// ライト描画パラメータ
	static final int eLightParam_diffuse_pos_x = 0;
	static final int eLightParam_diffuse_pos_y = 1;
	static final int eLightParam_diffuse_pos_z = 2;
	static final int eLightParam_diffuse_brightness = 3;
	static final int eLightParam_ambient_brightness = 4;
	/**
	 * One past the last light parameter id above, which run from 0 to 4.
	 */
	static final int eLightParam_count = 5;

	
	/**
	 * Programmatic setProgress calls from updateControl report fromUser false and are not pushed
	 * back to GLES2IF. A drag sends each step, and the final value is sent once more on release.
	 */
	protected SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if( fromUser == true ) {
				doSeekBarChanged( seekBar );
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar in_seekBar)
		{
			doSeekBarChanged( in_seekBar );
		}
	};
	
	//----------------------
	public CLightingViewLayout(Context in_context) {
		super(in_context);
		mContext = in_context;
	}

	public CLightingViewLayout(Context in_context, AttributeSet in_attrs) {
		super(in_context, in_attrs);
		mContext = in_context;
	}

	public CLightingViewLayout(Context in_context, AttributeSet in_attrs, int in_defStyle) {
		super(in_context, in_attrs, in_defStyle);
		mContext = in_context;
	}
	
	public void initControl()
	{
		// Cleared first so that calling initControl a second time does not list each bar twice.
		mSeekBarList.clear();
		findSeekBarList(this, mSeekBarList);
		
		if( mSeekBarList.isEmpty() == false ) {
			for( int loopIdx = 0; loopIdx < mSeekBarList.size(); loopIdx++ ) {
				SeekBar seekBar = mSeekBarList.get(loopIdx);
				seekBar.setOnSeekBarChangeListener(mSeekBarListener);
			}
		}
		
		updateControl();
	}
	
	protected void doSeekBarChanged( SeekBar in_seekBar )
	{
		if( in_seekBar == null ) { return; }

		// The tag must be a String of digits. A null or non-numeric tag makes Integer.parseInt
		// throw, and a non-String tag fails the cast.
		float seek_bar_max = in_seekBar.getMax();
		float seek_bar_pos = in_seekBar.getProgress();
		
		// タグからパラメータIDを取得します。
		int param_id = Integer.parseInt( (String)in_seekBar.getTag() );

		// Float division turns progress into a fraction from 0 to 1: max 100 and progress 25 send
		// 0.25. A max of 0 with progress 0 sends 0/0, which is NaN.
		GLES2IF.SetLightParam( param_id, seek_bar_pos / seek_bar_max );
	}
	
	//-----------------------------------------------------
	// 子viewからシークバーのviewをリストにまとめて返します。
	public static void findSeekBarList( ViewGroup in_view, ArrayList<SeekBar> out_seekbar_list )
	{
		// Depth-first walk, so bars are appended in layout order and a nested ViewGroup's bars
		// come before its later siblings. A SeekBar's own children are not searched.
		for( int loopIdx = 0; loopIdx < in_view.getChildCount(); loopIdx++ ) {
			View child_view = in_view.getChildAt(loopIdx);
			
			if( child_view instanceof SeekBar ) {
				out_seekbar_list.add( (SeekBar)child_view );
			} else if( child_view instanceof ViewGroup ) {
				findSeekBarList( (ViewGroup)child_view, out_seekbar_list );
			}
		}
	}
	
	//-------------------------------------------------
	// 状態をviewに書き込みます。
	public void updateControl()
	{
		if( mSeekBarList.isEmpty() == false ) {
			for( int loopIdx = 0; loopIdx < mSeekBarList.size(); loopIdx++ ) {
				SeekBar seekBar = mSeekBarList.get(loopIdx);
				float seek_bar_max = seekBar.getMax();
				
				// タグからパラメータIDを取得します。
				int param_id = Integer.parseInt( (String)seekBar.getTag() );
				
				// Inverse of doSeekBarChanged, truncated toward zero: max 100 and a parameter of
				// 0.257 give progress 25.
				seekBar.setProgress( (int)( seek_bar_max * GLES2IF.GetLightParam(param_id) ) );
			}
		}
	}
	
	//----------------------
	public void showView( boolean in_flg )
	{
		// INVISIBLE rather than GONE keeps the layout's space while it is hidden.
		final int visible_id = (in_flg == true) ? View.VISIBLE : View.INVISIBLE;
		
		if( in_flg == true ) {
			setVisibility( visible_id );
			// Reloaded on each show so that values changed elsewhere in GLES2IF appear in the
			// bars.
			updateControl();
		} else {
			setVisibility( visible_id );
		}
	}
	
	public boolean isVisibleView()
	{
		// GONE and INVISIBLE both count as not visible.
		return ( getVisibility() == View.VISIBLE );
	}
}
