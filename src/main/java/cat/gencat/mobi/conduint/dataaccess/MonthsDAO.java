/*
 * Stores and queries month records in the database. Adding, listing and existence checks each
 * create a new DatabaseHandler, while deletion uses the shared DatabaseHandler instance.
 */
package cat.gencat.mobi.conduint.dataaccess;

import android.content.Context;

import cat.gencat.mobi.conduint.beans.MonthData;
import cat.gencat.mobi.conduint.data.database.DatabaseHandler;

import java.util.List;

public class MonthsDAO {
    public static MonthsDAO monthsDAO = null;

    /**
     * Created on the first call; later calls return that same instance.
     */
    public static MonthsDAO getInstance() {
        if (monthsDAO == null) {
            monthsDAO = new MonthsDAO();
        }

        return monthsDAO;
    }

    public void addMonth(Context ctx, MonthData month) {
        new DatabaseHandler(ctx).addMonth(month);
    }

    public List<MonthData> getAllMonths(Context ctx) {
        return new DatabaseHandler(ctx).getAllMonths();
    }

    public boolean isExistsMonth(Context ctx, MonthData month) {
        return new DatabaseHandler(ctx).existsMonth(month);
    }

    public void deleteMonthData(Context ctx, MonthData item) {
        DatabaseHandler.getInstance(ctx).deleteMonthByMonthAndYear(item);
    }
}
