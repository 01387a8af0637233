/*
 * Turns usage totals into display text and sums stored usage columns. The sum methods each read
 * one column from ArpitDataBaseManager and add it up. DoWorkToConvert rounds the mobile, Wi-Fi and
 * total values, switches each to mb at 1024 or above, and writes them into three TextViews.
 * Results and fetched lists are kept in public static fields, so every call overwrites what the
 * previous one left for other readers. It also checks whether a given service class is among the
 * running services.
 */
package peldanor;

import android.app.ActivityManager;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ArpitConstant {
    public static String AUTOREFRESH_HEADER = "autoheader_notification";
    public static String AUTOREFRESH_DATA = "autodata_notification";
    public static String total_data_check="total_data_check";
    public static String HIDENOTIFYING = "hide_notification";
    public static String HIDEDATA = "checkedData_notification";
    public static String TIMEINTERVAL_HEADER = "teimeheader_notification";
    public static String TIMEINTERVAL_DATA = "timeinter_notification";
    public static String KeY_idle_switch1 = "idle_switch1";
    public static String KEY_VALUE="Settingdata_notification";
    public static String KEY_CHECK_VALUE="Switchonoff_notification";
    public static String KeY_Widgetonoff="Widgetonoff_notification";
    private static double mobile_mb,mobile_kb;
    /**
     * Display results of the latest DoWorkToConvert call, shared by every caller.
     */
    public static double wifiDisplay,wifiRounded,mobileRounded,mobileDisplay,mobileUsedperdayData,totalDataUsed,Total,totalDisplay,tt,wifiUsedperdayData;
    private static double wifi_mb,wifi_kb,total_mb,total_kb;
    private static String flag_wifi="kb",flag_mobile="kb",flag_total="kb";

    public static List<Double> mobileDB_array,wifiDB_array,Total_array;
    /**
     * The unit labels treat the inputs as kilobytes; each of the three values is converted on its
     * own.
     */
    public static void DoWorkToConvert(double sumofmobilevariable,double sumofwifivariable,double sumoftotalvariable,TextView mob,TextView wifi,TextView totaltextv)
    {
        wifiRounded= ArpitUtils.round(sumofwifivariable,2);
        mobileRounded=ArpitUtils.round(sumofmobilevariable,2);
        Total=ArpitUtils.round(sumoftotalvariable,2);
        // The threshold is tested on the rounded value: 1536 becomes 1536/1024 = 1.5 and is shown
        // as 1.5mb, while 512 stays in kb.
        if(Total>=1024)
        {
            total_mb = Total/1024;
            totalDisplay=ArpitUtils.round(total_mb,2);
            flag_total="mb";
        }
        else
        {
            total_kb = Total;
            totalDisplay=ArpitUtils.round(total_kb,2);
            flag_total="kb";
        }
        if(wifiRounded>=1024)
        {
            wifi_mb = wifiRounded/1024;
            wifiDisplay=ArpitUtils.round(wifi_mb,2);
            flag_wifi="mb";
        }
        else
        {
            wifi_kb = wifiRounded;
            wifiDisplay=ArpitUtils.round(wifi_kb,2);
            flag_wifi="kb";
        }
        if(mobileRounded>=1024)
        {
            mobile_mb = mobileRounded /1024;
            mobileDisplay=ArpitUtils.round(mobile_mb, 2);
            flag_mobile="mb";
        }
        else
        {
            mobile_kb = mobileRounded;
            mobileDisplay=ArpitUtils.round(mobile_kb, 2);
            flag_mobile="kb";
        }




        // No separator is inserted, so the number and unit run together, e.g. "1.5mb".
        mob.setText(mobileDisplay+flag_mobile);
        wifi.setText(wifiDisplay+flag_wifi);
        totaltextv.setText(totalDisplay+flag_total);
    }
    /**
     * Fetches the Mobiles column for every row, keeps it in mobileDB_array and adds it up; an
     * empty table yields 0.0. Each sum method opens and closes the database once through the
     * manager.
     */
    public static double sumofmobile (ArpitDataBaseManager dataBaseManager)
    {
        double SumOfMobile=0.0;
        mobileDB_array = dataBaseManager.getmobiledata();
        for (int i=0;i<mobileDB_array.size();i++) {
            SumOfMobile = SumOfMobile + mobileDB_array.get(i);
        }
        return SumOfMobile;
    }
    public static double sumofwifis (ArpitDataBaseManager dataBaseManager)
    {
        double sumofWiFi=0.0;
        wifiDB_array = dataBaseManager.getwifiData();
        for (int i=0;i<wifiDB_array.size();i++) {
            sumofWiFi = sumofWiFi + wifiDB_array.get(i);
        }
        return sumofWiFi;
    }
    public static double sumofTotal(ArpitDataBaseManager dataBaseManager)
    {
        double sumofTotal=0.0;
        Total_array = dataBaseManager.getTotal();
        for (int i=0;i<Total_array.size();i++) {
            sumofTotal = sumofTotal + Total_array.get(i);
        }
        return sumofTotal;
    }



    public static boolean isUpdateServiceRunning(Context ctx, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no size cap hides the one sought.
        List<ActivityManager.RunningServiceInfo> allservices = manager.getRunningServices(Integer.MAX_VALUE);
        for (int i=0 ; i < allservices.size(); i++)
        {
            // Matches on the fully qualified class name of each running service.
            if (allservices.get(i).service.getClassName().equals(serviceClass.getName()))
            {
                return true;
            }
        }
        return false;
    }
    private CoordinatorLayout Clayout;
    private LayoutInflater mInflater;
    private LinearLayout snackbar;

}
