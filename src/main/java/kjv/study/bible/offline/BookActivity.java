/*
 * onCreate reads the book id and name from the intent and puts the name into a custom action bar
 * view. It then sets up a five-column grid whose adapter starts with no cursor. The rows arrive
 * through loader 112, whose query goes to LebanonInheritance.chaptersUri, and the finished cursor
 * is swapped into the adapter. A tap hands the chapter number and the adapter's row count to
 * AppHelper.openChapter.
 */
package kjv.study.bible.offline;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * The chapters of one book as a grid (same layouts as the home book grid, without the tabs); a
 * tap opens the chapter.
 */
public class BookActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private int bookId;
    private String bookName;
    private VerseCursorAdapter chapterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ephraim_therefore);
        AppHelper.instance.styleWindow(this, getWindow());
        findViewById(R.id.topMenu).setVisibility(View.GONE);
        // Without the extra, book 1 is shown.
        bookId = getIntent().getIntExtra("Book", 1);
        bookName = getIntent().getStringExtra("BookName");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            @SuppressLint("InflateParams") View customView = LayoutInflater.from(this).inflate(R.layout.shoulder_hear, null);
            ((TextView) customView.findViewById(R.id.toolbar_title)).setText(bookName);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The default title is off so that only the custom view shows the book name.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        GridView chapterGrid = findViewById(R.id.librosList);
        chapterGrid.setNumColumns(5);
        // The chapters cursor has one column, "_id", holding the chapter number.
        chapterAdapter = new VerseCursorAdapter(this, R.layout.city_foundation, null,
                new String[]{"_id"}, new int[]{R.id.libro_name}, 0);
        chapterGrid.setAdapter(chapterAdapter);
        // The adapter holds one row per chapter, so its count is passed as the chapter count; the
        // two zeros are the verse and daily arguments.
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is the chapter number.
                AppHelper.instance.openChapter(BookActivity.this, bookName, (int) id, bookId, 0, chapterAdapter.getCount(), 0);
            }
        });
        // initLoader reuses an existing loader with this id, so a recreated activity gets the
        // loaded cursor again instead of querying anew.
        LoaderManager.getInstance(this).initLoader(112, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The provider reads the book id from the sort-order argument.
        return new CursorLoader(this, LebanonInheritance.chaptersUri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader keeps ownership of the cursors it delivers, so the adapter only switches to
        // the new one.
        chapterAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is about to be closed, so the adapter must let go of it first.
        chapterAdapter.swapCursor(null);
    }
}
