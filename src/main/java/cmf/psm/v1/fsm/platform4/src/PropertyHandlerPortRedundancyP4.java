package cmf.psm.v1.fsm.platform4.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleabstract.AbstractHmPrivatePropertyHandlerPortRedundancy;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerPortRedundancy;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * Derives the per port redundancy status (STP variants, ring redundancy, ring coupling) and adds
 * MRP and RPC ring lookups to the checks of the base class.
 */
public class PropertyHandlerPortRedundancyP4 extends AbstractHmPrivatePropertyHandlerPortRedundancy implements Exportable {

	public static final MibVariableDeclaration hmAgentStpAdminMode = declareMibVariable("hmAgentStpAdminMode");
	private static final TrapDeclaration hmMrpReconfig = declareTrap("hmMrpReconfig");
	private static final TrapDeclaration hmRpcReconfig = declareTrap("hmRpcReconfig");

	public PropertyHandlerPortRedundancyP4(final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		this.setDescription("Port Redundancy of HmPrivate device");
	}

	@Override
	public ModelContainer build(final long agentId, final ModelContainer device, final PropertyImplementation impl,
			final PropertyType type, final PropertyTypeBrowser typeBrowser, final String params) {
		super.build(agentId, device, impl, type, typeBrowser, params);

		ModelContainer ret = null;
		final List<ModelContainer> ports = device.getContainerLists("Port,PortInterface,MobilePort");
		for (final ModelContainer port : ports) {
			final ModelContainer portDot1dPortNumber = port.getProperty("PortDot1dPortNumber");

			if (portDot1dPortNumber == null) {
				// ports without a PortDot1dPortNumber are ignored
				continue;
			}
			// Every port with a PortDot1dPortNumber gets these dependencies. The method returns
			// the property of the last such port, or null when no port has one.
			ret = port.getProperty(PortRedundancy);
			ret.addDependsOnProperty(SpanningTreeStatus, ret);
			ret.addDependsOnProperty(RapidSpanningTreeStatus, ret);
			ret.addDependsOnProperty(MultipleSpanningTreeStatus, ret);
			ret.addDependsOnProperty(HiperRingStatus, ret);
			ret.addDependsOnProperty(RingCouplingStatus, ret);
		}

		return ret;
	}

