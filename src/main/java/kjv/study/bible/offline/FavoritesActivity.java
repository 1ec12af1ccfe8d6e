package kjv.study.bible.offline;

import android.net.Uri;

/**
 * The favourite verses, with the same rows, menu and colour sheet as the highlighted list.
 */
public class FavoritesActivity extends HighlightedActivity {

    @Override
    protected Uri getListUri() {
        return LebanonInheritance.favsUri;
    }

    @Override
    protected int getTitleId() {
        return R.string.favorites_title;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.favorites_empty;
    }
}
