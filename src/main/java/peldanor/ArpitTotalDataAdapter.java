/*
 * Lists apps with their data use, one row per long[] entry whose first element is an app UID and
 * whose second is the amount shown with an Mb suffix. getView turns the UID into a package name
 * through PackageManager, then loads that package's label and icon into a row whose views are
 * cached by ViewHolder.
 */
package peldanor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldanor.R;

import java.util.List;

public class ArpitTotalDataAdapter extends BaseAdapter {
    private Context context;

	private LayoutInflater mInflater;
	private List<long[]> app_uid_list;
	private PackageManager pm;
	private ApplicationInfo app=null;
	private String  packname;

	public ArpitTotalDataAdapter(Context context, List<long[]> app_uid_list) {
		this.context = context;
		this.app_uid_list = app_uid_list;
		 pm = context.getPackageManager();
		
		 mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return app_uid_list.size();
	}

	@Override
	public Object getItem(int position) {
		return app_uid_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View myView = view;
		if (view == null) {
			myView = mInflater.inflate(R.layout.items, parent, false);
			// the holder attaches itself to the view as its tag
			new ViewHolder(myView);
			

		}

		ViewHolder holder = (ViewHolder) myView.getTag();
		// The UID is narrowed to int because PackageManager takes an int; getNameForUid gives the
		// name looked up next.
		packname = pm.getNameForUid((int) app_uid_list.get(position)[0]);
		
		try{
			// A name that is not an installed package makes getApplicationInfo throw
			// NameNotFoundException, which is caught and printed here.
			app = pm.getApplicationInfo(packname, 0);
		}catch(Exception e){
			e.printStackTrace();
		}	
		

		String name = (String) pm.getApplicationLabel(app);

		holder.name_of_application.setText(name);

		

		holder.Totaldatause.setText(app_uid_list.get(position)[1]+"Mb");
		Drawable icon = pm.getApplicationIcon(app);
		holder.app_icon.setImageDrawable(icon);
		
		
		

		return myView;
	}

	/**
	 * Caches the row's name, amount and icon views; the constructor tags the row view with itself
	 * so recycled rows reuse it.
	 */
	private static class ViewHolder {
		public TextView name_of_application;
		public TextView Totaldatause;
		public ImageView app_icon;

		public ViewHolder(View view) {
			name_of_application = (TextView) view.findViewById(R.id.name_of_application_appdatausage);
			Totaldatause = (TextView) view.findViewById(R.id.Totaldatause_appdatausage);
			
			app_icon=(ImageView)view.findViewById(R.id.app_icon_appdatausage);
			
			view.setTag(this);
		}
	}
}
