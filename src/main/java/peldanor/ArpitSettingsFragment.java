/*
 * Shows the settings screen and turns each toggle into a stored string value and, for two of them,
 * a started or stopped service. init finds the preference items and opens the SharedPreferences
 * files whose editors the change listeners write to, so it must run before the listeners are
 * attached. The overlay switch saves its state and starts ArpitOverlayService, asking for the
 * draw-over-apps grant first on newer Android versions. The main switch saves its state and starts
 * or stops ArpitUpdateService. The total-data, auto-refresh and hide switches only store "true" or
 * "false" strings that other components read, such as the overlay service reading the total-data
 * flag on each refresh.
 */
package peldanor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;

import com.peldanor.R;
import com.jenzz.materialpreference.SwitchPreference;

public class ArpitSettingsFragment extends PreferenceFragment {

    /**
     * Holds the intent last used to start ArpitUpdateService.
     */
    private Intent mIntent;
    public SharedPreferences.Editor editorr;
    private static SharedPreferences preferences_widdget;
    private SharedPreferences preferences;
    private ArpitDataBaseManager baseManager;
    private static SharedPreferences hideprefences;
    private static SharedPreferences datatimeinterval_preferences;
    private static SharedPreferences.Editor timeintervaleditor;
    private static SharedPreferences.Editor hideeditor;
    public static CheckBoxPreference autorefresh_data;
    public static CheckBoxPreference checkboxPref;
    private static SharedPreferences.Editor autorefresheditor;
    private static SharedPreferences autorefrehpreference;
   private static SharedPreferences.Editor dataeditor;
    private SharedPreferences datapreferences;
    private SharedPreferences totalpreferences;
    private CheckBoxPreference totaldataused;
    public SharedPreferences.Editor totaleditor;
    private NotificationManager notifManager;
private SwitchPreference mainkey;
    private String  check;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHandler.init(getActivity());
    addPreferencesFromResource(R.xml.activity_settings);
        // init must follow addPreferencesFromResource, since it looks the items up by key, and
        // must precede the listeners below, which use the fields and editors it sets.
        init();

