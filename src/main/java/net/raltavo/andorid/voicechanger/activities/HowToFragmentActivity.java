/*
 * Hosts a three-page tutorial in a ViewPager fed by HowToPagerAdapter. Back moves to the previous
 * page, and only on the first page does it pass control to BackPressHandler. transition_slide
 * moves forward a page at a time. On the last page it either only closes, when the "just-finish"
 * extra is set, or records the tutorial as done and opens the next screen based on the stored
 * user. The pager and adapter are created in onCreate, and both handlers need them.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.howto.HowToFragment;
import app.howto.HowToSecondFragment;
import app.howto.HowToThirdFragment;
import app.settings.AppSettings;
import app.user.UserStorage;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.User;

public class HowToFragmentActivity extends FragmentActivity {

	public ViewPager pager;
	public PagerAdapter adapter;

	public boolean justFinish;

	@Override
	public void onBackPressed() {
		// For example, back on page 2 shows page 1, and back on page 0 is handled by
		// BackPressHandler.handle.
		if (pager.getCurrentItem() == 0) {
			BackPressHandler.handle(this);
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_fragment);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new HowToPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		Intent intent = getIntent();
		justFinish = intent.getBooleanExtra("just-finish", false);
	}

	/**
	 * Index 2 is the last page because getCount returns 3. From page 0 or 1 this moves to the next
	 * page, and on page 2 it completes the tutorial. Changing the page count means changing both
	 * numbers.
	 */
	public void transition_slide(View view) {
		int index = pager.getCurrentItem();

		if (index != 2) {
			pager.setCurrentItem(index + 1);
		} else {
			if (justFinish) {
				// When opened with "just-finish", the last page closes without touching the
				// settings.
				finish();
			} else {
				User user = UserStorage.loadUser(getFilesDir());

				AppSettings settings = UserStorage.loadSettings(getFilesDir());
				// LauncherActivity checks this flag to decide whether to show this tutorial again.
				settings.recordEnabled = true;

				UserStorage.saveSettings(settings, getFilesDir());

				// Same routing as HowToActivityThird: a null user goes to phone entry, otherwise
				// isSubscriptionRequired chooses the subscription offer or the tabs.
				if (user == null) {
					Intent intent = new Intent(this, EnterPhoneActivity.class);
					startActivity(intent);
				} else {
					if (UserStorage.isSubscriptionRequired(user.getSubscriptionStatus())) {
						Intent intent = new Intent(this, SubscriptionActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, TabbedActivity.class);
						startActivity(intent);
					}
				}
				// Finished here too, so back on the next screen does not return to the tutorial.
				finish();
			}
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
	 * position, so returning a new instance on each call does not duplicate pages.
	 */
	public class HowToPagerAdapter extends FragmentPagerAdapter {
		public HowToPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new HowToFragment();
			} else if (position == 1) {
				return new HowToSecondFragment();
			}
			// Any position other than 0 or 1 yields the third page. The pager only asks for
			// positions 0 to 2.
			return new HowToThirdFragment();
		}
	}
}
