/*
 * Plain data holder for one questionnaire from the "ques" array of the front-page response, filled
 * by Gson matching JSON keys to these upper-case field names. Its fields match AdvNotice's, except
 * that it carries QUESURL instead of FILEPATH; AdvActivity opens the first entry's QUESURL when
 * its close button is pressed.
 */
package cn.com.torlario.yuoa.adv;

public class Ques {

    private String QUESSCOPECODE;
    private String ISREQUIRED;
    private String PUBLISHTIME;
    /**
     * Address opened for the first questionnaire; Gson leaves it null when the key is absent from
     * the JSON.
     */
    private String QUESURL;
    private String VALIDSTARTDATE;

    /**
     * An int, so the JSON value for ROW_NUM must be numeric for the list to parse.
     */
    private int ROW_NUM;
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

    public String getQUESURL() {
        return QUESURL;
    }

    public void setQUESURL(String QUESURL) {
        this.QUESURL = QUESURL;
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
