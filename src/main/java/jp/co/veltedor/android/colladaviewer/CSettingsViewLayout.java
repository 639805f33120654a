/*
 * Edits the renderer's display quality and render flags held in GLES2IF, and offers a button that
 * deletes the thumbnail cache. initControl looks up the quality SeekBar, the checkboxes and the
 * button by id, installs the listeners and loads current values through updateControl;
 * showView(true) reloads them. Checkbox changes stay in the views until doOk writes the quality
 * and the full flag array back to GLES2IF. Ticking the MRT checkbox (bit 3) enables or disables
 * the five G-buffer option boxes that depend on it.
 */
package jp.co.veltedor.android.colladaviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.veltedor.android.gles2.GLES2IF;

//---------------------------
// 描画システムの設定を設定するビュー
public class CSettingsViewLayout extends LinearLayout
{
    private static final String TAG = "CSettingsViewLayout";
	
	/**
	 * These are bit indices into the GLES2IF render flags and also slot indices into
	 * mCheckboxList, so each checkbox sits at its flag's index.
	 */
	public static final int eRenderFlgBit_showShadow = 0;					// 0以外の時影を表示します。
	public static final int eRenderFlgBit_enablePhysics = 1;				// 0以外の時物理演算を有効にします。
	public static final int eRenderFlgBit_enableDebugDraw = 2;				// 0以外の時デバッグ描画を有効にします。
	
	public static final int eRenderFlgBit_gbuffer_draw = 3;					// 0以外の時マルチレンダリングターゲットを有効にします。
	public static final int eRenderFlgBit_gbuffer_ssao = 4;					// 0以外の時SSAOを有効にします。
	public static final int eRenderFlgBit_gbuffer_diffuselight = 5;			// 0以外の時ディヒューズライトを有効にします。
	public static final int eRenderFlgBit_gbuffer_materialcolor = 6;		// 0以外の時マテリアルカラーを有効にします。
	public static final int eRenderFlgBit_gbuffer_dof = 7;					// 0以外の時被写界深度(Depth of Field)を有効にします。
	public static final int eRenderFlgBit_gbuffer_deferred_lighting = 8;	// 0以外の時遅延レンダリングを有効にします。
	public static final int eRenderFlgBit_enableDrawLight = 9;				// 0以外の時ライトの表示
	
	/**
	 * Length of mCheckboxList and of the array doOk sends, covering indices 0 to 9.
	 */
	public static final int eRenderFlgBit_count = 10;
	
	private Context mContext = null;
	
	protected SeekBar mQualitySeekBar = null;
	
	/**
	 * A slot stays null when no view with the expected id exists. eRenderFlgBit_enableDrawLight is
	 * never looked up, so its slot is null and every loop below skips it.
	 */
	protected CheckBox[] mCheckboxList = new CheckBox[eRenderFlgBit_count];
	
