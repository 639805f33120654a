/*
 * A ListView of one folder's entries, with folders sorted before files and the names within each
 * group compared ignoring case. Its settings are set through setters and then applied by
 * initAdapter. initAdapter rebuilds mFiles and installs a fresh FileAdapter; clickItem calls it
 * again whenever the current folder changes. Below the top folder, and only if the header is
 * enabled, row 0 is a header showing the path, and every file row shifts down by one. The rows
 * read the dialog's static selected path to draw checkmarks. A confirmed delete clears that path
 * and asks the dialog to refresh its OK button.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.veltedor.android.common.AppR;

// --------------------------------------------
// File list of one folder: folders first, then the files the filter lets through
// --------------------------------------------
public class AppFileOpenListView extends ListView {

	protected boolean mEditableFlg = false;		// delete button on file rows
	protected boolean mDirHeader = false;		// header row (folder path, goes up one level)
	/**
	 * When false, clicking a folder row does nothing.
	 */
	protected boolean mEnableOpenDirectoryFlg = false;
	protected boolean mEnableThumbnailFlg = true;
	/**
	 * Name suffixes, compared case-sensitively; null or empty accepts every file.
	 */
	protected String[] mFilter = null;
	/**
	 * The navigation floor: going up stops here, and no header is shown while here.
	 */
	protected File mTopDirectory = null;
	protected File mDirectory = null;
	/**
	 * Recomputed by initAdapter; it decides whether adapter positions are shifted by one.
	 */
	protected boolean mHasHeader = false;		// header shown (below the top folder only)
	/**
	 * Entries without the header row; adapter positions map onto these indexes.
	 */
	protected ArrayList<File> mFiles = new ArrayList<File>();

	public AppFileOpenListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditableFlg(boolean flg) { mEditableFlg = flg; }
	public void setDirHeader(boolean flg) { mDirHeader = flg; }
	public void setEnableOpenDirectoryFlg(boolean flg) { mEnableOpenDirectoryFlg = flg; }
	public void setEnableThumbnailFlg(boolean flg) { mEnableThumbnailFlg = flg; }
	public void setFilter(String[] filter) { mFilter = filter; }
	public void setTopDirectory(File dir) { mTopDirectory = dir; }
	public void setDirectory(File dir) { mDirectory = dir; }
	public File getDirectory() { return mDirectory; }

	// Lists the current folder again
	public void initAdapter() {
		// Cleared first so repeated calls don't accumulate entries.
		mFiles.clear();
		// listFiles gives null for a non-folder or an unreadable folder, which leaves the list
		// empty.
		File[] list = mDirectory.listFiles();
		if (list != null) {
			for (File file : list) {
				// Folders bypass the filter so they stay navigable.
				if (file.isDirectory() || matches(file.getName())) {
					mFiles.add(file);
				}
			}
		}
		// Example: a folder b and files c.dae and A.dae sort as b, A.dae, c.dae.
		Collections.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// File.equals compares paths, so the header appears only when enabled and below the top
		// folder.
		mHasHeader = mDirHeader && !mDirectory.equals(mTopDirectory);
		setAdapter(new FileAdapter());
	}

	private boolean matches(String name) {
		// Example: with the filter {".dae"}, "ship.dae" passes while "ship.DAE" and "ship.txt"
		// don't.
		if (mFilter == null || mFilter.length == 0) {
			return true;
		}
		for (String ext : mFilter) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	// A click on a row: the header goes up, a folder opens (when allowed); returns the file of a file row, else null
	public File clickItem(int position) {
		// The adapter returns null only for the header row.
		File file = (File)getItemAtPosition(position);
		if (file == null) {
			// At the top folder a header click does nothing, though the header is not shown there
			// anyway.
			if (!mDirectory.equals(mTopDirectory)) {
				mDirectory = mDirectory.getParentFile();
				initAdapter();
			}
			return null;
		}
		if (file.isDirectory()) {
			if (mEnableOpenDirectoryFlg) {
				mDirectory = file;
				initAdapter();
			}
			// A folder click always returns null, whether or not it opened the folder.
			return null;
		}
		return file;
	}

	/**
	 * Maps list positions onto mFiles: with a header, position 0 is the header and position 3 is
	 * mFiles[2]; without one, positions map directly.
	 */
	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() { return mFiles.size() + (mHasHeader ? 1 : 0); }
		@Override
		public Object getItem(int position) {
			if (mHasHeader) {
				position--;
			}
			// Without a header, position is never negative, so null comes back only for the
			// header.
			return position < 0 ? null : mFiles.get(position);
		}
		@Override
		public long getItemId(int position) { return position; }
		/**
		 * Two view types keep the header and file rows from being recycled into each other, so
		 * getView can reuse the view it is given without checking its layout.
		 */
		@Override
		public int getViewTypeCount() { return 2; }
		@Override
		public int getItemViewType(int position) { return getItem(position) == null ? 0 : 1; }

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final File file = (File)getItem(position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (file == null) {
				if (view == null) {
					view = inflater.inflate(AppR.layout.file_dialog_header_row, parent, false);
				}
				((TextView)view.findViewById(AppR.id.dir_path)).setText(mDirectory.getAbsolutePath());
				return view;
			}
			if (view == null) {
				view = inflater.inflate(AppR.layout.file_dialog_row, parent, false);
			}
			boolean dir = file.isDirectory();
			ImageView thumbnail = (ImageView)view.findViewById(AppR.id.thumbnail_image);
			// Set on every bind because recycled rows carry the previous row's icon.
			thumbnail.setImageResource(dir ? AppR.drawable.icon_button_folder_01 : AppR.drawable.no_thumbnail);
			thumbnail.setVisibility(mEnableThumbnailFlg ? View.VISIBLE : View.GONE);
			((TextView)view.findViewById(AppR.id.file_name)).setText(file.getName());
			((TextView)view.findViewById(AppR.id.file_size)).setText(dir ? "" : Formatter.formatFileSize(getContext(), file.length()));
			((TextView)view.findViewById(AppR.id.create_time)).setText(DateFormat.format("yyyy/MM/dd HH:mm", file.lastModified()));
			// Compared by absolute path against the dialog's shared selection.
			boolean selected = file.getAbsolutePath().equals(AppDocumentFileListDialogFragment.mSelectedFilePath);
			// INVISIBLE keeps the checkmark's space, so row layouts don't shift when the selection
			// changes.
			view.findViewById(AppR.id.checkmark_image).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			View delete = view.findViewById(AppR.id.delete_button);
			// Delete appears on file rows of an editable list only, never on folders.
			delete.setVisibility(mEditableFlg && !dir ? View.VISIBLE : View.GONE);
			// Replaced on each bind, so a recycled row deletes the file it currently shows.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(file);
				}
			});
			return view;
		}
	}

	// Asks first, then deletes the file (and its selection) and lists the folder again
	private void confirmDelete(final File file) {
		new AlertDialog.Builder(getContext())
			.setMessage(AppR.string.confirm_delete_file)
			.setPositiveButton(AppR.string.label_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					file.delete();
					// A deleted selection is dropped so OK can't send a path that no longer
					// exists.
					if (file.getAbsolutePath().equals(AppDocumentFileListDialogFragment.mSelectedFilePath)) {
						AppDocumentFileListDialogFragment.mSelectedFilePath = null;
					}
					// Relists the folder so the deleted row disappears.
					initAdapter();
					// Only a listener that is the document dialog gets its OK button refreshed.
					if (getOnItemClickListener() instanceof AppDocumentFileListDialogFragment) {
						((AppDocumentFileListDialogFragment)getOnItemClickListener()).updateControl();
					}
				}
			})
			.setNegativeButton(AppR.string.label_cancel, null)
			.show();
	}
}
