/*
 * Runs a floating window over other apps that shows current download and upload rates, optionally
 * a total data figure, and can be dragged by touch. onCreate builds the window parameters,
 * inflates the layout and wires click handlers that open MainActivity. It then adds the view to
 * the WindowManager and starts a repeating refresh task on a Handler. Each refresh reads rates and
 * totals from static members of ArpitUpdateService, and colours, the total-data switch and the
 * interval from SharedPreferences, so changes made elsewhere show on the next tick. onDestroy
 * stops the task and removes the window; the view, its root layout and the WindowManager are also
 * held in static fields.
 */
package peldanor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldanor.R;

import peldanor.activity.MainActivity;

/**
 * Service that shows a draggable floating speed overlay.
 */
public class ArpitOverlayService extends Service {
    private TextView download_text_Overlay_widget;
    private ImageView imageView_Overlay_widget;
    public static RelativeLayout relativeLayout_parent_Overlay_widget;
    private LayoutInflater inflater;
    private TextView down_text_Overlay_widget;
    private TextView up_text_Overlay_widget;
    public static WindowManager wm;
    private Handler handler;
    public static View myView;
    /**
     * Shared by addView and the drag listener, which changes its x and y in place so the new
     * position persists between gestures.
     */
    private static WindowManager.LayoutParams params;
    private TextView dataused_Overlay_widget;
    private TextView setdata_Overlay_widget;
    private SharedPreferences toatlprefernce;
    private String totaldata_flag;
    private int color;
    private SharedPreferences preferences;
    private GradientDrawable gd;
    private int textcolor;
    private ImageView imageView3_Overlay_widget;
        private String time_Interval;
        private int interval;
private SharedPreferences totaltimeintervalPrefernces;

    @Override
    public void onCreate() {
        super.onCreate();
        totaltimeintervalPrefernces = this.getSharedPreferences(ArpitConstant.TIMEINTERVAL_HEADER, MODE_PRIVATE);
        toatlprefernce = this.getSharedPreferences(ArpitConstant.total_data_check, MODE_PRIVATE);
        // TYPE_PHONE draws above other apps; not-focusable together with not-touch-modal lets
        // touches outside the overlay reach whatever is underneath and keeps input focus away from
        // it.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        preferences = this.getSharedPreferences(ArpitConstant.KeY_Widgetonoff, MODE_PRIVATE);
        wm = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE));
        handler = new Handler();
        inflater = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE));
        // Inflated with no parent because the view becomes the root of its own window.
        myView = inflater.inflate(R.layout.service_overlay, null);
        relativeLayout_parent_Overlay_widget = (RelativeLayout) myView.findViewById(R.id.relativeLayout_parent_Overlay_widget);
        relativeLayout_parent_Overlay_widget.setLongClickable(true);
        relativeLayout_parent_Overlay_widget.setClickable(true);
        download_text_Overlay_widget = ((TextView) myView.findViewById(R.id.download_text_Overlay_widget));
        imageView_Overlay_widget = ((ImageView) myView.findViewById(R.id.imageView_Overlay_widget));
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, which is why
        // both click handlers add it.
        download_text_Overlay_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ArpitOverlayService.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        imageView_Overlay_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(ArpitOverlayService.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });



        // Same view as download_text_Overlay_widget, looked up again under the field name the
        // refresh task uses.
        down_text_Overlay_widget = ((TextView) myView.findViewById(R.id.download_text_Overlay_widget));
        up_text_Overlay_widget = ((TextView) myView.findViewById(R.id.upload_text_Overlay_widget));
        dataused_Overlay_widget = ((TextView) myView.findViewById(R.id.dataused_Overlay_widget));
        setdata_Overlay_widget = ((TextView) myView.findViewById(R.id.setdata_Overlay_widget));
        imageView3_Overlay_widget = (ImageView) myView.findViewById(R.id.imageView3_Overlay_widget);
        // The posted task runs on the main looper only after onCreate returns, by which point
        // addView below has attached the view.
        handler.post(mRunnable);
        wm.addView(myView, params);
        try {
            // lets the overlay be dragged around the screen
            relativeLayout_parent_Overlay_widget.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private final WindowManager.LayoutParams paramsF = params;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // The press records both the window position and the raw screen touch
                        // point, so each move sets the position to start plus finger offset;
                        // starting at x=100 with the finger moved 30 pixels right gives x=130.
                        case MotionEvent.ACTION_DOWN:
                            initialX = paramsF.x;
                            initialY = paramsF.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:

                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                            wm.updateViewLayout(myView, paramsF);
                            break;

                    }
                    // Returning false leaves the event unconsumed, so the layout's own click and
                    // long-click handling still runs.
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
        try {
            down_text_Overlay_widget .setText(ArpitUpdateService.downloaded()+"kb/s");
            up_text_Overlay_widget.setText(ArpitUpdateService.uploaded()+"kb/s");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The total-data rows appear only when the stored string is exactly "true"; any other
        // value, including a missing one, hides them.
        totaldata_flag=toatlprefernce.getString(ArpitConstant.KeY_idle_switch1,"false");
        if (totaldata_flag.equals("true")){
            dataused_Overlay_widget.setVisibility(View.VISIBLE);
            setdata_Overlay_widget.setVisibility(View.VISIBLE);
            setdata_Overlay_widget.setText(ArpitUpdateService.Totaldata+"Mb");
        }else{
            dataused_Overlay_widget.setVisibility(View.GONE);
            setdata_Overlay_widget.setVisibility(View.GONE);
        }

        color =preferences.getInt("color", Color.WHITE);
        // The root layout's background must be a GradientDrawable for this cast; its fill follows
        // the saved colour, white if none is stored.
        gd=(GradientDrawable) relativeLayout_parent_Overlay_widget.getBackground();
        gd.setColor(color);

        textcolor =preferences.getInt("textcolor", Color.parseColor("#55000000"));
        down_text_Overlay_widget.setTextColor(textcolor);
        up_text_Overlay_widget.setTextColor(textcolor);
        dataused_Overlay_widget.setTextColor(textcolor);
        setdata_Overlay_widget.setTextColor(textcolor);



        // The interval is stored as a string of milliseconds with a default of 1000, and
        // Integer.parseInt throws on a non-numeric value; because the task reschedules itself, it
        // repeats until onDestroy removes it.
        time_Interval=totaltimeintervalPrefernces.getString(ArpitConstant.TIMEINTERVAL_DATA,"1000");
        interval=Integer.parseInt(time_Interval);

        handler.postDelayed(mRunnable, interval);

    }
};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after its process is killed, which
        // runs onCreate again and rebuilds the overlay.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the callbacks first stops the task from touching views after the window is
        // gone.
        handler.removeCallbacks(mRunnable);
        wm.removeView(myView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
