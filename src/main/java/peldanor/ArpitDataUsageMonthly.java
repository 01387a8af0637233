/*
 * Lists stored usage per date from the MonthlyDataSaver table and keeps the list current. On view
 * creation it starts ArpitUpdateService if it is not running. Then, if the tracking preference is
 * not "false" and a network is available, it loads dates, mobile, Wi-Fi and totals as four lists
 * into an ArpitDatabaseDataAdapter; otherwise it shows a toast. While the fragment is resumed, a
 * local broadcast receiver reloads the lists on each "com.intent.PassedData" intent and keeps the
 * scroll position. The list view, adapter, manager and lists are static, so every instance shares
 * them.
 */
package peldanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.peldanor.R;

import java.util.List;

public class ArpitDataUsageMonthly extends Fragment {
    private FloatingActionButton fab;
    public static List<String> datesDB;

    public static ListView list_view;
    public boolean check_service_running_or_not;
    public static List<Double> wifiDB ,Total,mobileDB;
    public static List<Double> mobileDB_array,wifiDB_array,Total_array;
    public static ArpitDatabaseDataAdapter adapter;
    public static ArpitDataBaseManager dataBaseManager;
    public String flag_check;
    public SharedPreferences preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.usage_monthly, container, false);
        // The service is started only when it is not found among the running services.
        check_service_running_or_not = ArpitConstant.isUpdateServiceRunning(getActivity(),ArpitUpdateService.class);
        if (!check_service_running_or_not) {
            Intent mIntent=new Intent(getActivity(),(ArpitUpdateService.class));
            getActivity().startService(mIntent);
        }
        dataBaseManager=new ArpitDataBaseManager(getActivity());
        list_view=(ListView)view.findViewById(R.id.list_v);
        fab=(FloatingActionButton) view.findViewById(R.id.fab);
        // The tracking switch is read as a string under KEY_CHECK_VALUE in the preferences file
        // named by KEY_VALUE; only the exact text "false" stops the load.
        preferences =getActivity().getSharedPreferences(ArpitConstant.KEY_VALUE, Context.MODE_PRIVATE);
        try
        {
            // With no stored value, tracking counts as off, as in the update service.
            flag_check = preferences.getString(ArpitConstant.KEY_CHECK_VALUE, "false");
            if(flag_check.equals("false")) {
                Toast.makeText((getActivity()), getActivity().getString(R.string.EnableInternet), Toast.LENGTH_LONG).show();
            }
            else
            {
                // Network availability gates only this first load; the button and the receiver
                // read the database regardless.
                if(ArpitUtils.isNetworkAvailable(getActivity()))
                {
                    datesDB=dataBaseManager.getAllDays();
                    mobileDB=dataBaseManager.getmobiledata();
                    wifiDB=dataBaseManager.getwifiData();
                    Total= dataBaseManager.getTotal();
                    // The four lists come from separate full-table reads and are passed together;
                    // positions line up when the reads return rows in the same order.
                    adapter=new ArpitDatabaseDataAdapter(getActivity(),datesDB,mobileDB,wifiDB,Total);
                    list_view.setAdapter(adapter);
                }
                else
                {
                    Toast.makeText((getActivity()), getActivity().getString(R.string.Nointernet), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {

        }

        // Each tap rebuilds the adapter from fresh reads, with no preference or network check.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datesDB=dataBaseManager.getAllDays();
                mobileDB=dataBaseManager.getmobiledata();
                wifiDB=dataBaseManager.getwifiData();
                Total= dataBaseManager.getTotal();
                adapter=new ArpitDatabaseDataAdapter(getActivity(),datesDB,mobileDB,wifiDB,Total);
                list_view.setAdapter(adapter);
            }
        });
        return view;
    }


    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onResume() {
        try
        {
            // Registered here and removed in onPause, so updates arrive only while the fragment is
            // resumed.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("com.intent.PassedData"));
            super.onResume();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first visible position is taken before the adapter is replaced and restored with
            // setSelection afterwards, so a refresh keeps the user's place.
            int currentPos = list_view.getFirstVisiblePosition();
            try
            {
                flag_check = preferences.getString(ArpitConstant.KEY_CHECK_VALUE, null);
                datesDB=dataBaseManager.getAllDays();
                mobileDB_array=dataBaseManager.getmobiledata();
                wifiDB_array=dataBaseManager.getwifiData();
                Total_array= dataBaseManager.getTotal();
                // Each broadcast builds a new adapter from the fresh lists rather than updating
                // the old one.
                adapter=new ArpitDatabaseDataAdapter(getActivity(),datesDB,mobileDB_array,wifiDB_array,Total_array);
                list_view.setAdapter(adapter);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            list_view.invalidateViews();
            list_view.setSelection(currentPos);

        }
    };
}
