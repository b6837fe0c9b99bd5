/*
 * Specializes the level-7 handler for MICE devices by filling product, chassis, port limit and
 * module size into BuildDeviceData after the base setup, and by mapping the two known chassis
 * names to icon files.
 */
package cmf.psm.v1.psm.level7_mice.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.level7.src_deps.BuildDeviceData;
import cmf.psm.v1.fsm.level7.src_deps.PsmHandlerLevel7;

/**
 * Handler for MICE devices.
 */
public class PsmHandler extends PsmHandlerLevel7 {

    public PsmHandler(final IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }

    @Override
    protected void initDeviceData(final BuildDeviceData deviceData) {
        // Runs first so the assignments below take precedence over anything the base sets in the
        // same fields.
        super.initDeviceData(deviceData);

        deviceData.productName = "MICE";

        // Fill in chassis; unknown chassis ids fall back to a generic entry.
        if (deviceData.chassisId == 20) {
            deviceData.chassisName = "MS2108-2";
            deviceData.maxPortNumber = 8;
        } else if (deviceData.chassisId == 21) {
            deviceData.chassisName = "MS3124-3";
            deviceData.maxPortNumber = 24;
        } else {
            deviceData.chassisName = "Unknown MICE";
            deviceData.maxPortNumber = 8;
        }
        // Shared by every branch, so chassis id 21 yields 24 ports in modules of 4.
        deviceData.portsPerModule = 4;
    }

    @Override
    public String getDeviceIconName(final String chassisName,
            final String productName, final long deviceMcId)
    {
        // A null name skips the checks and goes straight to the base lookup.
        if (chassisName != null) {
            if (chassisName.equals("MS2108-2")) {
                return "mice2108.png";
            } else if (chassisName.equals("MS3124-3")) {
                return "mice3124.png";
            }
        }

        return super.getDeviceIconName(chassisName, productName, deviceMcId);
    }
}
