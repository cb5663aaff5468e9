/*
 * Stores a nested catalog through PublicCondition.opCarsType and reads it back with DaoCarType.
 * Brands come out sorted by index letter, with the first brand of each letter flagged, and each
 * type is named from its series and model. A catalog that fails to parse or to store returns false
 * and leaves the stored one whole.
 */
package com.veltanor.autobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.veltanor.autobang.condition.PublicCondition;
import com.veltanor.autobang.dao.DaoCarType;
import com.veltanor.autobang.entity.CarBrandInfo;
import com.veltanor.autobang.entity.CarTypeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The car model picker's data: the car catalog stored from user/getcartypes and read back for the picker. */
@RunWith(RobolectricTestRunner.class)
public class CarCatalogTest {

	@Test
	public void catalogIsStoredAndReadBackByIndex() {
		Context context = RuntimeEnvironment.getApplication();
		// The nesting is index letter, brand, series, then model id to model name; B comes first
		// here so the sort is tested, and the quotes test escaping.
		String catalog = "{\"B\":{\"Benz\":{\"C\":{\"11\":\"C200\"}},\"BMW\":{\"3\":{\"12\":\"320i\"}}},"
				+ "\"A\":{\"Audi\":{\"A4\":{\"13\":\"2.0T\",\"14\":\"1.8T\"}},\"Alfa O'Romeo\":{\"Giulia\":{\"15\":\"Q'4\"}}}}";
		assertTrue(new PublicCondition().opCarsType(context, catalog));

		DaoCarType dao = new DaoCarType(context);
		List<CarBrandInfo> brands = dao.queryAll_brand_order();
		assertEquals(4, brands.size());
		String indexes = "";
		for (CarBrandInfo b : brands) {
			indexes += b.index_ + (b.isFirst ? "*" : "") + " ";
		}
		// There are four brands, A before B even though B comes first in the input, and the first
		// brand of each letter is starred.
		assertEquals("A* A B* B ", indexes);

		CarBrandInfo audi = null;
		for (CarBrandInfo b : brands) {
			if (b.name_.equals("Audi")) {
				audi = b;
			}
			assertFalse(b.name_.isEmpty());
		}
		List types = dao.queryBySql("select * from " + CarTypeInfo.TAB_NAME
				+ " where fk='" + audi.id + "' order by id", CarTypeInfo.class);
		assertEquals(2, types.size());
		// A type's name joins series and model with two spaces, and fname holds its brand.
		assertEquals("A4  2.0T", ((CarTypeInfo) types.get(0)).name_);
		assertEquals("Audi", ((CarTypeInfo) types.get(1)).fname);
		List quoted = dao.queryBySql("select * from " + CarTypeInfo.TAB_NAME
				+ " where id='15'", CarTypeInfo.class);
		assertEquals("Alfa O'Romeo", ((CarTypeInfo) quoted.get(0)).fname);

		// a catalog that does not parse keeps the stored one
		assertFalse(new PublicCondition().opCarsType(context, "<html>"));
		assertEquals(4, dao.queryAll_brand_order().size());
		// and so does one whose types cannot be stored (a model id under two brands)
		assertFalse(new PublicCondition().opCarsType(context,
				"{\"C\":{\"Citroen\":{\"C5\":{\"16\":\"2.0\"}},\"Chery\":{\"QQ\":{\"16\":\"1.0\"}}}}"));
		// The store is all or nothing: model 16 appearing twice makes it fail, and the old four
		// brands remain.
		assertEquals(4, dao.queryAll_brand_order().size());
		dao.close();

		// a class that is no table reads nothing rather than failing
		DaoCarType plain = new DaoCarType(context);
		assertTrue(plain.queryBySql("select * from " + CarBrandInfo.TAB_NAME, String.class).isEmpty());
		plain.close();
	}
}
