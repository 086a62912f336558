package cat.gencat.mobi.conduint.analytics.sms;

/**
 * Analytics events for turning the SMS auto-reply on and off. Each event has its own content-type
 * label.
 */
public interface SmsTracker {

    /**
     * GA - Tipus esdeveniment Activa SMS
     */
    String CONTENT_TYPE_ENABLE_SMS = "Activa SMS";

    /**
     * GA - Tipus esdeveniment Desactiva SMS
     */
    String CONTENT_TYPE_DISABLE_SMS = "Desactiva SMS";

    /**
     * GA - Esdeveniment Activa SMS
     */
    void sendSmsEnableEvent();

    /**
     * GA - Esdeveniment Desactiva SMS
     *
     */
    void sendSmsDisableEvent();
}
