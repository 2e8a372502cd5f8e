package net.raltavo.andorid.voicechanger.activities;

import android.os.Bundle;

import b.b.c.j;
import b.l.a.k;
import b.l.a.s;
import b.t.f_2;

import net.raltavo.andorid.voicechanger.R;

public class SettingsActivity extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // The transaction places SettingsFragment into the R.id.settings container.
        k activity = (k) m();

        s trans = new b.l.a.a_2(activity);

        trans.f(R.id.settings, new SettingsFragment());

        trans.c();

        b.b.c.a_2 actionBar = r();
        // r() can return null, so the call on it is guarded.
        if(actionBar != null) {
            actionBar.d(true);
        }
    }

    public static class SettingsFragment extends f_2 {

        @Override
        public void l0(Bundle savedInstanceState, String rootKey) {
            m0(R.xml.root_preferences, rootKey);
        }
    }
}
