/*
 * Fills one list row per day with that day's Wi-Fi, mobile and total data use, each scaled and
 * labelled with a unit, and marks the row for the current day as Today with its own background
 * colour. The constructor keeps four parallel lists: the date strings plus three Double lists read
 * at the same position. It also formats today's date once. getView reads the row's three values,
 * picks kb or mb for each, and writes the text into views cached by ViewHolder. Every numeric and
 * flag field is scratch space rewritten on each getView call rather than per-row state.
 */
package peldanor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArpitDatabaseDataAdapter extends BaseAdapter {

    /**
     * Unit suffixes appended to the displayed numbers; getView overwrites all three before it uses
     * them.
     */
    private String flag_mobile="kb";
    private String flag_wifi="kb";
    private String flag_total="kb";
    private double mobile_mb, mobile_kb;
    private double mobileRounded;
    private double wifiRounded;
    private double wifi_mb, wifi_kb;
    private double mobileUsedperdayData;
    private double wifiUsedperdayData;
    private DateFormat df;
    private String data;
    private List<String> date;

    private LayoutInflater mInflater;
    private Context context;
    private List<Double> Total_DataUsed_Array;
    private double Total;
    private double totalDataUsed;
    private double Totals;
    private double total_mb;
    private double total_kb;
    private double totalDisplay;
    private List<Double> mobile_widget;
    private List<Double> wifi_widget;
    private double wifiDisplay;
    private double mobileDisplay;

    public ArpitDatabaseDataAdapter(Context context, List<String> date, List<Double> mobile, List<Double> wifi, List<Double> Total_DataUsed_Array) {
        this.context = context;
        this.date = date;
        this.mobile_widget = mobile;
        this.wifi_widget = wifi;
        this.Total_DataUsed_Array = Total_DataUsed_Array;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Today's date is formatted once here, in the pattern the date list must also use for the
        // equality test in getView to match; rows are always compared against the day the adapter
        // was constructed.
        df = new SimpleDateFormat("EEE, dd MMM", Locale.US);
        data = df.format(new Date());
    }

    @Override
    public int getCount() {
        // The row count comes from the date list alone, so the mobile, Wi-Fi and total lists need
        // at least as many entries or their get calls throw IndexOutOfBoundsException.
        return date.size();
    }

    @Override
    public Object getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View myView = view;
        // Recycled rows already carry a holder in their tag, so only freshly inflated rows need a
        // new one.
        if (view == null) {
            myView = mInflater.inflate(R.layout.database_items, parent, false);
            // the holder attaches itself to the view as its tag
            new ViewHolder(myView);
        }

        ViewHolder holder = (ViewHolder) myView.getTag();

        wifiUsedperdayData = wifi_widget.get(position);
        mobileUsedperdayData  = mobile_widget.get(position);
        totalDataUsed = Total_DataUsed_Array.get(position);


        wifiRounded = ArpitUtils.round(wifiUsedperdayData,2);
        mobileRounded = ArpitUtils.round(mobileUsedperdayData,2);
        Total=  ArpitUtils.round(totalDataUsed,2);

        // The unit choice uses the rounded value: a rounded total of 2048 gives 2048/1024.0 = 2.0
        // before the final round and is labelled mb, while 1000 stays under the threshold and is
        // shown in kb.
        if (Total >= 1024 ){
            total_mb = Total/1024.0;
            totalDisplay = ArpitUtils.round(total_mb,2);
            flag_total="mb";
        }else{
            // Under the threshold the unrounded value is taken again and rounded once here for
            // display.
            total_kb=totalDataUsed;
            totalDisplay = ArpitUtils.round(total_kb,2);
            flag_total="kb";
        }


        if (wifiRounded >= 1024 ){
            wifi_mb = wifiRounded/1024.0;
            wifiDisplay = ArpitUtils.round(wifi_mb,2);
            flag_wifi="mb";
        }else{
            wifi_kb=wifiUsedperdayData;
            wifiDisplay = ArpitUtils.round(wifi_kb,2);
            flag_wifi="kb";
        }

            // Same kb or mb choice for mobile data as for Wi-Fi and the total above.
            if (mobileRounded >= 1024){
                mobile_mb = mobileRounded/1024.0;
                mobileDisplay = ArpitUtils.round(mobile_mb,2);
                flag_mobile="mb";
            }else{
                mobile_kb = mobileUsedperdayData;
                mobileDisplay =ArpitUtils.round(mobile_kb,2);
                flag_mobile="kb";
        }


        holder.wif_mobiledata.setText(wifiDisplay + flag_wifi);
        holder.total_mobiledata.setText(totalDisplay + flag_total);
        holder.mob_mobiledata.setText(mobileDisplay + flag_mobile);

        // A row whose date string equals today's formatted date shows the Today string resource
        // and gets a distinct background; every other row shows its raw date string on another
        // colour.
        if (date.get(position).equals(data)) {
            holder.date_mobiledata.setText(R.string.Today);
            holder.selected_layout.setBackgroundColor(Color.parseColor("#7d3a7d"));

        }else {
            holder.date_mobiledata.setText(date.get(position));
            holder.selected_layout.setBackgroundColor(Color.parseColor("#4c5887"));

        }
        return myView;
    }

    /**
     * Caches the row's four text views and background layout so findViewById runs once per
     * inflated row; the constructor stores itself as the view's tag, which getView reads back.
     */
    private static class ViewHolder {
        public TextView date_mobiledata;
        public TextView mob_mobiledata;
        public TextView wif_mobiledata;
       public TextView total_mobiledata;
        public LinearLayout selected_layout;

        public ViewHolder(View view) {
            date_mobiledata = (TextView) view.findViewById(R.id.dates_mobiledata);
            mob_mobiledata = (TextView) view.findViewById(R.id.mobiledata_mobiledata);
            wif_mobiledata= (TextView) view.findViewById(R.id.wifidata_mobiledata);
            total_mobiledata= (TextView) view.findViewById(R.id.textView13_mobiledata);
           selected_layout= (LinearLayout) view.findViewById(R.id.selected_layout);
            view.setTag(this);
        }
    }
}
