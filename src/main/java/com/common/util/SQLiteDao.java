/*
 * Wraps SQLite access to one database file behind open-use-close calls: each method opens the
 * database, runs its statement, query or transaction, and closes it in a finally block. Each
 * method swallows any exception and returns false, 0 or the rows gathered so far. The constructor
 * builds dbFilePath from external storage or the app files directory plus the given name. When
 * dbFilePath is set, methods open that file directly with openOrCreateDatabase; otherwise they use
 * the helper's getWritableDatabase. Query methods turn each cursor row into a map from column name
 * to string value.
 */
package com.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SQLiteDao extends SQLiteOpenHelper {

	/**
	 * Shared by all instances: the public constructor passes its current value to the helper, and
	 * the versioned private constructor overwrites it.
	 */
	private static int VERSION_NO = 1;

	/**
	 * Stays null only when the storage lookup in the public constructor throws. Only then do the
	 * methods go through getWritableDatabase, so only then can onCreate and onUpgrade run.
	 */
	private String dbFilePath = null;

	private SQLiteDao(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private SQLiteDao(Context context, String name, boolean isSDPath, int version) {
		this(context, name, isSDPath);
		// The static field is written after the helper was built, so this instance keeps the
		// earlier version and only later instances see the new one.
		VERSION_NO = version;
	}

	private SQLiteDao(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public SQLiteDao(Context context, String name, boolean isSDPath) {
		// Chains through the private constructors to the helper with no cursor factory and the
		// current static version.
		this(context, name, VERSION_NO);
		if (isSDPath) {
			try {
				// In both branches the name is appended with no separator: "/app.db" gives
				// <dir>/app.db, while "app.db" is joined onto the directory name itself.
				dbFilePath = Environment.getExternalStorageDirectory()
						+ name;
			} catch (Exception e) {
			}
		} else {
			try {
				dbFilePath = context.getFilesDir().getAbsolutePath() + name;
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Called only through getWritableDatabase; files opened by path with openOrCreateDatabase skip
	 * the helper's create and upgrade callbacks.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		System.out.println("create a Database");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		System.out.println("update a Database");
	}

	/**
	 * 创建表
	 * 
	 * @param sql
	 *            创建表的SQL
	 * @return 成功表示true
	 */
	public boolean creasteTable(String sql) {
		// Works the same as execSql: it runs any statement, not only CREATE TABLE, and returns
		// true once execSQL completes.
		boolean result = false;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			mSQLiteDatabase.execSQL(sql);
			result = true;
		} catch (Exception e) {
		} finally {
			if (mSQLiteDatabase != null)
				mSQLiteDatabase.close();
		}
		return result;
	}

	public boolean execSql(String sql) {
		boolean result = false;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			mSQLiteDatabase.execSQL(sql);
			result = true;
		} catch (Exception e) {
		} finally {
			if (mSQLiteDatabase != null)
				mSQLiteDatabase.close();
		}
		return result;
	}

	/**
	 * 插入单条数据
	 */
	public long insertData(String tableName, ContentValues values) {
		// Stays 0 when opening or inserting throws. insert itself returns the new row id, or -1
		// when the row is rejected, so 0 and -1 mark different failures.
		long result = 0;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			result = mSQLiteDatabase.insert(tableName, null, values);
		} catch (Exception e) {
		} finally {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}
		}
		return result;
	}

	/**
	 * 修改数据
	 */
	public int updateData(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		// Number of rows changed; it is 0 both when nothing matched and when an exception was
		// swallowed.
		int result = 0;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			result = mSQLiteDatabase.update(tableName, values, whereClause,
					whereArgs);
		} catch (Exception e) {
		} finally {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}

		}
		return result;
	}

	/**
	 * 删除数据
	 */
	public int deleteData(String tableName, String whereClause,
			String[] whereArgs) {
		// A null whereClause deletes every row; as with update, 0 also covers a swallowed
		// exception.
		int result = 0;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			result = mSQLiteDatabase.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
		} finally {

			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}

		}
		return result;
	}

	/**
	 * 查询返回list，列名转为大写
	 */
	public List<Map> queryData(String tableName, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {

		List<Map> list = new ArrayList<Map>();

		Cursor cursor = null;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			cursor = mSQLiteDatabase.query(tableName, columns, selection,
					selectionArgs, null, null, orderBy);
			String[] fields = cursor.getColumnNames();
			int len = fields.length;

			// If an exception stops the loop, the rows already added are still returned.
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < len; i++) {
					String key = fields[i];
					String value = cursor.getString(i);
					// Keys are upper-cased in the English locale, so a column "carName" is stored
					// as "CARNAME"; getString gives null for an SQL NULL.
					map.put(key.toUpperCase(Locale.ENGLISH), value);
				}
				list.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}

		}
		return list;
	}

	/**
	 * 查询返回list
	 * 
	 * @param sql
	 *            查询的SQL语句
	 */
	public List<Map> queryData(String sql) {

		List<Map> list = new ArrayList<Map>();

		Cursor cursor = null;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			// No bind arguments are passed, so values must already be in the SQL text. Keys keep
			// the column names exactly as the cursor reports them, unlike the other queryData.
			cursor = mSQLiteDatabase.rawQuery(sql, null);

			String[] fields = cursor.getColumnNames();
			int len = fields.length;

			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < len; i++) {
					String key = fields[i];
					String value = cursor.getString(i);
					map.put(key, value);
				}
				list.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}

		}
		return list;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List queryDataWithPage(String tabName, int pageNo, int pageSize) {
		List list = new ArrayList();

		Cursor cursor = null;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}

			// pageNo counts from 1: pageNo 3 with pageSize 10 gives limit 10 offset 20, which is
			// rows 21 to 30. The table name goes straight into the SQL text.
			String sql = "select * from " + tabName + " where 1=1 limit "
					+ pageSize + " offset " + ((pageNo - 1) * pageSize);
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			String[] fields = cursor.getColumnNames();
			int len = fields.length;

			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < len; i++) {
					String key = fields[i];
					String value = cursor.getString(i);
					map.put(key, value);
				}
				list.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}

		}

		return list;
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		// A null name returns false before any database is opened.
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is trimmed and bound as a parameter. count(*) always yields one row, so the
			// check is whether that count is above 0.
			cursor = mSQLiteDatabase.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {

			if (cursor != null) {
				cursor.close();
			}

			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}

		}
		return result;
	}

	/**
	 * 事物处理多条数据
	 */
	public boolean transaction(String[] sqls) {
		boolean result = false;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			if (dbFilePath != null) {
				mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
						dbFilePath, null);
			} else {
				mSQLiteDatabase = getWritableDatabase();
			}
			// All statements run in one transaction. If any statement throws, the catch calls
			// endTransaction without setTransactionSuccessful, so none are kept and false is
			// returned. An empty array returns true.
			mSQLiteDatabase.beginTransaction();
			for (String item : sqls) {
				mSQLiteDatabase.execSQL(item);
			}
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
			result = true;
		} catch (Exception e) {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.endTransaction();
			}
		} finally {

			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}

		}
		return result;
	}

	public boolean transaction(List<String> sqls) {
		// Copies the list in order into an array and delegates, so the result matches the array
		// version.
		String[] sqls_ = new String[sqls.size()];
		for (int i = 0; i < sqls.size(); i++) {
			sqls_[i] = sqls.get(i);
		}
		return transaction(sqls_);
	}
}
