/*
 * Shows the app's settings screen built from a preference resource, with a button that closes the
 * activity, and keeps the summaries of two list preferences showing their chosen entry. The
 * summaries are set when the activity resumes. They are set again whenever one of those two keys
 * changes while the activity is in the foreground, because the change listener is registered in
 * onResume and removed in onPause.
 */
package com.callafen.wetterlive;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

public class SetAppPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * These keys must match the keys in the preference resource; findPreference returns null
         * for a key it does not find, and the summary calls below would then fail.
         */
        public static final String KEY_LIST_PREFERENCE_FILES ="algemeen";
        public static final String KEY_LIST_PREFERENCE_WIND ="windschakelaar";

        private ListPreference mListPreferencefiles;
     private ListPreference mListPreferencewind;

        /**
         * Close button handler: finishing the activity returns to the previous screen, since
         * preference values are stored by the preference framework as soon as they change.
         */
        View.OnClickListener buttonPrefOnClickListener =

                new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                                finish();
                        }

        };



        @Override
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                   addPreferencesFromResource(R.layout.preferences_app);

                // The custom root layout replaces the default content view; for a
                // PreferenceActivity it must contain a ListView with the id android.R.id.list so
                // the preference screen still has a place to render.
                setContentView(R.layout.preferences_app_root);
                Button button_pref = (Button)findViewById(R.id.button_pref);
                button_pref.setOnClickListener(buttonPrefOnClickListener);

         mListPreferencefiles= (ListPreference) getPreferenceScreen()
              .findPreference(KEY_LIST_PREFERENCE_FILES);
          mListPreferencewind= (ListPreference) getPreferenceScreen()
              .findPreference(KEY_LIST_PREFERENCE_WIND);


   }

   @Override
   protected void onResume() {
      super.onResume();

      // getEntry returns null when the stored value matches none of the entries, for example
      // before any choice was made, so toString would throw; the exception is swallowed, the
      // summary keeps its resource default, and a failure on the first line also skips the second.
      try
      {
      mListPreferencefiles.setSummary("Einstellung: " + mListPreferencefiles.getEntry().toString());
      mListPreferencewind.setSummary("Einstellung: " + mListPreferencewind.getEntry().toString());
      }
    catch(Exception e)
    { //do nothing
    }
  
      getPreferenceScreen().getSharedPreferences()
          .registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   protected void onPause() {
      super.onPause();
      getPreferenceScreen().getSharedPreferences()
          .unregisterOnSharedPreferenceChangeListener(this);
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
       String key) {

      // The listener is called for every key in the shared preferences, so only the two list keys
      // refresh a summary, and getEntry here already reflects the value just saved.
      if (key.equals(KEY_LIST_PREFERENCE_FILES)) {
         mListPreferencefiles.setSummary("Einstellung: " + mListPreferencefiles.getEntry().toString());
      } else if (key.equals(KEY_LIST_PREFERENCE_WIND)) {
         mListPreferencewind.setSummary("Einstellung: " + mListPreferencewind.getEntry().toString());

    }

   }

}
