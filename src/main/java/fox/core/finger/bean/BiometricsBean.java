/*
 * Plain holder pairing an int biometrics type with its display text.
 */
package fox.core.finger.bean;

public class BiometricsBean {
    public int biometricsType;
    public String biometricsText;
}
