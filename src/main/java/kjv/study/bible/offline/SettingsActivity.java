package kjv.study.bible.offline;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * Hosts SettingsFragment; opened from the menus and, through JudahElijah, from the toolbar
 * notification.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.instance.styleWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // android.R.id.content lets the fragment fill the window without a layout file.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
