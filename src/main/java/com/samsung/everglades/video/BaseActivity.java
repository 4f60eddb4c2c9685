/*
 * Base of the library's pick-list and search screens (DeleteList, SelectList, SearchList): an
 * activity whose action bar Up button closes the screen.
 */
package com.samsung.everglades.video;

import android.app.Activity;
import android.view.MenuItem;

public class BaseActivity extends Activity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
