/*
 * A full-screen dialog with two file lists: the app's documents folder, where files can be
 * deleted, and the samples folder, which is read-only. Each list is an AppFileOpenListView. A file
 * row click stores the file's path in the static mSelectedFilePath, which the list rows also read
 * to draw their checkmarks. The New, Open and Cancel buttons each send one event to the listener
 * and then dismiss the dialog. The tab buttons only switch which list is visible. The static
 * instance lets callers refuse to open a second list while one is already shown.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.io.File;

import jp.co.veltedor.android.common.AppR;

// --------------------------------------------
// Document list: tab 0 the documents (files may be deleted), tab 1 the samples; New, Open, Close
// --------------------------------------------
public class AppDocumentFileListDialogFragment extends AppDialogFragment implements AdapterView.OnItemClickListener, AppDialogFragment.NoticeDialogListener {

	// Sent as EventParam.CUSTUM_EVENT.ordinal() + EventNum ordinal
	public enum EventNum {
		/**
		 * Ordinal 0, so it arrives as exactly CUSTUM_EVENT's ordinal; EVENT_NEW arrives as that
		 * ordinal plus 1, which is how the activity's listener tells them apart.
		 */
		EVENT_OPEN,		// data: the selected file path
		EVENT_NEW
	}

	/**
	 * Text color of the active tab's button; the inactive one gets mDefaultTextColor.
	 */
	private static final int TAB_TEXT_COLOR = Color.rgb(0x00, 0x99, 0xcc);

	/**
	 * Set in show and cleared in onDismiss, so getInstance is non-null for as long as this dialog
	 * is up.
	 */
	private static AppDocumentFileListDialogFragment sInstance = null;	// the dialog while shown

	/**
	 * Static and public because the list rows compare against it for their checkmarks, and a
	 * delete clears it; show resets it so each new dialog starts with nothing selected.
	 */
	public static String mSelectedFilePath = null;

	/**
	 * Passed to both lists in onCreateView, so it has to be set before the dialog is shown; null
	 * lets every file through.
	 */
	protected String[] mFileFilterList = null;
	/**
	 * 0 shows the documents list, 1 the samples list.
	 */
	protected int mTabIndex = 0;
	/**
	 * Read from the documents button's layout color before showTab recolors it, so the inactive
	 * tab can go back to it.
	 */
	protected int mDefaultTextColor = Color.BLACK;

	/**
	 * Constructor without arguments for instantiation without a title or listener.
	 */
	public AppDocumentFileListDialogFragment() {
		this(null, null);
	}

	public AppDocumentFileListDialogFragment(String title, NoticeDialogListener listener) {
		super(title, 0, listener);
		mFullScreenDialog = true;
	}

	public static AppDocumentFileListDialogFragment getInstance() {
		return sInstance;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Recorded before super.show, so a second open request made right away already sees this
		// instance.
		sInstance = this;
		mSelectedFilePath = null;
		super.show(manager, tag);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only clears the reference when it still points here, so a dismissal of an older dialog
		// leaves a newer one registered.
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDismiss(dialog);
	}

	// Documents folder
	protected String getListDirPath1(Context context) {
		return GameAppFileDirPath.getAppDocumentDirPath(context);
	}

	// Samples folder
	protected String getGameAppSamplePath(Context context) {
		return GameAppFileDirPath.getAppSampleDirPath(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(AppR.layout.file_dialog_fragment_layout, container, false);
		Context context = getActivity();
		// The documents list is editable (delete buttons on file rows); the samples list is not.
		initList(rootView, AppR.id.list1, getListDirPath1(context), true);
		initList(rootView, AppR.id.list2, getGameAppSamplePath(context), false);

		// Must run before showTab, which overwrites this button's text color.
		mDefaultTextColor = ((Button)rootView.findViewById(AppR.id.button_documents)).getTextColors().getDefaultColor();
		int[] buttons = { AppR.id.button_documents, AppR.id.button_sample, AppR.id.button_new, AppR.id.button_ok, AppR.id.button_cancel };
		for (int id : buttons) {
			rootView.findViewById(id).setOnClickListener(mClickListener);
		}
		// Uses rootView directly because getView() is still null while onCreateView runs;
		// setCurrentTab would fail here.
		showTab(rootView);
		return rootView;
	}

	private void initList(View root, int id, String path, boolean editable) {
		AppFileOpenListView list = (AppFileOpenListView)root.findViewById(id);
		// The filter must be in place before initAdapter, which applies it while listing.
		list.setEditableFlg(editable);
		list.setDirHeader(true);
		list.setEnableOpenDirectoryFlg(true);
		list.setFilter(mFileFilterList);
		// Top and current folder start equal, so the list opens at its top with no header row.
		list.setTopDirectory(new File(path));
		list.setDirectory(new File(path));
		list.setOnItemClickListener(this);
		list.initAdapter();
	}

	/**
	 * The tab buttons return early and keep the dialog open; every other button sends one event
	 * and then dismisses.
	 */
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			int custom = EventParam.CUSTUM_EVENT.ordinal();
			if (id == AppR.id.button_documents) {
				setCurrentTab(0);
				return;
			}
			if (id == AppR.id.button_sample) {
				setCurrentTab(1);
				return;
			}
			if (id == AppR.id.button_new) {
				sendDialogFragmentEvent(AppDocumentFileListDialogFragment.this, custom + EventNum.EVENT_NEW.ordinal(), null);
			} else if (id == AppR.id.button_ok) {
				// Sends whatever is selected, possibly null; the activity's openFile ignores a
				// null or empty path.
				sendDialogFragmentEvent(AppDocumentFileListDialogFragment.this, custom + EventNum.EVENT_OPEN.ordinal(), mSelectedFilePath);
			} else {
				// Any other id, in practice the Cancel button, reports CLICK_CANCEL.
				sendDialogFragmentEvent(AppDocumentFileListDialogFragment.this, EventParam.CLICK_CANCEL.ordinal(), null);
			}
			// Dismissed after sending, so the listener receives the choice first.
			dismiss();
		}
	};

	// Shows the tab's list
	protected void setCurrentTab(int index) {
		mTabIndex = index;
		// Needs the created view, since it goes through getView().
		showTab(getView());
		updateControl();
	}

	private void showTab(View root) {
		// GONE rather than INVISIBLE, so the hidden list takes no space.
		root.findViewById(AppR.id.list1).setVisibility(mTabIndex == 0 ? View.VISIBLE : View.GONE);
		root.findViewById(AppR.id.list2).setVisibility(mTabIndex == 1 ? View.VISIBLE : View.GONE);
		((Button)root.findViewById(AppR.id.button_documents)).setTextColor(mTabIndex == 0 ? TAB_TEXT_COLOR : mDefaultTextColor);
		((Button)root.findViewById(AppR.id.button_sample)).setTextColor(mTabIndex == 1 ? TAB_TEXT_COLOR : mDefaultTextColor);
	}

	// OK only with a selected file
	protected void updateControl() {
		// The selection is shared across both tabs, so a file picked on one tab keeps OK enabled
		// after switching to the other.
		getView().findViewById(AppR.id.button_ok).setEnabled(mSelectedFilePath != null);
	}

	// Header row: up one level; folder: opens it (when allowed); file: selects it
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only AppFileOpenListView lists register this listener, in initList.
		AppFileOpenListView list = (AppFileOpenListView)parent;
		// Going up or into a folder rebuilds the list and returns null, which keeps the earlier
		// selection.
		File file = list.clickItem(position);
		if (file != null) {
			mSelectedFilePath = file.getAbsolutePath();
			// Redraws the visible rows so the checkmark moves to the new selection.
			list.invalidateViews();
		}
		updateControl();
	}

	// No dialogs of its own to hear from
	@Override
	public void onDialogFragmentEvent(DialogFragment fragment, int which, Object data) {
	}
}
