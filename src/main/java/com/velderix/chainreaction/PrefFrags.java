/*
 * Shows the app's preference screen. Below API 11 onCreate adds the flat preference list directly;
 * otherwise the screen is built from the headers resource, and SettingsFragment inflates the same
 * preference XML.
 */
package com.velderix.chainreaction;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

public class PrefFrags  extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Chain Reaction Preferences");
        // PreferenceFragment needs API 11, so older devices get the flat list here instead.
        if (Build.VERSION.SDK_INT<11) {
            addPreferencesFromResource(R.xml.nonfragprefs);
        }
    }

    // The one header's fragment: the same preferences as the flat screen.
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.nonfragprefs);
        }
    }

}
