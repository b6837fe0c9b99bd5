/*
 * Builds the device model for a PC agent. It sets fixed product data, creates one port container
 * per qualifying SNMP interface, and registers the two port property handlers. Those handlers
 * later match ports by the PortIfIndex values written here.
 */
package cmf.psm.v1.psm.pc.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.ArrayList;
import java.util.List;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
	
	/**
	 * Interfaces of this type become WlanPort containers and get a Wireless PortMediaType.
	 */
	private static final int IF_TYPE_WIRELESS = 71;
	
	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
		addPropertyHandler(new PropertyHandlerPortIfTable(agentHandler, deviceHandler));
		addPropertyHandler(new PropertyHandlerPortIfXTable(agentHandler, deviceHandler));
	}

	
	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		deviceData.productName = "PC";
        deviceData.chassisName = "PC";
        deviceData.vendorName = "Microsoft";
        // These flags turn on the PortDescription property for each port and the one-port-per-MAC
        // filter used in buildPorts.
        deviceData.addPortDescription = true;
        deviceData.generatePortsCreateOnlyOnePortPerMacAddress = true;
        
	}
	
	@Override
	protected void buildPorts(BuildDeviceBaseData deviceData) {
		// Without SNMP support, no ports are created.
		if (psm.getSupportsSnmp()) {
			// Column order fixes the row indexes used below: 0 is ifType, 1 is ifPhysAddress and 3
			// is ifOperStatus.
			MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[] {"ifType", "ifPhysAddress", "ifDescr", "ifOperStatus"});			
			String portInstance = "";
			List<String> processedMacs = new ArrayList<>();
			for(MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
				int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
				int ifType = ifTableEntry.getIntValue(0);
				String macString = ifTableEntry.getValue(1);
				int ifOperStatus = ifTableEntry.getIntValue(3);
				// An interface gets a port only if its ifOperStatus is 2 or less and it passes
				// checkCreatePortForInterface.
				if (ifOperStatus <= 2 && checkCreatePortForInterface(ifIndex, ifType, deviceData)) {
					// With the filter on, a later interface with an already seen MAC is skipped.
					// Null MACs are never recorded, so interfaces without a MAC are not
					// deduplicated.
					if ((!deviceData.generatePortsCreateOnlyOnePortPerMacAddress || !processedMacs.contains(macString))) {
						if (macString != null) {
							processedMacs.add(macString);
						}
						// The number from getPortNumber, computed from the ifIndex and the
						// ports-per-module setting, also serves as the container instance.
						int portNumber = getPortNumber(ifIndex, deviceData.portsPerModule);
						portInstance = Integer.toString(portNumber);
						
						ModelContainer port = null;
						String portTypePropertyName = "Port";
						if (ifType == PsmHandler.IF_TYPE_WIRELESS) {
							portTypePropertyName = "WlanPort";
						}
						port = deviceData.device.addContainerWithInstance(portTypePropertyName, portInstance);
						// When addContainerWithInstance returns null, the interface gets no
						// properties, but its MAC has already been recorded.
						if (port != null) {
							port.addPropertyWithValue("PortNumber", "" + portNumber);
							port.addPropertyWithValue("PortIfIndex", "" + ifIndex);
							if (deviceData.addPortDescription) {
								port.addProperty("PortDescription");
							}
							if (ifType == IF_TYPE_WIRELESS) {
								port.addPropertyWithValue("PortMediaType", "Wireless");
							}
						}
					}
				}
			}
		}
	}
	
}
