/*
 * Defines the AirRank table, where each row stores a city name with pm, temp and quality as text
 * under an auto-increment id; onCreate builds it when the database is first created.
 */
package jmg.comcom.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AirCityDataHelper extends SQLiteOpenHelper {
    public  static final String TABLE="AirRank";
    public  static final String CREATE_TABLE="create table AirRank(" +
            "id integer primary key autoincrement," +
            "city text," +
            "pm text," +
            "temp text," +
            "quality text" +
            ")";

    public AirCityDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
