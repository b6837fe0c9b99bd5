/*
 * Builds base device data for GarrettCom 10RX switches. Construction registers the
 * firmware-version property handler, and initDeviceData fills product, vendor, chassis and
 * port-generation settings, mostly from SNMP reads.
 */
package cmf.psm.v1.psm.magnum10rx_garrettcom.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
		
		addPropertyHandler(new PropertyHandlerFirmwareVersion(agentHandler, deviceHandler));
	
	}

	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		initVendorName(deviceData);
		// The product name is the raw sysDescr text.
		deviceData.productName		= agentHandler.getSnmpVal(deviceData.agentId, "sysDescr", "0").getValue();
		// Replaces whatever initVendorName stored just above.
		deviceData.vendorName       = "GarrettCom";
		deviceData.addPortDescription = true;
		deviceData.createSerialPortNumbers = true;
		deviceData.generatePortsFromDot1dPortTable = true;

		deviceData.chassisName = agentHandler.getSnmpVal(deviceData.agentId, "gcSystemAdminChassisName", "0").getValue();
		// Prints both names to standard error on every call.
		System.err.println( "deviceData.chassisName: " + deviceData.chassisName );
		System.err.println( "deviceData.productName: " + deviceData.productName );

	}


}
