/*
 * Holds hard-coded integer resource ids in nested classes named drawable, layout, id and string.
 * They follow the shape of an Android R class, so common code can refer to them as, for example,
 * AppR.layout.file_dialog_row.
 */
package jp.co.veltedor.android.common;

/**
 * The fields are public and not final, so any code can reassign them at runtime, and the compiler
 * does not inline them into callers.
 */
public class AppR {
	
	//--------------------
	public static class drawable {
		public static int icon_button_folder_01 = 0x7f060071;
		public static int no_thumbnail = 0x7f06007e;
	}

	//--------------------
	public static class layout {
		/**
		 * Values are literals; nothing in this class reads them from the packaged resources.
		 */
		public static int alert_dialog_fragment_layout_horizontal = 0x7f09001d;
		public static int alert_dialog_fragment_layout_vertical = 0x7f09001e;
		public static int file_dialog_fragment_layout = 0x7f09001f;
		public static int file_dialog_header_row = 0x7f090020;
		public static int file_dialog_row = 0x7f090022;
		public static int file_dialog_toolbar_layout = 0x7f090023;
		public static int webview_dialog_layout = 0x7f090041;
	}

	//--------------------
	public static class id {
		public static int button_cancel = 0x7f07002b;
		public static int button_close = 0x7f07002c;
		public static int button_documents = 0x7f07002e;
		public static int button_new = 0x7f07002f;
		public static int button_no = 0x7f070030;
		public static int button_ok = 0x7f070031;
		public static int button_sample = 0x7f070032;
		public static int checkmark_image = 0x7f070042;
		public static int create_time = 0x7f070049;
		public static int custom_layout = 0x7f07004d;
		public static int delete_button = 0x7f070051;
		public static int dir_path = 0x7f070052;
		public static int file_dialog_toolbar_layout = 0x7f070059;
		public static int file_name = 0x7f07005a;
		public static int file_size = 0x7f07005b;
		public static int list1 = 0x7f07007e;
		public static int list2 = 0x7f07007f;
		public static int message = 0x7f07008c;
		public static int thumbnail_image = 0x7f0700cb;
		public static int webview = 0x7f0700d7;
	}
	
	//--------------------
	public static class string {
		public static int confirm_delete_file = 0x7f0c003b;
		public static int label_cancel = 0x7f0c004a;
		public static int label_close = 0x7f0c004b;
		public static int label_no = 0x7f0c0068;
		public static int label_ok = 0x7f0c006a;
		public static int label_open = 0x7f0c006b;
	}
}
