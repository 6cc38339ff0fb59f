package com.cyneria.calfeedSync.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.ui.dialogs.UninstallDialogFragment;

/**
 * The app's start: adds a feed or opens the settings of the existing feeds.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
    }

    /**
     * Bound to onClick of the add button.
     */
    public void addFeed(View view) {
        startActivity(AccountPreferences.createIntent(this, true));
    }

    /**
     * Bound to onClick of the settings button.
     */
    public void showFeeds(View view) {
        startActivity(AccountPreferences.createIntent(this, false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.launcher_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_uninstall) {
            new UninstallDialogFragment().show(getFragmentManager(), "UninstallDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
