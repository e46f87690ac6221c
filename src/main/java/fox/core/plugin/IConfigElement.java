/*
 * Read-only view of one configuration tag, exposing its name, text, attributes and child tags
 * looked up by name.
 */
package fox.core.plugin;

/**
 * 插件配置中的一个配置节点(标签), 含属性、文本和按标签名分组的子节点
 */
public interface IConfigElement {

    String getName();

    String getText();

    String getAttribute(String key);

    IConfigElement[] getChildren(String name);
}
