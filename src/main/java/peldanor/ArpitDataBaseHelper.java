/*
 * Creates the SQLite database file with one table, MonthlyDataSaver, whose rows hold a date with
 * mobile, Wi-Fi and total usage; an upgrade drops the table and rebuilds it empty.
 */
package peldanor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArpitDataBaseHelper extends SQLiteOpenHelper {
    private static String name="InternetDataBase.db";
    private static int version=1;
    public ArpitDataBaseHelper(Context context)
    {
        super(context,name,null,version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
       // The column order id, dates, Mobiles, Wifis, totals is what ArpitDataBaseManager's cursor
       // indexes 1 to 4 rely on.
       db.execSQL("create table MonthlyDataSaver ( id integer primary key autoincrement, dates, Mobiles text, Wifis text ,  totals  );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("Drop Table MonthlyDataSaver");
        onCreate(db);
    }
}
