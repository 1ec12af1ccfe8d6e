package kjv.study.bible.offline;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity every screen extends; it keeps the application's count of live screens, and the
 * action bar's up button closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BibleApplication) getApplication()).activityCount++;
    }

    /**
     * Decrements before super.onDestroy, pairing each increment made in onCreate with exactly one
     * decrement.
     */
    @Override
    protected void onDestroy() {
        ((BibleApplication) getApplication()).activityCount--;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever screen is below in the task, not to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
