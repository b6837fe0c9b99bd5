/*
 * Gives ports their bridge port number. Each dot1dBasePortTable row has an ifIndex column, and the
 * row's last OID component is the bridge port number. The first Port, PortInterface, MobilePort or
 * DslPort whose PortIfIndex equals that ifIndex receives PortDot1dPortNumber. The VLAN, GVRP and
 * LLDP handlers here read that property.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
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

public class PropertyHandlerPortDot1dBasePortTable extends AbstractPropertyHandler implements Exportable
{
	private final static MibVariableDeclaration dot1dBasePortIfIndex = declareMibVariable("dot1dBasePortIfIndex");

	private final static String PortDot1dPortNumber = declarePropertyType("PortDot1dPortNumber");

	static{
		addMib("rfc4188.mib");
	}

	public PropertyHandlerPortDot1dBasePortTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		setDescription("FSM_DESCR_DOT1D_BASE_PORT");
		setStep("PortsGenerated");		
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) 
	{
		ModelContainer ret = null;
		MibTable dot1dBasePortTable = agentHandler.getSnmpTable(agentId, new String [] {dot1dBasePortIfIndex.name});

		for (MibVariableList dot1dBasePortTableEntry : dot1dBasePortTable.getMibVarLists())
		{
			// Column 0 is the interface index the bridge port maps to.
			int ifIndex = dot1dBasePortTableEntry.getIntValue(0);
			// Kept as text, e.g. a row at instance 5 gives "5".
			String dot1dPortNumber = dot1dBasePortTableEntry.getOidFromEnd(0, 1);

			for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort"))
			{
				ModelContainer portIfIndex = port.getProperty("PortIfIndex");
				if (portIfIndex!=null&&portIfIndex.getIntValue()==ifIndex)
				{
					ret = port.addPropertyWithValue(PortDot1dPortNumber, dot1dPortNumber);
					// Stops at the first matching port, so a duplicate PortIfIndex leaves later
					// ports without a bridge port number.
					break;
				}
			}
		}

		// The last property added, or null when no row matched a port.
		return ret;
	}
}
