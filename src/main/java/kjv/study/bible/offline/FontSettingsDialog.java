package kjv.study.bible.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the user pick the verse text size ("fontSize", in sp; 0 keeps the layout sizes) and reopens
 * the chapter with it.
 */
public class FontSettingsDialog {

    /**
     * Sizes are in sp. The 0 entry is shown as the default label.
     */
    private static final int[] SIZES = {0, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30};
    private final Activity activity;

    public FontSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verse, final int book, final int chapter, final int chapterCount,
                     final String bookName, final int daily) {
        final SharedPreferences prefs = AppHelper.instance.getPrefs(activity);
        int current = prefs.getInt("fontSize", 0);
        String[] labels = new String[SIZES.length];
        // A stored size that is not in SIZES checks the first entry, the default.
        int checked = 0;
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = SIZES[i] == 0 ? activity.getString(R.string.font_size_default) : String.valueOf(SIZES[i]);
            if (SIZES[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.font_size_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // apply writes to disk later, but the in-memory value changes at once, so
                        // the reopened chapter already reads the new size.
                        prefs.edit().putInt("fontSize", SIZES[which]).apply();
                        // The chapter screen reads fontSize in onCreate, so it is opened again at
                        // the same verse, keeping the daily flag.
                        activity.finish();
                        AppHelper.instance.openChapter(activity, bookName, chapter, book, verse, chapterCount, daily);
                        // Called after the new screen is started, this swaps the default
                        // transition for a fade.
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                })
                .show();
    }
}
