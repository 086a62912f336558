/*
 * Stores driving records, and a separate list of months, in a local SQLite database through one
 * shared helper obtained with getInstance. onCreate builds both tables when the database file is
 * first created. The read methods map each cursor row to a bean by column position, so the column
 * order in the CREATE statements must match the indexes used when reading. Nothing here links a
 * month row to its drivings, so adding and removing month rows is left to the callers. Both reads
 * and writes go through getWritableDatabase.
 */
package cat.gencat.mobi.conduint.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.MonthData;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "drivingsManager.db";

    private static final String TABLE_DRIVINGS = "drivings";
    private static final String TABLE_MONTHS = "months";

    /**
     * Shared instance set by getInstance; it is public, so it can also be read directly.
     */
    public static DatabaseHandler databaseHandler = null;

    private static final String DRIVINGS_KEY_ID = "id";
    private static final String DRIVINGS_KEY_DAY = "day";
    private static final String DRIVINGS_KEY_MONTH = "month";
    private static final String DRIVINGS_KEY_YEAR = "year";
    private static final String DRIVINGS_KEY_HOUR = "hour";
    private static final String DRIVINGS_KEY_DURATION = "duration";
    private static final String DRIVINGS_KEY_DAY_OF_WEEK = "day_of_week";
    private static final String DRIVINGS_KEY_IS_WEEKEND = "isweekend";

    private static final String MONTHS_KEY_ID = "id";
    private static final String MONTHS_KEY_MONTH = "month";
    private static final String MONTHS_KEY_YEAR = "year";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the helper on the first call only and gives it the application context rather than
     * the context passed in.
     */
    public static DatabaseHandler getInstance(Context ctx) {

        if (databaseHandler == null) {
            databaseHandler = new DatabaseHandler(ctx.getApplicationContext());
        }

        return databaseHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, day, month, year, hour, duration, day_of_week, isweekend, which the
        // read methods rely on as cursor indexes 0 to 7; hour and duration are TEXT.
        String CREATE_DRIVINGS_TABLE = "CREATE TABLE " + TABLE_DRIVINGS + "(" + DRIVINGS_KEY_ID
                + " INTEGER PRIMARY KEY, " + DRIVINGS_KEY_DAY + " INTEGER, " + DRIVINGS_KEY_MONTH + " INTEGER, "
                + DRIVINGS_KEY_YEAR + " INTEGER, " + DRIVINGS_KEY_HOUR + " TEXT, " + DRIVINGS_KEY_DURATION
                + " TEXT, " + DRIVINGS_KEY_DAY_OF_WEEK + " INTEGER, " + DRIVINGS_KEY_IS_WEEKEND
                + " INTEGER )";
        db.execSQL(CREATE_DRIVINGS_TABLE);

        // Columns are id, month, year, read back as cursor indexes 0 to 2.
        String CREATE_MONTHS_TABLE = "CREATE TABLE " + TABLE_MONTHS + "(" + MONTHS_KEY_ID
                + " INTEGER PRIMARY KEY, " + MONTHS_KEY_MONTH + " INTEGER, " + MONTHS_KEY_YEAR
                + " INTEGER)";
        db.execSQL(CREATE_MONTHS_TABLE);
    }

    /**
     * SQLiteOpenHelper calls this when DATABASE_VERSION is higher than the version stored in the
     * file; the body is empty, so existing tables are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The id column is not set, so SQLite assigns the next INTEGER PRIMARY KEY value; the row id
     * returned by insert is not used.
     */
    public void addDriving(DrivingData c) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DRIVINGS_KEY_DAY, c.getDay());
        values.put(DRIVINGS_KEY_MONTH, c.getMonth());
        values.put(DRIVINGS_KEY_YEAR, c.getYear());
        values.put(DRIVINGS_KEY_HOUR, c.getHour());
        values.put(DRIVINGS_KEY_DURATION, c.getDuration());
        values.put(DRIVINGS_KEY_DAY_OF_WEEK, c.getDayOfWeek());

        // SQLite has no boolean type, so the flag is stored as 1 or 0; the read methods turn any
        // non-zero value back into true.
        if(c.isWeekend()) {
            values.put(DRIVINGS_KEY_IS_WEEKEND, 1);
        }else{
            values.put(DRIVINGS_KEY_IS_WEEKEND, 0);
        }
        db.insert(TABLE_DRIVINGS, null, values);
    }

    /**
     * Returns every driving with no ORDER BY clause; an empty table gives an empty list, never
     * null.
     */
    public List<DrivingData> getAllDrivings() {
        List<DrivingData> drivingList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DRIVINGS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                DrivingData driving = new DrivingData();
                // The id is read as text and parsed; an INTEGER PRIMARY KEY column cannot hold
                // null, so the text is always a whole number.
                driving.setId(Integer.parseInt(cursor.getString(0)));
                driving.setDay(cursor.getInt(1));
                driving.setMonth(cursor.getInt(2));
                driving.setYear(cursor.getInt(3));
                driving.setHour(cursor.getString(4));
                driving.setDuration(cursor.getString(5));
                driving.setDayOfWeek(cursor.getInt(6));
                driving.setWeekend(cursor.getInt(7) != 0);

                drivingList.add(driving);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return drivingList;
    }

    /**
     * Returns the drivings of one month and year, the latest day first. Month and year are bound
     * as strings, and SQLite's column affinity compares them with the INTEGER columns as numbers.
     * Hour is TEXT, so rows on the same day sort as strings: "09:05" comes before "10:00", but
     * "9:05" would come after it.
     */
    public List<DrivingData> getDrivingsByMonthAndYearOrderDescendent(int month, int year) {
        List<DrivingData> drivingList = new ArrayList<>();
        String selectQuery = " SELECT * FROM " + TABLE_DRIVINGS + " WHERE " + DRIVINGS_KEY_MONTH + "=? AND "
                +DRIVINGS_KEY_YEAR + "=? ORDER BY "+DRIVINGS_KEY_DAY + " DESC, "+DRIVINGS_KEY_HOUR + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(month),String.valueOf(year)});

        if (cursor.moveToFirst()) {
            do {
                DrivingData driving = new DrivingData();
                driving.setId(Integer.parseInt(cursor.getString(0)));
                driving.setDay(cursor.getInt(1));
                driving.setMonth(cursor.getInt(2));
                driving.setYear(cursor.getInt(3));
                driving.setHour(cursor.getString(4));
                driving.setDuration(cursor.getString(5));
                driving.setDayOfWeek(cursor.getInt(6));
                driving.setWeekend(cursor.getInt(7) != 0);
                drivingList.add(driving);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return drivingList;
    }

    /**
     * Returns the drivings with the highest ids first, at most
     * Constants.DRIVINGS_LIST_ITEMS_RESUME_DEFAULT rows; the limit is bound as a string parameter.
     */
    public List<DrivingData> getLastDrivings() {
        List<DrivingData> drivingList = new ArrayList<>();
        String selectQuery = " SELECT * FROM " + TABLE_DRIVINGS + " ORDER BY "+DRIVINGS_KEY_ID + " DESC limit ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Constants.DRIVINGS_LIST_ITEMS_RESUME_DEFAULT)});

        if (cursor.moveToFirst()) {
            do {
                DrivingData driving = new DrivingData();
                driving.setId(Integer.parseInt(cursor.getString(0)));
                driving.setDay(cursor.getInt(1));
                driving.setMonth(cursor.getInt(2));
                driving.setYear(cursor.getInt(3));
                driving.setHour(cursor.getString(4));
                driving.setDuration(cursor.getString(5));
                driving.setDayOfWeek(cursor.getInt(6));
                driving.setWeekend(cursor.getInt(7) != 0);
                drivingList.add(driving);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return drivingList;
    }

    /**
     * Deletes by id alone, so the bean must carry the id that was read from the table; its other
     * fields are ignored.
     */
    public void deleteDriving(DrivingData driving) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_DRIVINGS + " WHERE " + DRIVINGS_KEY_ID + "="
                + driving.getId());
    }

    /**
     * Deletes every row and keeps the drivings table for later inserts.
     */
    public void deleteAllDrivings(){
        SQLiteDatabase db = this.getWritableDatabase();
        // With no WHERE clause every driving row goes, while the months table keeps its rows.
        db.execSQL("DELETE FROM " + TABLE_DRIVINGS);
    }

    /**
     * Inserts without looking for an existing row with the same month and year, and the table has
     * no unique constraint; existsMonth is the check callers can make first.
     */
    public void addMonth(MonthData m) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MONTHS_KEY_MONTH, m.getMonth());
        values.put(MONTHS_KEY_YEAR, m.getYear());
        db.insert(TABLE_MONTHS, null, values);
    }

    public List<MonthData> getAllMonths() {
        List<MonthData> monthList = new ArrayList<>();

        // Latest first: year descending, then month descending, so month 2 of one year comes
        // before month 12 of the year before.
        String selectQuery = "SELECT  * FROM " + TABLE_MONTHS+" ORDER BY "+MONTHS_KEY_YEAR+" DESC, "+MONTHS_KEY_MONTH+" DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                MonthData month = new MonthData();
                month.setId(Integer.parseInt(cursor.getString(0)));
                month.setMonth(cursor.getInt(1));
                month.setYear(cursor.getInt(2));
                monthList.add(month);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return monthList;
    }

    /**
     * True when a row with the same month and year exists; the id of m plays no part.
     */
    public boolean existsMonth(MonthData m) {

        boolean exists= false;

        MonthData monthData = getMonthByMonthData(m);

        if(monthData!=null){
            exists= true;
        }

        return exists;

    }

    /**
     * Matches on month and year only. If several rows match, each pass of the loop replaces
     * monthData, so the last row the cursor returns is kept. Returns null when no row matches.
     */
    public MonthData getMonthByMonthData(MonthData m) {
        MonthData monthData = null;

        String selectQuery = " SELECT * FROM " + TABLE_MONTHS + " WHERE " + MONTHS_KEY_MONTH + "=? AND "
                +MONTHS_KEY_YEAR + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(m.getMonth()),String.valueOf(m.getYear())});

        if (cursor.moveToFirst()) {
            do {
                monthData = new MonthData();
                monthData.setId(Integer.parseInt(cursor.getString(0)));
                monthData.setMonth(cursor.getInt(1));
                monthData.setYear(cursor.getInt(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return monthData;
    }

    /**
     * Deletes by the bean's id only, like deleteDriving.
     */
    public void deleteMonth(MonthData month) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_MONTHS + " WHERE " + MONTHS_KEY_ID + "="
                + month.getId());
    }

    /**
     * Deletes every row with this month and year, duplicates included, without using the id; both
     * ints are written straight into the SQL text.
     */
    public void deleteMonthByMonthAndYear(MonthData m){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_MONTHS + " WHERE " + MONTHS_KEY_MONTH + "="
                + m.getMonth() + " AND " + MONTHS_KEY_YEAR + "=" + m.getYear());
    }

}
