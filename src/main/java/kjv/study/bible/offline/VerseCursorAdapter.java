package kjv.study.bible.offline;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The cursor adapter the book grid and the verse lists subclass; it binds the given columns to
 * the given views.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * Every argument goes straight to SimpleCursorAdapter: from[i] is bound to the view with id
     * to[i], so both arrays must have the same length.
     */
    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
