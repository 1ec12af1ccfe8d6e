/*
 * Broadcast receiver that, on each broadcast, asks the shared helper whether the device is online
 * and reads the intent's "state" extra only when it is.
 */
package kjv.study.bible.offline;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeavensQuickly extends BroadcastReceiver {

    private final AppHelper helper = AppHelper.instance;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean connectionStatus = helper.isOnline(context);

        if (connectionStatus) {
            intent.getStringExtra("state");
        }
    }

}
