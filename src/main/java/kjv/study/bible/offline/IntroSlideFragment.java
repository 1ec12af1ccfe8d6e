/*
 * Shows one slide of an onboarding pager and lets the user grant the permission that slide stands
 * for. Its background, title, description and icon come from four arrays indexed by the
 * "slider-position" argument. Tapping the button or icon routes through requestPermission:
 * location and phone state go to EasyPermissions with request codes 25 and 35, whose answers come
 * back through onRequestPermissionsResult, while overlay and autostart go through AppHelper and
 * system intents. When a slide becomes visible, the title id read from BibleApplication's saved
 * state in onCreate is passed to applyPermissionAction, and the slide then stores its own title id
 * there.
 */
package kjv.study.bible.offline;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class IntroSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
        LocationTracker.LocationListener {

    private final AnalyticsTracker analytics;

    private final AppHelper permissionHelper;
    /**
     * Removed from the handler on pause, on view destruction and before each permission request.
     */
    private Runnable pendingRunnable;
    private Context appContext;
    /**
     * Title string id copied from BibleApplication in onCreate; 0 means none, which falls to the
     * default branch of applyPermissionAction. Reset to 0 in onDestroyView.
     */
    private int savedState = 0;
    /**
     * Index into the four arrays below, so it must lie in 0..5.
     */
    private int sliderPosition;
    private LocationTracker locationTracker;
    private SharedPreferences prefs;
    /**
     * The four arrays are parallel: index i gives slide i's title, description, icon and
     * background, so all must keep six entries in the same order. The title id also picks the
     * permission action; for example, position 1 gives location_title, which requests location.
     */
    private static final int[] titleIds = new int[]{R.string.permissions_subtitle, R.string.location_title,
            R.string.phone_state_title, R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
    private static final int[] descriptionIds = new int[]{R.string.permissions_desc, R.string.location_desc,
            R.string.phone_state_desc, R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
    private static final int[] iconIds = new int[]{R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state,
            R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};
    private static final int[] backgroundIds = new int[]{R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg,
            R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg};

    /**
     * The final handler is declared further down but must be assigned here, with the two
     * singletons taken at construction.
     */
    public IntroSlideFragment() {

        this.analytics = AnalyticsTracker.instance;
        this.permissionHelper = AppHelper.instance;
        this.handler = new ActivityHandler(this);
    }

    /**
     * Values go in the arguments bundle so they survive fragment recreation; onCreate reads the
     * position back.
     */
    public static IntroSlideFragment newInstance(int position, int quantity) {
        IntroSlideFragment fragment = new IntroSlideFragment();

        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        fragment.setArguments(args);

        return fragment;
    }

    private final ActivityHandler handler;

    /**
     * A Handler subclass with no handleMessage; the fragment only uses it through removeCallbacks.
     */
    private static class ActivityHandler extends Handler {

        public ActivityHandler(IntroSlideFragment fragment) {

            new WeakReference<>(fragment);
        }
    }

    // request specific permission after click
    private void applyPermissionAction(int title) {

        // title is a string resource id, not a position. Any id outside the four permission
        // titles, including 0, does nothing.
        switch (title) {

            case R.string.location_title:

                requestLocationPermission();
                break;

            case R.string.phone_state_title:

                requestPhoneStatePermission();
                break;

            case R.string.overlay_title:

                permissionHelper.requestOverlayPermission(appContext, this);
                break;

            case R.string.autostart_title:

                // Tries each intent in order and launches only the first that resolves to an
                // activity. The inner break leaves the loop, so both preference writes happen only
                // when an intent was launched; if none resolve, nothing is stored.
                for (Intent intent: permissionHelper.autoStartIntents) {

                    if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

                        startActivity(intent);

                        // update to custom detection of permission for this device
                        if (prefs != null) {

                            prefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        // Written to the default shared preferences, which are a separate store
                        // from prefs.
                        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;

            default: break;
        }
    }

    // start location updates if permitted, otherwise request location permission
    private void requestLocationPermission() {

        // If coarse location is already granted, starts the shared tracker with this fragment as
        // listener. Otherwise it requests with code 25, and onPermissionsGranted calls this method
        // again so the tracker starts after the grant.
        if (EasyPermissions.hasPermissions(appContext,
            Manifest.permission.ACCESS_COARSE_LOCATION)) {

            locationTracker = LocationTracker.getInstance();
            locationTracker.start(appContext, this);
        } else {

            EasyPermissions.requestPermissions(
                    permissionHelper.buildPermissionRequest(appContext, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    // request phone status permission
    private void requestPhoneStatePermission() {

        // When the permission is already held nothing happens and no event is tracked.
        if (!EasyPermissions.hasPermissions(appContext,
            Manifest.permission.READ_PHONE_STATE)) {

            EasyPermissions.requestPermissions(
                    permissionHelper.buildPermissionRequest(appContext, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Location updates run until the fragment is destroyed, so a start from the grant
        // callback outlives the resume that follows the permission dialog.
        if (locationTracker != null) {

            locationTracker.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set background, title, description and icon
        view.setBackground(requireActivity().getDrawable(backgroundIds[sliderPosition]));

        TextView titleTxt = view.findViewById(R.id.subTitle);
        TextView descTxt = view.findViewById(R.id.description);
        ImageView iconLogo = view.findViewById(R.id.logoIcon);

        titleTxt.setText(titleIds[sliderPosition]);
        descTxt.setText(descriptionIds[sliderPosition]);
        iconLogo.setImageResource(iconIds[sliderPosition]);

        final TextView allowButton = view.findViewById(R.id.allowButton);

        // update allow button
        if (allowButton != null) {
            // The first slide hides its button, and the last slide relabels it never_permission.
            // The click handler below goes by this label.
            if (titleIds[sliderPosition] == R.string.permissions_subtitle) {

                allowButton.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.finish_title) {

                allowButton.setText(getText(R.string.never_permission));
            }
        }

        // allow for perm button
        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // the "never" button asks for confirmation before skipping permissions
                    if (allowButton.getText().toString().equals(appContext.getText(R.string.never_permission).toString())) {

                        AlertDialog.Builder alertDialog =
                                new AlertDialog.Builder(appContext, R.style.popupRationaleStyle);
                        alertDialog.setTitle(appContext.getString(R.string.are_you_sure));
                        alertDialog.setMessage(appContext.getString(R.string.never_permission_body));
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(appContext.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button_which) {

                                // Only the positive button records the flag and the event; the
                                // negative button just closes the dialog.
                                if (prefs != null) {

                                    prefs.edit().putBoolean("neverPermissions", true).apply();
                                }
                                analytics.trackEvent(appContext, "Intro", "Click", "Never permissions");
                            }
                        });
                        alertDialog.setNegativeButton(appContext.getString(R.string.exit_no), null);

                        alertDialog.show();
                    } else {

                        requestPermission(sliderPosition);
                    }
                }
            });
        }

        // allow for perm logo
        iconLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon skips the never check, so on the finish slide it reaches
                // requestPermission, which has no case for finish_title and does nothing.
                requestPermission(sliderPosition);
            }
        });
    }

    /**
     * Handle user's grant/deny action on slide fragment
     *
     * @param position of IntroSlide
     */
    public void requestPermission(int position) {

        // remove pending;
        handler.removeCallbacks(pendingRunnable);

        // Same mapping as applyPermissionAction, but chosen by slide position instead of a stored
        // title id.
        switch (titleIds[position]) {

            case R.string.location_title:

                requestLocationPermission();
                break;

            case R.string.phone_state_title:

                requestPhoneStatePermission();
                break;

            case R.string.overlay_title:

                // The helper returns a boolean, and the Granted event is tracked only when it is
                // true.
                if (permissionHelper.requestOverlayPermission(appContext, this)) {

                    analytics.trackEvent(appContext, "Permission", "Overlay", "Granted");
                }
                break;

            case R.string.autostart_title:

                for (Intent intent: permissionHelper.autoStartIntents) {

                    if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

                        startActivity(intent);

                        // update to custom detection of permission for this device
                        if (prefs != null) {

                            prefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;

            default: break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Only codes 25 and 35 are tracked, but the toast below is shown for every denial,
        // whatever the code.
        switch (requestCode) {

            case 25: analytics.trackEvent(appContext, "Permission", "Location", "Denied");
                break;

            case 35: analytics.trackEvent(appContext, "Permission", "State", "Denied");
                break;

            default: break;
        }
        // deny help
        Toast.makeText(appContext, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // overlay result
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Checked on any activity result whatever its requestCode, so returning from the
            // autostart settings also shows the toast while overlay is off. Below API 23 there is
            // no check.
            boolean overlayDenied = !Settings.canDrawOverlays(appContext.getApplicationContext());

            if (overlayDenied) {

                Toast.makeText(appContext, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

        // A null result is ignored; otherwise the latest fix goes into the application's static
        // field, where later fixes overwrite it.
        if (locationResult != null) {

            BibleApplication.location = locationResult.getLastLocation();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        switch (requestCode) {

            case 35: {

                // Phone state needs no follow-up, so only the event is tracked.
                analytics.trackEvent(appContext, "Permission", "State", "Granted");
            }
            break;
            case 25: {

                // location granted, start location updates
                requestLocationPermission();
                analytics.trackEvent(appContext, "Permission", "Location", "Granted");
            }
            break;

            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext can be null here, in which case prefs stays null; this is why every prefs
        // write is null-checked.
        appContext = getContext();

        if (appContext != null) {

            prefs = permissionHelper.getPrefs(appContext);
        }

        BibleApplication app = (BibleApplication) requireActivity().getApplication();
        // A snapshot taken once per creation; later setSavedState calls from other slides do not
        // update this field.
        savedState = app.getSavedState();

        if (getArguments() != null) {
            // A missing key gives 0, the permissions slide.
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding is required for EasyPermissions to call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.shechem_tiglathpiles, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remove pending
        handler.removeCallbacks(pendingRunnable);
        // Clears both the local copy and the application value, so a slide created afterwards
        // reads 0 and replays no action.
        savedState = 0;
        BibleApplication app = (BibleApplication) requireActivity().getApplication();
        app.setSavedState(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager calls this whenever the slide's visibility changes. Position 0, the
        // permissions slide, is skipped entirely.
        if (isVisibleToUser) {

            if (sliderPosition > 0) {

               // Example: if the application held location_title when this fragment was created,
               // becoming visible requests location again.
               applyPermissionAction(savedState);

                // Stores this slide's title id for the next slide to read. The finish slide
                // matches no case and leaves the stored value unchanged.
                switch (titleIds[sliderPosition]) {

                    case R.string.overlay_title: {

                        BibleApplication app = (BibleApplication) requireActivity().getApplication();
                        app.setSavedState(R.string.overlay_title);
                    }
                    break;

                    case R.string.location_title: {

                        BibleApplication app = (BibleApplication) requireActivity().getApplication();
                        app.setSavedState(R.string.location_title);
                    }
                    break;

                    case R.string.phone_state_title: {

                        BibleApplication app = (BibleApplication) requireActivity().getApplication();
                        app.setSavedState(R.string.phone_state_title);
                    }
                    break;

                    case R.string.autostart_title: {

                        BibleApplication app = (BibleApplication) requireActivity().getApplication();
                        app.setSavedState(R.string.autostart_title);
                    }
                    break;

                    default: break;
                }
            }
        }
    }
}
