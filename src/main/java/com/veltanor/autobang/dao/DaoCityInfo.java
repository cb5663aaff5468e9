/*
 * Data access for OnlineCityInfo rows built on SqliteUtil, with the constructor binding the
 * inherited dao to that class. Queries return an empty list or null, and writes return false, when
 * ORMLite throws SQLException, which is only printed. queryBySql fills each OnlineCityInfo from a
 * raw row by calling a String setter derived from each column name. deleteAll issues a direct
 * delete on the writable database and, unlike DaoCarInfo, leaves that database open.
 */
package com.veltanor.autobang.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.common.util.SqliteUtil;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.veltanor.autobang.entity.OnlineCityInfo;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DaoCityInfo extends SqliteUtil {
	private Context context;

	public DaoCityInfo(Context context) {
		super(context);
		this.context = context;
		// All methods except deleteAll depend on this binding.
		this.dao = getDao4class(OnlineCityInfo.class);
	}

	/**
	 * 查询所有
	 */
	public List<OnlineCityInfo> queryAll() {
		List<OnlineCityInfo> data = new ArrayList<OnlineCityInfo>();
		try {
			// A failed query still yields an empty list, never null.
			data.addAll(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 查询单个
	 */
	public OnlineCityInfo queryById(String id) {
		OnlineCityInfo data = null;
		try {
			// The result is null for an unknown id as well as for a thrown SQLException.
			data = (OnlineCityInfo) dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 条件查询
	 */
	public List<OnlineCityInfo> queryBySql(String sql) {
		List<OnlineCityInfo> data = new ArrayList<OnlineCityInfo>();
		GenericRawResults<OnlineCityInfo> results = null;
		try {
			RawRowMapper<OnlineCityInfo> rawRowMapper = new RawRowMapper<OnlineCityInfo>() {
				@Override
				public OnlineCityInfo mapRow(String[] columnNames,
						String[] resultColumns) {
					OnlineCityInfo obj = null;
					try {
						Class<OnlineCityInfo> clazz = OnlineCityInfo.class;
						obj = clazz.newInstance();
						String fname;
						Method method;
						for (int i = 0; i < columnNames.length; i++) {
							// A null column is skipped, so the field keeps its default value.
							if (resultColumns[i] != null) {
								// The column name with its first letter upper-cased names the
								// setter, e.g. cityName leads to setCityName(String).
								fname = columnNames[i].substring(0, 1)
										.toUpperCase()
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
							// One missing setter or failed invoke makes the row null, and that
							// null is left out of data.
							return null;
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					return obj;
				}
			};
			results = dao.queryRaw(sql, rawRowMapper);
			Iterator<OnlineCityInfo> iterator = results.iterator();
			OnlineCityInfo obj = null;
			while (iterator.hasNext()) {
				obj = iterator.next();
				if (obj != null) {
					data.add(obj);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The raw results are closed on every path; an exception from close is swallowed.
			if (results != null) {
				try {
					results.close();
				} catch (Exception e) {
				}
			}
		}
		return data;
	}

	public boolean insert(OnlineCityInfo obj) {
		boolean flg = true;
		try {
			// Because createOrUpdate is used, inserting an existing id updates that row instead of
			// failing.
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
	public boolean update(OnlineCityInfo obj) {
		boolean flg = true;
		try {
			// The returned row count is ignored, so true means only that no exception was thrown.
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
	public boolean delete(OnlineCityInfo obj) {
		boolean flg = true;
		try {
			// Deleting an object with no matching row still returns true.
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
			// An id with no row is not treated as a failure.
			dao.deleteById(id);
		} catch (SQLException e) {
			flg = false;
			e.printStackTrace();
		}
		return flg;
	}

	/**
	 * The result is true only when rows were removed. The getWritableDatabase call sits inside the
	 * try, so an error opening the database also yields false.
	 */
	public synchronized boolean deleteAll() {
		try {
			SQLiteDatabase SQLite = getWritableDatabase();
			// 操作表数据
			int count = SQLite.delete(OnlineCityInfo.class.getSimpleName(),
					null, null);
			if (count > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
