package kjv.study.bible.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible store: books, verses (with their mark, italic and favourite flags), headers,
 * comments and notes. Built on first use from assets/bible.sql and assets/verses.sql. All
 * instances share one helper; the connection closes when the last open instance closes.
 */
public class BibleDatabase {

    /**
     * onUpgrade does nothing, so raising VERSION alone keeps the old tables and data as they are.
     */
    private static final String NAME = "bible.db";
    private static final int VERSION = 1;
    /**
     * Every verse query returns these seven columns in this order; getNotes lists the same ones
     * with a "v." prefix, then the note text and date.
     */
    private static final String VERSE_COLUMNS = "_id, libro, capitulo, numero, texto, mark, bis";

    /**
     * helper and openCount are read and changed only under the BibleDatabase class lock. openCount
     * counts the instances whose db is set.
     */
    private static Helper helper;
    private static int openCount;

    private final Context context;
    private SQLiteDatabase db;

    public BibleDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            super(context, NAME, null, VERSION);
            this.context = context;
        }

        // Runs in the helper's transaction: the schema, books, headers and comments, then the verses
        // that the build made from Debian's bible-kjv.
        @Override
        public void onCreate(SQLiteDatabase db) {
            run(db, "bible.sql");
            run(db, "verses.sql");
        }

        // One statement may span lines; each ends with ';' at the end of a line.
        private void run(SQLiteDatabase db, String asset) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"))) {
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                        continue;
                    }
                    // The untrimmed line is kept with its newline, so the lines of a statement
                    // that spans lines stay apart.
                    statement.append(line).append('\n');
                    if (trimmed.endsWith(";")) {
                        // An SQL error here leaves onCreate, and the helper's transaction rolls
                        // back. No half-built database is kept, and the next open builds it again.
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } catch (IOException e) {
                // onCreate cannot throw IOException, so a missing asset is rethrown unchecked and
                // aborts the build the same way.
                throw new RuntimeException("Cannot read " + asset, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    public void open() {
        synchronized (BibleDatabase.class) {
            // A second open on the same instance is not counted, so one close balances it.
            if (db != null) {
                return;
            }
            // One helper per application context
            if (helper == null || helper.context != context) {
                helper = new Helper(context);
            }
            // On first use this runs onCreate, so the first open pays for loading both SQL assets.
            db = helper.getWritableDatabase();
            openCount++;
        }
    }

    public void close() {
        synchronized (BibleDatabase.class) {
            if (db == null) {
                return;
            }
            // Queries on this instance fail after close, because db is null.
            db = null;
            openCount--;
            // Only the last instance to close shuts the shared connection; the others keep using
            // it.
            if (openCount == 0) {
                helper.close();
            }
        }
    }

    // Books with ids from..to, for the home grid
    public Cursor getBooks(int from, int to) {
        // Both bounds are inclusive: 1 and 5 return books 1 through 5.
        return db.rawQuery("SELECT _id, nombre FROM libros WHERE _id BETWEEN ? AND ? ORDER BY _id",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    // The chapter numbers 1..n of a book, as "_id"
    public Cursor getChapters(int book) {
        MatrixCursor chapters = new MatrixCursor(new String[]{"_id"});
        // A book id that is not in libros gives a count of 0 and an empty cursor.
        int count = getChapterCount(book);
        for (int i = 1; i <= count; i++) {
            chapters.addRow(new Object[]{i});
        }
        return chapters;
    }

    public Cursor getVerses(int book, int chapter) {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    // One verse, the cursor already on its row
    public Cursor getVerses(int verseId) {
        Cursor cursor = db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE _id = ?",
                new String[]{String.valueOf(verseId)});
        // With no matching id the cursor has no row; the false result of moveToFirst is ignored.
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor searchVerses(int book, int chapter, String text) {
        // The text is bound, but % and _ in it still act as LIKE wildcards. "love" becomes
        // "%love%"; SQLite's LIKE ignores case only for ASCII letters.
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    public Cursor getFavorites() {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE fav = 1 ORDER BY libro, capitulo, numero", null);
    }

    public Cursor getHighlighted() {
        // mark is compared as text because setMark stores it as a string; '0' means unmarked.
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE mark <> '0' ORDER BY libro, capitulo, numero", null);
    }

    // Verses with a note; notes are keyed by the book number, not the book id
    public Cursor getNotes() {
        // A note appears only when its book number, chapter and verse match an existing verse.
        return db.rawQuery("SELECT v._id, v.libro, v.capitulo, v.numero, v.texto, v.mark, v.bis, n.notas, n.date"
                + " FROM notas n JOIN libros l ON l.numero = n.libro"
                + " JOIN versiculos v ON v.libro = l._id AND v.capitulo = n.capitulo AND v.numero = n.numero"
                + " ORDER BY v.libro, v.capitulo, v.numero", null);
    }

    public String getBookName(int book) {
        return queryString("SELECT nombre FROM libros WHERE _id = ?", String.valueOf(book));
    }

    // The key of notes, comments and headers
    public int getBookNumber(int book) {
        String number = queryString("SELECT numero FROM libros WHERE _id = ?", String.valueOf(book));
        // parseInt throws if numero holds anything but digits.
        return number == null ? 0 : Integer.parseInt(number);
    }

    public int getChapterCount(int book) {
        String count = queryString("SELECT capitulos FROM libros WHERE _id = ?", String.valueOf(book));
        return count == null ? 0 : Integer.parseInt(count);
    }

    public String getHeader(int bookNumber, int chapter, int verse) {
        return queryString("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookNumber), String.valueOf(chapter), String.valueOf(verse));
    }

    // HTML, may hold verse links
    public String getComment(int bookNumber, int chapter, int verse) {
        return queryString("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookNumber), String.valueOf(chapter), String.valueOf(verse));
    }

    // "text|date", or null without a note
    public String getNote(int bookNumber, int chapter, int verse) {
        // In SQLite, || with a NULL operand gives NULL, so a note whose text or date is NULL reads
        // as no note.
        return queryString("SELECT notas || '|' || date FROM notas WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookNumber), String.valueOf(chapter), String.valueOf(verse));
    }

    public void saveNote(int bookNumber, int chapter, int verse, String text) {
        ContentValues values = new ContentValues();
        values.put("libro", bookNumber);
        values.put("capitulo", chapter);
        values.put("numero", verse);
        values.put("notas", text);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // A row is replaced only when this insert hits a unique constraint on notas; otherwise the
        // note is added as a new row.
        db.insertWithOnConflict("notas", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isFavorite(String verseId) {
        return "1".equals(queryString("SELECT fav FROM versiculos WHERE _id = ?", verseId));
    }

    // True when the verse became a favourite
    public boolean toggleFavorite(String verseId) {
        // fav must stay 0 or 1 for 1 - fav to flip it (1 - 0 = 1, 1 - 1 = 0). An unknown id
        // updates nothing and then reads false.
        db.execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", new Object[]{verseId});
        return isFavorite(verseId);
    }

    // Stores 0 (no mark), 1 (default mark) or a colour; true when the row is now marked
    public boolean setMark(String verseId, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", String.valueOf(color));
        int rows = db.update("versiculos", values, "_id = ?", new String[]{verseId});
        // False both when the mark was cleared and when no row has this id.
        return rows > 0 && color != 0;
    }

    // A random verse: verse number, book id, chapter, book name, text
    public ArrayList<String> getVerse() {
        ArrayList<String> verse = new ArrayList<>();
        // ORDER BY RANDOM() sorts every verse to pick one.
        Cursor cursor = db.rawQuery("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto"
                + " FROM versiculos v JOIN libros l ON l._id = v.libro ORDER BY RANDOM() LIMIT 1", null);
        // An empty table gives an empty list, so callers must check its size.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < 5; i++) {
                verse.add(cursor.getString(i));
            }
        }
        cursor.close();
        return verse;
    }

    private String queryString(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        // Null both when there is no row and when the first column is NULL.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
