/*
 * Subscription screen built on BillingProcessor. onCreate reads the product and merchant ids,
 * disables the buy button if prefs already mark a purchase, and creates and initializes the
 * billing processor; onBillingInitialized then sets the ready flag that the buy button checks. A
 * successful purchase stores a hash of the purchase details and the purchased flag in prefs, then
 * shows a dialog that schedules a relaunch and ends the process. Billing activity results are
 * offered to the processor first, and the processor is released in onDestroy.
 */
package kjv.study.bible.offline;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import kjv.study.bible.offline.restfirst.WhereasPrisoners;

public class ConcerningJourneyed extends BaseActivity implements BillingProcessor.IBillingHandler {

    private final AnalyticsTracker analytics = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;
    private Context context;
    private SharedPreferences prefs;

    private BillingProcessor billing;
    private AppCompatActivity activity;
    private String deviceId;
    /**
     * Static, so it is shared by every instance; onCreate sets it before either click handler can
     * read it.
     */
    private static String productId;

    /**
     * False until onBillingInitialized runs, and the buy button does nothing before then.
     */
    private boolean billingReady;

    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.restorer_apparel, null);
        final Button restartButton = (Button) dialogView.findViewById(R.id.subscription_reload_button);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(ConcerningJourneyed.this, TekoahCommanded.class);
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request
                // code and intent before creating this one.
                PendingIntent mPendingIntent = PendingIntent.getActivity(ConcerningJourneyed.this, 3432456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // RTC fires by wall-clock time, 100 ms from now, without waking the device;
                    // the null check covers a missing alarm service.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                // Ends the whole process, so TekoahCommanded is started by the alarm in a new
                // process.
                System.exit(0);
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false); //if you want to activate the option for cancel the alert, set it to 'true'

        dialog.show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(final int errorCode, final Throwable error) {
        if (analytics != null) {
            // Logs the throwable's string form, so a null error gives "Error: null"; the toast is
            // shown in either case.
            analytics.trackEvent(context, "Subscription", "Result", "Error: " + error);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the slide transition for the finish that super.onBackPressed triggers.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.afternoon_children);

        final ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        activity = this;

        helper.styleWindow(this, getWindow());

        if (analytics != null) {
            analytics.trackScreen(this, "Subscription");
        }

        productId = getResources().getString(R.string.product_id);
        String merchantId = getResources().getString(R.string.merchant_id);
        prefs = helper.getPrefs(context);
        // A stored true disables the buy button below.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        deviceId = helper.getDeviceId(context);
        // removeAds is written as 1 each time this screen is created.
        prefs.edit().putInt("removeAds", 1).apply();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billing = new BillingProcessor(this, base64EncodedPublicKey, merchantId, this);
        billing.initialize();

        final Button buy = (Button) findViewById(R.id.buy);
        if (isPurchased) {
            buy.setEnabled(false);
        }

        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isConnected = helper.isOnline(context);
                // A subscribe flow starts only when the device is online, billing is initialized,
                // the billing service is available and subscription updates are supported;
                // otherwise the tap does nothing.
                if (isConnected && billingReady &&  BillingProcessor.isIabServiceAvailable(context)) {
                    if (billing.isSubscriptionUpdateSupported()) {
                        billing.subscribe(activity, productId);
                    }
                }
            }

        });

        final TextView gplay = (TextView) findViewById(R.id.gplay);
        gplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isConnected = helper.isOnline(context);
                if (isConnected) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            billing.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so it gets the same slide transition.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ExtraData is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onProductPurchased(final String pid, final TransactionDetails details) {

        // A null details object leaves prefs untouched and shows no dialog.
        if (details != null) {

            final long transactionTime = details.purchaseInfo.purchaseData.purchaseTime.getTime();
            final String licence = details.purchaseInfo.purchaseData.purchaseToken;

            // purchaseTime appears twice in the hash input: as the Date's string form here and as
            // epoch milliseconds in transactionTimeStr.
            final String purchaseDate = String.valueOf(details.purchaseInfo.purchaseData.purchaseTime);
            final String transactionId = details.purchaseInfo.signature;
            final String transactionTimeStr = String.valueOf(transactionTime);

            // Fields are joined with "|": for example, device "d1" and product "p1" give "d1|p1|"
            // followed by the token, date, milliseconds and signature. Only the hash of this
            // string is stored.
            final String hashStr = deviceId + "|" + pid + "|" + licence + "|" + purchaseDate + "|" + transactionTimeStr + "|" + transactionId;
            final SharedPreferences.Editor prefsEditor = prefs.edit();

            prefsEditor.putString("purchaseInfo", helper.hashString(hashStr));
            prefsEditor.putBoolean("isPurchased", true);
            // apply writes asynchronously, and the restart dialog is shown after it.
            prefsEditor.apply();

            WhereasPrisoners.w().x(this);

            if (analytics != null) {
                analytics.trackEvent(context, "Subscription", "Result", "Success");
            }

            showRestartDialog();
        }
    }

}
