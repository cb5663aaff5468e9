/*
 * Data access for CarInfo rows on top of SqliteUtil, using the inherited dao field that the
 * constructor binds to CarInfo. Each ORMLite call catches SQLException, prints it and returns an
 * empty list, null or false instead of throwing. queryBySql maps raw rows onto CarInfo by
 * reflection, calling a one-String setter named after each column. deleteAll goes around the dao
 * and clears the table through a writable SQLiteDatabase, which it then closes.
 */
package com.veltanor.autobang.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.common.util.SqliteUtil;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.veltanor.autobang.entity.CarInfo;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DaoCarInfo extends SqliteUtil {
	private Context context;

	public DaoCarInfo(Context context) {
		super(context);
		this.context = context;
		// Every query and write below goes through this dao, so it must be bound here.
		this.dao = getDao4class(CarInfo.class);
	}

	/**
	 * 查询所有
	 */
	public List<CarInfo> queryAll() {
		List<CarInfo> data = new ArrayList<CarInfo>();
		try {
			// The rows are copied into a list made up front, so a failed query still returns an
			// empty list rather than null.
			data.addAll(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 查询单个
	 */
	public CarInfo queryById(String id) {
		CarInfo data = null;
		try {
			// Null is returned both when no row has this id and when the query throws.
			data = (CarInfo) dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 条件查询
	 */
	public List<CarInfo> queryBySql(String sql) {
		List<CarInfo> data = new ArrayList<CarInfo>();
		GenericRawResults<CarInfo> results = null;
		try {
			RawRowMapper<CarInfo> rawRowMapper = new RawRowMapper<CarInfo>() {
				@Override
				public CarInfo mapRow(String[] columnNames,
						String[] resultColumns) {
					CarInfo obj = null;
					try {
						Class<CarInfo> clazz = CarInfo.class;
						obj = clazz.newInstance();
						String fname;
						Method method;
						for (int i = 0; i < columnNames.length; i++) {
							// Null columns are skipped, leaving that field at its default.
							if (resultColumns[i] != null) {
								// The setter name is set plus the column name with its first
								// letter upper-cased, e.g. column brandName calls
								// setBrandName(String); every value is passed as a String.
								fname = columnNames[i].substring(0, 1).toUpperCase()
										+ columnNames[i].substring(1,
												columnNames[i].length());
								method = clazz.getMethod("set" + fname,
										new Class[] { String.class });
								method.invoke(obj, new Object[] { new String(
										resultColumns[i]) });

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						try {
							// Any missing setter or failed call turns the whole row into null,
							// which the loop below leaves out of the list.
							return null;
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					return obj;
				}
			};
			results = dao.queryRaw(sql, rawRowMapper);
			Iterator<CarInfo> iterator = results.iterator();
			CarInfo obj = null;
			while (iterator.hasNext()) {
				obj = iterator.next();
				if (obj != null) {
					data.add(obj);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Results are closed even after a failure; errors while closing are ignored.
			if (results != null) {
				try {
					results.close();
				} catch (Exception e) {
				}
			}
		}
		return data;
	}
	
	public boolean insert(CarInfo obj) {
		boolean flg = true;
		try {
			// createOrUpdate is used, so insert also overwrites a row whose id already exists.
			dao.createOrUpdate(obj);
		} catch (SQLException e) {
			flg = false;
			e.printStackTrace();
		}
		return flg;
	}

	/**
	 * 更新
	 */
	public boolean update(CarInfo obj) {
		boolean flg = true;
		try {
			// false comes only from an exception; an update that matches no row still returns
			// true.
			dao.update(obj);
		} catch (SQLException e) {
			flg = false;
			e.printStackTrace();
		}
		return flg;
	}

	/**
	 * 删除
	 */
	public boolean delete(CarInfo obj) {
		boolean flg = true;
		try {
			// As with update, deleting an object that matches no row still returns true.
			dao.delete(obj);
		} catch (SQLException e) {
			flg = false;
			e.printStackTrace();
		}
		return flg;
	}

	/**
	 * 根据id删除
	 */
	public boolean deleteById(String id) {
		boolean flg = true;
		try {
			// A missing id is not an error here and still returns true.
			dao.deleteById(id);
		} catch (SQLException e) {
			flg = false;
			e.printStackTrace();
		}
		return flg;
	}
	
	/**
	 * The table name is taken from CarInfo's simple class name, and the method is synchronized so
	 * two deleteAll calls on one instance do not overlap.
	 */
	public synchronized boolean deleteAll() {
		SQLiteDatabase SQLite = getWritableDatabase();
		try {
			// 操作表数据
			int count = SQLite.delete(CarInfo.class.getSimpleName(), null, null);
			// An empty table gives a count of 0 and so false, the same result as a failure.
			if (count > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (SQLite != null) {
				// The database is closed in finally, whether the delete succeeded or threw.
				SQLite.close();
			}
		}
		return false;
	}

}
