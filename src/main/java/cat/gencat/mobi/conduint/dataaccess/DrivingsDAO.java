/*
 * Passes driving records to and from the database through the shared DatabaseHandler instance. The
 * DAO itself holds no data beyond its own lazily created instance.
 */
package cat.gencat.mobi.conduint.dataaccess;

import android.content.Context;

import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.data.database.DatabaseHandler;

import java.util.List;

public class DrivingsDAO {
    public static DrivingsDAO drivingsDAO = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DrivingsDAO getInstance() {
        if (drivingsDAO == null) {
            drivingsDAO = new DrivingsDAO();
        }

        return drivingsDAO;
    }

    public List<DrivingData> getAllDrivings(Context ctx) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(ctx);
        return databaseHandler.getAllDrivings();
    }

    public void setDriving(Context ctx, DrivingData driving) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(ctx);
        databaseHandler.addDriving(driving);
    }

    public List<DrivingData> getDrivingsByMonthAndYearOrderDescendent(Context ctx, int month,
                                                                      int year) {
        return DatabaseHandler.getInstance(ctx)
                .getDrivingsByMonthAndYearOrderDescendent(month, year);
    }

    public List<DrivingData> getLastDrivings(Context ctx) {
        return DatabaseHandler.getInstance(ctx).getLastDrivings();
    }

    /**
     * Deletes only entries whose isSelected is true, with one database call each. Unselected
     * entries are skipped, so the full displayed list can be passed in.
     */
    public void deleteItems(Context ctx, List<DrivingData> selectedItems) {
        for (DrivingData driving : selectedItems) {
            if (driving.isSelected()) {
                DatabaseHandler.getInstance(ctx).deleteDriving(driving);
            }
        }
    }
}
