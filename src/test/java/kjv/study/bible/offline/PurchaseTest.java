/*
 * Tests the remove-ads screen ConcerningJourneyed and what it stores in AppHelper's prefs. The
 * first test clicks buy, then feeds the screen a purchase result and an onProductPurchased call
 * with null details; it expects an error toast and no paid state. The second test passes built
 * TransactionDetails and expects the prefs to hold a hash of the device id and purchase fields,
 * the paid and no-banner flags, the ad flags cleared, a restart dialog shown, and the buy button
 * disabled on a new screen.
 */
package kjv.study.bible.offline;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remove ads (ConcerningJourneyed, job 12): unpaid behind the real billing check; a purchase only by the test's call. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same prefs object the screen writes through AppHelper, so the assertions read what the
     * screen stored.
     */
    private final SharedPreferences prefs = AppHelper.instance.getPrefs(app);

    @Test
    public void buyDoesNothingAndRejectedResultStaysUnpaid() {
        ConcerningJourneyed screen = Robolectric.buildActivity(ConcerningJourneyed.class).setup().get();
        // Clicking buy in this environment is expected to start no activity.
        screen.findViewById(R.id.buy).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A purchase result whose signature the billing check rejects: error message, still unpaid.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2ln")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\",\"purchaseToken\":\"t\"}");
        // The screen gets the result as if it came back from the billing flow; the signature is
        // rejected, so nothing must be stored.
        screen.onActivityResult(32459, Activity.RESULT_OK, result);
        // null details stand for a purchase that did not pass the check.
        screen.onProductPurchased("remove_ads", null);
        assertEquals(app.getString(R.string.subscribe_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.contains("purchaseInfo"));
        // No restart dialog is shown, and buy stays enabled so the user can try again.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.findViewById(R.id.buy).isEnabled());
    }

    @Test
    public void purchaseStoresHashDropsAdsAndOffersRestart() {
        ConcerningJourneyed screen = Robolectric.buildActivity(ConcerningJourneyed.class).setup().get();
        // PurchaseInfo is built from the purchase JSON and the signature "sig"; its parsed
        // purchaseData supplies the time and the token.
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(
                "{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok\"}", "sig"));
        screen.onProductPurchased("remove_ads", details);

        // Taken from the parsed details rather than written out, so the expected string uses the
        // same Date the screen saw.
        Date time = details.purchaseInfo.purchaseData.purchaseTime;
        // Fields in the order the stored hash expects: device id, product id, token, the Date's
        // toString, its millis and the signature, joined by "|".
        String fields = AppHelper.instance.getDeviceId(app) + "|remove_ads|tok|" + time + "|" + time.getTime() + "|sig";
        assertEquals(AppHelper.instance.hashString(fields), prefs.getString("purchaseInfo", null));
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertTrue(prefs.getBoolean("noBanner", false));
        // Static flags on BibleApplication; both must be false after the purchase.
        assertFalse(BibleApplication.admobEnabled || BibleApplication.facebookEnabled);
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing() && restart.findViewById(R.id.subscription_reload_button) != null);

        // A fresh screen is expected to read the stored purchase and disable buy.
        ConcerningJourneyed again = Robolectric.buildActivity(ConcerningJourneyed.class).setup().get();
        assertFalse(again.findViewById(R.id.buy).isEnabled());
    }
}
