/*
 * Device build data that adds a port role string to the base fields.
 */
package cmf.psm.v1.fsm.eagle20.src_deps;

import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class BuildDeviceData extends BuildDeviceBaseData {
	public String portRole;
}
