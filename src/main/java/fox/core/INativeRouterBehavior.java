/*
 * Contract for native navigation by page index or by URI, each returning whether it succeeded.
 */
package fox.core;

public interface INativeRouterBehavior {
    boolean changeTo(int index);

    boolean routerTo(String uri);
}
