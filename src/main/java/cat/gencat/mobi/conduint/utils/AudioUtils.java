/*
 * Mutes and restores the device's ringer and notification sound. Both silentDevice variants store
 * the ring stream volume in previousRingVolume, and soundDevice writes that value back, so a
 * silence call must come before soundDevice for the restored level to mean anything. On Android M
 * and later, the two-argument variant works through Do Not Disturb and needs notification policy
 * access, while the one-argument variant only zeroes the ring stream and mutes notifications.
 * sendSoundEffect restores sound before playing the default notification tone. getInstance hands
 * out one shared instance.
 */
package cat.gencat.mobi.conduint.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class AudioUtils {
    /**
     * Ring volume saved by silentDevice and restored by soundDevice; it stays 0 until a silence
     * call stores a value.
     */
    private int previousRingVolume;
    public static AudioUtils audioUtils = null;

    public static AudioUtils getInstance() {
        if (audioUtils == null) {
            audioUtils = new AudioUtils();
        }

        return audioUtils;
    }

    /**
     * Vibrate mode counts as not silent; only RINGER_MODE_SILENT returns true.
     */
    public boolean deviceisSilent(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * On M and later, a normal ringer at ring volume 5 saves 5, sets the ring stream to 0 and
     * mutes notifications, and soundDevice later restores 5. If the ringer was already silent or
     * vibrating, 0 is saved, so the restore leaves the ring stream at 0. Below M only the ringer
     * mode changes and the saved volume is left as it was.
     */
    public void silentDevice(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // save previous volume ring.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                previousRingVolume = 0;
            } else {
                previousRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            }

            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
        } else{
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Unlike the one-argument variant, the current ring volume is saved before any branch, even
     * when the ringer is already silent or vibrating. With a normal ringer and no policy access
     * nothing changes and no toast appears. The toast is shown only when the ringer is already
     * silent or vibrating and access is missing.
     */
    public void silentDevice(Context context, FragmentActivity activity) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            previousRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
                if(notificationManager.isNotificationPolicyAccessGranted()) {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            } else if(notificationManager.isNotificationPolicyAccessGranted()) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
            } else{
                Toast.makeText(context, "Permet el mode NO MOLESTAR", Toast.LENGTH_SHORT).show();
            }
        } else{
            previousRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * The Do Not Disturb and ringer-mode reset on M and later needs policy access. The
     * notification unmute and the ring volume restore happen whether or not access is granted.
     */
    public void soundDevice(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                // Undoes the Do Not Disturb and silent mode that silentDevice sets with policy access.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            } else{
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }

            // Written after the ringer-mode change, so the saved level is what remains on the ring
            // stream.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, previousRingVolume, 0);
        }
    }

    /**
     * Calls soundDevice first so the tone is audible after silencing; this also restores the saved
     * ring volume. Any exception during ringtone lookup or playback is printed and swallowed, for
     * example when getRingtone returns null.
     */
    public void sendSoundEffect(Context context) {
        soundDevice(context);

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
