/*
 * Builds an offline device model as a tree of containers: a Device root holding numbered
 * standalone ports, then modules that each hold their own ports. The handler claims no live agent,
 * reports a maximum of zero handled devices, always returns the same icon name, and adds nothing
 * in initDeviceData.
 */
package cmf.psm.v1.psm.kernel.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.OfflineBuildInfoBase;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

	@Override
	public boolean handlesAgent(long agentId, String sysObjectID) {
		return false;
	}

	@Override
	public int getMaxHandlesNumber() {
		return 0;
	}

	@Override
	public ModelContainer buildDeviceOffline(long deviceId, OfflineBuildInfoBase conf) {
		ModelContainer root = new ModelContainer("Device");
		// Standalone ports use i as instance, PortNumber and PortIfIndex; a port count of zero or
		// less adds none.
		for (int i = 1; i <= conf.getNumPorts(); i++) {
			ModelContainer portCont = root.addContainerWithInstance("Port", "" + i);
			portCont.addPropertyWithValue("PortNumber", "" + i);
			portCont.addPropertyWithValue("PortIfIndex", "" + i);
		}
		
		// portIdx runs across all modules from 1, separate from the standalone ports, so two
		// modules of three ports give instances 1.1 to 2.3 with PortNumber 1 to 6.
		int portIdx = 0;
		for (int modNum = 1; modNum <= conf.getNumModules(); modNum++) {
			ModelContainer modCont = root.addContainerWithInstance("Module", "" + modNum);
			modCont.addPropertyWithValue("ModuleNumber", "" + modNum);
			for (int portNumPerMod = 1; portNumPerMod <= conf.getNumPortsPerModule(); portNumPerMod++) {
				portIdx++;
				ModelContainer portCont = modCont.addContainerWithInstance("Port", modNum + "." + portNumPerMod);
				portCont.addPropertyWithValue("PortNumber", "" + portIdx);
				portCont.addPropertyWithValue("PortIfIndex", "" + portIdx);
			}
		}
		return root;
	}
	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		return "device.png";
	}

	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		
	}

}
