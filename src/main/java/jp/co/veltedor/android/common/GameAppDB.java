/*
 * Stores per-day game statistics in a single SQLite table and reads them back either for one day
 * or summed over all days. The static entry points each build a new helper, open a writable
 * database, delegate to the protected query or update helpers, and close the database in a finally
 * block. Reads fill a GameRecord by column position, and writes insert or update the row keyed by
 * its day string.
 */
package jp.co.veltedor.android.common;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameAppDB extends SQLiteOpenHelper {
	/**
	 * One table row; fields are listed in the same order as the table columns, which the cursor
	 * readers rely on by index.
	 */
	public class GameRecord {
		
		public String tody_datetime = null;
		public int round_count = 0;
		public int knockout_win_sum = 0;
		public int knockout_lose_sum = 0;
		public int win_sum = 0;
		public int lose_sum = 0;
		public int draw_sum = 0;
		public int playing_time_sec = 0;
	}
	
	protected static final String GAMEAPP_DB_FILENAME = "gameapplabo3d.db";
	protected static final int DB_VERSION = 1;
	protected static final String TABLE_GAME_RECORD = "game_record";
	private static final String TAG = "GameAppDB";
	
	/**
	 * Column order here fixes the indexes used by queryGameRecordWithSql for SELECT * results: 0
	 * is the day string, 1 to 7 the counters.
	 */
	protected static final String CREATE_TABLE_SQL = 
			  "CREATE TABLE IF NOT EXISTS "+TABLE_GAME_RECORD+" (" 
	          +"tody_datetime TEXT UNIQUE PRIMARY KEY NOT NULL,"
	          + "round_count  INTEGER DEFAULT 0,"
	          + "knockout_win_sum  INTEGER DEFAULT 0,"
	          + "knockout_lose_sum  INTEGER DEFAULT 0,"
	          + "win_sum  INTEGER DEFAULT 0,"
	          + "lose_sum  INTEGER DEFAULT 0,"
	          + "draw_sum  INTEGER DEFAULT 0,"
	          + "playing_time_sec INTEGER DEFAULT 0);"
	          + "CREATE INDEX IF NOT EXISTS idx_game_record_tody_datetime ON game_record(tody_datetime);"
	          ;	
	
	
	  /**
	   * Year-month-day text with zero padding sorts as text in date order, which lets max() in the
	   * sum query pick the latest day.
	   */
	  @SuppressLint("SimpleDateFormat")
	public static String todayDateStr()
	  {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	  }
	  public static String todayLocalDateStr()
	  {
		  Locale la = Locale.getDefault(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",la);
		return sdf.format(new Date());
	  }

	
	// GameRecord作成
	public static GameRecord CreateGameRecord(Context context)
	{
		// GameRecord is an inner class, so a helper instance is needed to create one; the
		// constructor alone does not open the database.
		GameAppDB dbHelper = new GameAppDB(context);
		return dbHelper.createGameRecord(context);
	}
	public GameRecord createGameRecord(Context context)
	{
		GameRecord ret = new GameRecord();
		return ret;
	}
	
	// DBレコード取得
	public static GameRecord QueryGameRecordSum(Context context)
	{
		// Returns null when the database could not be used, otherwise a record that may keep its
		// zero defaults if the query failed.
		GameAppDB dbHelper = new GameAppDB(context);
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  GameRecord record = null;
		  try{
			  if (db != null) {
				  record = CreateGameRecord(context);
				  queryGameRecordSum(db,record);
			  }
		  } catch (Exception e) {
			  Log.e(TAG, "==QueryGameRecord Exception:" + e.toString());
		  } finally {
			  db.close();
		  }
		  return record;
	}
	public static GameRecord QueryGameRecord(Context context, String tody_datetime)
	  {
		  GameAppDB dbHelper = new GameAppDB(context);
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  GameRecord record = null;
		  try {
			if (db != null) {
				record = CreateGameRecord(context);
				// The day is set before querying so a missing row still returns a record for that
				// day with zero counters.
				record.tody_datetime = tody_datetime;
				queryGameRecordToday(db,tody_datetime,record);
			}
		} catch (Exception e) {
			Log.e(TAG, "==QueryGameRecord Exception:" + e.toString());
		} finally {
			db.close();
		}
		  return record;
	  }

	// DBレコード書き込み
	public static boolean UpdateGameRecord(Context context, GameRecord record)
	  {
		  GameAppDB dbHelper = new GameAppDB(context);
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  boolean bRet = false;
		  try {
			if (db != null) {
				bRet = updateGameRecord(db,record);
			}
		} catch (Exception e) {
			Log.e(TAG, "==UpdateGameRecord Exception:" + e.toString());
		} finally {
			db.close();
		}
		  return bRet;
	  }
	
	public GameAppDB(Context context) {
		super(context, GAMEAPP_DB_FILENAME, null, DB_VERSION);
	}

	public GameAppDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public GameAppDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	public void onCreate(SQLiteDatabase sqliteDatabase) {
		sqliteDatabase.execSQL(
				CREATE_TABLE_SQL				
		);		
	}

	/**
	 * Leaves the schema unchanged on any version change.
	 */
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int i, int j) {
		return;
	}

	// SQL文字列リテラル用にシングルクォートをエスケープする
	private static String escapeSqlValue(String value) {
		// Doubles each single quote so the value stays inside its quoted literal, e.g. "a'b"
		// becomes "a''b".
		return value == null ? null : value.replace("'", "''");
	}

	protected static boolean queryGameRecordSum(SQLiteDatabase db,GameRecord record){
		// Aggregates return one row even on an empty table, with null values, so the read helper
		// still reports success.
		String strQry = String.format(
				"SELECT max(tody_datetime), sum(round_count),sum(knockout_win_sum),sum(knockout_lose_sum),sum(win_sum),sum(lose_sum),sum(draw_sum),sum(playing_time_sec) FROM %s ;",
				TABLE_GAME_RECORD);
		return queryGameRecordWithSql(db,strQry,record);
	}
	protected static boolean queryGameRecordToday(SQLiteDatabase db,String todayDate,GameRecord record){
		String strQry = String.format("SELECT * FROM %s where %s;",
				TABLE_GAME_RECORD,String.format(" tody_datetime = '%s' ",escapeSqlValue(todayDate)));
		return queryGameRecordWithSql(db,strQry,record);
	}
	/**
	 * Copies columns 0 to 7 into the record and returns true only when a first row exists;
	 * exceptions are logged and yield false.
	 */
	protected static boolean queryGameRecordWithSql(SQLiteDatabase db,String strQry,GameRecord record){
		boolean bRet = false;
		  Cursor cur = null;
		  try {
				cur = db.rawQuery(strQry, null);
				if (cur != null) {
					int record_count = cur.getCount();
					if(true == cur.moveToFirst()){
						if(record_count > 0){			    		
						record.tody_datetime = cur.getString(0);
						record.round_count = cur.getInt(1);
						record.knockout_win_sum = cur.getInt(2);
						record.knockout_lose_sum = cur.getInt(3);
						record.win_sum = cur.getInt(4);
						record.lose_sum = cur.getInt(5);
						record.draw_sum = cur.getInt(6);
						record.playing_time_sec = cur.getInt(7);

						bRet = true;
						}
					}
					
				}
			} catch (Exception e) {
				Log.e(TAG, "==queryGameRecord Exception:" + e.toString());
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		  return bRet;
	}
	/**
	 * Chooses insert or update by counting rows with the same day, giving one row per day string.
	 */
	protected static boolean updateGameRecord(SQLiteDatabase db,GameRecord record)
	{
		if(record != null){
			boolean bRet = true;
			ContentValues values = new ContentValues();
			
			String strWhere = String.format(" tody_datetime = '%s' ",escapeSqlValue(record.tody_datetime));
			values.put("tody_datetime",record.tody_datetime);
			values.put("round_count", record.round_count);
			values.put("knockout_win_sum", record.knockout_win_sum);
			values.put("knockout_lose_sum",record.knockout_lose_sum);
			values.put("win_sum", record.win_sum);
			values.put("lose_sum",record.lose_sum);
			values.put("draw_sum", record.draw_sum);
			values.put("playing_time_sec",record.playing_time_sec);
			// If the count query throws, getRowCount returns 0, so an insert is attempted instead
			// of an update.
			if(0 == getRowCount(db,TABLE_GAME_RECORD,strWhere)){
				if(-1 == db.insert(TABLE_GAME_RECORD, null, values))
					bRet = false;
			}else{
				if(-1 == db.update(TABLE_GAME_RECORD, values, strWhere, null))
					bRet =  false;
			}
			return bRet;
		}
		return false;
	}
	  /**
	   * strWhere is placed into the SQL text as-is, so callers must pass an already escaped
	   * condition.
	   */
	  public static long getRowCount(SQLiteDatabase db,String tablename,  String strWhere) {
			long count = 0;
			Cursor cur = null;
			try {
				cur = db.rawQuery(String.format("select  COUNT(*) from  %s where %s",tablename,strWhere), null);
				if (cur != null) {
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						count = cur.getLong(0);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "==getRowCount Exception:" + e.toString());
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
			return count;
		}  

	
}
