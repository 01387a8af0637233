/*
 * Static helpers for the traffic service: seeding one database row per day, checking Wi-Fi, mobile
 * or any active connection, and rounding doubles. The connectivity checks also store their latest
 * result in static flags.
 */
package peldanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ArpitUtils {
    public static boolean wifiConnected,mobileConnected;

    /**
     * The flag is set before the rows are inserted, which tells InsertDB that seeding has
     * happened. It inserts as many rows as the current month has days, starting today and each set
     * to "0". For example, seeding on day 20 of a 28-day month gives 28 rows, ending on day 19 of
     * the next month. The row keys use the same "EEE, dd MMM" US pattern that InsertDB compares
     * against.
     */
    public static void InsertIntoDbAllDaysOfMonth(SharedPreferences.Editor edit,ArpitDataBaseManager baseManager) {
        edit.putBoolean("checkthat", true).apply();
        Calendar mCalendar = Calendar.getInstance();
        int daysInMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<String> allDays = new ArrayList<String>();
        SimpleDateFormat mFormat = new SimpleDateFormat("EEE, dd MMM", Locale.US);

        for (int i = 0; i < daysInMonth; ++i) {
            allDays.add(mFormat.format(mCalendar.getTime()));
            baseManager.insertNumber(mFormat.format(mCalendar.getTime()),"0","0","0");
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public static boolean checkwifiInternet(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo, meaning the device has no such network type, counts as not
        // connected.
        wifiConnected = mWifi != null && mWifi.isConnected();
        return wifiConnected;
    }

    public static boolean checkMobileInternet(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mobileConnected = mMobile != null && mMobile.isConnected();
        return mobileConnected;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike the two checks above, this one looks at whichever network is currently active,
        // whatever its type.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Scales by 10^places, rounds half up with Math.round, then scales back. For example,
        // round(3.14159, 2) gives 314.159, then 314, then 3.14.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
