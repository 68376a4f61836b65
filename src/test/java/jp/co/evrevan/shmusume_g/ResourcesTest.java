/*
 * Checks the generated R class against the packed resources. Each id in each nested type must map
 * back to its own field's entry name and type name, and one drawable sheet must load at its
 * natural size through BitmapCache.
 */
package jp.co.evrevan.shmusume_g;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelreren.android.display.BitmapCache;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyIdOfRNamesItsOwnPackedResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getFields()) {
				// Every R field is static, so the fields are read with a null instance.
				int id = f.getInt(null);
				// The message names type/field, so a failure points at the exact mismatched entry.
				assertEquals(type.getSimpleName() + "/" + f.getName(),
						f.getName(), res.getResourceEntryName(id));
				assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
			}
		}
	}

	@Test
	public void tileSheetLoadsUnscaledThroughTheLayerCache() {
		BitmapCache cache = new BitmapCache();
		cache.Init(RuntimeEnvironment.getApplication().getResources());
		Bitmap sheet = cache.Load(R.drawable.h_p);
		// 34 faces of 64x92, 9 to a row
		assertEquals(9 * 64, sheet.getWidth());
		assertEquals(4 * 92, sheet.getHeight());
	}
}
