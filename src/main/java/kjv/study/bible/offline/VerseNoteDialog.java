/*
 * Shows a dialog with one verse's book, chapter, number and text, translated into the user's
 * language, along with any saved note for that verse. Confirming with non-empty text saves the
 * note and opens JourneysParts at that verse. Each call opens its own database connection and
 * cursor, which are closed when the dialog is dismissed.
 */
package kjv.study.bible.offline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class VerseNoteDialog {

    private final AppHelper helper;
    private EditText noteInput;
    private Context context;
    private BibleDatabase database;

    public VerseNoteDialog(Context context) {

        this.helper = AppHelper.instance;
        this.context = context;
    }

    // verse info dialog
    public void showVerseDialog(int verseId) {

        // Each call opens a new database connection; the dialog closes it and the cursor when it is
        // dismissed, whether by OK, Cancel, back or a tap outside.
        database = new BibleDatabase(context);
        database.open();
        // Columns are read without moving the cursor, so getVerses must return it already
        // positioned on the verse row.
        final Cursor verses = database.getVerses(verseId);

        helper.getPrefs(context);
        final String lang = helper.getLanguage(context);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        ScrollView dialogView = (ScrollView) LayoutInflater.from(context).inflate(R.layout.according_fathers, null);

        // Divides a fixed value by scaledDensity, so denser screens get a smaller pixel minimum:
        // at a scaledDensity of 2.0 the minimum height is 1500 px.
        int minHeight = (int) (3000.0F / context.getResources().getDisplayMetrics().scaledDensity);
        dialogView.setMinimumHeight(minHeight);

        final String num = verses.getString(verses.getColumnIndex("numero"));
        // The book column is parsed as an int; non-numeric text throws NumberFormatException.
        final int book = Integer.parseInt(verses.getString(verses.getColumnIndex("libro")));
        final String chapter = verses.getString(verses.getColumnIndex("capitulo"));
        String bookTranslate = database.getBookName(book);
        final String bookName = helper.translate(bookTranslate, lang);
        // Notes are keyed by this book number, not by the book value from the cursor.
        final int bookNumber = database.getBookNumber(book);
        String textTranslate = verses.getString(verses.getColumnIndex("texto"));
        final String text = helper.translate(textTranslate, lang);
        // Returns null when the verse has no note.
        final String note = database.getNote(bookNumber, Integer.parseInt(chapter), Integer.parseInt(num));

        TextView verseText = dialogView.findViewById(R.id.ver_texto);
        TextView verseNum = dialogView.findViewById(R.id.ver_num);
        TextView verseChap = dialogView.findViewById(R.id.ver_chap);
        TextView verseBook = dialogView.findViewById(R.id.ver_book);
        noteInput = dialogView.findViewById(R.id.ver_nota);
        TextView noteDate = dialogView.findViewById(R.id.note_date);

        Button ok = dialogView.findViewById(R.id.ok);
        Button cancel = dialogView.findViewById(R.id.cancel);

        verseBook.setText(bookName);
        verseChap.setText(chapter + ":");
        verseNum.setText(num);
        verseText.setText(text);

        // if has note show it and date
        if (note != null) {

            // A stored note holds its text and date separated by '|', so it must contain the
            // separator. For example "Amen|d" puts "Amen" in the input and formats "d" as the
            // date.
            String[] split = note.split("\\|");
            noteInput.setText(split[0]);
            noteDate.setText("(" + helper.formatDate(split[1]) + ")");
        } else {

            noteDate.setVisibility(View.GONE);
        }

        dialog.setContentView(dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                verses.close();
                database.close();
            }
        });
        dialog.show();

        ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String inputStr = noteInput.getText().toString().trim();

                // Blank or whitespace-only input saves nothing and just closes the dialog, so any
                // existing note is kept.
                if (!inputStr.equals("")) {

                    database.saveNote(bookNumber, Integer.parseInt(chapter), Integer.parseInt(num), inputStr);

                    Intent intent = new Intent(context, JourneysParts.class);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", Integer.parseInt(chapter));
                    intent.putExtra("ChapQuant", database.getChapterCount(book));
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Ver", Integer.parseInt(num));
                    // context must be an Activity, because after starting it is cast to set the
                    // fade transition.
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                // Dismissing triggers the listener that closes the cursor and database, so
                // saveNote and getChapterCount must run before this line.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }
}
