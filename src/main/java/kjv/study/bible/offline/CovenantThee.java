/*
 * Broadcast receiver that, for any broadcast with a non-null action, starts the toolbar service
 * through the shared helper when the helper reports the toolbar as enabled.
 */
package kjv.study.bible.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CovenantThee extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {
            AppHelper helper = AppHelper.instance;

            if(helper.isToolbarEnabled(context)) {
                helper.startToolbarService(context);
            }
        }
    }
}
