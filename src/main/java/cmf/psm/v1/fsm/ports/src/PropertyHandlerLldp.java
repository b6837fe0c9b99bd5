/*
 * Adds LLDP local-system properties to the Agent container and tags ports with their LLDP local
 * port id. build reads lldpLocChassisId at instance 0. A non-empty value adds LldpLocSysName and
 * LldpChassisId, which the constructor's implementations read as strings at instance 0. The local
 * port table is walked whether or not the chassis id was found. Its row index is matched against
 * each port's PortDot1dPortNumber or PortIfIndex. The return value is the chassis property or
 * null, regardless of how many ports were tagged.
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

public class PropertyHandlerLldp extends AbstractPropertyHandler implements Exportable
{
	private final static MibVariableDeclaration lldpLocChassisId = declareMibVariable("lldpLocChassisId");
	private final static MibVariableDeclaration lldpLocSysName = declareMibVariable("lldpLocSysName");
	private final static MibVariableDeclaration lldpLocPortId = declareMibVariable("lldpLocPortId");

	private final static String LldpChassisId = declarePropertyType("LldpChassisId");
	private final static String LldpLocSysName = declarePropertyType("LldpLocSysName");
	private final static String PortLldpPortId = declarePropertyType("PortLldpPortId");
	private final static String  PortLldpPortIndex = declarePropertyType("PortLldpPortIndex");

	static{
		addMib("lldp.mib");
	}

	public PropertyHandlerLldp(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		setDescription("FSM_DESCR_LLDP");
		setStep("PortsGenerated");
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.String, LldpChassisId, lldpLocChassisId.name, "0"));
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.String, LldpLocSysName, lldpLocSysName.name, "0"));
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		ModelContainer ret = null;
		// An empty chassis id skips only the Agent properties, not the port tagging below.
		String chassisId =agentHandler.getSnmpVal(agentId, lldpLocChassisId.name, "0").getValue();
		if (!chassisId.isEmpty())
		{
			ModelContainer agent = device.getProperty("Agent");
			if (agent!=null)
			{
				agent.addProperty(LldpLocSysName);
				ret = agent.addProperty(LldpChassisId);
			}
		}

		//reads lldp loc port table and stores the id to the port lldp portId
		MibTable lldpLocPortTable = agentHandler.getSnmpTable(agentId, new String[] {lldpLocPortId.name});
		for (MibVariableList lldpLocPortTableEntry : lldpLocPortTable.getMibVarLists()){
			// The last OID component is the LLDP local port number; Integer.parseInt throws on a
			// non-numeric component.
			int lldpPortIndex = Integer.parseInt(lldpLocPortTableEntry.getOidFromEnd(0,1));

			for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort"))
			{
				ModelContainer ifIndex = port.getProperty("PortIfIndex");
				ModelContainer portDot1dPortNumber = port.getProperty("PortDot1dPortNumber");
				// && binds tighter than ||, so either index may match. Index 3 tags both a port
				// with PortDot1dPortNumber 3 and a different port with PortIfIndex 3.
				if (portDot1dPortNumber != null && portDot1dPortNumber.getIntValue()==lldpPortIndex 
						|| (ifIndex != null && ifIndex.getIntValue()==lldpPortIndex))
				{
					// Column 0 is the port id value, stored as text.
					String portId = lldpLocPortTableEntry.getValue(0);
					port.addPropertyWithValue(PortLldpPortId, portId);
					// The row index is stored too, e.g. "3".
					port.addPropertyWithValue(PortLldpPortIndex, ""+lldpPortIndex);
				}
			}
		}
		// Null when there was no chassis id or no Agent container.
		return ret;
	}

}
