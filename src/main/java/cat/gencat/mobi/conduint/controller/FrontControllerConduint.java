/*
 * Lazily creates one shared controller and hands out the five business objects it builds when
 * constructed, so every caller of getInstance gets the same business object instances.
 */
package cat.gencat.mobi.conduint.controller;

import cat.gencat.mobi.conduint.business.ConfigurationBO;
import cat.gencat.mobi.conduint.business.ContactsBO;
import cat.gencat.mobi.conduint.business.DrivingsBO;
import cat.gencat.mobi.conduint.business.MonthsBO;
import cat.gencat.mobi.conduint.business.ReportBO;

public class FrontControllerConduint {

    /**
     * Set on the first getInstance call and reused afterwards; it is public, so other code can
     * also read or replace it directly.
     */
    public static FrontControllerConduint frontController;
    protected ReportBO reportBO = new ReportBO();
    protected ContactsBO contactsBO = new ContactsBO();
    protected ConfigurationBO configurationBO = new ConfigurationBO();
    protected DrivingsBO drivingsBO = new DrivingsBO();
    protected MonthsBO monthsBO = new MonthsBO();

    /**
     * Creates the controller only when the shared field is null, so the business objects are built
     * once and then reused on later calls.
     */
    public static FrontControllerConduint getInstance(){

        if(frontController==null){
            frontController = new FrontControllerConduint();
        }

        return frontController;
    }

    public ReportBO getReportBO() {
        return reportBO;
    }

    public ContactsBO getContactsBO() {
        return contactsBO;
    }

    public ConfigurationBO getConfigurationBO() {
        return configurationBO;
    }
    public DrivingsBO getDrivingsBO(){
        return drivingsBO;
    }
    public MonthsBO getMonthsBO(){
        return monthsBO;
    }
}
