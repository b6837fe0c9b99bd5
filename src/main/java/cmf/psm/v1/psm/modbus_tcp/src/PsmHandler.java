/*
 * Recognises Modbus TCP agents by whether a device identity can be read from them over the agent
 * handler, and gives the base handler a fixed count limit, an icon file name and vendor-name
 * setup.
 */
package cmf.psm.v1.psm.modbus_tcp.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModbusDeviceIdentity;

@SuppressWarnings("unused")
public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}
	

	@Override
	public boolean handlesAgent(long agentId, String sysObjectID) {
		// Only null versus non-null matters; the identity's fields are never read here.
		ModbusDeviceIdentity deviceIdentity = agentHandler.modbusTcpReadDeviceIdentity(agentId, true);
		// no identity (null) means the device did not answer over Modbus TCP
		return deviceIdentity != null;
	}


	@Override
	public int getMaxHandlesNumber() {
		return 15;
	}


	@Override
	public String getDefaultDeviceIconName() {
		return "modbustcp.png";
	}


	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		// Vendor name is the only device data this handler sets up.
		initVendorName(deviceData);
	}

}
