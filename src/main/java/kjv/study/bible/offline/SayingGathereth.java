/*
 * onReceive takes the day's verse from AppHelper.getDailyVerse and parses its first six fields. It
 * builds a tap intent for JourneysParts carrying the book, chapter, verse and chapter count, makes
 * sure the channel exists, and posts the notification.
 */
package kjv.study.bible.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

/**
 * Daily-verse alarm (set by AppHelper.scheduleAlarm): posts notification 3010 with the verse of
 * the day; a tap opens its chapter at the verse, and the chapter screen then cancels the
 * notification.
 */
public class SayingGathereth extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The verse of the day, the same one the toolbar's Daily shortcut shows: chapter count,
        // text, book id, book name, verse, chapter, day, background.
        ArrayList<String> daily = AppHelper.instance.getDailyVerse(context);
        // Only the first six fields are read; a shorter list means there is no verse, and nothing
        // is posted.
        if (daily.size() < 6) {
            return;
        }
        int chapterCount = Integer.parseInt(daily.get(0));
        // The verse text goes through Html.fromHtml, so the notification shows plain text without
        // tags.
        String text = Html.fromHtml(daily.get(1)).toString();
        int bookId = Integer.parseInt(daily.get(2));
        String bookName = daily.get(3);
        int verseNumber = Integer.parseInt(daily.get(4));
        int chapter = Integer.parseInt(daily.get(5));

        Intent open = new Intent(context, JourneysParts.class);
        open.putExtra("Daily", 1);
        open.putExtra("Ver", verseNumber);
        open.putExtra("Book", bookId);
        open.putExtra("Chap", chapter);
        open.putExtra("ChapQuant", chapterCount);
        open.putExtra("BookName", bookName);
        // A receiver has no activity task, so the activity needs a new one; CLEAR_TOP drops the
        // screens above an existing JourneysParts instance.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT lets a later alarm replace the extras held under request code 3010;
        // IMMUTABLE exists from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent tap = PendingIntent.getActivity(context, 3010, open, flags);

        // Channels are needed from Android 8; creating an existing channel again does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // For example, book name Genesis, chapter 1 and verse 3 give the title Genesis 1:3.
        String title = bookName + " " + chapter + ":" + verseNumber;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true);
        // Posting under the fixed id 3010 replaces the previous day's notification instead of
        // adding another.
        NotificationManagerCompat.from(context).notify(3010, builder.build());
    }
}
