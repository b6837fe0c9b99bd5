/*
 * Reports, for each bridge port, a spanning tree redundancy status derived from BRIDGE-MIB port
 * state. build adds a PortRedundancy container to each Port or PortInterface that has a
 * PortDot1dPortNumber, but only when the agent returns a non-empty dot1dStpVersion.0, and makes it
 * depend on the STP and RSTP status properties. getValue reads interface and STP port state over
 * SNMP and maps it to a RedundancyStatus. It then hands that status, in the STP or RSTP field
 * chosen by the STP version, to setValuesOnRedPortContainer together with the sibling
 * PortRedundancy container.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerPortRedundancy;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerPortRedundancy extends AbstractPropertyHandlerPortRedundancy implements Exportable {

	public PropertyHandlerPortRedundancy(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("FSM_DESCR_PORT_REDUNDANCY");

	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,	PropertyTypeBrowser typeBrowser, String params) {
		// Stays null when the agent gives no STP version or no port qualifies; otherwise it is the
		// container added last.
		ModelContainer ret = null;

		// check if the device supports 802.1D due to the fact that PortRedundancy is related to this MIB
		String stpVersionStr = agentHandler.getSnmpVal(agentId, dot1dStpVersion.name, "0").getValue();

		if (!stpVersionStr.isEmpty()) {
			for (ModelContainer port : device.getContainerLists("Port,PortInterface")) {
				// only ports with a PortDot1dPortNumber get a PortRedundancy container
				ModelContainer portDot1dPortNumber = port.getProperty(PortDot1dPortNumber);
				if (portDot1dPortNumber != null) {
					ret = port.addContainer(PortRedundancy);
					// the redundancy state depends on the STP and RSTP status
					ret.addDependsOnProperty(SpanningTreeStatus, ret);
					ret.addDependsOnProperty(RapidSpanningTreeStatus, ret);
				}
			}
		}
		return ret;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {

		if (propertyType.equals(PortRedundancy)) {
			PortRedundancyProperties redundanceProperties = new PortRedundancyProperties();
			String dot1dStpVersionVal = agentHandler.getSnmpVal(agentId, dot1dStpVersion.name, "0").getValue();
			if (!dot1dStpVersionVal.isEmpty()) {
				// Stays 0 when no PortIfIndex is found, and 0 is neither down nor lowerLayerDown,
				// so such a port still goes on to the STP checks.
				int ifOperStatusVal = 0;
				//get value of ifOperStatus
				ModelContainerContents ifIndexMcc=deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortIfIndex);
				if (ifIndexMcc != null) {
					String ifIndex = ifIndexMcc.getValue();
					ifOperStatusVal = agentHandler.getSnmpVal(agentId, ifOperStatus.name,	ifIndex).getIntValue();
				}

				//get value of stpPortState
				RedundancyStatus stpStatus = RedundancyStatus.INACTIVE;
				// ifOperStatus must be neither down nor lowerLayerDown to export the RedundancyStates
				if (!(ifOperStatusVal == 2 || ifOperStatusVal == 7)) {
					//get the dot1d port number from the model
					String dot1dPortNumber = deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortDot1dPortNumber).getValue();
					// get value of dot1dStpPortEnable
					int dot1dStpPortEnableVal = agentHandler.getSnmpVal(agentId, dot1dStpPortEnable.name, dot1dPortNumber).getIntValue();

					// Only a port with dot1dStpPortEnable 1 (enabled) gets a mapped state; any
					// other value leaves the status INACTIVE.
					if (dot1dStpPortEnableVal == 1) {
						int stpPortState = agentHandler.getSnmpVal(agentId, dot1dStpPortState.name,	dot1dPortNumber).getIntValue();
						// A state of 0 or below is never passed to getStpStatus and keeps
						// INACTIVE.
						if (stpPortState > 0) {
							stpStatus = getStpStatus(stpPortState);
						}
					}
				}
				// Version "0" stores the status as STP; any other non-empty version stores it as
				// RSTP, leaving the other field untouched.
				if (dot1dStpVersionVal.equals("0")) {
					redundanceProperties.stpStatus = stpStatus;
				} else {
					redundanceProperties.rstpStatus = stpStatus;
				}
				ModelContainer portRed  = deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy);
				setValuesOnRedPortContainer(redundanceProperties, portRed,addValueList);
			}
		}
		// The status is passed on through setValuesOnRedPortContainer rather than through this
		// return value.
		return null;
	}
}
