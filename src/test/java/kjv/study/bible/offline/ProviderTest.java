/*
 * Reads LebanonInheritance through the application's ContentResolver with the argument layout the
 * screens use: for chapters the book id goes in sortOrder, for verses the chapter goes in
 * selection and the book in sortOrder. rows() reduces each query to "count first last" of one
 * column, so a single string checks both the size and the range.
 */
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

    /**
     * The test's shared resolver, taken from the Robolectric application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void providerServesChaptersAndTheVersesOfTheWholeText() {
        // The book id goes in the sort order, the chapter in the selection.
        assertEquals("150 1 150", rows(LebanonInheritance.chaptersUri, null, "19", "_id"));
        // For verses the selection holds "count first last" of the texto column: 6 verses, then
        // the text of verse 1. The 60-character cut drops the rest of the joined string.
        assertEquals("6 The LORD is my shepherd; I shall not want. Surely goodness",
                rows(LebanonInheritance.versesUri, "23", "19", "texto").substring(0, 60));
        // Chapter 2 of book 1 is expected to hold 25 verses, numbered 1 to 25.
        assertEquals("25 1 25", rows(LebanonInheritance.versesUri, "2", "1", "numero"));
        // Book 19, chapter 119: 176 verses.
        assertEquals("176 1 176", rows(LebanonInheritance.versesUri, "119", "19", "numero"));
        // Book 65 is expected to have one chapter (chapter 1) with 25 verses.
        assertEquals("25 1 25", rows(LebanonInheritance.versesUri, "1", "65", "numero"));
    }

    /** "count first last" of one column. */
    private String rows(Uri uri, String selection, String sortOrder, String column) {
        // try-with-resources closes the cursor. An empty cursor would make getString throw after
        // moveToFirst fails.
        try (Cursor c = resolver.query(uri, null, selection, null, sortOrder)) {
            int i = c.getColumnIndex(column);
            c.moveToFirst();
            String first = c.getString(i);
            c.moveToLast();
            return c.getCount() + " " + first + " " + c.getString(i);
        }
    }
}
