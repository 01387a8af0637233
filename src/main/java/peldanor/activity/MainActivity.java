/*
 * Builds the main screen: three counters for the month's mobile, Wi-Fi and combined usage sit
 * above a pager whose tabs are built on demand by an inline FragmentPagerAdapter. onCreate looks
 * up the views and wires the pager once. onResume refills the three counters from the database, so
 * it relies on the TextView fields that onCreate has already set.
 */
package peldanor.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.peldanor.R;

import peldanor.ArpitAppDataUsage;
import peldanor.ArpitConstant;
import peldanor.ArpitDataBaseManager;
import peldanor.ArpitDataUsageMonthly;
import peldanor.ArpitSettingsFragment;

/**
 * The start: the month's totals above three tabs, monthly usage, app usage and settings.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Order matters: index i gives the title of the page that getItem(i) builds, and the array
     * length fixes the page count.
     */
    private static final int[] TAB_TITLES = {R.string.tab_monthly, R.string.tab_apps, R.string.tab_settings};
    private TextView mobile_total, wifi_total, total_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mobile_total = (TextView) findViewById(R.id.mobile_total);
        wifi_total = (TextView) findViewById(R.id.wifi_total);
        total_total = (TextView) findViewById(R.id.total_total);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ArpitDataUsageMonthly();
                    case 1:
                        return new ArpitAppDataUsage();
                    // Position 2, the last of three pages, lands here; any larger position would
                    // also get a settings page, though getCount never offers one.
                    default:
                        return new ArpitSettingsFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The totals are read again each time, so days tracked meanwhile are counted.
        ArpitDataBaseManager dataBaseManager = new ArpitDataBaseManager(this);
        // Sums and views are passed in the same mobile, Wi-Fi, total order; swapping either group
        // would show each sum under the wrong label.
        ArpitConstant.DoWorkToConvert(ArpitConstant.sumofmobile(dataBaseManager), ArpitConstant.sumofwifis(dataBaseManager),
                ArpitConstant.sumofTotal(dataBaseManager), mobile_total, wifi_total, total_total);
    }
}
