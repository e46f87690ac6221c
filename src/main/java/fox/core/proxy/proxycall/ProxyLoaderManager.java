/*
 * Process-wide registry mapping proxy names to proxy instances; ProxyCallLoader fills and clears
 * it, and callers look proxies up by name.
 */
package fox.core.proxy.proxycall;

import java.util.HashMap;
import java.util.Map;

public class ProxyLoaderManager {
    private static ProxyLoaderManager instance = new ProxyLoaderManager();
    private Map<String, Object> proxyRegister = new HashMap<>();

    private ProxyLoaderManager() {
    }

    public static ProxyLoaderManager getInstance() {
        return instance;
    }

    /**
     * Returns a shallow copy, so changes to the returned map do not alter the registry.
     */
    public Map<String, Object> getAll() {
        Map<String, Object> map = new HashMap<>();
        map.putAll(proxyRegister);
        return map;
    }

    /**
     * Yields null for a name never registered, or after clear().
     */
    public Object get(String name) {
        Object proxy = proxyRegister.get(name);
        return proxy;
    }

    public void put(String name, Object proxy) {
        this.proxyRegister.put(name, proxy);
    }

    public void clear() {
        this.proxyRegister.clear();
    }

}
