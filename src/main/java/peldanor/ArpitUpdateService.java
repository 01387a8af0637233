/*
 * Measures network traffic once a second from a started service and keeps per-day Wi-Fi and mobile
 * totals in a database. onStartCommand checks that the traffic counters are readable and starts
 * mRunnable on a main-thread Handler. Each tick calls wifi_Usage and mobile_Usage for whichever
 * network is connected, but only while the KEY_CHECK_VALUE preference is "true". Both usage
 * methods call InsertDB to make sure a row exists for today, then add the tick's kilobytes to that
 * row. They then pass the rates to NotificationBuilder, which may broadcast a refresh and show or
 * clear the ongoing notification.
 */
package peldanor;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.peldanor.R;

import peldanor.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArpitUpdateService extends IntentService {

    /**
     * Tick period in ms; run() sets it to 1000 on every tick, and it is also used as the fallback
     * elapsed time.
     */
    public static long TotalTimeInterval;
    public long mElapsedMs,mobileElapsedMs;
    private long mStartRX = 0;
    private long mStartTX = 0;
    private Handler handler = new Handler();
    /**
     * Previous raw counter readings, kept as doubles so the byte differences are divided by 1024
     * in floating point.
     */
    private double mLastRxBytes = 0;
    private double mLastTxBytes = 0;
    private double mDiffTxBytes = 0;
    private double mDiffmobileRxBytes = 0;
    private double mDiffmobileTxBytes = 0;
    private double mobileLastRxBytes = 0;
    private double mobileLastTxBytes = 0;
    private double mDiffrxBytes = 0;
    private long mLastTime = System.currentTimeMillis();
    private long mobileLastTime = System.currentTimeMillis();
    private SharedPreferences.Editor edit;
    private double totlwifiaddingperday = 0;
    private double totalmobileaddingperday=0;
    public static int downloading;
    public static int uploading;
    private SharedPreferences preferences, datapreferences,hidepreferences,autorefreshpreference;
    private ArpitDataBaseManager baseManager;
    private float wifis;
    private String check, hideornot,autorefresh;
    private List<String> DaysInDB_list;
    private String currentdate, mobilebytes;
    public static String Totaldata;
    private long totalRxBytes,totalTxBytes,mobilenetworkRXbyte,mobilenetworkTXbyte;
    private float totalmobiledatause;
    private NotificationManager notifManager,nm;
    private double total_wifi_db,total_mobile_db,total;
    private static int sec;
    /**
     * Counts ticks since the class was loaded; sec mirrors it.
     */
    public static int seconds_interval = 0;
    long mobileNow;

    public ArpitUpdateService() {
        super("ArpitUpdateService");
    }

    @Override
    public void onCreate() {
        // nm and notifManager both hold the notification manager; nm posts the notification and
        // notifManager cancels it.
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        hidepreferences = getSharedPreferences(ArpitConstant.HIDENOTIFYING, Context.MODE_PRIVATE);
        datapreferences = getSharedPreferences("Data", Context.MODE_PRIVATE);
        edit = datapreferences.edit();
        baseManager = new ArpitDataBaseManager(this);
        preferences = getSharedPreferences(ArpitConstant.KEY_VALUE, MODE_PRIVATE);
        notifManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        autorefreshpreference = getSharedPreferences(ArpitConstant.AUTOREFRESH_HEADER,MODE_PRIVATE);
        super.onCreate();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TrafficStats counters count bytes since device boot, so only differences between
        // readings give a rate.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            // A service has no window for a dialog, so the message is shown as a toast.
            Toast.makeText(this, getApplication().getString(R.string.didntsupport), Toast.LENGTH_LONG).show();
        } else {
            // Starts the loop. Each run of mRunnable posts itself again, so one post keeps
            // sampling going; a pending one from an earlier start is removed first.
            handler.removeCallbacks(mRunnable);
            handler.post(mRunnable);
        }
        // START_STICKY asks the system to recreate the service after it is killed. Because
        // super.onStartCommand is not called, no intent ever reaches onHandleIntent, and all the
        // work runs on the handler.
        return Service.START_STICKY;
    }

    // Samples the traffic counters and reschedules itself every TotalTimeInterval ms
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int timeinterval = 1000;
            TotalTimeInterval = timeinterval;
            mElapsedMs = timeinterval;
            mobileElapsedMs = timeinterval;
            check = preferences.getString(ArpitConstant.KEY_CHECK_VALUE, "false");
            // With both networks up and tracking on, a single tick can run both methods, and each
            // one updates today's row.
            if (ArpitUtils.checkwifiInternet(ArpitUpdateService.this) && check.equals("true"))
                wifi_Usage();
            else
                // The total counters also count mobile bytes, so Wi-Fi starts from a new baseline.
                mLastRxBytes = mLastTxBytes = mDiffrxBytes = mDiffTxBytes = 0;
            if (ArpitUtils.checkMobileInternet(ArpitUpdateService.this) && check.equals("true"))
                mobile_Usage();
            seconds_interval++;
            sec = seconds_interval;
            // Rescheduling happens on every tick, even when tracking is off, so the loop keeps
            // polling until onDestroy removes it.
            handler.postDelayed(mRunnable, TotalTimeInterval);
        }
    };

    private void NotificationBuilder(double tx, double rx, String wifibyte) {
        // The cast truncates toward zero, so 1.9 KB shows as 1. The static fields expose the
        // latest rates through downloaded() and uploaded().
        downloading = (int) rx;
        uploading = (int) tx;
        Totaldata = wifibyte;
        autorefresh = autorefreshpreference.getString(ArpitConstant.AUTOREFRESH_DATA, "false");
        // Only a value other than "false" sends the refresh broadcast; an exception there is
        // logged so that the notification still updates.
        if (autorefresh.equals("false")) {
            Log.e("Auto refresh false","");
        } else {
            try {
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideornot = hidepreferences.getString(ArpitConstant.HIDEDATA, "false");
        // The default "false" clears every notification of this app; any other value shows the
        // ongoing one.
        if (hideornot.equals("false")) {
            notifManager.cancelAll();
        } else {
            Notification(Totaldata,downloading,uploading);

        }
    }

    public void Notification(String Totaldata, int downloading, int uploading) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        // The second argument is the drawable level, so a level-list icon can change with the
        // download rate.
        notification.setSmallIcon(R.drawable.notification_betweenxml, downloading);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
        notification.setOngoing(true);
        contentView.setTextViewText(R.id.textView2_notification_show, uploading+ "kb/sec" );
        contentView.setTextViewText(R.id.textView1_notification_show, downloading+ "kb/sec");
        contentView.setTextViewText(R.id.textView3_notification_show, Totaldata+ "Mb");
        contentView.setImageViewResource(R.id.imageView1_notification_show, R.drawable.downloadd);
        contentView.setImageViewResource(R.id.imageView2_notification_show, R.drawable.uploadd);
        notification.setContent(contentView);
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("key", "value");
        PendingIntent pi = PendingIntent.getActivity(this, 0, resultIntent, 0);
        notification.setContentIntent(pi);
        // The fixed id 1 makes each tick replace the same notification instead of adding a new
        // one.
        nm.notify(1, notification.build());
    }

    public static int downloaded() {
        return downloading;
    }

    public static int uploaded() {
        return uploading;
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick, which ends the self-rescheduling loop.
        handler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    private void wifi_Usage() {
        totalRxBytes = TrafficStats.getTotalRxBytes();
        totalTxBytes = TrafficStats.getTotalTxBytes();
        mobilenetworkRXbyte = TrafficStats.getMobileRxBytes();
        // Received Wi-Fi bytes are taken as all received bytes minus mobile received bytes, in MB.
        // For example, 3,145,728 total minus 1,048,576 mobile is 2,097,152 bytes, shown as 2.00.
        wifis = (float) (totalRxBytes - mobilenetworkRXbyte) / (1024 * 1024);
        String wifibyte = String.format("%.2f", wifis);
        InsertDB();
        // The first tick after a reset only records a baseline. Later ticks give KB per tick; for
        // example, 2,048,000 minus 1,945,600 is 102,400 bytes, which is 100 KB.
        if (mLastRxBytes > 0) {
            mDiffrxBytes = (totalRxBytes - mLastRxBytes) / 1024;
        }
        if (mLastTxBytes > 0)
            mDiffTxBytes = (totalTxBytes - mLastTxBytes) / 1024;
        check = preferences.getString(ArpitConstant.KEY_CHECK_VALUE, null);
        if (check.equalsIgnoreCase("true")) {
            total_wifi_db = baseManager.getwifiDatafromcurrentdate(currentdate);
            total_mobile_db = baseManager.getmobileDatafromcurrentdate(currentdate);
            // The stored value plus this tick's KB is written back, so each row holds a running
            // daily sum. For example, 500 + 120 + 8 = 628. Mobile keeps its stored value.
            totlwifiaddingperday = (total_wifi_db + mDiffrxBytes + mDiffTxBytes);
            totalmobileaddingperday = total_mobile_db;
            total = totlwifiaddingperday + totalmobileaddingperday;
            baseManager.UpdateDB(currentdate, "" + totalmobileaddingperday, "" + totlwifiaddingperday, "" + total);
            NotificationBuilder(mDiffTxBytes, mDiffrxBytes, wifibyte);
        }
        long now = System.currentTimeMillis();
        // Measured gap between Wi-Fi ticks; if two ticks fall in the same millisecond, it falls
        // back to TotalTimeInterval.
        mElapsedMs = now - mLastTime;
        if (mElapsedMs == 0)
            mElapsedMs = TotalTimeInterval;
        mLastTime = now;
        // The baseline is saved after the update, so the next tick measures only new bytes.
        mLastRxBytes = totalRxBytes;
        mLastTxBytes = totalTxBytes;
    }

    private void InsertDB() {
        boolean filled = datapreferences.getBoolean("checkthat", false);
        // The pattern and locale match the row keys written by InsertIntoDbAllDaysOfMonth, which
        // the equality test depends on.
        currentdate = new SimpleDateFormat("EEE, dd MMM", Locale.US).format(new Date());
        // "checkthat" is set when the rows are first seeded; until then, every call seeds them.
        if (filled) {
            DaysInDB_list = baseManager.getAllDays();
            // Index of the last row, so the check needs at least two rows to run.
            int db_size = DaysInDB_list.size() - 1;
            if (db_size > 0) {
                String lastDate = DaysInDB_list.get(db_size);
                // Today matching the last seeded day means the block of days has run out, so the
                // table is dropped and reseeded from today.
                if (currentdate.equals(lastDate)) {
                    baseManager.deleteTable(this);
                    ArpitUtils.InsertIntoDbAllDaysOfMonth(edit, baseManager);
                }
            }
        } else
            ArpitUtils.InsertIntoDbAllDaysOfMonth(edit, baseManager);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void mobile_Usage() {
        mobilenetworkTXbyte = TrafficStats.getMobileTxBytes();
        mobilenetworkRXbyte = TrafficStats.getMobileRxBytes();
        // Mobile received plus sent bytes since boot, in MB, shown as the notification total.
        totalmobiledatause = ((float) (mobilenetworkRXbyte + mobilenetworkTXbyte) / (1024 * 1024));
        mobilebytes = String.format("%.2f", totalmobiledatause);
        InsertDB();
        if (mobileLastRxBytes > 0) {
            mDiffmobileRxBytes = (mobilenetworkRXbyte - mobileLastRxBytes) / 1024;
        }
        if (mobileLastTxBytes > 0)
            mDiffmobileTxBytes = (mobilenetworkTXbyte - mobileLastTxBytes) / 1024;
        check = preferences.getString(ArpitConstant.KEY_CHECK_VALUE, "false");
        if (check.equals("true")) {
            total_wifi_db = baseManager.getwifiDatafromcurrentdate(currentdate);
            total_mobile_db = baseManager.getmobileDatafromcurrentdate(currentdate);
            totlwifiaddingperday = total_wifi_db;
            // The stored mobile value plus this tick's mobile KB is written back, and the Wi-Fi
            // value is kept. For example, 300 + 40 + 5 gives 345.
            totalmobileaddingperday = (total_mobile_db + mDiffmobileRxBytes + mDiffmobileTxBytes);
            total = totlwifiaddingperday + totalmobileaddingperday;
            baseManager.UpdateDB(currentdate, "" + totalmobileaddingperday, "" + totlwifiaddingperday, "" + total);
            NotificationBuilder(mDiffmobileTxBytes, mDiffmobileRxBytes, mobilebytes);
        }
        mobileNow = System.currentTimeMillis();
        // Mobile elapsed time is tracked apart from Wi-Fi, with the same fallback when the gap is
        // zero.
        mobileElapsedMs = mobileNow - mobileLastTime;
        if (mobileElapsedMs == 0)
            mobileElapsedMs = TotalTimeInterval;
        mobileLastTime = mobileNow;
        mobileLastRxBytes = mobilenetworkRXbyte;
        mobileLastTxBytes = mobilenetworkTXbyte;
    }

    public void refresh() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the "com.intent.PassedData" action.
        Intent intent = new Intent("com.intent.PassedData");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
