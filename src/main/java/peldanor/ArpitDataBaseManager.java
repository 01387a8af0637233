/*
 * Reads and writes the MonthlyDataSaver table through ArpitDataBaseHelper. Each public method
 * opens a writable database, does one insert, update, delete or query, and closes it again, so no
 * connection is held between calls. Rows are matched by their dates text. The read methods return
 * a whole column as a list in cursor order, or one column's value for a given date. Exceptions
 * inside the try blocks are logged and swallowed, so those failures show up as no change, an empty
 * list or 0.0.
 */
package peldanor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ArpitDataBaseManager {
    private Context context;
    private ArpitDataBaseHelper helper;
    private SQLiteDatabase db;

    SharedPreferences.Editor edit;
    SharedPreferences preferences1;
    public ArpitDataBaseManager(Context context)
    {
        this.context=context;
        helper=new ArpitDataBaseHelper(this.context);
    }
    /**
     * Errors while opening are ignored, leaving db as it was.
     */
    private void openDataBase()
    {

        try {
            db=helper.getWritableDatabase();
        }
        catch (Exception e)
        {

        }


    }
    private void closeDataBase()
    {
        try
        {
            db.close();

        }
        catch (Exception e)
        {

        }
    }
    /**
     * rowId is matched against the dates column, so every row with that date has all three values
     * replaced; if no row matches, nothing changes and nothing is inserted.
     */
    public void UpdateDB(String rowId,String Mobile_data_used,String Wifi_data_used,String total_data_used)
    {
        openDataBase();
        try
        {
            ContentValues args=new ContentValues();
            args.put("Mobiles",Mobile_data_used);
            args.put("Wifis",Wifi_data_used);
            args.put("totals", total_data_used);
            db.update("MonthlyDataSaver",args,"dates = ?",new String[]{rowId});
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
    }
    /**
     * Uses the same date matching as UpdateDB, but replaces only totals.
     */
    public void UpdateTotals(String rowId,String total_data_used)
    {
        openDataBase();
        try
        {
            ContentValues args=new ContentValues();
            args.put("totals", total_data_used);
            db.update("MonthlyDataSaver",args,"dates = ?",new String[]{rowId});
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
    }
    /**
     * Inserts unconditionally, so a second call with the same date adds another row rather than
     * replacing the first.
     */
    public void insertNumber(String date_of_month,String Mobile_data_used,String Wifi_data_used,String total_data_used)
    {
        openDataBase();
        try
        {
            ContentValues contentValues=new ContentValues();
            contentValues.put("dates",date_of_month);
            contentValues.put("Mobiles",Mobile_data_used);
            contentValues.put("Wifis",Wifi_data_used);
            contentValues.put("totals", total_data_used);
            db.insert("MonthlyDataSaver",null,contentValues);
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }

    }

    /**
     * Empties the table but keeps its schema; there is no try block, so an exception from execSQL
     * propagates, and otherwise true is returned.
     */
    public boolean deleteTable(Context ctx) {
        openDataBase();
        db.execSQL("delete from MonthlyDataSaver");
        closeDataBase();
        return true;
    }

    public List<String> getAllDays()
    {
        openDataBase();
        List<String> list=new ArrayList<String>();
        try
        {
            String query="select * from MonthlyDataSaver";
            Cursor cursor=db.rawQuery(query,null);
            // Steps getCount times after moveToFirst, so an empty table runs zero iterations and
            // returns an empty list.
            cursor.moveToFirst();
            for (int i=0;i<cursor.getCount();i++)
            {
                // Index 1 is dates in the select * column order set by ArpitDataBaseHelper.
                list.add(cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
        return list;
    }
    public List<Double> getmobiledata()
    {
        openDataBase();
        List<Double> list=new ArrayList<Double>();
        try
        {
            String query="select * from MonthlyDataSaver";
            Cursor cursor=db.rawQuery(query,null);
            cursor.moveToFirst();
            for (int i=0;i<cursor.getCount();i++)
            {
                // Index 2 is Mobiles; SQLite converts the stored text to a double, e.g. "12.5"
                // reads as 12.5, and text without a leading number reads as 0.0.
                list.add(cursor.getDouble(2));
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
        return list;
    }
    public List<Double> getTotal()
    {
        openDataBase();
        List<Double> list=new ArrayList<Double>();
        try
        {
            String query="select * from MonthlyDataSaver";
            Cursor cursor=db.rawQuery(query,null);
            cursor.moveToFirst();
            for (int i=0;i<cursor.getCount();i++)
            {
                // Index 4 is totals.
                list.add(cursor.getDouble(4));
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
        return list;
    }
    public List<Double> getwifiData()
    {
        openDataBase();
        List<Double> list=new ArrayList<Double>();
        try
        {
            String query="select * from MonthlyDataSaver";
            Cursor cursor=db.rawQuery(query,null);
            cursor.moveToFirst();
            for (int i=0;i<cursor.getCount();i++)
            {
                // Index 3 is Wifis.
                list.add(cursor.getDouble(3));
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
        return list;
    }

    /**
     * With several rows for the date, the loop leaves temp at the last row's Wifis value; with
     * none, 0.0 is returned.
     */
    public Double getwifiDatafromcurrentdate(String currentdate)
    {
        openDataBase();
        double temp=0.0;
        try
        {
            String query="SELECT * from MonthlyDataSaver WHERE dates  = ?";
            Cursor cursor=db.rawQuery(query,new String[]{currentdate});
            cursor.moveToFirst();
            for (int i=0;i<cursor.getCount();i++)
            {
                temp=cursor.getDouble(3);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
        return temp;
    }
    public Double getmobileDatafromcurrentdate(String currentdate)
    {
        openDataBase();
        double temp=0.0;
        try
        {
            String query="SELECT * from MonthlyDataSaver WHERE dates  = ?";
            Cursor cursor=db.rawQuery(query,new String[]{currentdate});
            cursor.moveToFirst();
            for (int i=0;i<cursor.getCount();i++)
            {
                // Index 2 is Mobiles; repeated and missing dates behave as in
                // getwifiDatafromcurrentdate.
                temp=cursor.getDouble(2);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("exception",e.getMessage());
        }
        finally {
            closeDataBase();
        }
        return temp;
    }


}
