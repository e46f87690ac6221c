/*
 * Adds no members to LauncherPlugin's launch-time listener interface and gives it a name in the
 * APM package.
 */
package fox.core.apm;

import fox.core.apm.start.LauncherPlugin;

public interface ApmLisenter extends LauncherPlugin.ILaunchTrackListener {
}
