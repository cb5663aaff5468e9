/*
 * Provides the app's OrmLite-backed database with a fixed file name and version 3. It creates four
 * entity tables on first open, and when the version is raised it drops and recreates all of them,
 * which discards their rows. getDao4class hands out DAOs through a shared field that close clears.
 * queryBySql builds objects from raw SQL rows by calling String setters found by reflection. The
 * transaction, deleteAll and getRowCount helpers work on the helper's SQLiteDatabase directly and
 * close it when done.
 */
package com.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.veltanor.autobang.entity.CarBrandInfo;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.CarTypeInfo;
import com.veltanor.autobang.entity.OnlineCityInfo;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqliteUtil extends OrmLiteSqliteOpenHelper {
	private final String TAG = getClass().getSimpleName();
	//数据库名称
	private static final String DATABASE_NAME ="sijibangdb.db";
	//数据库版本
	private static final int DATABASE_VERSION =3;
	
	private SqliteUtil(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
			super(context, databaseName, factory, databaseVersion);
		}
	public SqliteUtil(Context context){
		this(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
			
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try{
			TableUtils.createTable(connectionSource, CarInfo.class);
			TableUtils.createTable(connectionSource, OnlineCityInfo.class);
			TableUtils.createTable(connectionSource, CarBrandInfo.class);
			TableUtils.createTable(connectionSource, CarTypeInfo.class);
		}catch(SQLException e){
			Log.e(TAG,"创建数据库失败",e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldv, int newv) {
		try{
			// The true flag ignores errors for tables that are absent, so an upgrade still reaches
			// onCreate. Any other SQLException skips the remaining drops and the recreate.
			TableUtils.dropTable(connectionSource, CarInfo.class, true);
			TableUtils.dropTable(connectionSource, OnlineCityInfo.class, true);
			TableUtils.dropTable(connectionSource, CarBrandInfo.class, true);
			TableUtils.dropTable(connectionSource, CarTypeInfo.class, true);
			onCreate(db,connectionSource);
		}catch(SQLException e){
			Log.e(TAG,"更新数据库失败",e);
			e.printStackTrace();
		}
	}
	/**
	 * Holds the last DAO fetched; if getDao throws, the previous value, or null, is returned
	 * instead.
	 */
	protected Dao dao = null;
	public Dao getDao4class(Class clazz) {
		try {
			dao = getDao(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}
	@Override
	public void close() {
		super.close();
		dao = null;
	}
	/**
	 * 事物处理多条数据
	 */
	public boolean transaction(String[] sqls) {
		boolean result = false;
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			mSQLiteDatabase = getWritableDatabase();
			// If any statement throws, endTransaction runs without setTransactionSuccessful, so
			// every statement is rolled back and false is returned.
			mSQLiteDatabase.beginTransaction();
			for (String item : sqls) {
				mSQLiteDatabase.execSQL(item);
			}
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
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
		// Copies the list in order and delegates to the array version.
		String[] sqls_ = new String[sqls.size()];
		for(int i = 0; i < sqls.size(); i++) {
			sqls_[i] = sqls.get(i);
		}
		return transaction(sqls_);
	}
	/**
	 * 清空
	 * @param tabName
	 * @return 有记录被删除时为true
	 */
	public synchronized boolean deleteAll(String tabName) {

		boolean result = false;
		// Opened outside the try, so a failure to open propagates to the caller instead of
		// returning false.
		SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
		try {
			// With no where clause every row is removed; an already empty table deletes 0 rows and
			// so returns false.
			int count = mSQLiteDatabase.delete(tabName, null, null);
			if (count>0){
				result = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}
		}
		return result;
	}
	/**
	 * 获取某张表中的纪录总数
	 * @param tabName
	 * @return 出错时为-1
	 */
	public long getRowCount(String tabName) {
		
		long result = -1;
		SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
		try {
			// Counts by fetching every row and reading the cursor count; -1 remains only when the
			// query or the count throws.
			Cursor cur = mSQLiteDatabase.query(tabName, null, null, null,
					null, null, null);
			result = cur.getCount();
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}
		}
		return result;
	}
	public List queryBySql(String sql, final Class clazz) {
		final List data = new ArrayList();
		Dao dao;
		GenericRawResults  results = null;
		try {
			
			// 按列名调用对应的setXxx(String)方法填充对象
			RawRowMapper rawRowMapper =
				new RawRowMapper() {
					
					// A column "carName" is passed to setCarName(String). Null values are skipped,
					// so those fields keep their defaults. A column with no such setter makes the
					// whole row null, and the row is left out.
					public Object mapRow(String[] columnNames, String[] resultColumns) {
						Object object = null;
						String methodName ;
						Method method;
						try {
							object = clazz.newInstance();
							for (int i = 0; i < columnNames.length; i++) {
								if (resultColumns[i] != null) {
									methodName = "set" + columnNames[i].substring(0, 1).toUpperCase()
											 + columnNames[i].substring(1, columnNames[i].length());
									method = clazz.getMethod(methodName, String.class);
									method.invoke(object, new String(resultColumns[i]));
								}
							}
							return object;	
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
				};
			// Also replaces the shared dao field with this class's DAO.
			dao = getDao4class(clazz);
			// Each raw row goes through the mapper, which receives that row's column names and
			// string values.
			results = dao.queryRaw(sql, rawRowMapper);
			Iterator iterator = results.iterator();
        	while(iterator.hasNext()){
        		// Rows the mapper could not build are left out.
        		Object obj = iterator.next();
        		if (obj != null) {
        			data.add(obj);
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// Closing the raw results releases their cursor even when mapping failed; errors
				// from close are ignored.
				if(results != null){
					results.close();
				}
			} catch (Exception e) {
			}
		}
		return data;
	}
	

}
