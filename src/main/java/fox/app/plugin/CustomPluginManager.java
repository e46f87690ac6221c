/*
 * Registers six H5 plugin classes with the H5PluginService singleton, each paired with a name
 * string. Registration is a fixed sequence of calls; the Application argument is not read.
 */
package fox.app.plugin;

import android.app.Application;

import cn.com.torlario.yuoa.plugin.FingerprintPlugin;
import cn.com.torlario.yuoa.plugin.GesLockPlugin;
import cn.com.torlario.yuoa.plugin.MyFilePlugin;
import cn.com.torlario.yuoa.plugin.UserPlugin;
import cn.com.torlario.yuoa.plugin.WebPlugin;

import fox.core.proxy.service.H5PluginService;

public class CustomPluginManager {

    public static void register(Application context) {

        // Only this entry takes its name from a constant; the rest use string literals.
        H5PluginService.getInstance()
                .registerPersonalClass(CreditCardPlugin.class, CreditCardPlugin.NICKNAME);

        H5PluginService.getInstance()
                .registerPersonalClass(UserPlugin.class, "UserPlugin");

        H5PluginService.getInstance()
                .registerPersonalClass(GesLockPlugin.class, "GesLockPlugin");

        // The name given is "touchIDPlugin", not the class name, so the name string and the class
        // need not match.
        H5PluginService.getInstance()
                .registerPersonalClass(FingerprintPlugin.class, "touchIDPlugin");

        H5PluginService.getInstance()
                .registerPersonalClass(MyFilePlugin.class, "MyFilePlugin");

        H5PluginService.getInstance()
                .registerPersonalClass(WebPlugin.class, "WebPlugin");
    }
}
