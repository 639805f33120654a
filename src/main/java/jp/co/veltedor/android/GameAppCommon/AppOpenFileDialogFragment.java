/*
 * A full-screen file-open dialog built on the document file list dialog. It hides the new-file
 * toolbar, the second list and the tab buttons, and shows one list rooted at the requested
 * directory or at the external storage root. Tapping OK sends the selected path as a custom open
 * event. The constructor keeps the requested directory only if it exists as a directory, and
 * getListDirPath1 picks the root from it. onCreateView configures the list, and updateControl
 * saves the list's current directory in a static field so any later dialog can reopen there.
 * Static helpers return standard external storage paths, creating the public and app directories
 * if needed.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

import jp.co.veltedor.android.common.AppR;

// --------------------------------------------
// ファイル開く
// --------------------------------------------
public class AppOpenFileDialogFragment extends AppDocumentFileListDialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "AppOpenFileDialogFragment";

    /**
     * Static, so the last browsed directory is shared by all dialog instances; updateControl
     * writes it and onCreateView reads it only when it lies under the current top directory.
     */
    protected static String sLastOpenDirPath = null;

    protected boolean mEnableOpenDirFlg = true;  // ディレクトリへの遷移を有効にするか(false=テーマ選択時はディレクトリへの遷移しない)
    protected boolean mEnableOpenFileFlg = true;  // ファイルが選択可能か
    protected boolean mEnableEditableFlg = false;  // ファイル削除、リネーム機能を有効にするか
    protected boolean mEnableThumbnailFlg = true; // サムネイルを表示するか
    protected boolean mEnableDirPathFlg = true;  // ディレクトリパスを表示するか
    /**
     * Non-null only when the constructor confirmed the path is a directory; null makes
     * getListDirPath1 fall back to the external storage root.
     */
    protected String mOpenDirPath = null;  // 開くディレクトリパス指定

    // 開くディレクトリ、ファイルフィルタ指定コンストラクタ
    public AppOpenFileDialogFragment(String title, String opendirpath, String[] filefilterList, boolean enableDirFlg, NoticeDialogListener listener) {
        super(title, listener);
        mTitle = title;
        mFullScreenDialog = true;
        mEnableOpenDirFlg = enableDirFlg;

        // 開くディレクトリ指定
        if(opendirpath != null) {
            // A missing path or a path to a plain file leaves mOpenDirPath null; an exception is
            // only logged, so construction goes on with the default root.
            try {
                File directory = new File(opendirpath);
                if (directory.isDirectory()) {
                    mOpenDirPath = opendirpath;
                }
            } catch (Exception e) {
                Log.d(TAG, "==Error AppOpenFileDialogFragment : " + e.toString());
            }
        }
        // The filter is handed unchanged to the list view in onCreateView.
        mFileFilterList = filefilterList;
    }

    public static AppOpenFileDialogFragment newInstance(String title, String opendirpath, String[] filefilterList, boolean enableDirFlg, NoticeDialogListener listener) {
        return new AppOpenFileDialogFragment(title, opendirpath, filefilterList, enableDirFlg, listener);
    }

    // 汎用外部メモリパス取得
    static public String getExternalStorageDirPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    // 汎用外部メモリパス取得
    static public String getExternalStoragePublicDirPath(Context context, String type) {
        // mkdirs' result is not checked; the absolute path is returned whether or not the
        // directory could be created.
        File targetDir = Environment.getExternalStoragePublicDirectory(type);
        targetDir.mkdirs();
        return targetDir.getAbsolutePath();
    }
    // 外部メモリ画像保存パス取得
    static public String getExternalPublicPictureDirPath(Context context) {
        return AppOpenFileDialogFragment.getExternalStoragePublicDirPath(context, Environment.DIRECTORY_PICTURES);
    }
    // 外部メモリドキュメントパス取得
    static public String getExternalPublicDocumentDirPath(Context context) {
        return AppOpenFileDialogFragment.getExternalStoragePublicDirPath(context, Environment.DIRECTORY_DOCUMENTS);
    }
    // 外部メモリダウンロードパス取得
    static public String getExternalPublicDownloadDirPath(Context context) {
        return AppOpenFileDialogFragment.getExternalStoragePublicDirPath(context, Environment.DIRECTORY_DOWNLOADS);
    }
    // 外部メモリアプリ内部ファイル保存パス取得
    static public String getExternalAppDirPath(Context context) {
        // The app-specific external files directory, with mkdirs called on it before its path is
        // returned.
        File dir = context.getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // サポートルートディレクトリ１位置
    @Override
    protected void setCurrentTab(int sdcardLocation) {
        // Ignores the requested location and always selects tab 0, whatever value the caller
        // passes.
        super.setCurrentTab(0); // 機種依存のSDCARDは利用しない
    }

    // サポートルートディレクトリ１パス取得
    @Override
    protected String getListDirPath1(Context context) {
        String sdcardPath = AppOpenFileDialogFragment.getExternalAppDirPath(context);
        // An explicit open directory from the constructor wins; otherwise the list is rooted at
        // the external storage root, not at the app directory fetched just above.
        if(mOpenDirPath != null) {
            sdcardPath = mOpenDirPath;
        }
        else {
            // ストレージアクセスを可能にするため
            sdcardPath = AppOpenFileDialogFragment.getExternalStorageDirPath(context);
        }
        return sdcardPath;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppR.layout.file_dialog_fragment_layout, container ,false);

        // 新規作成
        LinearLayout control = (LinearLayout)rootView.findViewById(AppR.id.file_dialog_toolbar_layout);
        // The toolbar holding the new-file controls is hidden because this dialog only opens
        // files.
        if(control != null) {
            control.setVisibility(View.GONE);
        }

        AppFileOpenListView listView1 = (AppFileOpenListView)rootView.findViewById(AppR.id.list1);
        if(listView1 != null) {
            Context context = getActivity();

            // マルチパスを許可しない場合は汎用フォルダまで限定される
            String loadDirPath = getListDirPath1(context);

            listView1.setEditableFlg(mEnableEditableFlg);
            listView1.setDirHeader(mEnableDirPathFlg);
            listView1.setEnableOpenDirectoryFlg(mEnableOpenDirFlg);
            listView1.setFilter(mFileFilterList);
            listView1.setEnableThumbnailFlg(mEnableThumbnailFlg);
            // Top and current directory both start at the root; the current one may then be
            // replaced by the saved path.
            listView1.setTopDirectory(new File(loadDirPath));
            listView1.setDirectory(new File(loadDirPath));    // デフォルトを設定

            // 前回開いたディレクトリがトップディレクトリ配下なら復元
            if(sLastOpenDirPath != null && new File(sLastOpenDirPath).isDirectory()) {
                // A top of /sdcard with a saved /sdcard/Docs is restored, but a saved path outside
                // the top directory, such as /sdcard2, is not.
                if((sLastOpenDirPath + File.separator).indexOf(loadDirPath + File.separator) == 0) {
                    listView1.setDirectory(new File(sLastOpenDirPath));
                }
            }
            // Item clicks on the list are delivered to this fragment as the OnItemClickListener.
            listView1.setOnItemClickListener(this);   // タッチイベント

            // The adapter is initialised only after the flags, filter and starting directory are
            // all set.
            listView1.initAdapter();
            listView1.setVisibility(View.VISIBLE);
        }

        AppFileOpenListView listView2 = (AppFileOpenListView)rootView.findViewById(AppR.id.list2);
        if(listView2 != null) {
            // Only list1 is used; the second list stays hidden.
            listView2.setVisibility(View.GONE);
        }

        // 新規作成
        Button newButton = (Button)rootView.findViewById(AppR.id.button_new);
        if(newButton != null) {
            newButton.setVisibility(View.GONE);
        }

        final Button okButton = (Button)rootView.findViewById(AppR.id.button_ok);
        if(okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CUSTUM_EVENTイベントで通知
                    String filepath = AppDocumentFileListDialogFragment.mSelectedFilePath;
                    // The open event code is the sum of two enum ordinals, so the listener must
                    // compute the same sum to recognise it; for example, ordinals 5 and 1 would
                    // give tag 6.
                    int tag = EventParam.CUSTUM_EVENT.ordinal() + EventNum.EVENT_OPEN.ordinal();
                    // The path is read from the base class's static selection field at click time,
                    // so it is whatever was selected last.
                    sendDialogFragmentEvent(AppOpenFileDialogFragment.this, tag, filepath);
                    AppOpenFileDialogFragment.this.dismiss();
                }
            });

            Context context = getActivity();
            String sdcardPath = getListDirPath1(context);
            File filepath = new File(sdcardPath);
            // OK starts enabled only if the top directory has at least one entry of any kind,
            // ignoring the filter. This is checked once, when the view is created. A directory
            // that cannot be read leaves it disabled.
            String[] entries = filepath.list();
            // entries is null when the path is not a readable directory, and an empty array for an
            // empty one; both cases leave OK disabled.
            okButton.setEnabled(entries != null && entries.length > 0);
        }

        Button cancelButton = (Button)rootView.findViewById(AppR.id.button_cancel);
        if(cancelButton != null) {
            // Cancel is relabelled as close and reports CLICK_CANCEL with null data.
            cancelButton.setText(AppR.string.label_close);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDialogFragmentEvent(AppOpenFileDialogFragment.this, EventParam.CLICK_CANCEL.ordinal(), null);
                    AppOpenFileDialogFragment.this.dismiss();
                }
            });
        }

        Button sampleButton = (Button)rootView.findViewById(AppR.id.button_sample);
        Button documentsButton = (Button)rootView.findViewById(AppR.id.button_documents);
        // The documents button's default text colour is saved before the button is hidden below.
        mDefaultTextColor = documentsButton.getTextColors().getDefaultColor();

        // 開くダイアログにタブは不要
        if(sampleButton != null) {
            sampleButton.setVisibility(View.GONE);
        }
        if(documentsButton != null) {
            documentsButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    // 画面制御
    @Override
    protected void updateControl() {
        // The base class updates its controls first, and then the current directory is recorded.
        super.updateControl();

        AppFileOpenListView listView = null;
        // Tab 0 maps to list1 and tab 1 to list2; any other index leaves listView null, so the
        // saved path is left untouched.
        if (mTabIndex == 0) {
            listView = (AppFileOpenListView)getDialog().findViewById(AppR.id.list1);
        } else if (mTabIndex == 1) {
            listView = (AppFileOpenListView)getDialog().findViewById(AppR.id.list2);
        }

        if (listView != null) {
            Context context = getActivity();
            String samplePath = getGameAppSamplePath(context);
            File currDirectory = listView.getDirectory();
            if(currDirectory != null) {
                // The sample directory is never saved as the last directory, while a null current
                // directory clears the saved one.
                if(!samplePath.equals(currDirectory.getAbsolutePath())) {
					Log.d(TAG, "==AppOpenFileDialogFragment.updateControl openDirPath=" + currDirectory.getAbsolutePath());
                    sLastOpenDirPath = currDirectory.getAbsolutePath();
                }
            }
            else {
                sLastOpenDirPath = null;
            }
        }
    }

    // ダイアログフラグメントのイベント
    @Override
    public void onDialogFragmentEvent (DialogFragment fragment, int which, Object data)
    {
        // イベント判断
        if (which == EventParam.CLICK_OK.ordinal()) {
            // Events from child dialogs are only logged here; no state changes.
            Log.d(TAG, "==onDialogFragmentEvent CLICK_OK");
        }
        else if (which == EventParam.CLICK_NO.ordinal()) {
            Log.d(TAG, "==onDialogFragmentEvent CLICK_NO");
        }
        else if (which == EventParam.CLICK_CANCEL.ordinal()) {
            Log.d(TAG, "==onDialogFragmentEvent CLICK_CANCEL");
        }
    }
}
