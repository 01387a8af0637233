/*
 * Tests ArpitSettingsFragment through the settings tab of MainActivity. Each row tap toggles a
 * string value in its own preferences file and starts or stops the service that row names. Opening
 * the tab also applies the stored widget state. The second test follows the overlay permission
 * round trip out to Settings and back through the activity result.
 */
package peldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.peldanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import peldanor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArpitSettingsFragmentTest {
    /**
     * Row positions in the list, matching the order of MIRRORS.
     */
    private static final int MAIN_SWITCH = 0, WIDGET = 3;
    /** The file and key that each row, in order, writes. */
    private static final String[][] MIRRORS = {
            {ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE},
            {ArpitConstant.HIDENOTIFYING, ArpitConstant.HIDEDATA},
            {ArpitConstant.AUTOREFRESH_HEADER, ArpitConstant.AUTOREFRESH_DATA},
            {ArpitConstant.KeY_Widgetonoff, "Markset"},
            {ArpitConstant.total_data_check, ArpitConstant.KeY_idle_switch1}};
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ListView preferences;

    /** Opens the settings tab as a user does. */
    private void openSettings() {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArpitSettingsFragment) {
                // The fragment's root view is the preference list that the taps go to.
                preferences = (ListView) fragment.getView();
            }
        }
    }

    private void tap(int row) {
        // The row index serves as both position and id; no child view is passed.
        preferences.performItemClick(null, row, row);
    }

    /**
     * Each tap flips its row's value, so a first pass from unset gives true and a second pass
     * gives false.
     */
    private void tapEachRowExpecting(String value) {
        for (int row = 0; row < MIRRORS.length; row++) {
            tap(row);
            assertEquals(value, app.getSharedPreferences(MIRRORS[row][0], Context.MODE_PRIVATE).getString(MIRRORS[row][1], null));
        }
    }

    private boolean started(Class<?> service) {
        // Looks through every start recorded since the last clear, not just the next one, because
        // several rows start services in one pass.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    private String nextStopped() {
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void eachPreferenceMirrorsItsValueAndStartsOrStopsWhatItNames() {
        ArpitOverlayService.wm = null; // as in a process where the overlay was never created
        openSettings();
        // With the widget preference unset, opening settings stops the overlay service.
        assertEquals(ArpitOverlayService.class.getName(), nextStopped());
        // Granting the permission first makes the widget row start the overlay directly instead of
        // asking for permission.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearStartedServices();

        tapEachRowExpecting("true");
        assertTrue(started(ArpitUpdateService.class));
        assertTrue(started(ArpitOverlayService.class));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new Notification());
        tapEachRowExpecting("false");
        // Turning the rows off leaves no notification, including the unrelated one posted above.
        assertEquals(0, shadowOf(nm).size());
        // Stops are recorded in row order: the update service, then the overlay.
        assertEquals(ArpitUpdateService.class.getName(), nextStopped());
        assertEquals(ArpitOverlayService.class.getName(), nextStopped());
    }

    @Test
    public void widgetAsksForOverlayPermissionAndComesBackWhenSettingsAreCreatedAgain() {
        ShadowSettings.setCanDrawOverlays(false);
        openSettings();
        tap(WIDGET);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The request names this app's package, so Settings opens the overlay page for this app.
        assertEquals("package:com.peldanor", request.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(started(ArpitOverlayService.class));

        tap(MAIN_SWITCH);
        shadowOf(app).clearStartedServices();
        // The widget value stored by the earlier tap makes a freshly opened settings tab start the
        // overlay again.
        openSettings();
        assertTrue(started(ArpitOverlayService.class));
    }
}
