/*
 * Every start command posts the notification again; a start that carries a shortcut extra first
 * saves it and launches HomeActivity. showToolbar builds the buttons' PendingIntents with fixed
 * request codes 1 to 5. onDestroy cancels the notification by its id, 3020.
 */
package kjv.study.bible.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Ongoing "toolbar" notification with shortcuts. Daily, Random, Notes and Favorites come back to
 * this service, which stores the choice as "ExtraData" and opens HomeActivity (its onResume opens
 * the screen); the settings shortcut opens JudahElijah. Stopping the service removes it.
 */
public class ToolbarService extends Service {

    /**
     * This id differs from the daily-verse notification's 3010, so the two notifications don't
     * replace each other.
     */
    private static final int NOTIFICATION_ID = 3020;
    private static final String CHANNEL_ID = "toolbar";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives no interface; the service is used through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, and then only the
        // notification is posted.
        String shortcut = intent != null ? intent.getStringExtra("shortcut") : null;
        if (shortcut != null) {
            AppHelper.instance.getPrefs(this).edit().putString("ExtraData", shortcut).apply();
            Intent home = new Intent(this, HomeActivity.class);
            // Starting an activity from a service needs a new task.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        showToolbar();
        // START_STICKY asks the system to recreate the service after it is killed, so the ongoing
        // notification comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    private void showToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.toolbar_notification), NotificationManager.IMPORTANCE_LOW));
            }
        }
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.toolbar_notification_shortcuts);
        // Each shortcut has its own request code. Intents that differ only in extras would match
        // one PendingIntent, and UPDATE_CURRENT would then leave every button with the last
        // shortcut.
        views.setOnClickPendingIntent(R.id.toolbar_daily, shortcutIntent("Daily", 1));
        views.setOnClickPendingIntent(R.id.toolbar_random, shortcutIntent("Random", 2));
        views.setOnClickPendingIntent(R.id.toolbar_notes, shortcutIntent("Notes", 3));
        views.setOnClickPendingIntent(R.id.toolbar_favorites, shortcutIntent("Favorites", 4));
        Intent settings = new Intent(this, JudahElijah.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.toolbar_settings, PendingIntent.getActivity(this, 5, settings, pendingFlags()));

        // Ongoing keeps the notification from being swiped away, and the decorated style adds the
        // system header around the custom view.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setCustomContentView(views)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(false)
                .setOngoing(true);
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent shortcutIntent(String shortcut, int requestCode) {
        Intent intent = new Intent(this, ToolbarService.class);
        intent.putExtra("shortcut", shortcut);
        return PendingIntent.getService(this, requestCode, intent, pendingFlags());
    }

    /**
     * These are the same flags as the daily notification's: extras are updated in place, and the
     * intent is immutable from API 23.
     */
    private static int pendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
