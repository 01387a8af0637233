/*
 * Drives the monthly tab through MainActivity, with tracking and network state set by
 * ArpitUpdateServiceTest's helpers. One test checks the row texts, colours and unit choice, then
 * checks that both the floating button and the PassedData broadcast reload the list without losing
 * the scroll position. The other checks that a service already running is not started again and
 * that each reason for an empty list is shown as a toast.
 */
package peldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static peldanor.ArpitUpdateServiceTest.text;
import static peldanor.ArpitUpdateServiceTest.today;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.peldanor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import peldanor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArpitDataUsageMonthlyTest {
    private final ArpitDataBaseManager db = new ArpitDataBaseManager(RuntimeEnvironment.getApplication());

    @Before
    public void forgetReceiversOfScreensFromEarlierTests() throws ReflectiveOperationException {
        // LocalBroadcastManager is a static singleton that outlives each test's application.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the field makes getInstance build a new manager, so list fragments from earlier
        // tests no longer receive this test's broadcasts.
        instance.set(null, null);
    }

    @Test
    public void listsEveryDayInItsUnitAndReloadsOnButtonAndBroadcast() {
        ArpitUpdateServiceTest.setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "true");
        ArpitUpdateServiceTest.connectOnly(ConnectivityManager.TYPE_WIFI);
        // Values are in kilobytes: 2048 shows as 2.0mb, 512 stays 512.0kb, and 2560 / 1024 gives
        // 2.5mb.
        db.insertNumber(today(), "2048", "512", "2560");
        // 1023.996 kb is just below 1024, yet it is expected as 1.0mb once rounded to one decimal.
        db.insertNumber("Mon, 01 Jan", "1023.996", "0", "1023.996");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ArpitUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        ListView list = (ListView) activity.findViewById(R.id.list_v);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Today", text(first, R.id.dates_mobiledata));
        // Today's row is labelled and coloured apart from the others, whose background is checked
        // below.
        assertEquals(0xff7d3a7d, ((ColorDrawable) first.findViewById(R.id.selected_layout).getBackground()).getColor());
        assertEquals("2.0mb", text(first, R.id.mobiledata_mobiledata));
        assertEquals("512.0kb", text(first, R.id.wifidata_mobiledata));
        assertEquals("2.5mb", text(first, R.id.textView13_mobiledata));
        View second = list.getAdapter().getView(1, first, list);
        assertEquals("Mon, 01 Jan", text(second, R.id.dates_mobiledata));
        assertEquals(0xff4c5887, ((ColorDrawable) second.findViewById(R.id.selected_layout).getBackground()).getColor());
        assertEquals("1.0mb", text(second, R.id.mobiledata_mobiledata));

        // Rows added after the screen opened stay unseen until a reload; these 28 make 30 in all.
        for (int day = 2; day < 30; day++) {
            db.insertNumber(day + " Jan", "1", "1", "2");
        }
        activity.findViewById(R.id.fab).performClick();
        assertEquals(30, list.getAdapter().getCount());

        // Scrolling down first makes it possible to check that the broadcast reload keeps the
        // first visible position at 20.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        db.insertNumber("30 Jan", "1", "1", "2");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.intent.PassedData"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, list.getAdapter().getCount());
        assertEquals(20, list.getFirstVisiblePosition());
    }

    @Test
    public void leavesARunningServiceAndTellsWhyNothingIsListedWhenTrackingIsOffOrNoNetwork() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing the update service as running makes the activity skip starting it, as the null
        // next-started service shows.
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), ArpitUpdateService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        ArpitUpdateServiceTest.setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "false");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(activity.getString(R.string.EnableInternet), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.list_v)).getAdapter());

        ArpitUpdateServiceTest.setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "true");
        // Tracking is now on but no network is connected, so a different toast explains the empty
        // list; the service is still listed as running.
        ArpitUpdateServiceTest.connectOnly(-1);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.Nointernet), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.list_v)).getAdapter());
    }
}
