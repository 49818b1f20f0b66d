package com.pridara.productions.tubego;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.pridara.productions.tubego.utils.AnalyticsHelper;

/**
 * Base of every screen: the layout's Toolbar becomes the support action bar, so titles and menus
 * show on it.
 */
public class BaseActivity extends AppCompatActivity {
    private Toolbar mActionBarToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every screen's creation; initialize only builds the tracker on the first call.
        AnalyticsHelper.initialize(this);
    }

    /**
     * Looks the Toolbar up once and caches it. Call only after setContentView: a layout without
     * toolbar_actionbar gives null, and the lookup is tried again next call.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }
}
