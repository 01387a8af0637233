/*
 * Robolectric tests for the app-usage tab and its list adapter. The first two open the tab through
 * MainActivity's pager and decide whether the background scan behind it runs at once or never, to
 * check the progress dialog and the empty state. The third calls ArpitTotalDataAdapter directly
 * with packages placed in the shadow package manager by install.
 */
package peldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import peldanor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArpitAppDataUsageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheInformationTextWhereNoUidQualifies() {
        // Running queued AsyncTasks inline lets the scan finish during the idle below, so the
        // dialog is already dismissed when the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.information_appsusage).getVisibility());
        // No package was installed in this test, so the list is expected to hold zero rows.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listv_appsusage)).getAdapter().getCount());
    }

    @Test
    public void leavingTheScreenDuringTheScanClosesItsProgressDialog() {
        // The executor drops every task, so the scan never completes and its dialog can only close
        // because the activity leaves the screen.
        ShadowPausedAsyncTask.overrideExecutor(scan -> { });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Registers a package under the given uid with a fixed label and maps the uid back to the
     * package name, because the adapter's rows carry only a uid and an amount.
     */
    private void install(int uid, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(uid, packageName);
    }

    @Test
    public void listsOneRowPerQualifyingAppRecyclingRows() {
        install(10001, "org.example.maps", "Maps");
        install(1000, "org.example.system", "System");
        ListView list = new ListView(app);
        // Each entry is {uid, amount}; uid 1000 is still listed when handed in directly, so the
        // adapter shows every entry it is given.
        ArpitTotalDataAdapter adapter = new ArpitTotalDataAdapter(app, Arrays.asList(new long[]{10001, 3}, new long[]{1000, 1}));

        View row = adapter.getView(0, null, list);
        assertEquals("Maps", ((TextView) row.findViewById(R.id.name_of_application_appdatausage)).getText().toString());
        assertEquals("3Mb", ((TextView) row.findViewById(R.id.Totaldatause_appdatausage)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon_appdatausage)).getDrawable());

        // Passing the first row back as convertView must return that same view refilled for
        // position 1, so stale text from position 0 would fail here.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("System", ((TextView) row.findViewById(R.id.name_of_application_appdatausage)).getText().toString());
        assertEquals("1Mb", ((TextView) row.findViewById(R.id.Totaldatause_appdatausage)).getText().toString());
    }
}
