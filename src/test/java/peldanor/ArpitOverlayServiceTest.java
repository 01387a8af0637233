/*
 * Exercises ArpitOverlayService's floating window from start to destroy. The service reads the
 * rates and total it shows from static fields of ArpitUpdateService and takes its options from
 * shared preferences. The test changes both between one-second steps of the main looper to show
 * that each refresh reads them again. It then drags the window, taps it to open MainActivity, and
 * checks that after destroy the window is removed and no further refresh runs.
 */
package peldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import peldanor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArpitOverlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The overlay view is a static field, so it can still be read after the service is destroyed.
     */
    private static TextView text(int id) {
        return (TextView) ArpitOverlayService.myView.findViewById(id);
    }

    /**
     * Builds a single-pointer event at the given position, with down time and event time both set
     * to now.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showsRatesAndTotalEachIntervalMovesWhenDraggedAndOpensTheAppWhenTapped() {
        // With this option on, the total line and its label are shown; it is turned off further
        // down.
        ArpitUpdateServiceTest.setting(ArpitConstant.total_data_check, ArpitConstant.KeY_idle_switch1, "true");
        ArpitUpdateService.downloading = 12;
        ArpitUpdateService.uploading = 3;
        ArpitUpdateService.Totaldata = "1.50";
        ServiceController<ArpitOverlayService> service =
                Robolectric.buildService(ArpitOverlayService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(wm.getViews().contains(ArpitOverlayService.myView));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ArpitOverlayService.myView.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        assertEquals("12kb/s", text(R.id.download_text_Overlay_widget).getText().toString());
        assertEquals("3kb/s", text(R.id.upload_text_Overlay_widget).getText().toString());
        assertEquals("1.50Mb", text(R.id.setdata_Overlay_widget).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.dataused_Overlay_widget).getVisibility());
        GradientDrawable background = (GradientDrawable) ArpitOverlayService.relativeLayout_parent_Overlay_widget.getBackground();
        // Before any colour preference is stored, the window is white with translucent black text.
        assertEquals(0xffffffff, background.getColor().getDefaultColor());
        assertEquals(0x55000000, text(R.id.upload_text_Overlay_widget).getCurrentTextColor());

        ArpitUpdateServiceTest.setting(ArpitConstant.total_data_check, ArpitConstant.KeY_idle_switch1, "false");
        // commit writes synchronously, so the next refresh already sees the new colours.
        app.getSharedPreferences(ArpitConstant.KeY_Widgetonoff, Context.MODE_PRIVATE).edit()
                .putInt("color", 0xff202020).putInt("textcolor", 0xffffffff).commit();
        ArpitUpdateService.downloading = 40;
        // One second of looper time runs one refresh, which picks up the new rate, the hidden
        // total and the stored colours.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("40kb/s", text(R.id.download_text_Overlay_widget).getText().toString());
        assertEquals(View.GONE, text(R.id.dataused_Overlay_widget).getVisibility());
        assertEquals(View.GONE, text(R.id.setdata_Overlay_widget).getVisibility());
        assertEquals(0xff202020, background.getColor().getDefaultColor());
        assertEquals(0xffffffff, text(R.id.upload_text_Overlay_widget).getCurrentTextColor());

        int x = params.x, y = params.y;
        // A move of (+50, +20) from the touch-down point, 350 - 300 and 420 - 400, must shift the
        // window by the same amount.
        touch(ArpitOverlayService.relativeLayout_parent_Overlay_widget, MotionEvent.ACTION_DOWN, 300, 400);
        touch(ArpitOverlayService.relativeLayout_parent_Overlay_widget, MotionEvent.ACTION_MOVE, 350, 420);
        params = (WindowManager.LayoutParams) ArpitOverlayService.myView.getLayoutParams();
        assertEquals(x + 50, params.x);
        assertEquals(y + 20, params.y);

        // Both the rate text and the icon open MainActivity when tapped.
        for (int id : new int[]{R.id.download_text_Overlay_widget, R.id.imageView_Overlay_widget}) {
            ArpitOverlayService.myView.findViewById(id).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        service.destroy();
        // A new rate after destroy must not reach the view: the text keeps 40kb/s, so the refresh
        // loop has stopped.
        ArpitUpdateService.downloading = 7;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(wm.getViews().contains(ArpitOverlayService.myView));
        assertEquals("40kb/s", text(R.id.download_text_Overlay_widget).getText().toString());
    }
}
