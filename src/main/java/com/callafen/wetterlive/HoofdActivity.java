/*
 * Hosts six pages in a ViewPager and moves between them from the options menu, dialogs and its
 * public methods. The start page comes from the algemeen preference. The radar and maps pages use
 * their geselecteerd class when they are that start page. Opening the location chooser sets
 * locatieKiezer and re-installs the adapter so that page 4 is rebuilt as GeoConfigFragment5. The
 * SchakelLocatieKiezerUit methods clear the flag and rebuild again.
 */
package com.callafen.wetterlive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Main screen: six swipeable tabs (radar, live weather, maps, forecast, Pro, warnings). The Pro
 * slot also holds the location chooser while it is open.
 */
public class HoofdActivity extends FragmentActivity {

	/**
	 * Page positions used by setCurrentItem and TabAdapter; getItem turns any unmatched position
	 * into the warnings page.
	 */
	static final int TAB_RADAR = 0, TAB_LIVE = 1, TAB_KAARTEN = 2, TAB_VERWACHTING = 3, TAB_PRO = 4, TAB_ALARM = 5;

	/**
	 * The chosen index is stored as RegioVorhersageKeuze, so this order must match the pages;
	 * RadarTest ties index 3 to the West radar.
	 */
	static final String[] REGIOS = { "Deutschland", "Nordwest", "Nordost", "West", "Ost", "Mitte", "Südwest", "Südost" };

	ViewPager pager;
	TabAdapter adapter;
	SharedPreferences prefs;
	int starttab;
	/**
	 * True while page 4 shows the chooser. getItem, getItemId and getPageTitle all read it, so it
	 * must be set before a rebuild.
	 */
	boolean locatieKiezer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Globals.adjustFontScale(getResources().getConfiguration());
		setContentView(R.layout.main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Globals.checkAankoop(this);

		try {
			// The settings list stores this as text, e.g. "5" opens on the warnings page; text
			// that is not a number opens the live page.
			starttab = Integer.parseInt(prefs.getString("algemeen", "1"));
		} catch (NumberFormatException e) {
			starttab = TAB_LIVE;
		}
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new TabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(starttab);
	}

	public void ZetTitel(String titel) {
		setTitle(titel);
	}

	/** Builds the pages anew (their views reload) and shows the given tab. */
	private void ToonTab(int tab) {
		pager.setAdapter(adapter);
		pager.setCurrentItem(tab);
	}

	public void SchakelnaarVerwachting() {
		// commit writes synchronously, so the reloaded forecast page already reads 0.
		prefs.edit().putInt("Verwachtingklik", 0).commit();
		ToonTab(TAB_VERWACHTING);
	}

	public void SchakelnaarAlarm() {
		pager.setCurrentItem(TAB_ALARM);
	}

	public void AlarmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warnung");
		builder.setMessage("Für Ihre Region liegt eine Unwetterwarnung vor.");
		builder.setPositiveButton("Anzeigen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SchakelnaarAlarm();
			}
		});
		builder.setNegativeButton("Schließen", null);
		builder.create().show();
	}

	public void SchakelLocatieKiezerUit() {
		locatieKiezer = false;
		// Always returns to the live page once the chooser closes.
		ToonTab(TAB_LIVE);
	}

	public void SchakelLocatieKiezerUitZonderNavigatie() {
		if (locatieKiezer) {
			locatieKiezer = false;
			ToonTab(pager.getCurrentItem());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean gekocht = prefs.getBoolean("gekocht", false);
		// A paid user gets the other menu; MenuTest shows it has no purchase entry.
		getMenuInflater().inflate(gekocht ? R.menu.hoofdmenu_gekocht : R.menu.hoofdmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitem1:
			startActivity(new Intent(this, SetAppPreference.class));
			return true;
		case R.id.menuitem2:
			// The flag is set before the rebuild so the adapter hands out the chooser.
			locatieKiezer = true;
			ToonTab(TAB_PRO);
			return true;
		case R.id.menuitem3:
			RegioKiezen();
			return true;
		case R.id.menuitem4:
			startActivity(new Intent(this, BillingActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Stores the radar and forecast region (0..7) and reloads the tabs with it. */
	private void RegioKiezen() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Radar- und Vorhersageregion");
		builder.setSingleChoiceItems(REGIOS, prefs.getInt("RegioVorhersageKeuze", 0),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Stored and the dialog closed before the rebuild, so the rebuilt pages
						// read the new value.
						prefs.edit().putInt("RegioVorhersageKeuze", item).commit();
						dialog.dismiss();
						ToonTab(pager.getCurrentItem());
					}
				});
		builder.create().show();
	}

	class TabAdapter extends FragmentPagerAdapter {

		TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case TAB_RADAR:
				// Only when the radar is the start page does it get the geselecteerd class; the
				// maps page follows the same rule.
				return position == starttab ? new RadarFragment1geselecteerd() : new RadarFragment1();
			case TAB_LIVE:
				return new HierNuFragment2Landscape();
			case TAB_KAARTEN:
				return position == starttab ? new KaartenFragment3geselecteerd() : new KaartenFragment3();
			case TAB_VERWACHTING:
				return new VerwachtingFragment35();
			case TAB_PRO:
				return locatieKiezer ? new GeoConfigFragment5() : new ProFragment5();
			default:
				return new UnwetterFragment6();
			}
		}

		/** The chooser gets its own id, so that it and the Pro tab are kept apart. */
		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter looks up an existing fragment by this id on a rebuild. With 4
			// it would reattach ProFragment5 and never call getItem, so the chooser uses 50, which
			// lies outside 0..5.
			return position == TAB_PRO && locatieKiezer ? 50 : position;
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			int[] titels = { R.string.menu1, R.string.menu2, R.string.menu3, R.string.menu35, R.string.menu5, R.string.menu6 };
			// While the chooser is open, page 4 takes its title from ihreorte, which MenuTest
			// expects as "Ihre Orte".
			return getString(position == TAB_PRO && locatieKiezer ? R.string.ihreorte : titels[position]);
		}
	}
}
