package kjv.study.bible.offline;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: the first launch (numRun still 0) shows the intro slides, later ones open the home
 * screen. HomeActivity raises numRun for launches coming from here or from the intro.
 */
public class TekoahCommanded extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // numRun reads 0 until HomeActivity first writes it.
        int runCount = AppHelper.instance.getPrefs(this).getInt("numRun", 0);
        Intent intent;
        if (runCount == 0) {
            intent = new Intent(this, IntroActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("Ref", "Splash");
        }
        startActivity(intent);
        // Finished so that Back never returns to this empty launcher screen.
        finish();
    }
}
