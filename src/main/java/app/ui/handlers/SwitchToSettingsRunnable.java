/*
 * Rebuilds the settings tab for the unsubscribe task. The static progress bar is hidden, and a
 * fresh PreferencesFragment, given the activity and a new UnsubscribeTask, replaces whatever fills
 * the settings container.
 */
package app.ui.handlers;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class SwitchToSettingsRunnable implements Runnable {
    public final TabbedActivity.UnsubscribeTask owner;

    public SwitchToSettingsRunnable(TabbedActivity.UnsubscribeTask unsubscribeTask) {
        this.owner = unsubscribeTask;
    }

    @Override
    public void run() {
        TabbedActivity.historyProgressBar.setVisibility(View.GONE);

        TabbedActivity.PreferencesFragment newSettingsFragment =
                new TabbedActivity.PreferencesFragment(
                        owner.activity.self, owner.activity.new UnsubscribeTask());

        FragmentManager fm = owner.activity.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.settings_tabbed, newSettingsFragment);
        // commit is applied asynchronously on the main thread and throws if the activity has
        // already saved its state.
        ft.commit();
    }
}
