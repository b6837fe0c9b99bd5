/*
 * Adds one flag, isRailBat300, to the base device build data.
 */
package cmf.psm.v1.fsm.bat54rail.src_deps;

import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class BuildDeviceData extends BuildDeviceBaseData {
    public boolean isRailBat300 = false;
}
