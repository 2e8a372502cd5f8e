package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import b.l.a.e_2;
import b.l.a.j;
import b.l.a.r;

import app.settings.AppSettings;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.User;

/**
 * Pager version of the tutorial. The "just-finish" extra means close without touching settings or
 * navigating.
 */
public class HowToFragmentActivity extends e_2 {

	public ViewPager pager;
	public b.b0.a.a_2 adapter;

	public boolean justFinish;

	/**
	 * Back steps one page toward the start; only on page 0 is the press passed to
	 * BackPressHandler.
	 */
	@Override
	public void onBackPressed() {
		if (pager.getCurrentItem() == 0) {
			BackPressHandler.handle();
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_fragment);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new HowToPagerAdapter(m());
		pager.setAdapter(adapter);

		Intent intent = getIntent();
		justFinish = intent.getBooleanExtra("just-finish", false);
	}

	/**
	 * Page index 2 is treated as the last page; on any earlier page the button only advances.
	 */
	public void transition_slide(View view) {
		int index = pager.getCurrentItem();

		if (index != 2) {
			pager.setCurrentItem(index + 1);
		} else {
			if (justFinish) {
				finish();
			} else {
				User user = c.c.b.d.a_2.u(getFilesDir());

				AppSettings settings = c.c.b.d.a_2.v(getFilesDir());
				// recordEnabled true is what stops LauncherActivity from reopening this tutorial.
				settings.recordEnabled = true;

				c.c.b.d.a_2.x(settings, getFilesDir());

				// Same routing as HowToActivityThird: a null user goes to phone entry, otherwise q
				// chooses the subscription offer or the tabs.
				if (user == null) {
					Intent intent = new Intent(this, EnterPhoneActivity.class);
					startActivity(intent);
				} else {
					if (c.c.b.d.a_2.q(user.getSubscriptionStatus())) {
						Intent intent = new Intent(this, SubscriptionActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, TabbedActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	}

	public class HowToPagerAdapter extends r {
		public HowToPagerAdapter(j fm) {
			super(fm);
		}
	}
}
