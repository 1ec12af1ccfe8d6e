package kjv.study.bible.offline;

import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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

    /**
     * The highlighted list titles the mark item by the row background, and all its rows are
     * marked; favourites may be unmarked, so the title follows the stored mark here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // super runs first so the menu items exist before the title is changed.
        super.onCreateContextMenu(menu, v, menuInfo);
        // ver_mark shows the stored mark text. "0" offers to mark the verse; any other value
        // offers to remove the mark.
        TextView mark = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.ver_mark);
        menu.findItem(R.id.mark).setTitle(mark.getText().toString().equals("0") ? R.string.mark : R.string.mark_del);
    }
}
