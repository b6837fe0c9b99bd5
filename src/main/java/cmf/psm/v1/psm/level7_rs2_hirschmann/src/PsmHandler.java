/*
 * Specialises the RS2 handler with the product name, a port limit chosen by chassis number range,
 * and a device icon chosen by chassis name prefix.
 */
package cmf.psm.v1.psm.level7_rs2_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.level7.src_deps.BuildDeviceData;
import cmf.psm.v1.fsm.level7_rs2.src_deps.PsmHandlerLevel7RS2;

public class PsmHandler extends PsmHandlerLevel7RS2 {
	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

	protected void initDeviceData(BuildDeviceData deviceData) {
		super.initDeviceData(deviceData);
		deviceData.productName = "RS2";
		// series specific
		if (deviceData.chassisId >= 100 && deviceData.chassisId < 200)
			deviceData.maxPortNumber = 16;
		else if (deviceData.chassisId >= 200 && deviceData.chassisId < 300)
			deviceData.maxPortNumber = 8;
		else if (deviceData.chassisId >= 300 && deviceData.chassisId < 400)
			deviceData.maxPortNumber = 4;
	}

	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		// A null chassis name falls through to the generic icon.
		if (chassisName != null) {
			if (chassisName.startsWith("RS2-16M"))
				return "rs216m.png";
			else if (chassisName.startsWith("RS2-4R"))
				return "rs24r.png";
		}
		return "rs2.png";
	}
}
