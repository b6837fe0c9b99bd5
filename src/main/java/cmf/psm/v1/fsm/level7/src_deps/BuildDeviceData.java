package cmf.psm.v1.fsm.level7.src_deps;

import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

/**
 * Stores data needed across the device build cycle.
 */
public class BuildDeviceData extends BuildDeviceBaseData {
    /**
     * Read by the MICE PsmHandler to choose chassis name and port count.
     */
    public int chassisId;
    public String myBoardNo = "1";
}
