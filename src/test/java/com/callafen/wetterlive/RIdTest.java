/*
 * Checks every R field by name against the packaged resources: each name that resolves must carry
 * the same id as in R, and more than 150 names must resolve.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RIdTest {

	@Test
	public void elkeVerpakteNaamHeeftHetIdVanRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int verpakt = 0;
		for (Class<?> soort : R.class.getDeclaredClasses()) {
			// styleable holds arrays and attribute indexes, not resource ids.
			if (soort.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field veld : soort.getFields()) {
				int id = res.getIdentifier(veld.getName(), soort.getSimpleName(), "com.callafen.wetterlive");
				// getIdentifier gives 0 for an unknown name, so only names that resolve are
				// compared.
				if (id != 0) {
					assertEquals(soort.getSimpleName() + "/" + veld.getName(), veld.getInt(null), id);
					verpakt++;
				}
			}
		}
		assertTrue("packaged: " + verpakt, verpakt > 150);
	}
}