	@Override
	public String getValue(final long agentId, final long modelContainerID, final String propertyType,
			final Trap trap, final List<ModelContainerContents> addValueList, final PropertyImplementation impl) {

		if (propertyType.equals(PortRedundancy)) {
			final PortRedundancyProperties redundanceProperties = new PortRedundancyProperties();
			final ModelContainer portRed =
					deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy);
			
			// Check if a link is at this port. Because all redundancy properties
			// depend on it, if no link is found ignore everything else.
			portLinkCheck(redundanceProperties, portRed, modelContainerID, agentId);

			// check STP status
			// avoid checking Stp Status if event is from one of the ring protocol traps hmMrpReconfig or hmRpcReconfig
			if (redundanceProperties.stpStatus == null &&
				redundanceProperties.rstpStatus == null &&
				redundanceProperties.mstpStatus == null &&
				(trap == null || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "topologyChange")))) {
				RedundancyStatus stpStatus = RedundancyStatus.INACTIVE;
				final int stpAdminMode = agentHandler.getSnmpVal(agentId, hmAgentStpAdminMode.name, "0").getIntValue();

				// With admin mode 2 the status stays INACTIVE, yet it is still stored under the
				// current STP version.
				if (stpAdminMode != 2) {
					// check if STP is enabled on this port

					// first get ifIndex of device
					final int portIfIndex = Integer.parseInt(deviceHandler.
							searchModelContainerContents(modelContainerID, "../" + PortIfIndex).getValue());
					final int lagIfIndex = getLagIfIndex(modelContainerID);

					// either we have a LAG, or we have the real port (but never both)
					final int lagRelevantIfIndex = ((lagIfIndex > 0) ? lagIfIndex : portIfIndex);
					final String lagRelevantIfIndexStr = String.valueOf(lagRelevantIfIndex);
					final int stpPortEnable = agentHandler.getSnmpVal(agentId, "hmAgentStpPortState",
							lagRelevantIfIndexStr).getIntValue();

					if (stpPortEnable == 1) {
						// if yes - check stp status, else it is inactive on this port
						final int stpPortState = agentHandler.getSnmpVal(agentId, "hmAgentStpCstPortForwardingState",
								lagRelevantIfIndexStr).getIntValue();
						// A forwarding state of 0 or below keeps INACTIVE instead of going through
						// getStpStatus.
						if (stpPortState > 0) {
							stpStatus = getStpStatus(stpPortState);
						}
					}
				}

				// Get the current stp version, the different stp versions use different settings
				final int stpVersion = agentHandler.getSnmpVal(agentId, "hmAgentStpForceVersion", "0").getIntValue();
				// Only versions 1, 2 and 3 store the result; any other version leaves all three
				// STP fields null.
				if (stpVersion == 1) {
					redundanceProperties.stpStatus = stpStatus;
				}
				if (stpVersion == 2) {
					redundanceProperties.rstpStatus = stpStatus;
				}
				if (stpVersion == 3) {
					redundanceProperties.mstpStatus = stpStatus;
				}
			}

			final int dot1dIndex = Integer.parseInt(deviceHandler.
					searchModelContainerContents(modelContainerID, "../" + PortDot1dPortNumber).getValue());
			
			// get the board number, needed for ring redundancy and ring coupling
			final long rootMcId = deviceHandler.searchModelContainerId(modelContainerID, "/");
			final int boardNumber = getBoardNumber(rootMcId);
			final int lagDot1dIndex = getLagDot1dPortNumber(modelContainerID);
			final int lagRelevantDot1dIndex = ((lagDot1dIndex > 0) ? lagDot1dIndex : dot1dIndex);

			// check ring redundancy port status using the ring redundancy oper state
			checkRingRedPortStatusUsingRrOperState(redundanceProperties, trap, agentId, dot1dIndex,
					getLagIfIndex(modelContainerID), boardNumber, false);
			
			// If properties are still empty, check ring redundancy port status using SRM
			checkRingRedPortStatusUsingSrm(redundanceProperties, trap, agentId, boardNumber, dot1dIndex);
			
			// If properties are still empty, check ring redundancy status over MRP
			if (redundanceProperties.ringRedPortStatus == null &&
				(trap == null || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmMrpReconfig.name)))) {
				final MibTable hmRingRedTable = agentHandler.getSnmpTable(agentId,
						new String[] { "hmMrpRingport1GroupID", "hmMrpRingport1IfIndex", "hmMrpRingport1OperState",
								"hmMrpRingport2GroupID", "hmMrpRingport2IfIndex", "hmMrpRingport2OperState", "hmMrpRowStatus"
							}
						);
				// go through table and check if our port is part of ring 1 or 2
				for (final MibVariableList ringRedEntry : hmRingRedTable.getMibVarLists()) {
					// Columns 0 to 2 and 3 to 5 hold board number, port index and oper state for
					// ring port 1 and ring port 2. Port 1 is checked first, and the first active
					// row with a nonzero state wins.
					if (ringRedEntry.getIntValue(6) != 1/*active*/) {
						continue;
					}
					int ifOpState = 0;
					// When the port is in a LAG, MRP matches the LAG dot1d port number, while RPC
					// below always matches the physical dot1d index.
					if ((boardNumber == ringRedEntry.getIntValue(0)) && (lagRelevantDot1dIndex == ringRedEntry.getIntValue(1))) {
						ifOpState = ringRedEntry.getIntValue(2);
					} else if ((boardNumber == ringRedEntry.getIntValue(3)) && (lagRelevantDot1dIndex == ringRedEntry.getIntValue(4))) {
						ifOpState = ringRedEntry.getIntValue(5);
					}
					if (ifOpState > 0) {
						redundanceProperties.ringRedPortStatus = mapIfOperState(ifOpState);
						break;
					}
				}
			}

			// If properties are still empty, check ring redundancy status over RPC
			if (redundanceProperties.ringRedPortStatus == null &&
					(trap == null || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmRpcReconfig.name)))) {
				final MibTable hmRingRedTable = agentHandler.getSnmpTable(agentId,
						new String[] { "hmRpcRingport1GroupID", "hmRpcRingport1IfIndex", "hmRpcRingport1OperState",
								"hmRpcRingport2GroupID", "hmRpcRingport2IfIndex", "hmRpcRingport2OperState",
								"hmRpcRowStatus", "hmRpcRingProtocol"
							}
						);
				// go through rows and check if our port is part of ring 1 or 2
				for (final MibVariableList ringRedEntry : hmRingRedTable.getMibVarLists()) {
					// RPC rows also need ring protocol 3 in column 7.
					if (ringRedEntry.getIntValue(6) != 1/*active*/ || ringRedEntry.getIntValue(7) != 3) {
						continue;
					}
					int ifOpState = 0;
					if ((boardNumber == ringRedEntry.getIntValue(0)) && (dot1dIndex == ringRedEntry.getIntValue(1))) {
						ifOpState = ringRedEntry.getIntValue(2);
					} else if ((boardNumber == ringRedEntry.getIntValue(3)) && (dot1dIndex == ringRedEntry.getIntValue(4))) {
						ifOpState = ringRedEntry.getIntValue(5);
					}
					if (ifOpState > 0) {
						redundanceProperties.ringRedPortStatus = mapIfOperState(ifOpState);
						break;
					}
				}
			}

			// If properties are still empty, check ring coupling status
			checkRingCplStatus(redundanceProperties, trap, agentId, boardNumber, dot1dIndex);

			// provide update information
			setValuesOnRedPortContainer(redundanceProperties, portRed, addValueList);
		}
		// Results are delivered through addValueList; the return value is always null.
		return null;
	}

	/**
	 * Maps the forwarding state: 3 to FORWARDING, 4 to 6 to INACTIVE, 1 and 2 to BLOCKING,
	 * anything else to UNKNOWN.
	 */
	protected RedundancyStatus getStpStatus(int hmAgentStpCstPortForwardingState) {
		RedundancyStatus stpStatus;
		switch (hmAgentStpCstPortForwardingState) {
			case 3:
				stpStatus = RedundancyStatus.FORWARDING;
				break;
			case 4:
			case 5:
			case 6:
				stpStatus = RedundancyStatus.INACTIVE;
				break;
			case 1:
			case 2:
				stpStatus = RedundancyStatus.BLOCKING;
				break;
			default:
				stpStatus = RedundancyStatus.UNKNOWN;
		}
		return stpStatus;
	}


}
