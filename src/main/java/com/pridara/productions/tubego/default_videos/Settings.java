/*
 * Every way out of this screen, the toolbar arrow or Back, goes through finish. Before closing,
 * finish compares each of three current preferences with its stored old value.
 */
package com.pridara.productions.tubego.default_videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pridara.productions.tubego.BaseActivity;
import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.utils.AppPreferences;
import com.pridara.productions.tubego.utils.Pref;

/**
 * Hosts SettingsFragment. On closing, Home is opened afresh when the language, location or
 * safe-search setting differs from its value when the fragment was opened.
 */
public class Settings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
        getActionBarToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores SettingsFragment by itself; adding it
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        }
    }

    @Override
    public void finish() {
        if (changed(AppPreferences.PREF_LANGUAGE_CODE, AppPreferences.PREF_OLD_LANGUAGE_CODE, "en")
                || changed(AppPreferences.PREF_LOCATION_CODE, AppPreferences.PREF_OLD_LOCATION_CODE, "US")
                || changed(AppPreferences.PREF_SAFE_SEARCH, AppPreferences.PREF_OLD_SAFE_SEARCH, getString(R.string.moderate))) {
            Intent intent = new Intent(this, Home.class);
            // CLEAR_TOP drops any screens stacked above an existing Home in the task, so closing
            // Settings lands on Home rather than on an older screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    private boolean changed(String key, String oldKey, String defaultValue) {
        // Both keys are read with the same default, so a key that was never written counts as that
        // default. For example, with no stored language and no stored old language, both read "en"
        // and count as unchanged.
        return !Pref.getValue(this, key, defaultValue).equals(Pref.getValue(this, oldKey, defaultValue));
    }
}
