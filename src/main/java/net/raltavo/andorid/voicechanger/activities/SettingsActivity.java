/*
 * Shows the preferences defined in root_preferences inside the settings container and turns on the
 * action bar's Up arrow. SettingsFragment loads the preference XML, and this activity only hosts
 * it.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import net.raltavo.andorid.voicechanger.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace removes whatever fragment is already in the container. When onCreate runs again
        // after recreation, this stops copies from stacking.
        transaction.replace(R.id.settings, new SettingsFragment());

        transaction.commit();

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() can return null, so the call on it is guarded.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Kept public and static so the FragmentManager can create it again through its no-argument
     * constructor when restoring state.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A null rootKey loads the root screen of the XML, while a key selects a nested
            // PreferenceScreen.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
