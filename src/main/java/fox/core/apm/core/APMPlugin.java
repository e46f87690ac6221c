/*
 * Lifecycle contract for APM plugins, which start work in onStartPlugin and stop it in
 * onClosePlugin.
 */
package fox.core.apm.core;

public interface APMPlugin  {
    void onStartPlugin();

    void onClosePlugin();
}
