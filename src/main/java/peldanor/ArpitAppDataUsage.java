/*
 * Shows per-app network usage in a list. When the view is created, a background task walks the uid
 * entries under /proc/uid_stat and keeps each uid that maps to an installed app and used at least
 * one mebibyte. It hands the resulting uid and megabyte pairs to ArpitTotalDataAdapter. A progress
 * dialog covers the scan and is dismissed on completion or cancellation. The isrunning flag and
 * the uids list are shared between the fragment and the task; onStop cancels the task and clears
 * the flag, and a hint text is shown when nothing qualifies.
 */
package peldanor;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldanor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArpitAppDataUsage extends Fragment {
    private ListView listv_appsusage;
    private PackageManager pm;
    private ArpitTotalDataAdapter adapter;
    boolean isrunning;
    /**
     * Each entry is {uid, whole megabytes sent plus received}; each scan replaces the whole list.
     */
    private List<long[]> uids = new ArrayList<long[]>();
    private final File dir = new File("/proc/uid_stat/");
    /**
     * Listed once when the fragment is constructed; File.list gives null if the directory is
     * missing or unreadable, and then the scan finds nothing.
     */
    private final String[] children = dir.list();
    private ProgressDialog dialog;
    private AsyncPackageInformation information_packages;
    private TextView information_appsusage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_usage, container, false);
        listv_appsusage = (ListView) view.findViewById(R.id.listv_appsusage);
        information_appsusage = (TextView) view.findViewById(R.id.information_appsusage);
        pm = getActivity().getPackageManager();
        information_packages = new AsyncPackageInformation();
        // The task is tied to this fragment's lifetime and is cancelled in onStop.
        information_packages.execute();
        return view;
    }


    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onStop() {
        information_packages.cancel(true);
        isrunning = false;
        super.onStop();
    }


    public class AsyncPackageInformation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getActivity().getString(R.string.wait));
            dialog.setCancelable(true);
            dialog.show();
            isrunning = true;
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            // isrunning is checked once before scanning, so clearing it later does not stop a scan
            // already under way.
            if (isrunning) {
                Updatelist();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog.dismiss();
            adapter = new ArpitTotalDataAdapter(getActivity(), uids);
            listv_appsusage.setAdapter(adapter);
            // An empty result means no uid had a known app with at least 1 MB, so the explanatory
            // text is shown instead of the list.
            if (uids.size() <= 0) {
                information_appsusage.setVisibility(View.VISIBLE);
            } else {
                information_appsusage.setVisibility(View.GONE);
            }
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so the dialog is dismissed here.
            dialog.dismiss();
            super.onCancelled();
        }
    }







    private void Updatelist() {
        uids = new ArrayList<long[]>();
        if (children != null) {
            for (String child : children) {
                // Directory entry names are taken as uid numbers; parseInt throws on a name that
                // is not a number.
                int uid = Integer.parseInt(child);
                // && binds tighter than ||, so system uids below SHELL_UID and app uids from
                // FIRST_APPLICATION_UID up pass; e.g. 1000 and 10050 are kept, while 2000 through
                // 9999 are skipped.
                if (uid >= 0 && uid < Process.SHELL_UID || uid >= Process.FIRST_APPLICATION_UID) {
                    String packname = pm.getNameForUid(uid);
                    ApplicationInfo ai = null;
                    try {
                        ai = pm.getApplicationInfo(packname, 0);
                    } catch (final Exception ignore) {
                    }
                    // "0" marks an unresolvable uid: any exception from the info lookup leaves ai
                    // null, and the uid is skipped below.
                    String appname = (String) (ai != null ? pm
                            .getApplicationLabel(ai) : "0");
                    if (!appname.equals("0")) {
                        // Integer division by 1048576 yields whole mebibytes, so 3,500,000 bytes
                        // gives 3, and anything under 1,048,576 gives 0 and is dropped.
                        final long totaldatause = (TrafficStats.getUidTxBytes(uid) + TrafficStats
                                .getUidRxBytes(uid)) / 1048576L;
                        if (totaldatause > 0L) {
                            uids.add(new long[]{uid, totaldatause});
                        }
                    }
                }
            }
        }
    }

}
