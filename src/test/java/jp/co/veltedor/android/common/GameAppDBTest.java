/*
 * Checks that GameAppDB keeps one game record per day key, that writing a key again replaces its
 * row, and that the sum query adds up the counts of all rows.
 */
package jp.co.veltedor.android.common;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameAppDBTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Writes one day's record with lose_sum fixed at 1; each write must succeed.
	 */
	private void put(String day, int rounds, int win, int sec) {
		GameAppDB.GameRecord r = GameAppDB.CreateGameRecord(ctx);
		r.tody_datetime = day; r.round_count = rounds; r.win_sum = win; r.lose_sum = 1; r.playing_time_sec = sec;
		assertTrue(GameAppDB.UpdateGameRecord(ctx, r));
	}

	private String row(GameAppDB.GameRecord r) {
		return r.tody_datetime + " " + r.round_count + " " + r.win_sum + " " + r.lose_sum + " " + r.playing_time_sec;
	}

	@Test
	public void daysAreStoredReplacedAndSummed() {
		put("2026-12-16", 3, 2, 60);
		assertEquals("2026-12-16 3 2 1 60", row(GameAppDB.QueryGameRecord(ctx, "2026-12-16")));
		put("2026-12-17", 4, 1, 30);
		put("2026-12-16", 5, 2, 40);
		assertEquals("2026-12-16 5 2 1 40", row(GameAppDB.QueryGameRecord(ctx, "2026-12-16")));
		// The replaced first day (5 2 1 40) plus the second (4 1 1 30) gives 9 3 2 70; the sum row
		// carries the second day's key.
		assertEquals("2026-12-17 9 3 2 70", row(GameAppDB.QueryGameRecordSum(ctx)));
	}

	@Test
	public void quoteInDayKeyIsStoredAndQueried() {
		// A key holding a single quote is written twice and still leaves one row, so the sum
		// equals that row.
		put("2026-12-17'x", 2, 1, 10);
		put("2026-12-17'x", 7, 1, 10);
		assertEquals("2026-12-17'x 7 1 1 10", row(GameAppDB.QueryGameRecord(ctx, "2026-12-17'x")));
		assertEquals("2026-12-17'x 7 1 1 10", row(GameAppDB.QueryGameRecordSum(ctx)));
	}
}
