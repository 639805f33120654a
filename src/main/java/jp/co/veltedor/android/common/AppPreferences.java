/*
 * Reads and writes app settings in the default SharedPreferences: the last cleared stage index,
 * the sound effect flag, the document file path, the display quality and per-index render option
 * flags. Every getter returns a fixed default when its key is absent. Several setters remove the
 * key for out-of-range input so the next read falls back to that default. Setters write through
 * commit, which blocks until the write finishes, and they ignore its boolean result.
 */
package jp.co.veltedor.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

//==============================================================================
//==============================================================================
//==============================================================================
// preferences アクセス

public class AppPreferences 
{
	//--------------------------------------------
	// プリファレンスキー。
	
	// ドキュメントファイルのパス
	private static final String PREF_DOCUMENT_FILE_PATH_KEY		= "PREF_DOCUMENT_FILE_PATH_KEY";
	// 最後にクリアしたゲームステージインデックス
	private static final String PREF_LAST_CLEAR_GAME_STAGE_INDEX_KEY	= "PREF_LAST_CLEAR_GAME_STAGE_INDEX_KEY";
	// サウンドを鳴らすかどうか
	private static final String PREF_SOUND_EFFECT_KEY	= "PREF_SOUND_EFFECT_KEY";
	// レンダリングフラグのキー
	private static final String GAMEAPP_PREFKEY_DEBUG_CHECKBOX_KEY			= "GAMEAPP_PREFKEY_DEBUG_CHECKBOX_KEY_00_";
	/**
	 * Keys are plain strings, so renaming one leaves values saved under the old name unread.
	 */
	private static final String PREF_DISPLAY_QUALITY_KEY	= "PREF_DISPLAY_QUALITY_KEY";
	
	public static int getLastClearGameStageIndex(Context in_context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        // Returns -1 when no index is stored or the key was removed.
        int clear_stage_index = pref.getInt( PREF_LAST_CLEAR_GAME_STAGE_INDEX_KEY, -1 );
        return clear_stage_index;
	}
	
	public static void setLastClearGameStageIndex(Context in_context, int in_stage_index)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        SharedPreferences.Editor editor = pref.edit();
        if( editor != null ) {
        	// Negative input removes the key: setLastClearGameStageIndex(ctx, -5) makes the getter
        	// return -1 again.
        	if( in_stage_index >= 0 ) {
	        	editor.putInt( PREF_LAST_CLEAR_GAME_STAGE_INDEX_KEY, in_stage_index );
        	} else {
        		editor.remove( PREF_LAST_CLEAR_GAME_STAGE_INDEX_KEY );
        	}
            editor.commit();
        }
	}
	
	//-----------------------
	public static boolean getSoundEffect(Context in_context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        // Defaults to true, so sound is on until it is set otherwise.
        boolean out_flg = pref.getBoolean( PREF_SOUND_EFFECT_KEY, true );
        return out_flg;
	}
	
	public static void setSoundEffect(Context in_context, boolean in_flg)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        SharedPreferences.Editor editor = pref.edit();
        if( editor != null ) {
	        editor.putBoolean( PREF_SOUND_EFFECT_KEY, in_flg );
            editor.commit();
        }
	}
	
	//-----------------------
	public static String getDocumentFilePath(Context in_context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        // Returns null when no path is stored.
        String file_path_val = pref.getString( PREF_DOCUMENT_FILE_PATH_KEY, null );
        return file_path_val;
	}
	
	public static void setDocumentFilePath(Context in_context, String in_val)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        SharedPreferences.Editor editor = pref.edit();
        if( editor != null ) {
	        // A null in_val removes the key, since SharedPreferences.Editor treats putString with
	        // null as a removal.
	        editor.putString( PREF_DOCUMENT_FILE_PATH_KEY, in_val );
            editor.commit();
        }
	}
	
	//-----------------------
	public static int getDisplayQuality(Context in_context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        // Defaults to 2 when unset or removed.
        int out_val = pref.getInt( PREF_DISPLAY_QUALITY_KEY, 2 );
        return out_val;
	}
	
	public static void setDisplayQuality( Context in_context, int in_val )
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context.getApplicationContext() );
        SharedPreferences.Editor editor = pref.edit();
        if( editor != null ) {
        	// Only 0 to 3 are stored. Passing 5 or -1 removes the key, so getDisplayQuality then
        	// returns 2.
        	if( ( 0 <= in_val ) && ( in_val <= 3 ) ) {
        		editor.putInt( PREF_DISPLAY_QUALITY_KEY, in_val );
        	} else {
        		editor.remove( PREF_DISPLAY_QUALITY_KEY );
        	}
            editor.commit();
        }
	}
	
	//------------------------------------------------------
	// レンダリングフラグの数
	public static final int eRenderDebugType_count = 7;
	
	
	public static String getCheckBoxPrefKey(int in_type)
	{
		// Appends the index in decimal, so type 3 gives GAMEAPP_PREFKEY_DEBUG_CHECKBOX_KEY_00_3.
		return GAMEAPP_PREFKEY_DEBUG_CHECKBOX_KEY + in_type;
	}
	
	// 現在のオプションフラグを返します。
	public static boolean getRenderDebugTypeFlg( Context in_context, int in_type )
	{
		boolean out_flg = false;
		
		// Indices outside 0 to 6 return false without reading preferences.
		if( ( 0 <= in_type ) && ( in_type < eRenderDebugType_count ) ) 
		{
			int pref_flgs = getPrefIntValues( in_context, getCheckBoxPrefKey(in_type), 0 );
			// The flag is stored as int 1 or 0, and any nonzero value reads as true.
			if( pref_flgs != 0 ) {
				out_flg = true;
			}
		}
		
		return out_flg;
	}
	
	// オプションフラグを設定します。
	public static void setRenderDebugTypeFlg( Context in_context, int in_type, boolean in_val )
	{
		// Out-of-range indices are ignored and nothing is written.
		if( ( 0 <= in_type ) && ( in_type < eRenderDebugType_count ) ) { 
			int add_val = (in_val == true) ? 1 : 0;
			setPrefIntValues( in_context, getCheckBoxPrefKey(in_type), add_val );
		}
	}
	
	//------------------------------------------------------
	// プリファレンスからint値を取得します。
	private static int getPrefIntValues( Context in_context, String in_key, int in_default_val )
	{
		// Uses the passed context directly rather than its application context; the default
		// preferences file is the same for any context of this app.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context );
        int out_val = pref.getInt( in_key, in_default_val );
        return out_val;
	}
	
	//----------------------
	// プリファレンスにint値を設定します。
	private static void setPrefIntValues( Context in_context, String in_key, int in_val )
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( in_context );
        SharedPreferences.Editor editor = pref.edit();
        if( editor != null ) {
        	editor.putInt( in_key, in_val );
            editor.commit();
        }
	}
}