	//-----------------
	protected OnClickListener mSettingCheckBoxListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (v instanceof CheckBox) {
				CheckBox clickedCheckbox = (CheckBox)v;
				boolean chk_flg = clickedCheckbox.isChecked();
				// The tag must be a String holding the flag index, or the cast or parseInt throws.
				int checkbox_id = Integer.parseInt( (String)clickedCheckbox.getTag() );
				
				// Only the MRT box acts at once. The other boxes just change their checked state
				// until doOk runs.
				switch( checkbox_id ) {
					case eRenderFlgBit_gbuffer_draw: {
						Log.d( TAG, "==mSettingCheckBoxListener tag=" + checkbox_id + ", isChecked=" + chk_flg );
						setEnabledMRTCheckbox(chk_flg);
						break;
					}
				}
			}
		}
	};
	
	//-----------------
	protected OnClickListener mDeleteThumbnailListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if( v instanceof Button ) {
				// サムネイルキャッシュを削除します。
				boolean flg = GLES2IF.DeleteThumbnailDB();
				
				// DeleteThumbnailDB runs on the UI thread inside the click, and its boolean result
				// chooses between the success and failure messages.
				String title = mContext.getString( R.string.label_ColladaViewer_delete_thumbnail_cache );
				String message;
				if( flg == true ) {
					message = mContext.getString( R.string.label_ColladaViewer_delete_thumbnail_succeeded );
				} else {
					message = mContext.getString( R.string.label_ColladaViewer_delete_thumbnail_failed );
				}
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
				alertDialogBuilder.setTitle(title);
				alertDialogBuilder.setMessage(message);
				alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
				// OKボタンを設定します。
				alertDialogBuilder.setPositiveButton( R.string.label_ok,
					new DialogInterface.OnClickListener()
					{
						// The handler is empty, so pressing OK only closes the dialog.
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
						}
					}
				);
				alertDialogBuilder.create();
				alertDialogBuilder.show();
			}
		}
	};
	
	//----------------------
	public CSettingsViewLayout(Context in_context) {
		super(in_context);
		mContext = in_context;
	}

	public CSettingsViewLayout(Context in_context, AttributeSet in_attrs) {
		super(in_context, in_attrs);
		mContext = in_context;
	}

	public CSettingsViewLayout(Context in_context, AttributeSet in_attrs, int in_defStyle) {
		super(in_context, in_attrs, in_defStyle);
		mContext = in_context;
	}

	public void initControl()
	{
		mQualitySeekBar = (SeekBar)findViewById( R.id.seekbar_render_quality );
		if( mQualitySeekBar != null ) {
			// Progress runs from 0 to 3, the same range AppPreferences.setDisplayQuality stores.
			mQualitySeekBar.setMax(3);
		}
		mCheckboxList[eRenderFlgBit_showShadow] = (CheckBox)findViewById( R.id.checkbox_shadow );
		mCheckboxList[eRenderFlgBit_enablePhysics] = (CheckBox)findViewById( R.id.checkbox_physics );
		mCheckboxList[eRenderFlgBit_enableDebugDraw] = (CheckBox)findViewById( R.id.checkbox_debug );
		
		mCheckboxList[eRenderFlgBit_gbuffer_draw] = (CheckBox)findViewById( R.id.checkbox_mrt );
		mCheckboxList[eRenderFlgBit_gbuffer_ssao] = (CheckBox)findViewById( R.id.checkbox_ssao );
		mCheckboxList[eRenderFlgBit_gbuffer_diffuselight] = (CheckBox)findViewById( R.id.checkbox_diffuselight );
		mCheckboxList[eRenderFlgBit_gbuffer_materialcolor] = (CheckBox)findViewById( R.id.checkbox_materialmcolor );
		mCheckboxList[eRenderFlgBit_gbuffer_dof] = (CheckBox)findViewById( R.id.checkbox_dof );
		mCheckboxList[eRenderFlgBit_gbuffer_deferred_lighting] = (CheckBox)findViewById( R.id.checkbox_deferred_lighting );
		
		// Null-checked because findViewById returns null when an id is missing from this layout.
		for( int loopIdx = 0; loopIdx < eRenderFlgBit_count; loopIdx++ ) {
			if( mCheckboxList[loopIdx] != null ) {
				mCheckboxList[loopIdx].setOnClickListener(mSettingCheckBoxListener);
			}
		}
		
		Button button = (Button)findViewById(R.id.button_delete_thumbnail);
		if( button != null ) {
			button.setOnClickListener(mDeleteThumbnailListener);
		}
		
		updateControl();
	}
	
	//-------------------------------------------------
	// 状態をviewに書き込みます。
	public void updateControl()
	{
		if( mQualitySeekBar != null ) {
			int new_quality = GLES2IF.GetDisplayQuality();
			// SeekBar clamps progress to the max of 3 set in initControl.
			mQualitySeekBar.setProgress( new_quality );
		}
		for( int loopIdx = 0; loopIdx < eRenderFlgBit_count; loopIdx++ ) {
			if( mCheckboxList[loopIdx] != null ) {
				boolean new_flg = GLES2IF.GetRenderFlgBit(loopIdx);
				mCheckboxList[loopIdx].setChecked(new_flg);
			}
		}
		
		// setChecked does not fire OnClickListener, so the dependent boxes' enabled state has to
		// be set explicitly here.
		if( mCheckboxList[eRenderFlgBit_gbuffer_draw] != null ) {
			setEnabledMRTCheckbox( mCheckboxList[eRenderFlgBit_gbuffer_draw].isChecked() );
		}
	}
	
	/**
	 * Enables or disables the five G-buffer option boxes without changing whether they are
	 * checked, so doOk still sends whatever they show even while they are disabled.
	 */
	protected void setEnabledMRTCheckbox(boolean in_flg)
	{
		if( mCheckboxList[eRenderFlgBit_gbuffer_ssao] != null ) {
			mCheckboxList[eRenderFlgBit_gbuffer_ssao].setEnabled(in_flg);
		}
		if( mCheckboxList[eRenderFlgBit_gbuffer_diffuselight] != null ) {
			mCheckboxList[eRenderFlgBit_gbuffer_diffuselight].setEnabled(in_flg);
		}
		if( mCheckboxList[eRenderFlgBit_gbuffer_materialcolor] != null ) {
			mCheckboxList[eRenderFlgBit_gbuffer_materialcolor].setEnabled(in_flg);
		}
		if( mCheckboxList[eRenderFlgBit_gbuffer_dof] != null ) {
			mCheckboxList[eRenderFlgBit_gbuffer_dof].setEnabled(in_flg);
		}
		if( mCheckboxList[eRenderFlgBit_gbuffer_deferred_lighting] != null ) {
			mCheckboxList[eRenderFlgBit_gbuffer_deferred_lighting].setEnabled(in_flg);
		}
	}
	
	public void showView( boolean in_flg )
	{
		final int visible_id = (in_flg == true) ? View.VISIBLE : View.INVISIBLE;
		
		if( in_flg == true ) {
			// Showing reloads the controls from GLES2IF; hiding uses INVISIBLE so the layout's
			// space is kept.
			setVisibility( visible_id );
			updateControl();
		} else {
			setVisibility( visible_id );
		}
	}
	
	public boolean isVisibleView()
	{
		return ( getVisibility() == View.VISIBLE );
	}
	
	public int getSeekBarQuality()
	{
		// Returns 0 when the quality bar was not found.
		int out_val = 0;
		
		if( mQualitySeekBar != null ) {
			out_val = mQualitySeekBar.getProgress();
		}
		
		return out_val;
	}
	
	public boolean getCheckboxFlg( int in_type )
	{
		boolean out_flg = false;
		
		// Returns false for an index outside 0 to 9, or for a flag with no checkbox such as
		// eRenderFlgBit_enableDrawLight.
		if( ( in_type >= 0 ) && ( in_type < eRenderFlgBit_count ) ) {
			if( mCheckboxList[in_type] != null ) {
				out_flg = mCheckboxList[in_type].isChecked();
			}
		}
		
		return out_flg;
	}
	
	//----------------------
	public void doOk()
	{
		// Sends the quality first, then all ten flags in a single SetRenderFlgBits call.
		if( mQualitySeekBar != null ) {
			GLES2IF.SetDisplayQuality( mQualitySeekBar.getProgress() );
		}
		boolean[] newflgs = new boolean[eRenderFlgBit_count];
		for( int loopIdx = 0; loopIdx < eRenderFlgBit_count; loopIdx++ ) {
			// 描画フラグ
			newflgs[loopIdx] = GLES2IF.GetRenderFlgBit(loopIdx);
			
			// Each flag starts from GLES2IF's current value and is overridden only where a
			// checkbox exists, so flags without a box, such as bit 9, are sent back unchanged.
			if( mCheckboxList[loopIdx] != null ) {
				newflgs[loopIdx] = mCheckboxList[loopIdx].isChecked();
			}
		}
		GLES2IF.SetRenderFlgBits(newflgs);
	}
}
