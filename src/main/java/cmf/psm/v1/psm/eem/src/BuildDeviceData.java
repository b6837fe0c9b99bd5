package cmf.psm.v1.psm.eem.src;

import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

/**
 * Extends the base build data with the device group's board ID.
 */
public class BuildDeviceData extends BuildDeviceBaseData
{
    /**
     * Board ID of the device group
     */
    public int groupType;
}
