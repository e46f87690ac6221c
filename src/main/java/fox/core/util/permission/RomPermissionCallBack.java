/*
 * Receives a probe's outcome: a boolean answer, or onException when undecidable.
 */
package fox.core.util.permission;

public interface RomPermissionCallBack {
    void onCallBack(boolean result);
    void onException();
}
