/*
 * Stand-in for android.support.v4.preference.PreferenceFragment, a library that no registry
 * serves: a support Fragment that holds platform android.preference preferences in a list, where
 * a tap on a row changes its preference. Only the members this app calls are here.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

public class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        // The list is bound only if addPreferencesFromResource ran before this view was made,
        // unlike the library, which also binds a screen set later.
        if (preferenceScreen != null) {
            preferenceScreen.bind(list);
        }
        return list;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
        try {
            // setPreferences is package-private in the platform; findPreference reads through it.
            Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            setPreferences.setAccessible(true);
            setPreferences.invoke(preferenceManager, preferenceScreen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
