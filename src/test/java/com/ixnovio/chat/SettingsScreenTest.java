package com.ixnovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/** The four settings show, send alert on by default, and a tapped one is kept. */
	@Test
	public void showsFourSettingsAndKeepsWhatIsSet() {
		MPapprefs prefs = Robolectric.buildActivity(MPapprefs.class).setup().get();
		Phone.until(() -> prefs.getListView().getAdapter() != null);
		assertEquals(4, prefs.getPreferenceScreen().getPreferenceCount());
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(prefs);
		assertTrue(stored.getBoolean(prefs.getString(R.string.apprefs_sendalert_key), false));
		assertFalse(stored.getBoolean(prefs.getString(R.string.apprefs_sound_key), false));

		ListView list = prefs.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(stored.getBoolean(prefs.getString(R.string.apprefs_sound_key), false));

		MPapprefs again = Robolectric.buildActivity(MPapprefs.class).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) again.findPreference(again.getString(R.string.apprefs_sound_key));
		assertTrue(sound.isChecked());
	}
}
