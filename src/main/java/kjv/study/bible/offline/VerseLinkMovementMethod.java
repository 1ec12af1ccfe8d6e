/*
 * Routes taps on links inside a TextView. When the finger lifts, it finds the URLSpan under the
 * touch point. If the href is three digit groups joined by colons, it looks up that book's name
 * and chapter count in BibleDatabase and passes them to AppHelper.openChapter. Every other touch
 * falls through to LinkMovementMethod's own handling, and getInstance hands out one shared
 * instance.
 */
package kjv.study.bible.offline;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for the links in comments. A link whose href is "book:chapter:verse" opens that
 * chapter at the verse; any other link is left to the default handling.
 */
public class VerseLinkMovementMethod extends LinkMovementMethod {

    /**
     * Created on the first getInstance call and reused for every TextView after that; the class
     * keeps no per-widget state.
     */
    private static VerseLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new VerseLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch into layout coordinates by removing padding and adding scroll: a
            // tap at x=120 with 16 px left padding and 40 px horizontal scroll lands at x=144 in
            // the text layout.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                // Only an href that splits into exactly three all-digit parts is taken as a verse
                // reference. So "2:5:7" opens book 2, chapter 5, verse 7, while "2:5" or a web
                // address goes to the default handling.
                String[] parts = links[0].getURL().split(":");
                if (parts.length == 3 && parts[0].matches("\\d+") && parts[1].matches("\\d+") && parts[2].matches("\\d+")) {
                    openVerse(widget.getContext(), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    // Returning true consumes the lift, so the default handler does not also try
                    // to open the span's URL.
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void openVerse(Context context, int book, int chapter, int verse) {
        AppHelper helper = AppHelper.instance;
        // A connection is opened just for the two lookups and closed before navigating; the book
        // name is translated into the app's current language first.
        BibleDatabase database = new BibleDatabase(context);
        database.open();
        String bookName = helper.translate(database.getBookName(book), helper.getLanguage(context));
        int chapterCount = database.getChapterCount(book);
        database.close();
        helper.openChapter(context, bookName, chapter, book, verse, chapterCount, 0);
    }
}
