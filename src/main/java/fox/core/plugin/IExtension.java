/*
 * Read-only view of one extension tag, exposing its attributes and its nested configuration
 * elements.
 */
package fox.core.plugin;

/**
 * 插件配置中的一个扩展(extension标签)
 */
public interface IExtension {

    IConfigElement[] getConfigElements();

    String getAttribute(String key);
}
