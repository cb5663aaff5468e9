/*
 * Parses a nested JSON string of brands and car types and rewrites the brand and type tables from
 * it in one database transaction. Outer keys become each brand's index_, the next level gives
 * brand names with a fresh GUID each, and the two deeper levels give type names and model ids with
 * their labels. A shared lock makes calls on the same instance run one at a time.
 */
package com.veltanor.autobang.condition;

import android.content.Context;

import com.common.util.JsonUtil;
import com.common.util.RandomGUID;
import com.veltanor.autobang.dao.DaoCarType;
import com.veltanor.autobang.entity.CarBrandInfo;
import com.veltanor.autobang.entity.CarTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublicCondition {
	
	/**
	 * The lock is per instance, so calls through different PublicCondition objects do not wait for
	 * each other.
	 */
	private Object lock=new Object();

	/**
	 * 处理品牌车型解析json结果放入数据库
	 */
	public boolean opCarsType(Context context, String info) {
		synchronized (lock) {
			boolean result = false;

			try {
				DaoCarType dao = new DaoCarType(context);

				Map<String, String> map = JsonUtil.parseJsonObject(info);

				Set<String> set = map.keySet();
				List<String> sql1s = new ArrayList<String>();
				List<String> sql2s = new ArrayList<String>();
				for (String key : set) {
					Map<String, String> map_brand = JsonUtil
							.parseJsonObject(map.get(key));

					for (String binfo : map_brand.keySet()) {
						// A new GUID is made per brand and is written as fk on every type row
						// under that brand.
						String brandid = RandomGUID.newGUID();
						// 品牌分析
						String sql1 = "insert into " + CarBrandInfo.TAB_NAME
								+ " (id,name_,index_) values('" + brandid
								+ "','" + escape(binfo) + "','" + escape(key) + "')";
						sql1s.add(sql1);

						// 车型分析
						Map<String, String> map_brand2 = JsonUtil
								.parseJsonObject(map_brand.get(binfo));
						for (String type : map_brand2.keySet()) {
							String type_name = type;
							String type_fk = brandid;
							Map<String, String> map_type = JsonUtil
									.parseJsonObject(map_brand2.get(type));
							// name_ is the type name, two spaces, then the model's label; e.g.
							// type "A4" with entry "x1":"2.0T" gives id x1 and name_ "A4  2.0T".
							for (String xh : map_type.keySet()) {
								String type_id = xh;
								String sql2 = "insert into "
										+ CarTypeInfo.TAB_NAME
										+ " (id,name_,fk,fname) values('"
										+ escape(type_id) + "','" + escape(type_name) + "  "
										+ escape(map_type.get(type_id)) + "','"
										+ type_fk + "','" + escape(binfo) + "')";
								
									sql2s.add(sql2);
							}

						}
					}

				}

				// If the JSON holds no brands, nothing is deleted and false is returned, so the
				// existing rows stay.
				if (!sql1s.isEmpty()) {
					// The deletes go at the head of the list so they run before any insert.
					sql1s.add(0, "delete from " + CarBrandInfo.TAB_NAME);
					sql1s.add(1, "delete from " + CarTypeInfo.TAB_NAME);
					
					// Clearing and both batches are one transaction: a failed insert keeps the old rows.
					sql1s.addAll(sql2s);
					result = dao.transaction(sql1s);
				}

			} catch (Exception e) {
				// Any parse or database error is printed and leaves result false.
				e.printStackTrace();
			}
			return result;
		}
	}

	// 转义单引号，避免拼接SQL时出错
	private static String escape(String value) {
		// For example, ab'c becomes ab''c; a null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

}
