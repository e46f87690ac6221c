/*
 * Contract for handing a key press to a fragment, which returns a boolean.
 */
package fox.app.router.iml;

import android.view.KeyEvent;

public interface FragmentBackIml {
    boolean OnKeyDown(int keyCode, KeyEvent event);
}
