/*
 * Adds GVRP status properties at the PortsGenerated step. build adds GvrpStatus to the Agent
 * container when the global dot1qGvrpStatus at instance 0 is nonzero. Separately, if the per-port
 * GVRP table has any rows, every Port, PortInterface and MobilePort gets PortVlanGvrpStatus,
 * starting at Off. Both implementations map 1 to On and any other value to Off; the per-port one
 * reads at the port's PortDot1dPortNumber.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerGvrp extends AbstractPropertyHandler implements Exportable
{
	private final static MibVariableDeclaration dot1qGvrpStatus = declareMibVariable("dot1qGvrpStatus");
	private final static MibVariableDeclaration dot1qPortGvrpStatus = declareMibVariable("dot1qPortGvrpStatus");

	private final static String  GvrpStatus = declarePropertyType("GvrpStatus");
	private final static String PortVlanGvrpStatus = declarePropertyType("PortVlanGvrpStatus");

	static{
		addMib("Q-BRIDGE-MIB.mib");
	}

	public PropertyHandlerGvrp(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		setDescription("PSM_GVRP_STATUS");
		setStep("PortsGenerated");		
		// Global status is read at instance 0.
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, GvrpStatus, dot1qGvrpStatus.name, "0", "1=On,default=Off", null, null, null));
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, PortVlanGvrpStatus, dot1qPortGvrpStatus.name, "{../PortDot1dPortNumber}", "1=On,default=Off", null, null, null));
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) 
	{
		ModelContainer ret = null;
		// Any nonzero value counts as support; the Agent check follows so that a missing Agent
		// only skips the global property.
		boolean supportsGvrp = agentHandler.getSnmpVal(agentId, dot1qGvrpStatus.name, "0").getIntValue()!=0;
		ModelContainer agent = device.getProperty("Agent");
		if(supportsGvrp && agent != null){
			ret = agent.addProperty(GvrpStatus);
		}

		// Per-port support is judged by row count alone, independent of the global check.
		boolean supportsDot1qPortGvrp = agentHandler.getSnmpTable(agentId, dot1qPortGvrpStatus.name).size()!=0;
		if(supportsDot1qPortGvrp){
			for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort"))
			{
				ret = port.addPropertyWithValue(PortVlanGvrpStatus, "Off");
			}
		}

		// The last property added, or null when neither check passed.
		return ret;
	}
}
