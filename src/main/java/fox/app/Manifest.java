/*
 * Holds the custom permission name strings declared for the application, covering push message
 * receipt and push provider access, so code can use them as Manifest.permission fields instead of
 * literals.
 */
package fox.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "fox.app.yuoa.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "fox.app.yuoa.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "fox.app.yuoa.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "fox.app.yuoa.permission.PUSH_WRITE_PROVIDER";

    public static final String RECEIVE = "fox.app.yuoa.permission.liantian.RECEIVE";

    public static final String yuoa = "getui.permission.GetuiService.fox.app.yuoa";
  }
}
