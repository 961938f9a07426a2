/*
 * Compares the resource ids the app resolves by name at run time with the int constants in the
 * committed R classes of the engine and app packages. It also checks that the default strings read
 * by name are present.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Before
	public void setUp() {
		AppContext.setContext(RuntimeEnvironment.getApplication());
	}

	// Each shipped resource has the id the committed R classes give it, in both packages.
	@Test
	public void shippedResourcesKeepTheCommittedIds() throws Exception {
		int shipped = 0;
		for (Class<?> r : new Class<?>[] { valrarix._engine30.R.class, valrarix.fireflies.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				// styleable is skipped. The other nested classes are resource types such as string
				// or raw, whose simple name is passed to getResourceID as the type.
				if (type.getSimpleName().equals("styleable")) continue;
				for (Field f : type.getDeclaredFields()) {
					// Only static int constants are resource ids; any other field is passed over.
					if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
					int id = AppContext.getResourceID(f.getName(), type.getSimpleName());
					// An id of 0 means the name does not resolve at run time, and such entries are
					// not compared.
					if (id != 0) {
						assertEquals(r.getName() + "." + type.getSimpleName() + "." + f.getName(), f.getInt(null), id);
						shipped++;
					}
				}
			}
		}
		// Guards against a loop that compared nothing and would pass vacuously.
		assertTrue(shipped > 0);
	}

	// Every default the renderer and the settings read by name exists.
	@Test
	public void defaultStringsReadByNameExist() {
		for (String name : new String[] { "pref_fireflies_default", "pref_trees_default", "pref_windspeed_default",
				"pref_superfastday_default", "pref_firefly_color_default", "pref_lightcolor1_default",
				"pref_lightcolor2_default", "pref_lightcolor3_default", "pref_lightcolor4_default" }) {
			assertNotNull(name, AppContext.getResourceString(name));
		}
		Resources res = AppContext.getResources();
		// Reading the value as well checks that the id leads to the expected text.
		assertEquals("1", res.getString(valrarix.fireflies.R.string.pref_fireflies_default));
	}
}
