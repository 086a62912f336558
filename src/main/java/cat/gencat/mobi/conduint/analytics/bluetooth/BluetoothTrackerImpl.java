package cat.gencat.mobi.conduint.analytics.bluetooth;

import cat.gencat.mobi.conduint.analytics.EventTracker;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Each method logs exactly one SELECT_CONTENT event carrying one of the interface's content types
 * and nothing else.
 */
public class BluetoothTrackerImpl extends EventTracker implements BluetoothTracker {

    public BluetoothTrackerImpl(FirebaseAnalytics analytics) {
        super(analytics);
    }

    /**
     * Enviar l'event sobre l'estat del Bluetooth a Firebase
     */
    @Override
    public void sendBluetoothEnabledEvent(){
        sendEvent(CONTENT_TYPE_BLUETOOTH_ENABLED);
    }

    /**
     * Enviar l'event sobre l'estat del Bluetooth a Firebase
     */
    @Override
    public void sendBluetoothDisabledEvent(){
        sendEvent(CONTENT_TYPE_BLUETOOTH_DISABLED);
    }

}
