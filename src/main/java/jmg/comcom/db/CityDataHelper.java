/*
 * Builds and queries a lookup of provinces, cities and districts. onCreate creates three tables
 * with indexes on their parent-code columns and fills them row by row through load. Each getter
 * then runs one query on a database obtained from openDataBase. Rows link by code, not by ID:
 * cities hold PROVINCE_CODE and districts hold CITY_CODE, so a caller passes a province's CODE to
 * getCityByParentId and a city's CODE to getDistrictById.
 */
package jmg.comcom.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jmg.comcom.bean.CityModel;
import jmg.comcom.bean.DistrictModel;
import jmg.comcom.bean.ProvinceModel;

/**
 * 省、市、区数据库。第一次打开时从assets/china_division下的provinces.csv、cities.csv、areas.csv
 * （npm包china-division 2.7.0的数据，只保留名称和编码）建表导入。
 */
public class CityDataHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "china_division.db";
    private static final String ASSET_DIR = "china_division/";
    private static final String TABLE_PROVINCE = "province";
    private static final String TABLE_CITY = "city";
    private static final String TABLE_DISTRICT = "district";

    /**
     * One shared helper, replaced only when getInstance is called with a different application
     * context.
     */
    private static CityDataHelper instance;
    /**
     * Always the application context; load uses it to open the CSV assets.
     */
    private Context context;

    private CityDataHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized CityDataHelper getInstance(Context context) {
        // Keeping only the application context means the singleton never holds on to an Activity.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CityDataHelper(app);
        }
        return instance;
    }

    public SQLiteDatabase openDataBase() {
        // The first call creates the database file, which runs onCreate and imports all three CSV
        // files before the call returns.
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_PROVINCE + "(ID integer primary key autoincrement, NAME text, CODE text)");
        db.execSQL("create table " + TABLE_CITY + "(ID integer primary key autoincrement, NAME text, CODE text, PROVINCE_CODE text)");
        db.execSQL("create table " + TABLE_DISTRICT + "(ID integer primary key autoincrement, NAME text, CODE text, CITY_CODE text)");
        // These indexes serve the PROVINCE_CODE and CITY_CODE filters used by the two child
        // queries.
        db.execSQL("create index city_province on " + TABLE_CITY + "(PROVINCE_CODE)");
        db.execSQL("create index district_city on " + TABLE_DISTRICT + "(CITY_CODE)");
        try {
            // Provinces load first, then cities, then districts. The column count must match the
            // number of ? placeholders in each statement: 2 for provinces and 3 for the other two
            // tables.
            load(db, "provinces.csv", "insert into " + TABLE_PROVINCE + "(CODE, NAME) values(?, ?)", 2);
            load(db, "cities.csv", "insert into " + TABLE_CITY + "(CODE, NAME, PROVINCE_CODE) values(?, ?, ?)", 3);
            load(db, "areas.csv", "insert into " + TABLE_DISTRICT + "(CODE, NAME, CITY_CODE) values(?, ?, ?)", 3);
        } catch (IOException e) {
            // 数据文件读不出时不建库，下次打开再试
            throw new RuntimeException(e);
        }
    }

    /**
     * 把一个CSV（第一行是表头，逗号分隔）的每一行按列顺序插入
     */
    private void load(SQLiteDatabase db, String file, String sql, int columns) throws IOException {
        // The asset is decoded as UTF-8, so a file saved in another encoding would store garbled
        // names.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_DIR + file), "UTF-8"));
        // One compiled insert is reused for every row, and its bindings are cleared before each
        // new row.
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            // Discards the header line.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields are split on plain commas with no quote handling. Values beyond columns
                // are ignored, and a line with fewer than columns fields throws
                // ArrayIndexOutOfBoundsException. For a cities.csv line A,B,C, A binds to CODE, B
                // to NAME and C to PROVINCE_CODE.
                String[] values = line.split(",");
                statement.clearBindings();
                for (int i = 0; i < columns; i++) {
                    // Statement parameters are 1-based, hence i + 1.
                    statement.bindString(i + 1, values[i]);
                }
                statement.executeInsert();
            }
        } finally {
            // Closed in finally, so a failing row still releases both the statement and the file.
            statement.close();
            reader.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<ProvinceModel> getProvice(SQLiteDatabase db) {
        List<ProvinceModel> list = new ArrayList<ProvinceModel>();
        // Ordered by ID, which follows the CSV line order from the import.
        Cursor cursor = db.query(TABLE_PROVINCE, new String[]{"ID", "NAME", "CODE"}, null, null, null, null, "ID");
        while (cursor.moveToNext()) {
            ProvinceModel model = new ProvinceModel();
            model.ID = cursor.getString(0);
            model.NAME = cursor.getString(1);
            model.CODE = cursor.getString(2);
            list.add(model);
        }
        cursor.close();
        return list;
    }

    /**
     * Matches provinceCode against PROVINCE_CODE; a code with no cities yields an empty list.
     */
    public List<CityModel> getCityByParentId(SQLiteDatabase db, String provinceCode) {
        List<CityModel> list = new ArrayList<CityModel>();
        Cursor cursor = db.query(TABLE_CITY, new String[]{"ID", "NAME", "CODE", "PROVINCE_CODE"},
                "PROVINCE_CODE = ?", new String[]{provinceCode}, null, null, "ID");
        while (cursor.moveToNext()) {
            CityModel model = new CityModel();
            model.ID = cursor.getString(0);
            model.NAME = cursor.getString(1);
            model.CODE = cursor.getString(2);
            model.PROVINCE_CODE = cursor.getString(3);
            list.add(model);
        }
        cursor.close();
        return list;
    }

    /**
     * Same pattern for districts, filtered by CITY_CODE; a city with no districts yields an empty
     * list.
     */
    public List<DistrictModel> getDistrictById(SQLiteDatabase db, String cityCode) {
        List<DistrictModel> list = new ArrayList<DistrictModel>();
        Cursor cursor = db.query(TABLE_DISTRICT, new String[]{"ID", "NAME", "CODE", "CITY_CODE"},
                "CITY_CODE = ?", new String[]{cityCode}, null, null, "ID");
        while (cursor.moveToNext()) {
            DistrictModel model = new DistrictModel();
            model.ID = cursor.getString(0);
            model.NAME = cursor.getString(1);
            model.CODE = cursor.getString(2);
            model.CITY_CODE = cursor.getString(3);
            list.add(model);
        }
        cursor.close();
        return list;
    }
}
