/*
 * Plain holder for a status number and a message, both set by the constructor.
 */
package fox.core.finger.bean;

public class FingerRecognizeBean {
    public int status;
    public String msg;

    public FingerRecognizeBean(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
