/*
 * A single accessor that returns every extension declared under one extension point.
 */
package fox.core.plugin;

/**
 * 扩展点: 声明同一point的全部扩展
 */
public interface IExtensionPoint {

    IExtension[] getExtensions();
}
