/*
 * Extends the base build state with a group type and a module-skip flag.
 */
package cmf.psm.v1.fsm.platform4.src_deps;

import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class BuildDeviceData extends BuildDeviceBaseData {
	public int groupType;
	public boolean ignoreModules = false;
}
