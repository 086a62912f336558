package cat.gencat.mobi.conduint.analytics.driving;

public interface DrivingTracker {

    /**
     * Manual and automatic start and stop use separate content types, so the two kinds can be told
     * apart in logged events.
     */
    String CONTENT_TYPE_START_DRIVING = "Inicia Conducció";
    String CONTENT_TYPE_STOP_DRIVING = "Atura Conducció";
    String CONTENT_TYPE_AUTO_START_DRIVING = "Inicia Conducció Automàtica";
    String CONTENT_TYPE_AUTO_STOP_DRIVING = "Atura Conducció Automàtica";
    String CONTENT_TYPE_SHARE_DRIVING = "Compartir conducció";




    /**
     * Event d'inici de conducció
     */
    void sendDrivingStartEvent();

    /**
     * Event d'atura de conducció
     */
    void sendDrivingStopEvent();

    /**
     * Event d'inici de conducció automàtica
     */
    void sendDrivingAutoStartEvent();

    /**
     * Event d'atura de conducció automàtica
     */
    void sendDrivingAutoStopEvent();

    /**
     * Event de compartir la conducció
     */
    void sendDrivingShareEvent();


}
