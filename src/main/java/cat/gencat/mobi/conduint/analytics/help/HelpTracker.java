package cat.gencat.mobi.conduint.analytics.help;

/**
 * Interfaç que defineix els esdeveniments relacionats amb el manual.
 */
public interface HelpTracker {

    /**
     * GA - Tipus esdeveniment Manual
     *
     */
    String CONTENT_TYPE_HELP = "Visualitza ajuda";

    /**
     * GA - Esdeveniment Manual
     */
    void sendHelpVisualizationEvent();

}
