package kjv.study.bible.offline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity every screen extends; it keeps the application's count of live screens.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BibleApplication) getApplication()).activityCount++;
    }

    @Override
    protected void onDestroy() {
        ((BibleApplication) getApplication()).activityCount--;
        super.onDestroy();
    }
}
