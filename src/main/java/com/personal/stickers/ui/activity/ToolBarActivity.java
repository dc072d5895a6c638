/*
 * Base activity that installs a given toolbar as the action bar, sets its title and up arrow, and
 * finishes the activity when the up arrow is tapped. Subclasses call setupToolbar after setting
 * their layout.
 */
package com.personal.stickers.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.personal.stickers.util.ActivityUtils;

public class ToolBarActivity extends BaseActivity {

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected final void setupToolbar(Toolbar toolbar, String title){
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When ActivityUtils reports the activity invalid, the home press falls out of the
                // switch to the superclass instead of finishing.
                if(!ActivityUtils.isInvalid(this)) {
                    finish();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

}
