/*
 * Plain holder with one int field, hasFingerPrint.
 */
package fox.core.finger.bean;

public class FingerResult {
    public int hasFingerPrint;
}
