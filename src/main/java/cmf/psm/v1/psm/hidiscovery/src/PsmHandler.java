/*
 * Builds a device model for agents that answer the HiDiscovery protocol, using the agent handler
 * inherited from AbstractPsmHandler. handlesAgent decides support by asking for the agent's MAC
 * address. buildDevice then reads all discovery parameters and writes device-level properties plus
 * an Agent/Interface container into the shared device container in BuildDeviceBaseData. No extra
 * per-device setup is needed, so initDeviceData is empty.
 */
package cmf.psm.v1.psm.hidiscovery.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.HiDiscoveryParams;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.logging.Level;

/**
 * @startuml psm.png AbstractPsmHandler <|- PsmHandler : . 
 */
public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

	@Override
	public boolean handlesAgent(long agentId, String sysObjectID) {
		boolean psmHandles = false;
		// The sysObjectID is ignored; the agent is probed only through this discovery query, with
		// 2000 passed as the second argument.
		String macAddr = agentHandler.hiDiscoveryGetMacAddr(agentId, 2000);
		// A null or empty MAC address both mean the agent is not handled.
		if (macAddr != null && !macAddr.isEmpty()) {
			psmHandles = true;
		}
		return psmHandles;
	}

	@Override
	public int getMaxHandlesNumber() {
		// A fixed limit of 10, independent of any agent.
		return 10;
	}

	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
	}

	@Override
	protected void buildDevice(BuildDeviceBaseData deviceData) {
		//------------------------------------------------------------------
		// Get data for branch 
		//------------------------------------------------------------------
		try {
			// When no parameters come back, the device container is left untouched.
			HiDiscoveryParams hiDiscoveryParams = agentHandler.hiDiscoveryGetAllParams(deviceData.agentId);
			if (hiDiscoveryParams != null) {
				//------------------------------------------------------------------
				// Add device data 
				//------------------------------------------------------------------
				deviceData.device.addPropertyWithValue("SystemName", hiDiscoveryParams.getStationName());
				deviceData.device.addPropertyWithValue("Product", hiDiscoveryParams.getProductName());
				deviceData.device.addPropertyWithValue("Vendor", hiDiscoveryParams.getVendorName());
				//------------------------------------------------------------------
				// Set signal off 
				//------------------------------------------------------------------
				deviceData.device.addPropertyWithValue("Signal", "Off");
				//------------------------------------------------------------------
				// Add agent data container 
				//------------------------------------------------------------------
				ModelContainer agent = deviceData.device.addContainer("Agent");
				ModelContainer interfaceContainer = agent.addContainer("Interface");
				interfaceContainer.addPropertyWithValue("IpAddress", hiDiscoveryParams.getIpAddress());
				// The MAC address comes from the agent handler, not from the discovery parameters.
				interfaceContainer.addPropertyWithValue("MacAddress",
						agentHandler.getMacAddr(deviceData.agentId));
				interfaceContainer.addPropertyWithValue("NetMask", hiDiscoveryParams.getNetMask());
				interfaceContainer.addPropertyWithValue("DefaultGateway", hiDiscoveryParams.getGatewayIpAddress());
			}
		} catch (Exception ex) {
			// Any failure is only logged, so properties added before the exception stay in the
			// model and the build continues without the rest.
			LOGGER.log(Level.WARNING, ex.toString());
		}
	}

	@Override
	public String getDefaultDeviceIconName() {
		// Icon file name used when no other icon is chosen for the device.
		return "hddevice.png";
	}

}
