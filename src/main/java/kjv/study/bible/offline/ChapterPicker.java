/*
 * show builds the labels 1..chapterCount and puts them in a five-column grid inside an AlertDialog
 * titled with the book name. A pick dismisses the dialog before opening the chapter through
 * AppHelper.openChapter.
 */
package kjv.study.bible.offline;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog with a grid of the book's chapter numbers; a pick opens that chapter.
 */
public class ChapterPicker {

    private final Activity activity;

    public ChapterPicker(Activity activity) {
        this.activity = activity;
    }

    public void show(final int book, final int chapterCount, final String bookName) {
        // A chapterCount of 0 leaves the grid empty; a negative one throws when the array is made.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        GridView grid = new GridView(activity);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock layout's TextView is reused, and only its text is centred in the cell.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        // The dialog is built before the click listener is set so that the listener can dismiss
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setView(grid)
                .create();
        // Picking position 4 opens chapter 5, with verse and daily left at 0.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Grid positions are 0-based, chapters start at 1.
                AppHelper.instance.openChapter(activity, bookName, position + 1, book, 0, chapterCount, 0);
            }
        });
        dialog.show();
    }
}
