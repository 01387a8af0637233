package peldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import peldanor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArpitSettingsFragmentTest {
    private static final int MAIN_SWITCH = 0, NOTIFICATION = 1, AUTO_REFRESH = 2, WIDGET = 3, TOTAL = 4;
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
                preferences = (ListView) fragment.getView();
            }
        }
    }

    private void tap(int row) {
        preferences.performItemClick(null, row, row);
    }

    private String stored(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    private boolean started(Class<?> service) {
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
        openSettings();
        assertEquals(ArpitOverlayService.class.getName(), nextStopped());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearStartedServices();

        tap(MAIN_SWITCH);
        tap(NOTIFICATION);
        tap(AUTO_REFRESH);
        tap(WIDGET);
        tap(TOTAL);
        assertEquals("true", stored(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE));
        assertEquals("true", stored(ArpitConstant.HIDENOTIFYING, ArpitConstant.HIDEDATA));
        assertEquals("true", stored(ArpitConstant.AUTOREFRESH_HEADER, ArpitConstant.AUTOREFRESH_DATA));
        assertEquals("true", stored(ArpitConstant.KeY_Widgetonoff, "Markset"));
        assertEquals("true", stored(ArpitConstant.total_data_check, ArpitConstant.KeY_idle_switch1));
        assertTrue(started(ArpitUpdateService.class));
        assertTrue(started(ArpitOverlayService.class));

        Robolectric.buildService(ArpitOverlayService.class).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new Notification());
        tap(MAIN_SWITCH);
        tap(NOTIFICATION);
        tap(AUTO_REFRESH);
        tap(WIDGET);
        tap(TOTAL);
        assertEquals("false", stored(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE));
        assertEquals("false", stored(ArpitConstant.HIDENOTIFYING, ArpitConstant.HIDEDATA));
        assertEquals("false", stored(ArpitConstant.AUTOREFRESH_HEADER, ArpitConstant.AUTOREFRESH_DATA));
        assertEquals("false", stored(ArpitConstant.KeY_Widgetonoff, "Markset"));
        assertEquals("false", stored(ArpitConstant.total_data_check, ArpitConstant.KeY_idle_switch1));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(ArpitUpdateService.class.getName(), nextStopped());
        assertEquals(ArpitOverlayService.class.getName(), nextStopped());
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertFalse(wm.getViews().contains(ArpitOverlayService.myView));
    }

    @Test
    public void widgetAsksForOverlayPermissionAndComesBackWhenSettingsAreCreatedAgain() {
        ShadowSettings.setCanDrawOverlays(false);
        openSettings();
        tap(WIDGET);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.peldanor", request.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(started(ArpitOverlayService.class));

        tap(MAIN_SWITCH);
        shadowOf(app).clearStartedServices();
        openSettings();
        assertTrue(started(ArpitOverlayService.class));
    }
}
