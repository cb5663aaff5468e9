/*
 * Drives SQLiteDao through one table's life: create it, insert 25 rows and read pages. It then
 * runs a failing and a passing transaction and checks that only the passing one changes the data.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The file-path SQLite helper. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDaoTest {

	@Test
	public void writesPagesAndRollsBackOnAFile() {
		Context context = RuntimeEnvironment.getApplication();
		// The name with a leading slash lands in the app's files directory, as the file check
		// below shows.
		SQLiteDao dao = new SQLiteDao(context, "/notes.db", false);
		assertTrue(dao.creasteTable("create table note (id integer primary key, text varchar)"));
		assertTrue(dao.tabIsExist("note"));
		for (int i = 1; i <= 25; i++) {
			ContentValues values = new ContentValues();
			values.put("id", i);
			values.put("text", "n" + i);
			// Ids are given explicitly, so the returned row id equals i.
			assertEquals(i, dao.insertData("note", values));
		}
		assertTrue(new File(context.getFilesDir(), "notes.db").exists());

		// Pages count from 1: page 3 of size 10 skips 20 rows, which leaves ids 21 to 25, five
		// rows.
		List page3 = dao.queryDataWithPage("note", 3, 10);
		assertEquals(5, page3.size());
		assertEquals("n21", ((Map) page3.get(0)).get("text"));

		// the second statement fails, so the first is rolled back
		assertFalse(dao.transaction(new String[] {
				"update note set text='changed' where id=1",
				"insert into note (id, text) values (1, 'duplicate')" }));
		List first = dao.queryDataWithPage("note", 1, 1);
		assertEquals("n1", ((Map) first.get(0)).get("text"));
		assertTrue(dao.transaction(new String[] { "delete from note where id > 20" }));
		// With only 20 rows left, page 3 again skips all of them and comes back empty.
		assertEquals(0, dao.queryDataWithPage("note", 3, 10).size());
	}
}
