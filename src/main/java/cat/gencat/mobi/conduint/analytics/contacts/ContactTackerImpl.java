package cat.gencat.mobi.conduint.analytics.contacts;

import android.os.Bundle;

import cat.gencat.mobi.conduint.analytics.EventTracker;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ContactTackerImpl extends EventTracker implements ContactTracker {

    public ContactTackerImpl(FirebaseAnalytics analytics) {
        super(analytics);
    }

    /**
     * Enviar l'event sobre els contactes VIP a Firebase
     * @param idContact identificador del contacte de la llïsta de contactes VIP
     */
    @Override
    public void sendVipContactsEvent(Integer idContact){
        // This calls the private Integer overload below, not the inherited String version.
        sendEvent(idContact);
    }

    /**
     * Enviar events sobre els contactes VIP a Firebase Analytics
     * @param contactId identificador del contacte de la llïsta de contactes VIP
     */
    private void sendEvent(Integer contactId) {
        Bundle params = new Bundle();
        // A null contactId throws NullPointerException here. The id is sent as its decimal string,
        // for example 42 becomes "42".
        params.putString(FirebaseAnalytics.Param.ITEM_ID, contactId.toString());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_VIP_CONTACTS);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

}
