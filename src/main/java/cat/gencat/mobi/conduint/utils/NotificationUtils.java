/*
 * Builds and posts the app's notifications. showNotification turns the last report into a
 * sentence, built from localized fragments, that counts calls and SMS messages. It posts that
 * sentence as an expandable notification that opens MainActivity. android8PermanentNotification
 * builds a low-priority notification whose text is picked from hard-coded strings by the
 * configured language. It makes sure the shared channel exists on Android 8 and later, posts the
 * notification under a fixed ID and returns it to the caller.
 */
package cat.gencat.mobi.conduint.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cat.gencat.mobi.conduint.ConduintApplication;
import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.business.ConfigurationBO;
import cat.gencat.mobi.conduint.service.DrivingService;
import cat.gencat.mobi.conduint.view.activity.MainActivity;

public class NotificationUtils {

    /**
     * Both builders use CHANNEL_ID, but the channel itself is created only in
     * android8PermanentNotification.
     */
    public static final String CHANNEL_NAME = "Conduint Notification";
    public static final String CHANNEL_ID = "ConduintNotificationId";
    /**
     * Because the ID is fixed, posting again replaces the existing notification instead of adding
     * a second one.
     */
    public static final int CONDUINT_ANDROID_8_ID = 51;

    public static NotificationUtils notificationUtils;

    public static NotificationUtils getInstance() {
        if (notificationUtils == null) notificationUtils = new NotificationUtils();
        return notificationUtils;
    }

    /**
     * Posts nothing when the report is null or holds no reports.
     */
    public void showNotification(Context context, LastReport lastReport) {
        String message = generateMessageDescription(context, lastReport);
        if (message != null) sendExtendNotification(context, message);
    }

    @Nullable
    private String generateMessageDescription(Context context, LastReport lastReport) {
        // Stays null, so no notification is sent, unless there is at least one report.
        String message = null;
        if (lastReport != null && lastReport.getReports() != null && lastReport.getReports().size() != 0) {
            int numCalls = 0;
            int numSms = 0;
            // Only reports whose type matches the call or SMS state constants are counted; other
            // types are ignored.
            for (Report aux : lastReport.getReports()) {
                if (aux.getType() == DrivingService.STATE_CALL) numCalls++;
                else if (aux.getType() == DrivingService.STATE_SMS) numSms++;
            }
            // The singular call fragment is used only when exactly one call was counted; the SMS
            // fragment is the same for any count. Each message ends with the last report's time
            // and the detail fragment.
            if (numCalls > 0 && numSms == 0) {
                if (numCalls == 1) {
                    message = context.getString(R.string.notification_message_init) + numCalls +
                            context.getString(R.string.notification_message_call) +
                            context.getString(R.string.notification_message_fi) + lastReport.getTime() +
                            context.getString(R.string.notification_message_detail);
                } else {
                    message = context.getString(R.string.notification_message_init) + numCalls +
                            context.getString(R.string.notification_message_calls) +
                            context.getString(R.string.notification_message_fi) + lastReport.getTime() +
                            context.getString(R.string.notification_message_detail);
                }
            } else if (numCalls == 0 && numSms > 0) {
                message = context.getString(R.string.notification_message_init) + numSms +
                        context.getString(R.string.notification_message_sms) +
                        context.getString(R.string.notification_message_fi) + lastReport.getTime() +
                        context.getString(R.string.notification_message_detail);
            } else if (numCalls == 1) {
                message = context.getString(R.string.notification_message_init) + numCalls +
                        context.getString(R.string.notification_message_call) +
                        context.getString(R.string.notification_message_and) + numSms +
                        context.getString(R.string.notification_message_sms) +
                        context.getString(R.string.notification_message_fi) + lastReport.getTime() +
                        context.getString(R.string.notification_message_detail);
            } else {
                message = context.getString(R.string.notification_message_init) + numCalls +
                        context.getString(R.string.notification_message_calls) +
                        context.getString(R.string.notification_message_and) + numSms +
                        context.getString(R.string.notification_message_sms) +
                        context.getString(R.string.notification_message_fi) + lastReport.getTime() +
                        context.getString(R.string.notification_message_detail);
            }
        }
        return message;
    }

    @TargetApi(16)
    private void sendExtendNotification(Context context, String message) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // The class makes a tap open MainActivity, and NEW_TASK lets that activity start from a
        // non-activity context.
        Intent intent = new Intent();
        intent.setAction("Notification");
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // refresh it instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification;
        // From Android 8 the builder must name a channel. Earlier versions have no channels, so
        // priority is set on the notification instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(context, CHANNEL_ID);
            notification.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        } else {
            notification = new NotificationCompat.Builder(context);
            notification.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH);
            notification.setContentIntent(pendingIntent);
        }

        // The style wraps the builder, so building through it gives the notification its expanded
        // text and lets long messages show in full.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(notification);
        bigText.bigText(message);

        // ID 0 is reused, so each new report notification replaces the previous one.
        notificationManager.notify(0, bigText.build());
    }

    /*******
     * Notification everlasting to Android 8 or higher
     * *******/

    @NonNull
    public static Notification android8PermanentNotification(Context context) {
        // Uses the application context for the builder and the manager, but the passed context for
        // reading the language.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ConduintApplication.getContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setPriority(Notification.PRIORITY_MIN);
        String language = ConfigurationBO.getInstance().getLanguage(context);
        builder.setContentTitle(getTitleByLanguage(language));
        builder.setContentText(getDescriptionByLanguage(language));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(getDescriptionByLanguage(language)));

        Notification notification = builder.build();
        // DEFAULT_ALL is set on the built object, after the builder's own settings are applied.
        notification.defaults = Notification.DEFAULT_ALL;

        NotificationManager manager = (NotificationManager) ConduintApplication.getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an existing ID does not add a second one, so repeated calls keep
        // a single low-importance channel without a badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
        }
        manager.notify(CONDUINT_ANDROID_8_ID, notification);
        return notification;
    }

    /**
     * Matches the language against the two constants. Any other value falls through to the Spanish
     * text, and a null language throws because switching on a String dereferences it.
     */
    private static String getTitleByLanguage(String language) {
        switch (language) {
            case Constants.LANGUAGE_CA:
                return "Detectant conducció";
            case Constants.LANGUAGE_EN:
                return "Driving mode";
            default:
                return "Detectando conducción";
        }
    }

    /**
     * Follows the same language rule as getTitleByLanguage.
     */
    private static String getDescriptionByLanguage(String language) {
        switch (language) {
            case Constants.LANGUAGE_CA:
                return "Iniciat el mode automàtic per detectar quan s'inicia la conducció";
            case Constants.LANGUAGE_EN:
                return "Enabled the automatic mode to detect when driving starts";
            default:
                return "Iniciado el modo automático para detectar cuando se inicia la conducción";
        }
    }
}
