package cat.gencat.mobi.conduint.analytics;

/**
 * Noms per les vistes que s'envien a la plataforma Firebase
 */
public enum ScreenName {
    /**
     * UNKNOWN has an empty value and is never logged, because ScreenTrackerImpl skips it. The
     * other values are the literal strings logged as screen names.
     */
    UNKNOWN(""),
    HOME("Pantalla principal"),
    DRIVING("En conducció"),
    PREFERENCES("Preferències"),
    VIP_CONTACTS("Contactes VIP"),
    DRIVE_LIST("Llista conduccions"),
    CALL_LIST("Llista trucades");

    private String value;

    ScreenName(String screen) {
        value = screen;
    }

    public String getValue() {
        return value;
    }
}
