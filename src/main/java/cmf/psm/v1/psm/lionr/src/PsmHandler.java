/*
 * Recognizes two device variants from the SNMP sysDescr text of agents whose sysObjectID is "0.0".
 * It then fills the device data with product, chassis and vendor names and port-building flags,
 * keeps interface 1 from becoming a port, and picks an icon by chassis name. The substring checks
 * in isLionR and isLionX drive detection and naming, and through the chassis names also the icon.
 */
package cmf.psm.v1.psm.lionr.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

/**
 * 
 * Belden LioN-R und  LioN-X PSM
 */

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData>{

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}
	
	@Override
	public boolean handlesAgent(long agentId, String sysObjectID) {
		if (sysObjectID == null || sysObjectID.isEmpty()) return false;
		
		// Only agents reporting exactly "0.0" are examined further; they are identified by their
		// sysDescr value at instance "0".
		if (sysObjectID.equals("0.0")) {
			String sysDescr = agentHandler.getSnmpVal(agentId, "sysDescr", "0").getValue();
			if (isLionR(sysDescr)) return true;
			if (isLionX(sysDescr)) return true;
		}
		
		return false;
	}
	
	@Override
	protected boolean checkCreatePortForInterface(int ifIndex, int portType, BuildDeviceBaseData deviceData) {
		// Interface index 1 never becomes a port; every other index is left to the base class.
		if (ifIndex == 1) return false;
		return super.checkCreatePortForInterface(ifIndex, portType, deviceData);
	}
	
	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		initVendorName(deviceData);
		String sysDescr = agentHandler.getSnmpVal(deviceData.agentId, "sysDescr", "0").getValue();
		// The R check runs first, so a description matching both gets the R names; if neither
		// matches, productName and chassisName stay unchanged.
		if (isLionR(sysDescr)) {
			deviceData.productName = "LioN-R";
			deviceData.chassisName = "LioN-R";
		} else if (isLionX(sysDescr)) {
			deviceData.productName = "LioN-X";
			deviceData.chassisName = "LioN-X";
		}
		deviceData.vendorName = "Belden Deutschland";
		deviceData.addPortDescription = true;
		deviceData.createPortInstanceFromIfxName = true;
		deviceData.createSerialPortNumbers = true;
		deviceData.generatePortsFromDot1dPortTable = true;
	}

	@Override
	public String getDefaultDeviceIconName() {
		return "lionr.png";
	}
	
	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		// These literals must match the chassisName values set in initDeviceData; any other name
		// falls back to the default icon.
		if (chassisName.equals("LioN-R")) {
			return "lionr.png";
		}
		if (chassisName.equals("LioN-X")) {
			return "lionx.png";
		}
		return getDefaultDeviceIconName();
	}
	
	private boolean isLionR(String sysDescr) {
		return sysDescr.contains("OrderId: 934692001");
	}
	
	private boolean isLionX(String sysDescr) {
		// Unlike isLionR, which needs the "OrderId: " prefix, any of these four numbers matches
		// anywhere in sysDescr.
		return sysDescr.contains("935702001") || sysDescr.contains("935701001") || sysDescr.contains("935700001") || 
				sysDescr.contains("935700002");
	}
}
