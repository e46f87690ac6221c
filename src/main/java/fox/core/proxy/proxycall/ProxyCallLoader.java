/*
 * Boot step that fills ProxyLoaderManager with proxy objects declared at the fox.proxy.center
 * extension point, and empties it again on stop. start() walks every extension's config elements.
 * For each element it loads the class attribute through the thread's context class loader, creates
 * an instance with the no-argument constructor and registers it under the name attribute.
 */
package fox.core.proxy.proxycall;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.Platform;
import fox.core.plugin.IConfigElement;
import fox.core.plugin.IExtension;
import fox.core.plugin.IExtensionPoint;
import fox.core.util.LogHelper;

public class ProxyCallLoader implements IBoot {
    private static String PROXY_POINT = "fox.proxy.center";
    private boolean started = false;

    public ProxyCallLoader() {
    }

    @Override
    public Status start(Context context, IProgressMonitor monitor) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        ProxyLoaderManager proxyLoader = ProxyLoaderManager.getInstance();

        IExtensionPoint point = Platform.getInstance().getExtensionRegistry().getExtensionPoint(PROXY_POINT);

        IExtension[] extensions = point.getExtensions();

        // Instantiate and register every proxy declared at the extension point
        for (IExtension e : extensions) {
            IConfigElement[] nodes = e.getConfigElements();
            for (IConfigElement node : nodes) {
                String name = node.getAttribute("name");
                String className = node.getAttribute("class");
                // A class that fails to load or instantiate is logged and skipped, and the
                // remaining elements still register.
                try {
                    Class<?> clazz = classLoader.loadClass(className);
                    Object proxy = clazz.newInstance();
                    // Two elements with the same name leave only the later instance registered.
                    proxyLoader.put(name, proxy);
                } catch (Exception ex) {
                    LogHelper.error(ProxyCallLoader.class, ex.getMessage(), ex);
                }
            }
        }

        // start() returns the same Status whether or not any proxy failed.
        this.started = true;
        return new Status(0);
    }

    @Override
    public Status stop(Context context, IProgressMonitor monitor) {
        this.started = false;
        ProxyLoaderManager proxyLoader = ProxyLoaderManager.getInstance();
        // Clears the whole shared registry, including entries put there by other callers.
        proxyLoader.clear();
        return new Status(0);
    }

    @Override
    public boolean isStarted() {
        return this.started;
    }
}