     // editorr writes Markset to the widget file, where init reads it back.
     widget.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // newValue is the switch's new Boolean; its toString gives "true" or "false", the
                // strings compared here and in init.
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    //save The Value to Sharedprefernce
                    editorr.putString("Markset", newValue.toString());
                    editorr.apply();
                    if (newValue.toString().equals("true")) {
                        // From API 23 drawing overlays needs a runtime grant, which
                        // startOverlayOrAskPermission checks.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            startOverlayOrAskPermission();
                        } else {
                            getActivity().startService(new Intent(getActivity(), ArpitOverlayService.class));
                        }
                    } else {
                        // The overlay service removes its window view in onDestroy.
                        getActivity().stopService(new Intent(getActivity(), ArpitOverlayService.class));
                    }
                    // Returning true lets the preference also keep its new state in its own
                    // storage.
                    return true;
                }
            });
     totaldataused.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Stored in the total-data file under the key the overlay service polls on
                    // every refresh, so the overlay shows or hides its total-data rows within one
                    // interval.
                    totaleditor.putString(ArpitConstant.KeY_idle_switch1,newValue.toString());
                    totaleditor.apply();
                    Log.e("ADD VISI",newValue.toString());
                    return true;
                }
            });

        // This listener and the next each copy the new state as a string into their own
        // preferences file and accept the change.
        autorefresh_data.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    autorefresheditor.putString(ArpitConstant.AUTOREFRESH_DATA, newValue.toString());
                    autorefresheditor.apply();
                    return true;
                }
            });

            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    hideeditor.putString(ArpitConstant.HIDEDATA, newValue.toString());
                    hideeditor.apply();
                    return true;
                }
            });

            mainkey.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    preferences.edit().putString(ArpitConstant.KEY_CHECK_VALUE, newValue.toString()).apply();
                    // read back the value just saved
                    String mainswitch = preferences.getString(ArpitConstant.KEY_CHECK_VALUE, "false");

                    if (mainswitch.equals("true") ) {
// The update service is started only when it is not already running, so turning the switch on
// twice sends a single start.
if (!ArpitConstant.isUpdateServiceRunning(getActivity(), ArpitUpdateService.class)) {
    mIntent = new Intent(getActivity(), ArpitUpdateService.class);
    getActivity().startService(mIntent);
}
                    }else

                    {//if false Stop The Iternet Speed Notification Service
                        // Turning the switch off cancels every notification this app has posted,
                        // not only the speed one, before stopping the service.
                        notifManager.cancelAll();
                        getActivity().stopService(new Intent(getActivity(), ArpitUpdateService.class));
                    }




                    return true;
                }


            });



    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Request code that ties the permission screen's result back to onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public void startOverlayOrAskPermission() {
        // Settings.canDrawOverlays exists from API 23, which is why the caller checks the version
        // first; without the grant, the system settings page for this package opens instead of the
        // service.
        if (!Settings.canDrawOverlays(getActivity())) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(myIntent, OVERLAY_PERMISSION_REQ_CODE);
        }else{
            getActivity().startService(new Intent(getActivity(), ArpitOverlayService .class));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // On returning from the settings page the grant is checked again; if it is still
            // missing the page is requested once more, otherwise the overlay starts.
            if (!Settings.canDrawOverlays(getActivity())) {
                startOverlayOrAskPermission();
            }else{
                getActivity().startService(new Intent(getActivity(), ArpitOverlayService .class));
            }
        }
    }
    private SwitchPreference widget;
    @SuppressWarnings("deprecation")
    private void init() {
        // Keys here must match those in the activity_settings XML, or findPreference returns null
        // and attaching a listener in onCreate fails.
        totaldataused = (CheckBoxPreference)getPreferenceManager().findPreference("totaldataused");

        preferences_widdget = getActivity().getSharedPreferences(ArpitConstant.KeY_Widgetonoff, Context.MODE_PRIVATE);
        editorr = preferences_widdget.edit();
        totalpreferences = getActivity().getSharedPreferences(ArpitConstant.total_data_check, Context.MODE_PRIVATE);
        totaleditor = totalpreferences.edit();


        widget=(SwitchPreference)getPreferenceManager().findPreference("widgetkey_speed");

        // The file the main switch writes KEY_CHECK_VALUE into and reads back from.
        preferences = getActivity().getSharedPreferences(ArpitConstant.KEY_VALUE, Context.MODE_PRIVATE);
        notifManager = (NotificationManager) (getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
        autorefrehpreference= getActivity().getSharedPreferences(ArpitConstant.AUTOREFRESH_HEADER, Context.MODE_PRIVATE);
        autorefresheditor = autorefrehpreference.edit();
        datatimeinterval_preferences = getActivity().getSharedPreferences(ArpitConstant.TIMEINTERVAL_HEADER, Context.MODE_PRIVATE);
        timeintervaleditor = datatimeinterval_preferences.edit();
        hideprefences = getActivity().getSharedPreferences(ArpitConstant.HIDENOTIFYING, Context.MODE_PRIVATE);
        hideeditor = hideprefences.edit();


        datapreferences = getActivity().getSharedPreferences("Data", Context.MODE_PRIVATE);
        dataeditor = datapreferences.edit();
        baseManager=new ArpitDataBaseManager(getActivity());


        checkboxPref = (CheckBoxPreference) getPreferenceManager().findPreference("original_checkbox_key_speed");
        mainkey = (SwitchPreference) getPreferenceManager().findPreference("mainkey_internet_speed");



        autorefrehpreference= getActivity().getSharedPreferences(ArpitConstant.AUTOREFRESH_HEADER,Context.MODE_PRIVATE);
        autorefresh_data = (CheckBoxPreference) getPreferenceManager().findPreference("autorefreshkey_speed");


        try {
            // Markset is read from the widget file, with a default of "false".
            check = preferences_widdget.getString("Markset", "false");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each time the fragment is created, the overlay service is started or stopped to match
        // the saved switch, so the overlay follows the stored state even if the service was
        // stopped in between.
        if (check.equals("true")) {
            getActivity().startService(new Intent(getActivity(), ArpitOverlayService.class));
        } else {
            getActivity().stopService(new Intent(getActivity(), ArpitOverlayService.class));
        }

    }

}
