/*
 * A full-screen dialog that shows one web page in a WebView, with a close button. The URL lives in
 * a static field set by the two-argument constructor. A fragment built with the no-argument
 * constructor therefore loads whatever URL was set last. sInstance holds the first live instance
 * until its view is destroyed, and getInstance returns it.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.co.veltedor.android.common.AppR;

// --------------------------------------------
// webviewダイアログ
// --------------------------------------------
public class AppWebViewDialogFragment extends AppDialogFragment
{
	public static final String DIALOGFRAGMENT_TAG = "AppWebViewDialogFragment";
	private static final String TAG = "AppWebViewDialogFragment";

	/**
	 * Assigned only when empty, so a second dialog created while one is registered is not what
	 * getInstance returns.
	 */
	protected static AppWebViewDialogFragment sInstance = null;

	protected WebView mWebView = null;
	protected static String sUrl = null;

	// コンストラクタ
	public AppWebViewDialogFragment() {

		// The no-argument constructor sets no URL; onCreateView then uses the URL left in sUrl by
		// an earlier constructor call, or loads nothing if it is null.
		mFullScreenDialog = true;
		if(sInstance == null) {
			sInstance = this;
		}
	}
	// コンストラクタ
	public AppWebViewDialogFragment(String url, NoticeDialogListener listener) {
		super(null, 0, listener);
		sUrl = url;

		mFullScreenDialog = true;
		if(sInstance == null) {
			sInstance = this;
		}
	}

	// ダイアログインスタンス取得
	static public AppWebViewDialogFragment getInstance() { return sInstance; }

    public static AppWebViewDialogFragment newInstance(String url, NoticeDialogListener listener) {
        return new AppWebViewDialogFragment(url, listener);
    }

    // ダイアログのビュー作成
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(AppR.layout.webview_dialog_layout, container ,false);

        mWebView = (WebView) rootView.findViewById(AppR.id.webview);
        if (mWebView != null) {
            // Visibility is set only on page finish, so until the first page loads the view keeps
            // the visibility the layout gives it.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // 読み込み完了で表示
                    mWebView.setVisibility(View.VISIBLE);
                }
            });

            if(sUrl != null) {
                Log.d(TAG, "==sUrl:" + sUrl);
                mWebView.loadUrl(sUrl);
            }
        }

        // 閉じる
        Button closeButton = (Button) rootView.findViewById(AppR.id.button_close);
        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports CLICK_CANCEL with null data before the dialog is dismissed.
                    sendDialogFragmentEvent(AppWebViewDialogFragment.this, EventParam.CLICK_CANCEL.ordinal(), null);
                    AppWebViewDialogFragment.this.dismiss();
                }
            });
        }

		return rootView;
	}

	// ダイアログ破棄
	@Override
	public void onDestroyView() {
		// Only the registered instance clears the registration, so destroying a second dialog
		// leaves the first one registered.
		if(sInstance == this) {
    		sInstance = null;
		}
		// The closed page's web view is released with its view
		if(mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}

        super.onDestroyView();
	}
}
