/*
 * Bluetooth on and off analytics events; each constant is the content type sent for its event.
 */
package cat.gencat.mobi.conduint.analytics.bluetooth;

public interface BluetoothTracker {

    String CONTENT_TYPE_BLUETOOTH_ENABLED = "Activa Bluetooth";
    String CONTENT_TYPE_BLUETOOTH_DISABLED = "Desactiva Bluetooth";

    /**
     * Events de l'estat del Bluetooth
     */
    void sendBluetoothEnabledEvent();

    void sendBluetoothDisabledEvent();

}
