/*
 * Answers content queries by matching the URI path to a code and calling the matching
 * BibleDatabase read, then returns its Cursor unchanged. The database object is built in onCreate
 * and opened again on each query. The chapter and verse paths use sortOrder and selection as
 * numeric arguments rather than SQL clauses. The write methods and getType change nothing and
 * return null or 0.
 */
package kjv.study.bible.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider for the Bible books, chapters, verses, favourites, notes and highlights.
 */
public class LebanonInheritance extends ContentProvider {
	
	public static final Uri booksUri = Uri.parse("content://kjv.study.bible.offline/books");
	public static final Uri chaptersUri = Uri.parse("content://kjv.study.bible.offline/chaps");
	public static final Uri versesUri = Uri.parse("content://kjv.study.bible.offline/vers");
	public static final Uri favsUri = Uri.parse("content://kjv.study.bible.offline/favs");
	public static final Uri notsUri = Uri.parse("content://kjv.study.bible.offline/nots");
	public static final Uri highUri = Uri.parse("content://kjv.study.bible.offline/high");
	public static final Uri booksOldUri = Uri.parse("content://kjv.study.bible.offline/books_old");
	public static final Uri booksNewUri = Uri.parse("content://kjv.study.bible.offline/books_new");
	/**
	 * Refreshed from a string resource at the start of every query; it splits the list of books
	 * between the books_old and books_new paths.
	 */
	public static int lastNtBook;

	/**
	 * Unknown paths match NO_MATCH (-1) and fall to the default branch.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("kjv.study.bible.offline", "books", 1);
        uriMatcher.addURI("kjv.study.bible.offline", "chaps", 2);
        uriMatcher.addURI("kjv.study.bible.offline", "vers", 3);
        uriMatcher.addURI("kjv.study.bible.offline", "favs", 4);
        uriMatcher.addURI("kjv.study.bible.offline", "nots", 5);
        uriMatcher.addURI("kjv.study.bible.offline", "high", 8);
        uriMatcher.addURI("kjv.study.bible.offline", "books_old", 6);
        uriMatcher.addURI("kjv.study.bible.offline", "books_new", 7);
    }

    BibleDatabase database;
    
    @Override
	public boolean onCreate() {
		database = new BibleDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor cu;
        int match = uriMatcher.match(uri);
        // Integer.parseInt throws NumberFormatException if the resource is not a whole number.
        lastNtBook = Integer.parseInt(BibleApplication.getAppContext().getString(R.string.last_nt_book));
        database.open();

        switch (match) {
			case 1:
				cu = database.getBooks(0, 100);
				break;
			case 2:
				// sortOrder must hold a number string; null or non-numeric input throws
				// NumberFormatException before any rows are read.
				cu = database.getChapters(Integer.valueOf(sortOrder));
				break;
			case 3:
				// Both sortOrder and selection must be numeric strings here.
				cu = database.getVerses(Integer.valueOf(sortOrder), Integer.valueOf(selection));
				break;
			case 4:
				cu = database.getFavorites();
				break;
			case 5:
				cu = database.getNotes();
				break;
			case 6:
				// With a resource value of 5, books_old calls getBooks(0, 5) and books_new calls
				// getBooks(6, 100), so the two ranges do not overlap.
				cu = database.getBooks(0, lastNtBook);
				break;
			case 7:
				cu = database.getBooks(lastNtBook+1, 100);
				break;
			case 8:
				cu = database.getHighlighted();
				break;
			default:
				// An unmatched URI returns a null cursor rather than throwing.
				cu = null;
				break;
		}
		return cu;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}

}
