/*
 * Builds and reads VLAN properties from the Q-BRIDGE MIB. At the PortsGenerated step, build adds a
 * Vlans property to the Agent container when the device returns a VLAN version number. It also
 * gives each port a PVID of 1 and ingress filtering Off, and makes each port's membership depend
 * on the agent's Vlans property. getValue reads a port's PortVlanId from dot1qPvid. For Vlans it
 * walks the VLAN table and returns a quoted comma list of VLAN ids. As a side effect it writes
 * every port's membership string into addValueList, using the per-port entries that
 * processVlanMembership builds from each VLAN's bit strings.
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
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.HashMap;
import java.util.List;

public class PropertyHandlerDot1qVlan extends AbstractPropertyHandler implements Exportable
{
	/**
	 * MIB variables this handler reads: the version probe, the current and static VLAN tables, and
	 * two per-port columns.
	 */
	private final static MibVariableDeclaration dot1qVlanVersionNumber = declareMibVariable("dot1qVlanVersionNumber");
	private final static MibVariableDeclaration dot1qVlanCurrentEgressPorts = declareMibVariable("dot1qVlanCurrentEgressPorts");
	private final static MibVariableDeclaration dot1qVlanCurrentUntaggedPorts = declareMibVariable("dot1qVlanCurrentUntaggedPorts");
	private final static MibVariableDeclaration dot1qVlanStaticEgressPorts = declareMibVariable("dot1qVlanStaticEgressPorts");
	private final static MibVariableDeclaration dot1qPortIngressFiltering = declareMibVariable("dot1qPortIngressFiltering");
	private final static MibVariableDeclaration dot1qVlanStaticUntaggedPorts = declareMibVariable("dot1qVlanStaticUntaggedPorts");
	private final static MibVariableDeclaration dot1qPvid = declareMibVariable("dot1qPvid");

	/**
	 * Property type names this handler creates or answers in getValue.
	 */
	private final static String  Vlans = declarePropertyType("Vlans");
	private final static String  PortVlanId = declarePropertyType("PortVlanId");
	private final static String  PortVlanIngressFiltering = declarePropertyType("PortVlanIngressFiltering");
	private final static String  PortVlanMembership = declarePropertyType("PortVlanMembership");

	static{
		// Registers the MIB that declares the variables above, once per class load.
		addMib("Q-BRIDGE-MIB.mib");
	}

	public PropertyHandlerDot1qVlan(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		// Ingress filtering is read from dot1qPortIngressFiltering at the port's
		// PortDot1dPortNumber; 1 maps to On and any other value to Off.
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, PortVlanIngressFiltering, dot1qPortIngressFiltering.name, "{../PortDot1dPortNumber}", "1=On,default=Off", null, null, null));
		setDescription("FSM_DESCR_DOT1Q_VLANS");
		setStep("PortsGenerated");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		ModelContainer agent = device.getProperty("Agent");
		ModelContainer agentVlans = null;
		if (agent!=null)
		{
			// An empty version value is the only condition that skips VLAN setup, so build returns
			// null for such devices.
			String dot1qVlanVersion =agentHandler.getSnmpVal(agentId, dot1qVlanVersionNumber.name, "0").getValue();

			if (!dot1qVlanVersion.isEmpty())
			{
				// Reuses an existing Vlans property, so a second build run does not add a
				// duplicate.
				agentVlans = agent.getProperty(Vlans);
				if (agentVlans==null)
					agentVlans = agent.addProperty(Vlans);

				for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort"))
				{
					// Initial values; getValue supplies the real PVID when it is asked for
					// PortVlanId.
					port.addPropertyWithValue(PortVlanId, "1");
					port.addPropertyWithValue(PortVlanIngressFiltering, "Off");
					// Ties each port's membership to the agent's Vlans property, whose getValue
					// call fills in every port's membership.
					port.addDependsOnProperty(PortVlanMembership, agentVlans);
				}
			}
		}

		// Null when there is no Agent container or no VLAN version.
		return agentVlans;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {

		// Only PortVlanId and Vlans are answered; any other type falls through to null.
		if(propertyType.equals(PortVlanId)){
			// The "../" paths find siblings of the property's own container. A LAG index is
			// preferred over the bridge port number when both exist.
			ModelContainerContents relevantDot1dPortNumber = deviceHandler.searchModelContainerContents(modelContainerID, "../PortLagIfIndex");
			if(relevantDot1dPortNumber == null)
				relevantDot1dPortNumber = deviceHandler.searchModelContainerContents(modelContainerID, "../PortDot1dPortNumber");
			if (relevantDot1dPortNumber != null){
				String portDot1dIdx = relevantDot1dPortNumber.getValue();
				String pvid = agentHandler.getSnmpVal(agentId, dot1qPvid.name, portDot1dIdx).getValue();
				// A PVID of 0 is reported as 1, e.g. a port returning "0" shows VLAN 1.
				if("0".equals(pvid)){
					pvid = "1";
				}
				return pvid;
			}
		}
		else if(propertyType.equals(Vlans)){

			// In the current table's instance, one component comes before the VLAN id. The static
			// fallback below sets the position to 0.
			int vlanIdIndexInInstance=1;
			MibTable dot1qCurrentVlanTable = agentHandler.getSnmpTable(agentId, new String[] {dot1qVlanCurrentEgressPorts.name, dot1qVlanCurrentUntaggedPorts.name});
			// The static table is used only when the current table has no rows.
			if(dot1qCurrentVlanTable.size()==0){
				dot1qCurrentVlanTable = agentHandler.getSnmpTable(agentId, new String[] {dot1qVlanStaticEgressPorts.name, dot1qVlanStaticUntaggedPorts.name});
				vlanIdIndexInInstance = 0;
			}

			//rewrite the vlan list
			HashMap <Integer, String> dictVlansPerPort = new HashMap <Integer, String> ();
			String vlanMembership = "";

			for (MibVariableList vlan : dot1qCurrentVlanTable.getMibVarLists())
			{
				// Takes one instance component, at position vlanIdIndexInInstance, as the VLAN id.
				String vlanId = vlan.getOidFromStart(0,vlanIdIndexInInstance, 1);

				if (!vlanMembership.isEmpty())
					vlanMembership += ',';
				// Builds the returned list; VLANs 1 and 10 give "1","10" with the quotes included.
				vlanMembership += '"'+ vlanId + '"';

				// Column 0 is egress and column 1 is untagged; each character is one port
				// position, starting at port 1.
				String egressPorts = vlan.getBitStrValue(0);
				String untaggedPorts = vlan.getBitStrValue(1);

				processVlanMembership(dictVlansPerPort, vlanId, egressPorts, untaggedPorts);

			}

			//fill the port-vlanmembership list
			long rootMcId = deviceHandler.searchModelContainerId(modelContainerID, "/");
			// Resolves the device root, so ports of every kind are found wherever the property
			// lives.
			List<ModelContainerContents> portList = deviceHandler.getPropertyList(rootMcId, "Port");
			// Five port kinds are merged, and each one's membership is written in the loop below.
			portList.addAll(deviceHandler.getPropertyList(rootMcId, "PortInterface"));
			portList.addAll(deviceHandler.getPropertyList(rootMcId, "WlanPort"));
			portList.addAll(deviceHandler.getPropertyList(rootMcId, "WlanPortContainer"));
			portList.addAll(deviceHandler.getPropertyList(rootMcId, "DslPort"));

			for(ModelContainerContents portMcc : portList){
				long portMcID = portMcc.getModelContainerId();

				// Uses "./" because portMcID is the port itself, not a property under it. The same
				// LAG-first rule applies as for PortVlanId.
				ModelContainerContents relevantDot1dPortNumber = deviceHandler.searchModelContainerContents(portMcID, "./PortLagIfIndex");

				if(relevantDot1dPortNumber == null)
					relevantDot1dPortNumber = deviceHandler.searchModelContainerContents(portMcID, "./PortDot1dPortNumber");

				if (relevantDot1dPortNumber != null){
					String vlans = "";
					// Integer.parseInt throws on a non-numeric index, which ends the whole Vlans
					// read.
					int i = Integer.parseInt(relevantDot1dPortNumber.getValue());
					// A port number that no egress bit string reached gets an empty membership.
					if (dictVlansPerPort.containsKey(i))
						vlans = dictVlansPerPort.get(i);

					ModelContainerContents portVlanMembership = deviceHandler.searchModelContainerContents(portMcID, "./PortVlanMembership");
					if(portVlanMembership != null){
						// The changed content goes into addValueList, so the new membership
						// travels with the Vlans result.
						portVlanMembership.setValue(vlans);
						addValueList.add(portVlanMembership);
					}
				}
			}
			// Returned even when no port had a membership container; an empty table gives "".
			return vlanMembership;
		}
		// Also reached for PortVlanId when the port has neither index.
		return null;
	}

	/**
	 * Appends one VLAN to every port entry whose egress bit is 1. Example: VLAN 5 with egress
	 * "0110" and untagged "0100" gives port 2 "5U", port 3 "5T", and empty strings for ports 1 and
	 * 4.
	 */
	private static void processVlanMembership(HashMap <Integer, String> dictVlansPerPort, String vlanId, String egressPorts, String untaggedPorts)
	{
		int portId = 1; //list with all cmf ports starts with one!
		for (int i=0;i<egressPorts.length();i++)
		{
			String bit = egressPorts.substring(i, i+1);
			// Every position in the egress string gets a key, even a 0 bit, so such ports map to
			// "" rather than being absent.
			if (!dictVlansPerPort.containsKey(portId))
				dictVlansPerPort.put(portId,"");

			if (bit.equals("1"))
			{
				// A comma separates entries only after the first, e.g. "1U","5T".
				if (!dictVlansPerPort.get(portId).isEmpty())
					dictVlansPerPort.put(portId, dictVlansPerPort.get(portId)+",");

				// If the untagged string is shorter than the port position, the port counts as
				// tagged.
				String untaggedBit = "0";
				//check if the vlan port settings is in right length
				if (untaggedPorts.length()>=portId)
					untaggedBit = untaggedPorts.substring(portId-1, portId);

				if (untaggedBit.equals("1"))
					dictVlansPerPort.put(portId, dictVlansPerPort.get(portId)+"\""+vlanId+"U\"");
				else
					dictVlansPerPort.put(portId, dictVlansPerPort.get(portId)+"\""+vlanId+"T\"");
			}

			// The port number follows the character position, so position i is port i+1.
			portId++;
		}
	}

}
