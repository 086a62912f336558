/*
 * Tells DrivingService whether a hands-free Bluetooth device is connected, through a local
 * broadcast of TASK_BLUETOOTH_STATE with a boolean extra.
 * bluetoothConnectedWithHandsfreeInitialize stores a context and, when the headset profile is
 * connected, asks the adapter for a headset proxy. The listener keeps that proxy in
 * mBluetoothHeadset, runs bluetoothIsConnectedWithHandsfree, then closes the proxy.
 * sendHandsfreeState broadcasts a single device's state directly and depends on the context saved
 * by the initializer. bluetoothIsActive and the device scan both require the user's Bluetooth
 * preference to be on.
 */
package cat.gencat.mobi.conduint.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DrivingService;

import java.util.List;

public class BluetoothUtils {
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    public static BluetoothUtils bluetoothUtils = null;
    /**
     * Set only by the initializer; both the profile listener and sendHandsfreeState read it.
     */
    private Context context;

    public static BluetoothUtils getInstance() {
        if (bluetoothUtils == null) {
            bluetoothUtils = new BluetoothUtils();
        }

        return bluetoothUtils;
    }

    /**
     * Also caches the default adapter in mBluetoothAdapter; returns true when the device has no
     * Bluetooth adapter.
     */
    public boolean bluetoothNotAvailable() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return mBluetoothAdapter == null;
    }

    /**
     * When the preference is off it returns false without touching the adapter. Otherwise it
     * returns true only if an adapter exists and is enabled.
     */
    public boolean bluetoothIsActive(Context context) {
        PreferencesConduint preferences = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(context);

        if (!preferences.isBluetooth()) {
            return false;
        } else {
            BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            return myBluetoothAdapter != null && myBluetoothAdapter.isEnabled();
        }
    }

    /**
     * Receives the asynchronous proxy. For the headset profile it stores the proxy and runs the
     * hands-free scan with the saved context. It then closes the proxy, so each initializer call
     * yields at most one scan.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                bluetoothIsConnectedWithHandsfree(context);
            }

            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, mBluetoothHeadset);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }

            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, mBluetoothHeadset);
        }
    };

    /**
     * A null context keeps the one stored earlier. It returns early, sending no broadcast, when
     * there is no adapter or no connected headset profile. The result then arrives later through
     * mProfileListener.
     */
    public void bluetoothConnectedWithHandsfreeInitialize(Context context) {
        if (context != null) {
            this.context = context;
        }

        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }

        if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED) {
            return;
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mBluetoothAdapter.getProfileProxy(this.context, mProfileListener, BluetoothProfile.HEADSET);
    }

    /**
     * Broadcasts true for the first connected device whose class is car audio, hands-free or
     * wearable headset. In every other case it broadcasts false: no proxy, no devices, preference
     * off, or no matching class. Example: with devices [one with a null class, one CAR_AUDIO], the
     * first is skipped and the second sends true and returns.
     */
    public void bluetoothIsConnectedWithHandsfree(Context context) {
        List<BluetoothDevice> devices = null;

        if (mBluetoothHeadset != null) {
            devices = mBluetoothHeadset.getConnectedDevices();
        }

        PreferencesConduint preferences = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(context);

        if (preferences.isBluetooth() && devices != null && devices.size() > 0) {
            for (BluetoothDevice item : devices) {
                if (!isNullDevice(item)) {
                    // Only car audio, handsfree and wearable headset devices count as handsfree.
                    if (item.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                            || item.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                            || item.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                        Intent intent = new Intent(DrivingService.TASK_BLUETOOTH_STATE);
                        intent.putExtra(DrivingService.PARAM_BLUETOOTH_DEVICES_CONNECTED, true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        return;
                    }
                }
            }
        }

        Intent intent = new Intent(DrivingService.TASK_BLUETOOTH_STATE);
        intent.putExtra(DrivingService.PARAM_BLUETOOTH_DEVICES_CONNECTED, false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Devices that report no class are never treated as hands-free.
     */
    private boolean isNullDevice(BluetoothDevice device) {
        return device.getBluetoothClass() == null;
    }

    /**
     * Does nothing until the initializer has stored a context, or for devices of other classes.
     * Unlike the scan, it does not check the Bluetooth preference and forwards isConnected
     * unchanged.
     */
    public void sendHandsfreeState(BluetoothDevice device, boolean isConnected) {
        if (context != null && !isNullDevice(device)) {
            // Only car audio, handsfree and wearable headset devices count as handsfree.
            if (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                Intent intent = new Intent(DrivingService.TASK_BLUETOOTH_STATE);
                intent.putExtra(DrivingService.PARAM_BLUETOOTH_DEVICES_CONNECTED, isConnected);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
