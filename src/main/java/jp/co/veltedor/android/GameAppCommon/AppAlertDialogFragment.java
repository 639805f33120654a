/*
 * Builds a simple alert dialog body on top of AppDialogFragment: a message, an optional custom
 * view, and up to three buttons (OK, Cancel, No). The alert type picks default button labels, and
 * a caller's name map can override or add labels. A button whose label resolves to null is hidden.
 * onCreateView inflates the horizontal or vertical layout and fills it. It wires each visible
 * button to report its click through sendDialogFragmentEvent and then dismiss the dialog.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.veltedor.android.common.AppR;

public class AppAlertDialogFragment extends AppDialogFragment {
	
	/**
	 * Keys for the button name map and for getButtonName; the values in a caller's map are the
	 * labels shown on the buttons.
	 */
	public static final String BUTTON_OK     = "BUTTON_OK"; 
	public static final String BUTTON_CANCEL = "BUTTON_CANCEL";
	public static final String BUTTON_NO	 = "BUTTON_NO";
	
	public static final int ALERT_DIALOG_HORIZONTAL_LAYOUT = AppR.layout.alert_dialog_fragment_layout_horizontal;
	public static final int ALERT_DIALOG_VERTICAL_LAYOUT   = AppR.layout.alert_dialog_fragment_layout_vertical;	
	
	private static final String TAG = "AppAlertDialogFragment";
	
	public static final String DIALOGFRAGMENT_TAG = TAG;

	
	/**
	 * Chooses which buttons get a default label in getButtonName; alertPlane gives none, so its
	 * buttons appear only if the name map names them.
	 */
	public enum AlertDialogType
	{
		alertPlane,
		alertOk,
		alertOkCancel,
		alertOkNoCancel,
		alertClose,
		alertOpenCancel
	}
	
	
	/**
	 * Set once by a constructor; the no-argument constructor leaves these defaults, giving a plain
	 * alert with no message, no custom view and no buttons.
	 */
	protected AlertDialogType 			  mAlertType 	   = AlertDialogType.alertPlane;
	protected String 		   		      mMessage 		   = null;
	/**
	 * Zero means no layout to inflate; when non-zero it takes priority over mCustomView in
	 * onCreateView.
	 */
	protected int 			   			  mLayoutResId 	   = 0;
	protected View 						  mCustomView 	   = null;
	protected HashMap<String, String> 	  mButtonNameMap   = null;

	/**
	 * The message-only factories pass icon 0, so the base class requests no left icon for the
	 * title.
	 */
	public static AppAlertDialogFragment newInstance(AlertDialogType alertType, String title, String message, NoticeDialogListener listener)
	{
		return new AppAlertDialogFragment( alertType, title, 0, 
			 							   message, null, listener);
	}
	public static AppAlertDialogFragment newInstance(AlertDialogType      alertType , String title, String message, 
													 HashMap<String, String> buttonNameMap,
					 								 NoticeDialogListener listener)
	{
		return new AppAlertDialogFragment( alertType, title, 0,
										   message, buttonNameMap, listener );
	}
	/**
	 * Layout factory: the resource is inflated inside custom_layout when the view is created, and
	 * no message is set.
	 */
	public static AppAlertDialogFragment newInstance(AlertDialogType alertType, String title, int iconResourceId, int layoutResId, NoticeDialogListener listener)
	{
		return new AppAlertDialogFragment( alertType, title, iconResourceId, 
	     	   							   layoutResId, null, listener);
	}
	public static AppAlertDialogFragment newInstance(AlertDialogType      alertType   , String title    , int             iconResourceId, 
													 int                  layoutResId , HashMap<String, String> buttonNameMap,
									 				 NoticeDialogListener listener )
	{
		return new AppAlertDialogFragment( alertType, title, iconResourceId,
										   layoutResId, buttonNameMap, listener );
	}
	/**
	 * The view is added as is to custom_layout, so it must not already have a parent, since
	 * ViewGroup.addView rejects a child that has one.
	 */
	public static AppAlertDialogFragment newInstance(AlertDialogType alertType, String title, int iconResourceId, View customView, NoticeDialogListener listener)
	{
		return new AppAlertDialogFragment( alertType, title, iconResourceId,
										   customView, null, listener);
	}

	//////////////////
	// コンストラクタ
	//////////////////
	public AppAlertDialogFragment()
	{
		
	}
	//
	// コンストラクタ
	// メッセージの指定なし, Viewの指定なし
	//
	public AppAlertDialogFragment(AlertDialogType      alertType   , String title    , int             iconResourceId, 
								  int                  layoutResId , HashMap<String, String> buttonNameMap,
								  NoticeDialogListener listener )
	{
		super( title, iconResourceId, listener );
		mAlertType 		 = alertType;
		mLayoutResId 	 = layoutResId;
		mButtonNameMap   = buttonNameMap;
		// Keeps alerts at their natural size, because the base onActivityCreated resizes the
		// window only when this flag is true.
		mFullScreenDialog = false;
	}
	//
	// コンストラクタ
	// メッセージの指定なし
	//
	public AppAlertDialogFragment(AlertDialogType      alertType  , String                   title    , 
			 					  int                  iconResourceId, View                   customView, 
			 					  HashMap<String, String> buttonNameMap,
			 					  NoticeDialogListener listener  )
	{
		super( title, iconResourceId, listener );
		mAlertType 		 = alertType;
		mCustomView 	 = customView;
		mButtonNameMap   = buttonNameMap;
		mFullScreenDialog = false;
	}
	//	
	// コンストラクタ
	// メッセージのみの指定
	//
	public AppAlertDialogFragment(AlertDialogType      alertType  , String title    , int             iconResourceId, 
								  String               message, HashMap<String, String> buttonNameMap,
								  NoticeDialogListener listener  )
	{
		super( title, iconResourceId, listener );
		mAlertType 		= alertType;
		mMessage 	   	= message;
		mButtonNameMap  = buttonNameMap;
		mFullScreenDialog = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Resolves a button label in two steps: a non-null entry in mButtonNameMap wins, otherwise the
	 * alert type supplies a default from string resources. A map entry holding null falls through
	 * to the default. Example: alertClose with no map gives label_close for BUTTON_CANCEL but null
	 * for BUTTON_OK, so the OK button is hidden. The activity must be attached, since defaults are
	 * read through getActivityString.
	 */
	protected String getButtonName( String button )
	{
		String buttonName = null;
		if(mButtonNameMap != null && mButtonNameMap.containsKey(button))
		{
			buttonName = mButtonNameMap.get(button);
		}
		if(buttonName == null && mAlertType != AlertDialogType.alertPlane)
		{
			if(mAlertType == AlertDialogType.alertOk)
			{
				if( button.equals(BUTTON_OK) )
					buttonName = getActivityString(AppR.string.label_ok);
			}
			else if(mAlertType == AlertDialogType.alertOkCancel)
			{
				if( button.equals(BUTTON_OK) )
					buttonName = getActivityString(AppR.string.label_ok);
				else if ( button.equals(BUTTON_CANCEL) )
					buttonName = getActivityString(AppR.string.label_cancel);
			}
			else if(mAlertType == AlertDialogType.alertOkNoCancel)
			{
				if( button.equals(BUTTON_OK) )
					buttonName = getActivityString(AppR.string.label_ok);
				else if ( button.equals(BUTTON_CANCEL) )
					buttonName = getActivityString(AppR.string.label_cancel);
				else if ( button.equals(BUTTON_NO) )
					buttonName = getActivityString(AppR.string.label_no);
			}
			else if(mAlertType == AlertDialogType.alertClose)
			{
				// Close is shown on the Cancel button, so pressing it reports CLICK_CANCEL.
				if ( button.equals(BUTTON_CANCEL) )
					buttonName = getActivityString(AppR.string.label_close);
			}
			else if(mAlertType == AlertDialogType.alertOpenCancel)
			{
				// Open reuses the OK button and reports CLICK_OK; Close again goes on the Cancel
				// button.
				if( button.equals(BUTTON_OK) )
					buttonName = getActivityString(AppR.string.label_open);
				else if ( button.equals(BUTTON_CANCEL) )
					buttonName = getActivityString(AppR.string.label_close);
			}

		}
		return buttonName;
	}

	/**
	 * A null label hides the button with GONE so it takes no space. A null button, absent from the
	 * layout, is ignored.
	 */
	protected void setupButton( Button button, String buttonName, View.OnClickListener listener )
	{
		if(button != null)
		{
			if(buttonName != null)
			{
				button.setText(buttonName);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(listener);
			}
			else
			{
				button.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		int alertDialogLayout = ALERT_DIALOG_HORIZONTAL_LAYOUT;
		// Only the three-button type switches to the vertical layout, and only when Misc.IsTablet
		// is false; every other case stays horizontal.
		if( mAlertType == AlertDialogType.alertOkNoCancel && !Misc.IsTablet(getActivity()) )
			alertDialogLayout = ALERT_DIALOG_VERTICAL_LAYOUT;
		
		View rootView = inflater.inflate(alertDialogLayout, container, false);
		
		//
		// カスタムレイアウトの表示
		//
		LinearLayout customLayout = (LinearLayout)rootView.findViewById(AppR.id.custom_layout);
		if(customLayout != null)
		{
			View customView = null;
			// A layout resource takes priority over a supplied view. With neither, custom_layout
			// keeps the visibility the layout gives it.
			if( mLayoutResId != 0 )
				customView = inflater.inflate( mLayoutResId, container, false );
			else if( mCustomView != null )
				customView = mCustomView;
			
			if( customView != null )
			{
				customLayout.addView(customView);
				customView.setVisibility( View.VISIBLE );
				customLayout.setVisibility( View.VISIBLE );
			}
		}
		//
		// メッセージ表示
		//
		TextView messageView = (TextView)rootView.findViewById(AppR.id.message);
		if(messageView != null)
		{
			// A null message leaves the text view as the layout defines it.
			if(mMessage != null)
			{
				messageView.setText(mMessage);
				messageView.setVisibility( View.VISIBLE );
			}
		}
		//
		// Cancelボタン
		//
		Button buttonCancel = (Button)rootView.findViewById(AppR.id.button_cancel);
		if(buttonCancel != null )
		{
			setupButton( buttonCancel, getButtonName(BUTTON_CANCEL), 
					     new View.OnClickListener() {				
								@Override
								public void onClick(View arg0) 
								{
									// The listener receives CLICK_CANCEL first. dismiss then runs
									// the base onDismiss, which sends DIALOG_DISMISS, so each
									// button click yields two events.
									sendDialogFragmentEvent(AppAlertDialogFragment.this, 
													        EventParam.CLICK_CANCEL.ordinal(),
													        null);
									AppAlertDialogFragment.this.dismiss();
								}
							} );
		}
		//
		// okボタン
		//
		Button buttonOk = (Button)rootView.findViewById(AppR.id.button_ok);
		if(buttonOk != null )
		{
			setupButton( buttonOk, getButtonName(BUTTON_OK),
						  new View.OnClickListener() {				
									@Override
									public void onClick(View arg0) 
									{
										// Same order as Cancel: CLICK_OK first, then
										// DIALOG_DISMISS from dismiss.
										sendDialogFragmentEvent(AppAlertDialogFragment.this, 
														        EventParam.CLICK_OK.ordinal(),
														        null);
										AppAlertDialogFragment.this.dismiss();
									}
								} );
		}
		//
		// no ボタン
		//
		Button buttonNo = (Button)rootView.findViewById(AppR.id.button_no);
		if(buttonNo != null )
		{
			setupButton( buttonNo, getButtonName(BUTTON_NO),
						  new View.OnClickListener() {				
									@Override
									public void onClick(View arg0) 
									{
										// CLICK_NO first, then DIALOG_DISMISS once dismiss runs
										// the base onDismiss.
										sendDialogFragmentEvent(AppAlertDialogFragment.this, 
														        EventParam.CLICK_NO.ordinal(),
														        null);
										AppAlertDialogFragment.this.dismiss();
									}
								} );
		}
		
		
		return rootView;
	}

	
}
