/*
 * Inflates every layout listed in R.layout with a plain Activity's inflater and fails, naming the
 * layout, if an inflation throws or returns null.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for(Field field : R.layout.class.getFields()) {
			// Skips any R.layout field that does not resolve to a layout of this package.
			if(activity.getResources().getIdentifier(field.getName(), "layout", activity.getPackageName()) == 0) continue;
			assertNotNull(field.getName(), inflater.inflate(field.getInt(null), null));
		}
	}
}
