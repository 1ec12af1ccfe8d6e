package kjv.study.bible.offline;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 16: LebanonInheritance, read through the content resolver as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void providerServesBooksSplitAt39ChaptersAndVerses() {
        assertEquals("66 Genesis Revelation", rows(LebanonInheritance.booksUri, null, null, "nombre"));
        assertEquals("39 Genesis Malachi", rows(LebanonInheritance.booksOldUri, null, null, "nombre"));
        assertEquals("27 Matthew Revelation", rows(LebanonInheritance.booksNewUri, null, null, "nombre"));
        // The book id goes in the sort order, the chapter in the selection.
        assertEquals("150 1 150", rows(LebanonInheritance.chaptersUri, null, "19", "_id"));
        assertEquals("6 The LORD is my shepherd; I shall not want. Surely goodness",
                rows(LebanonInheritance.versesUri, "23", "19", "texto").substring(0, 60));
    }

    @Test
    public void providerListsFavouritesNotesAndMarksTheAppStores() {
        BibleDatabase db = new BibleDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.toggleFavorite(verseId(66, 22, 21));
        db.setMark(verseId(19, 23, 1), 1);
        db.saveNote(1, 1, 2, "Spirit"); // notes are keyed by the book number
        db.close();
        String grace = "The grace of our Lord Jesus Christ be with you all. Amen.";
        String shepherd = "The LORD is my shepherd; I shall not want.";
        assertEquals("1 " + grace + " " + grace, rows(LebanonInheritance.favsUri, null, null, "texto"));
        assertEquals("1 " + shepherd + " " + shepherd, rows(LebanonInheritance.highUri, null, null, "texto"));
        assertEquals("1 Spirit Spirit", rows(LebanonInheritance.notsUri, null, null, "notas"));
        assertEquals("1 2 2", rows(LebanonInheritance.notsUri, null, null, "numero"));
    }

    private String verseId(int book, int chapter, int verse) {
        try (Cursor c = resolver.query(LebanonInheritance.versesUri, null, String.valueOf(chapter), null, String.valueOf(book))) {
            c.moveToPosition(verse - 1);
            return c.getString(c.getColumnIndex("_id"));
        }
    }

    /** "count first last" of one column. */
    private String rows(Uri uri, String selection, String sortOrder, String column) {
        try (Cursor c = resolver.query(uri, null, selection, null, sortOrder)) {
            int i = c.getColumnIndex(column);
            c.moveToFirst();
            String first = c.getString(i);
            c.moveToLast();
            return c.getCount() + " " + first + " " + c.getString(i);
        }
    }
}
