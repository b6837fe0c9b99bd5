/*
 * Adds a PortName property, implemented from ifAlias at the port's PortIfIndex, to each port whose
 * index appears in the SNMP interface data. It also sets the instance of PortInterface containers
 * to their ifName. build fetches ifAlias and ifName for all interfaces and matches each row's
 * index against the PortIfIndex of the device's port containers.
 */
package cmf.psm.v1.psm.pc.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerPortIfXTable extends AbstractPropertyHandler {

	private final static MibVariableDeclaration ifAlias = declareMibVariable("ifAlias");
	private final static MibVariableDeclaration ifName = declareMibVariable("ifName");

	private final static String PortName = declarePropertyType("PortName");
	
	public PropertyHandlerPortIfXTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("FSM_DESCR_IF_X_TABLE");
		setStep("PortsGenerated");
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.String, PortName, ifAlias.name, "{../PortIfIndex}"));
	}
	
	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		ModelContainer ret = null;
		// Column order fixes the value indexes: getValue(0) is ifAlias and getValue(1) is ifName.
		MibTable ifTable = agentHandler.getSnmpTable(agentId, new String[] {ifAlias.name, ifName.name});
		
		for(MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
			int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
			// There is no break here, so every port with a matching PortIfIndex gets PortName. ret
			// holds the last one added, or null if none matched.
			for (ModelContainer port : device.getContainerLists("Port,PortInterface,WlanPort,MobilePort")) {
				ModelContainer portIfIndex = port.getProperty("PortIfIndex");
				if (portIfIndex != null && portIfIndex.getIntValue() == ifIndex) {
					ret = port.addProperty(PortName);
					// Only PortInterface containers take ifName as their instance; Port, WlanPort
					// and MobilePort containers keep theirs.
					if (port.getModelContainerContents().getPropertyType().equals("PortInterface")) {
						port.getModelContainerContents().setInstance(ifTableEntry.getValue(1));
					}
				}
			}
		}
		return ret;
	}
	
}
