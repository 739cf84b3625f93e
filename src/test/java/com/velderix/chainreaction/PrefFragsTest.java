/*
 * Opens the settings screen PrefFrags under Robolectric, builds its headers and opens the one
 * header's fragment. It checks that the fragment holds keys that newGame reads, and that a value
 * chosen there lands in the default SharedPreferences, the store newGame reads.
 */
package com.velderix.chainreaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefFragsTest {

    @Test
    public void headerOpensFragmentWhoseValuesAreStored() {
        PrefFrags prefs = Robolectric.setupActivity(PrefFrags.class);
        List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
        prefs.onBuildHeaders(headers);
        // A single header, so every setting sits in one fragment.
        assertEquals(1, headers.size());

        prefs.onHeaderClick(headers.get(0), 0);
        // Runs the fragment transaction the header click posted, so the fragment is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
        // sound_4 and vibrate_4 show that per-player settings go up to player 4.
        for (String key : new String[] {"players", "size_x", "size_y", "size_z", "colour_1", "sound_4", "vibrate_4"}) {
            assertNotNull(key, fragment.findPreference(key));
        }

        ((ListPreference) fragment.findPreference("players")).setValue("4");
        // A ListPreference keeps its value as a string, which newGame parses with
        // Integer.parseInt.
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("players", null));
    }
}
