/*
 * Drives the car model picker end to end from the annual inspection form. A click on the form's
 * model field starts the picker for a result, and the test builds the picker from that same
 * intent. It then waits for the brand list to load, checks the brands' index letters, opens one
 * brand's models, picks a model by id and hands the result back to the form. The brand and model
 * counts follow the catalog the backend serves.
 */
package com.veltanor.autobang;

import static com.veltanor.autobang.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltanor.autobang.activity.CarTypeChangeActivity;
import com.veltanor.autobang.activity.NianJianActivity;
import com.veltanor.autobang.entity.CarBrandInfo;
import com.veltanor.autobang.entity.CarTypeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Car model picker, opened from the annual inspection form. */
@RunWith(RobolectricTestRunner.class)
public class CarTypePickerTest extends BackendTestBase {

	@Test
	public void brandsWithIndexLettersThenTypesAndThePickReturns() {
		NianJianActivity nj = Robolectric.buildActivity(NianJianActivity.class).setup().get();
		nj.findViewById(R.id.nianjian_getcartype).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(nj).getNextStartedActivityForResult();
		// Building the picker from toPicker.intent rather than a fresh intent keeps whatever
		// extras the form put on it, and lets receiveResult below pair the answer with this
		// request.
		CarTypeChangeActivity picker = Robolectric.buildActivity(CarTypeChangeActivity.class, toPicker.intent)
				.setup().get();
		ListView brands = picker.findViewById(R.id.listview_brand);
		// The brand list fills asynchronously, so without this wait the loop below would read an
		// empty adapter.
		waitUntil(() -> brands.getCount() > 0);

		// the catalog's 7 brands, the first of each letter headed by it
		String letters = "";
		int audi = -1;
		ListAdapter adapter = brands.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each position, so each
			// index view shows only that position's own visibility rule.
			View row = adapter.getView(i, null, brands);
			TextView index = row.findViewById(R.id.brand_index);
			if (index.getVisibility() == View.VISIBLE) {
				letters += index.getText();
			}
			if ("奥迪".equals(((CarBrandInfo) adapter.getItem(i)).name_)) {
				audi = i;
			}
		}
		assertEquals(7, adapter.getCount());
		// Only rows with a visible index add a letter, so seven brands under five distinct leading
		// letters yield the five letters "ABDFX".
		assertEquals("ABDFX", letters);

		// Clicking a brand flips the ViewFlipper from the brand list (child 0) to the model list
		// (child 1).
		brands.performItemClick(null, audi, audi);
		ViewFlipper vf = picker.findViewById(R.id.viewflipper1);
		assertEquals(1, vf.getDisplayedChild());
		ListView types = picker.findViewById(R.id.listview_type);
		assertEquals(3, types.getCount());
		int pos = -1;
		for (int i = 0; i < types.getCount(); i++) {
			// The model is found by its id rather than by position, so the check does not depend
			// on the order in which the models are listed.
			if ("1003".equals(((CarTypeInfo) types.getItemAtPosition(i)).id)) {
				pos = i;
			}
		}
		String name = ((CarTypeInfo) types.getItemAtPosition(pos)).name_;
		View row = types.getAdapter().getView(pos, null, types);
		assertEquals(name, ((TextView) row.findViewById(R.id.brand_info)).getText().toString());

		types.performItemClick(null, pos, pos);
		assertEquals(true, picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(CarTypeChangeActivity.response_code_ok, shadowOf(picker).getResultCode());
		assertEquals("1003", result.getStringExtra("id"));
		// Passes the picker's result back to the form as the system would, so the form's result
		// handling fills the model text field.
		shadowOf(nj).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), result);
		assertEquals(name, ((TextView) nj.findViewById(R.id.nianjian_xinghao)).getText().toString());
	}
}
