package cat.gencat.mobi.conduint.analytics.contacts;

public interface ContactTracker {

    /**
     * This is sent as the content_type, together with the contact id as item_id.
     */
    String CONTENT_TYPE_VIP_CONTACTS = "Contactes VIP";

    /**
     * Events sobre els contactes VIP
     */
    void sendVipContactsEvent(Integer contactId);

}
