/*
 * Checks under Robolectric that MainActivity, once usage rows are stored, shows its tabs and adds
 * each column of the month into a total with a unit.
 */
package peldanor.activity;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.peldanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peldanor.ArpitDataBaseManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensWithThreeTabsAndTheMonthsTotalsInTheirUnits() {
        ArpitDataBaseManager db = new ArpitDataBaseManager(RuntimeEnvironment.getApplication());
        db.insertNumber("Mon, 01 Jan", "200", "2000", "2200");
        db.insertNumber("Tue, 02 Jan", "312", "560", "872");

        // The rows are stored first because setupActivity takes the activity through creation, and
        // the totals it shows must include them.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Monthly", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(2).getText().toString());
        // Mobile sums 200 + 312 = 512, under 1024, so it stays in kb.
        assertEquals("512.0kb", ((TextView) activity.findViewById(R.id.mobile_total)).getText().toString());
        // Wifi sums 2000 + 560 = 2560, and 2560 / 1024 = 2.5 mb.
        assertEquals("2.5mb", ((TextView) activity.findViewById(R.id.wifi_total)).getText().toString());
        // Total sums 2200 + 872 = 3072, and 3072 / 1024 = 3.0 mb.
        assertEquals("3.0mb", ((TextView) activity.findViewById(R.id.total_total)).getText().toString());
    }
}
