/*
 * Checks and requests Android runtime permissions. The request methods act only on Android 6.0 and
 * later and ask only for permissions not yet granted. They cast the context to Activity, so
 * callers must pass an activity. Results come back to that activity tagged with the request code
 * given as idAction.
 */
package cat.gencat.mobi.conduint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    public static PermissionsUtils permissionsUtils;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null ) permissionsUtils = new PermissionsUtils();
        return permissionsUtils;
    }

    public void showCheckedPermission(Context context, String permission, int idAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {permission};
                ActivityCompat.requestPermissions((Activity) context, permissions, idAction);
            }
        }
    }

    /**
     * Sends one request for all missing permissions. Nothing is requested when the list is null,
     * empty or fully granted, because the array is then null.
     */
    public void showCheckedPermissionsList(Context context, List<String> permissions, int idAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionsArray = convertListToArray(getListNotGranted(context, permissions));
            if (permissionsArray != null)
                ActivityCompat.requestPermissions((Activity) context, permissionsArray, idAction);
        }
    }

    public boolean permissionIsChecked(Context context, String permission) {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    /**
     * Returns null rather than an empty array for a null or empty list, and the caller treats null
     * as the signal to skip the request.
     */
    private String[] convertListToArray(List<String> permissionsList) {
        String[] stringArray = null;
        if (permissionsList != null && permissionsList.size() != 0) {
            stringArray = new String[permissionsList.size()];
            for (int i = 0; i < permissionsList.size(); i++)
                stringArray[i] = permissionsList.get(i);
        }
        return stringArray;
    }

    /**
     * Returns null for a null or empty input; otherwise it returns a list of the ungranted
     * permissions, which may itself be empty.
     */
    private List<String> getListNotGranted(Context context, List<String> permissionsList) {
        List<String> notGrantList = null;
        if (permissionsList != null && permissionsList.size() != 0) {
            notGrantList = new ArrayList<>();
            for (int i = 0; i < permissionsList.size(); i++) {
                if (!permissionIsChecked(context, permissionsList.get(i)))
                    notGrantList.add(permissionsList.get(i));
            }
        }
        return notGrantList;
    }

}
