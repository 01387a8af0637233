/*
 * Tests ArpitUpdateService's once-a-second sampling loop using shadowed traffic counters, network
 * state and preferences. Each tick takes the change in the device counters since the previous
 * sample and adds it, in kilobytes, to today's row for whichever network is active. Depending on
 * preferences it may then post a notification and a PassedData broadcast. The first tick after
 * start only sets the baseline and fills the month's rows. The helpers are static so the monthly
 * and overlay tests can reuse them.
 */
package peldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import peldanor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArpitUpdateServiceTest {
    /**
     * Counters are in bytes while the database holds kilobytes, so 1024 bytes count as 1.0.
     */
    private static final int MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ArpitDataBaseManager db = new ArpitDataBaseManager(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private int broadcasts;

    static void setting(String file, String key, String value) {
        // commit rather than apply, so the value is stored before the code under test reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Leaves only the given network connected, or none for -1. */
    static void connectOnly(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected info fills the matching per-type slot and the active network, so
        // per-type and active lookups agree.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? info : null);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private void counters(int totalRx, int totalTx, int mobileRx, int mobileTx) {
        // Total and mobile counters are set separately; Wi-Fi traffic shows up as growth in the
        // totals with no mobile growth.
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(totalTx);
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
    }

    private void startAndRunFirstTick() {
        // The receiver counts PassedData broadcasts so a test can check how many ticks announced a
        // change.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("com.intent.PassedData"));
        Robolectric.buildService(ArpitUpdateService.class).create().startCommand(0, 1);
        // Idling runs what the start posted for now, which is the first sample; later samples wait
        // for tick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick() {
        // Advancing one second of looper time runs exactly one more sample.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Today's row key, as ArpitUtils.InsertIntoDbAllDaysOfMonth writes it. */
    static String today() {
        return new SimpleDateFormat("EEE, dd MMM", Locale.US).format(new Date());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiTicksAddUpInTodaysRowAndShowInNotificationAndMonthlyList() {
        setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "true");
        setting(ArpitConstant.HIDENOTIFYING, ArpitConstant.HIDEDATA, "true");
        setting(ArpitConstant.AUTOREFRESH_HEADER, ArpitConstant.AUTOREFRESH_DATA, "true");
        connectOnly(ConnectivityManager.TYPE_WIFI);
        // These values are the baseline, and the first tick records nothing from them.
        counters(MB, MB / 2, 0, 0);
        startAndRunFirstTick();

        List<String> days = db.getAllDays();
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), days.size());
        String today = today();
        assertEquals(today, days.get(0));

        // Tick one adds 20 kb received and 4 kb sent, 24 kb; tick two adds 10 + 2 = 12 kb, so
        // Wi-Fi ends at 36 kb.
        counters(MB + 20 * 1024, MB / 2 + 4 * 1024, 0, 0);
        tick();
        counters(MB + 30 * 1024, MB / 2 + 6 * 1024, 0, 0);
        tick();

        assertEquals(36.0, db.getwifiDatafromcurrentdate(today), 0.001);
        assertEquals(0.0, db.getmobileDatafromcurrentdate(today), 0.001);
        assertEquals(36.0, db.getTotal().get(0), 0.001);
        // One broadcast per sample with auto refresh on: the first tick and the two above.
        assertEquals(3, broadcasts);

        Notification notification = shadowOf(nm).getNotification(1);
        View content = notification.contentView.apply(app, null);
        // The rates are those of the last tick, 10 kb received and 2 kb sent in one second; 1.03Mb
        // matches the received counter, (1024 + 30) / 1024 ≈ 1.03.
        assertEquals("10kb/sec", text(content, R.id.textView1_notification_show));
        assertEquals("2kb/sec", text(content, R.id.textView2_notification_show));
        assertEquals("1.03Mb", text(content, R.id.textView3_notification_show));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list_v);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Today", text(row, R.id.dates_mobiledata));
        assertEquals("36.0kb", text(row, R.id.wifidata_mobiledata));
        assertEquals("36.0kb", text(row, R.id.textView13_mobiledata));
        // The header totals sum the whole table, which here holds only today's traffic.
        assertEquals("36.0kb", text(activity.getWindow().getDecorView(), R.id.wifi_total));
        assertEquals("36.0kb", text(activity.getWindow().getDecorView(), R.id.total_total));
    }

    @Test
    public void eachNetworksTicksAddOnlyItsOwnBytesWithNotificationOffAndNoBroadcast() {
        setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "true");
        setting(ArpitConstant.HIDENOTIFYING, ArpitConstant.HIDEDATA, "false");
        connectOnly(ConnectivityManager.TYPE_MOBILE);
        // An unrelated notification, showing that turning notifications off cancels it too.
        nm.notify(5, new Notification());
        counters(2 * MB, MB, MB, MB / 2);
        startAndRunFirstTick();
        String today = db.getAllDays().get(0);

        // Mobile grows by 1 MB received and 2 kb sent, so 1024 + 2 = 1026 kb go to mobile; the
        // totals grew by the same amount, so nothing is left for Wi-Fi.
        counters(3 * MB, MB + 2 * 1024, 2 * MB, MB / 2 + 2 * 1024);
        tick();
        assertEquals(1026.0, db.getmobileDatafromcurrentdate(today), 0.001);

        connectOnly(ConnectivityManager.TYPE_WIFI);
        // Switching networks with no new traffic adds nothing.
        tick();
        // Only the totals grew, by 1 MB, so this tick adds 1024 kb to Wi-Fi.
        counters(4 * MB, MB + 2 * 1024, 2 * MB, MB / 2 + 2 * 1024);
        tick();
        connectOnly(ConnectivityManager.TYPE_MOBILE);
        counters(5 * MB, MB + 2 * 1024, 3 * MB, MB / 2 + 2 * 1024);
        // Another 1 MB on mobile brings mobile to 1026 + 1024 = 2050 kb.
        tick();
        // Back on Wi-Fi, the total counters have also counted the last megabyte of mobile data.
        connectOnly(ConnectivityManager.TYPE_WIFI);
        tick();

        assertEquals(2050.0, db.getmobileDatafromcurrentdate(today), 0.001);
        assertEquals(1024.0, db.getwifiDatafromcurrentdate(today), 0.001);
        // The row total is both networks together: 2050 + 1024 = 3074.
        assertEquals(3074.0, db.getTotal().get(0), 0.001);
        assertEquals(0, shadowOf(nm).size());
        // Auto refresh was never set in this test, so no tick broadcasts.
        assertEquals(0, broadcasts);
    }

    @Test
    public void rebuildsTheMonthFromTodayWhenTodayIsTheLastStoredDay() {
        setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "true");
        connectOnly(ConnectivityManager.TYPE_WIFI);
        // With this flag set and today stored as the last row, the first tick rebuilds the month
        // starting from today.
        app.getSharedPreferences("Data", Context.MODE_PRIVATE).edit().putBoolean("checkthat", true).commit();
        String today = today();
        db.insertNumber("Mon, 01 Jan", "5", "5", "10");
        db.insertNumber(today, "7", "7", "14");
        counters(MB, MB, 0, 0);

        startAndRunFirstTick();

        List<String> days = db.getAllDays();
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), days.size());
        assertEquals(today, days.get(0));
        // Today's old total of 14 is gone and the baseline tick adds nothing, so the rebuilt row
        // reads 0.
        assertEquals(0.0, db.getTotal().get(0), 0.001);
    }

    @Test
    public void samplesNothingWhenCountersAreUnsupportedOrTrackingIsOff() {
        connectOnly(ConnectivityManager.TYPE_WIFI);
        setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "true");
        // The counters keep their shadow defaults here, which the service treats as unsupported:
        // it shows a toast and writes no rows.
        startAndRunFirstTick();
        assertEquals(app.getString(R.string.didntsupport), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllDays().isEmpty());

        setting(ArpitConstant.KEY_VALUE, ArpitConstant.KEY_CHECK_VALUE, "false");
        counters(MB, MB, 0, 0);
        startAndRunFirstTick();
        // With tracking off, neither the first tick nor a later one writes rows or posts the
        // notification.
        tick();
        assertTrue(db.getAllDays().isEmpty());
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void runsOneSamplingLoopHoweverOftenStartedAndNoneOnceDestroyed() {
        counters(MB, MB, 0, 0);
        // Two start commands must not start two loops.
        ServiceController<ArpitUpdateService> service =
                Robolectric.buildService(ArpitUpdateService.class).create().startCommand(0, 1).startCommand(0, 2);
        tick();
        // seconds_interval is static and keeps its value from earlier tests, so only its change
        // per tick is compared.
        int ticks = ArpitUpdateService.seconds_interval;
        tick();
        assertEquals(ticks + 1, ArpitUpdateService.seconds_interval);
        service.destroy();
        tick();
        // After destroy, a further second adds no tick.
        assertEquals(ticks + 1, ArpitUpdateService.seconds_interval);
    }
}
