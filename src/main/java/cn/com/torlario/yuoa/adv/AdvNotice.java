/*
 * Plain data holder for one item of the "notice" array in the questionnaire front-page response.
 * Gson fills it by matching JSON keys to these upper-case field names, so renaming a field stops
 * that key from being read. AdvActivity uses FILEPATH to load the page image and ID to report the
 * notice as read.
 */
package cn.com.torlario.yuoa.adv;

public class AdvNotice {

    private String QUESSCOPECODE;
    private String ISREQUIRED;
    private String PUBLISHTIME;
    private String VALIDSTARTDATE;

    /**
     * Unlike the other fields this is an int, so Gson needs a numeric JSON value for ROW_NUM or
     * the whole list fails to parse.
     */
    private int ROW_NUM;
    private String FILEPATH;
    private String ID;
    private String QUESTITLE;
    private String VALIDENDDATE;

    public String getQUESSCOPECODE() {
        return QUESSCOPECODE;
    }

    public void setQUESSCOPECODE(String QUESSCOPECODE) {
        this.QUESSCOPECODE = QUESSCOPECODE;
    }

    public String getISREQUIRED() {
        return ISREQUIRED;
    }

    public void setISREQUIRED(String ISREQUIRED) {
        this.ISREQUIRED = ISREQUIRED;
    }

    public String getPUBLISHTIME() {
        return PUBLISHTIME;
    }

    public void setPUBLISHTIME(String PUBLISHTIME) {
        this.PUBLISHTIME = PUBLISHTIME;
    }

    public String getVALIDSTARTDATE() {
        return VALIDSTARTDATE;
    }

    public void setVALIDSTARTDATE(String VALIDSTARTDATE) {
        this.VALIDSTARTDATE = VALIDSTARTDATE;
    }

    public int getROW_NUM() {
        return ROW_NUM;
    }

    public void setROW_NUM(int ROW_NUM) {
        this.ROW_NUM = ROW_NUM;
    }

    public String getFILEPATH() {
        return FILEPATH;
    }

    public void setFILEPATH(String FILEPATH) {
        this.FILEPATH = FILEPATH;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getQUESTITLE() {
        return QUESTITLE;
    }

    public void setQUESTITLE(String QUESTITLE) {
        this.QUESTITLE = QUESTITLE;
    }

    public String getVALIDENDDATE() {
        return VALIDENDDATE;
    }

    public void setVALIDENDDATE(String VALIDENDDATE) {
        this.VALIDENDDATE = VALIDENDDATE;
    }
}
