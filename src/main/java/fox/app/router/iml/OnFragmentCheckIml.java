/*
 * Callback telling a fragment whether its tab became selected or deselected.
 */
package fox.app.router.iml;

public interface OnFragmentCheckIml {

    public void onCheckChange(Boolean isChecked);
}
