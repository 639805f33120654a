/*
 * Base dialog fragment that builds a plain Dialog, decides whether it shows a title and icon, and
 * reports dialog events to a single NoticeDialogListener. Events are sent as integer ids taken
 * from EventParam ordinals. The listener comes from the constructor or setter, or, failing those,
 * from the host activity in onAttach. onCreateDialog requests window features, and
 * onActivityCreated then applies the icon and optional 90% sizing. onPause dismisses the dialog by
 * default, which in turn reports DIALOG_DISMISS.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

//
// DialogFragment
//
public class AppDialogFragment extends DialogFragment
{
	
	private static final String TAG = "AppDialogFragment";
	
	public static final String DIALOGFRAGMENT_TAG = TAG;

	//////////////////////
	// イベント定義
	//////////////////////
	public enum EventParam
	{
		/**
		 * The ids sent are these ordinals (CLICK_OK is 0, CUSTUM_EVENT is 5), so reordering the
		 * constants changes what listeners receive.
		 */
		CLICK_OK,				// 続行をクリック
		CLICK_CANCEL,			// 終了をクリック
		CLICK_NO,				// no をクリック
		DIALOG_CANCEL,			// Dialogのcancel
		DIALOG_DISMISS,	 		// Dialogのdismiss
		
		CUSTUM_EVENT			// カスタムイベント	
	}
	
	
	///////////////////////////////
	// イベント通知(ゲーム固有)
	///////////////////////////////
	public interface NoticeDialogListener
	{
		public void onDialogFragmentEvent( DialogFragment dialogFragment, int id, Object parm );
	};
	protected NoticeDialogListener mListener = null;
	
	protected boolean mFullScreenDialog = false;
	protected boolean mDismissOnPause   = true;
	
	
	protected String      mTitle      = null;
	protected int 		  mIconResId  = 0;
	
	public AppDialogFragment()
	{
		
	}

	//
	// コンストラクタ
	//
	public AppDialogFragment( String title, int iconResId, NoticeDialogListener listener )
	{
		mTitle     = title;
		mIconResId = iconResId;
		mListener  = listener;
		
	}
	
	//
	// Dialogの通知を行う
	//
	public void sendDialogFragmentEvent( DialogFragment dialogFragment, int id, Object parm )
	{
		// With no listener the event is dropped silently.
		if(mListener != null) 
			mListener.onDialogFragmentEvent( dialogFragment, id, parm );
	}
	
	//
	// Dialog通知用リスナーの登録
	//
	public void setNoticeDialogListener( NoticeDialogListener listener )
	{
		// A null argument is ignored and keeps the current listener.
		if(listener != null)
		{
			try {
				mListener = listener;
			} catch (ClassCastException e){
				throw new ClassCastException(listener.toString() + " must implement AppDialogFragment.NoticeDialogListener");
			}
		}
	}
	
	static AppDialogFragment newInstance()
	{
		return new AppDialogFragment();
	}
	static AppDialogFragment newInstance( String title, int iconResId, NoticeDialogListener listener )
	{
		return new AppDialogFragment( title, iconResId, listener );
	}
	
	//////////
	// utility
	//////////
	protected String getActivityString( int resId )
	{
		// Requires the fragment to be attached, because getActivity returns null otherwise.
		return ( getActivity().getString( resId ) );
	}
	
	//////////////
	// データ設定
	//////////////
	public String getTitle()
	{
		return mTitle;
	}
		
	public void setFullScreenDialog( boolean full )
	{
		mFullScreenDialog = full;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    // The icon beside a title (see onCreateDialog) can be set only once the dialog has its content
	    if(getDialog().getWindow().hasFeature(Window.FEATURE_LEFT_ICON))
	    	getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mIconResId);
	    // Example on a 1080x1920 screen: width 972 and height 1728, or width 1080 when
	    // Misc.IsPhone is true.
	    if(mFullScreenDialog)
	    {
			Dialog dialog = getDialog();
		    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        DisplayMetrics metrics = getResources().getDisplayMetrics(); 
	        int		width  = (int) ( metrics.widthPixels * 0.90f);    
	        int 	height = (int) ( metrics.heightPixels * 0.90f);
	        int    fwidth = width;
	        if(Misc.IsPhone(getActivity()))
	        	fwidth  = (int) ( metrics.widthPixels * 1.0f);
	        lp.width = fwidth;
	        lp.height = height;
	        dialog.getWindow().setAttributes(lp);
	    }
	}
	
	@Override    
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// Theme id 0 lets Dialog use the activity's default dialog theme.
		Dialog dialog = new Dialog(getActivity(), 0);

		// タイトルなしに設定
		boolean notTitle = ( mTitle == null );
		// Window features must be requested here, before content is set. A left icon is requested
		// only with a title, a non-zero icon and Misc.IsPhone false, which is the feature
		// onActivityCreated checks for.
		if(notTitle)
		{
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
			// Phoneの場合はTitleなしにする
			if(Misc.IsPhone( getActivity() ))
			{
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			else
			{
				dialog.requestWindowFeature(mIconResId != 0 ? Window.FEATURE_LEFT_ICON : Window.FEATURE_OPTIONS_PANEL);
				dialog.setTitle(mTitle);
			}
		}
		
		return dialog;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// mDismissOnPause starts true, so by default the dialog closes whenever the host pauses
		// and the listener gets DIALOG_DISMISS.
		if(mDismissOnPause)
		{
			dismiss();
		}
	}

	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// The listener hears the event before the framework handles the dismissal.
		sendDialogFragmentEvent(this, EventParam.DIALOG_DISMISS.ordinal(), null);
        super.onDismiss(dialog);
	}
	
    @Override
    public void onCancel(DialogInterface dialog) 
    {
		// A cancel from the back key or a touch outside is followed by a dismiss, so the listener
		// sees DIALOG_CANCEL and then DIALOG_DISMISS.
		sendDialogFragmentEvent(this, EventParam.DIALOG_CANCEL.ordinal(), null);
        super.onCancel(dialog);
    }	
    
    
  
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        
        //
        // イベント通知コールバック
        //
        if(mListener == null)
        {
	        try 
	        {
	        	mListener = (NoticeDialogListener)activity;
	        }catch (ClassCastException e){
	        	throw new ClassCastException(activity.toString() + " must implement AppDialogFragment.NoticeDialogListener");
	        }
        }

    }
}
