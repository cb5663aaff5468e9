/*
 * Reads brand rows sorted by index_ and marks the first brand of each index group with isFirst;
 * e.g. index_ values A, A, B mark the first and third rows. Errors are printed, and the method
 * returns whatever list was built up to that point.
 */
package com.veltanor.autobang.dao;

import android.content.Context;

import com.common.util.SqliteUtil;
import com.veltanor.autobang.entity.CarBrandInfo;

import java.util.ArrayList;
import java.util.List;

public class DaoCarType extends SqliteUtil {

	public DaoCarType(Context context) {
		super(context);
	}

	public List<CarBrandInfo> queryAll_brand_order() {
		String sql = "";
		List<CarBrandInfo> data = new ArrayList<CarBrandInfo>();
		try {
			// The constructor here does not bind the dao, so each call binds it to CarBrandInfo
			// before querying.
			dao = getDao4class(CarBrandInfo.class);
			String currIndex = "";
			sql = "select * from " + CarBrandInfo.class.getSimpleName()
					+ " order by index_";
			List list = queryBySql(sql, CarBrandInfo.class);
			for (int i = 0; i < list.size(); i++) {
				CarBrandInfo carBrand = (CarBrandInfo) list.get(i);
				String index = carBrand.index_;
				// Because currIndex starts empty, the first row is marked unless its index_ is
				// itself empty.
				if (!currIndex.equals(index)) {
					currIndex = index;
					carBrand.isFirst = true;
				}
				data.add(carBrand);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
