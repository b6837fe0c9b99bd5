package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsAutoTopology;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsAutoTopology;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class fetches the flat structure HmStpData.
 */
public class ActionHandlerAutoTopologyHmPrivate extends AbstractActionHandler implements Exportable {

	public ActionHandlerAutoTopologyHmPrivate(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.AutoTopology);
	}

	/**
	 * Drops the first six characters and lowercases the rest, e.g. "80-00-88-DB-5D-4C-EB-85" gives
	 * "88-db-5d-4c-eb-85"; input shorter than six characters throws.
	 */
	private String formatBridgeId(String bridgeId) {
		// Example:
		// Bridge ID 80-00-88-DB-5D-4C-EB-85
		// => Format ID stp root bridge tag / Device-ID
		// "database": 88db5d4ceb85 (contains only numbers and letters).
		// "excel": 88:9c:1b:0f:eb:6b
		return bridgeId.substring(6).toLowerCase();
	}

	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		if (!(params instanceof ActionParamsAutoTopology)) {
			return null;
		}

		ActionParamsAutoTopology p = (ActionParamsAutoTopology) params;
		ActionRetValsAutoTopology ret = new ActionRetValsAutoTopology();
		// Stays false unless the GetStpData branch runs to its end.
		ret.setSuccess(false);

		if (p.getCommand() == ActionParamsAutoTopology.Command.GetStpData) {
			HashMap<String, String> dict = new HashMap<String, String>();
			HashMap<String, Long> mcDict = new HashMap<String, Long>();

			//-----------------------------------------------------------------
			// Get STP Root Bridge and Bridge-ID
			// - use columnar access
			// - additional 0 or 1 row in deviation (Secondary Root Bridge)
			//-----------------------------------------------------------------
			int idx = 1;
			// Rows are numbered from 1, so suffix 0 stays free for the secondary root bridge
			// below.
			MibTable rootBridgeTable = agentHandler.getSnmpTable(agentId, new String[] { "hmAgentStpMstDesignatedRootId",
					"hmAgentStpMstBridgeIdentifier" });
			for (MibVariableList bridgeIdList : rootBridgeTable.getMibVarLists()) {
				String rootBridge = bridgeIdList.getValue(0);
				rootBridge = formatBridgeId(rootBridge);
				dict.put("StpRootBridge." + String.valueOf(idx), rootBridge);

				String bridgeId = bridgeIdList.getValue(1);
				bridgeId = formatBridgeId(bridgeId);
				dict.put("BridgeId." + String.valueOf(idx), bridgeId);
				idx++;
			}

			//-----------------------------------------------------------------
			// Get Secondary STP Root Bridge
			// => Secondary Root Bridge will then be StpRootBridge.0
			//-----------------------------------------------------------------
			MibVariable secondaryRootBridgeVar = agentHandler.getSnmpValWithOid(agentId, "1.3.6.1.4.1.3833.1.1.14.5.6.1.11.0");
			if (null != secondaryRootBridgeVar) {
				String rootBridge = secondaryRootBridgeVar.getHexStrValue();
				if (!rootBridge.isEmpty()) {
					// Colons become spaces so the six-character cut matches the dashed form, e.g.
					// "80:00:88:DB:5D:4C:EB:85" gives "88 db 5d 4c eb 85"; an empty value is
					// skipped.
					rootBridge = rootBridge.replace(":", " ");
					rootBridge = formatBridgeId(rootBridge);
					dict.put("StpRootBridge.0", rootBridge);
				}
			}

			//-----------------------------------------------------------------
			// Get Coupling Role
			// A role value of 2 marks the device as dual RSTP slave.
			//
			// The OID may be missing on some devices, so a null result is skipped.
			//-----------------------------------------------------------------
			MibVariable couplingRole = agentHandler.getSnmpValWithOid(agentId, "1.3.6.1.4.1.3833.1.1.14.5.6.3.7.0");
			if (null != couplingRole) {
				int role = couplingRole.getIntValue();
				boolean slave = (role == 2);
				if (slave) {
					dict.put("DualRstpSlave.0", "true");
				}
			}

			//-----------------------------------------------------------------
			// Get STP Port Data
			// - use columnar access
			//-----------------------------------------------------------------
			MibTable portStpTable = agentHandler.getSnmpTable(agentId,
					new String[] { "hmAgentStpMstPortForwardingState", "hmAgentStpMstDesignatedBridgeId" });
			// Ports of all three container types are matched against each STP row by PortIfIndex.
			List<ModelContainerContents> propListPort = new ArrayList<ModelContainerContents>();
			propListPort.addAll(deviceHandler.getPropertyList(deviceMcId, "Port"));
			propListPort.addAll(deviceHandler.getPropertyList(deviceMcId, "WlanPort"));
			propListPort.addAll(deviceHandler.getPropertyList(deviceMcId, "WlanPortContainer"));

			for (MibVariableList portVars : portStpTable.getMibVarLists()) {
				String ifIndex = portVars.getOidFromEnd(0, 1);
				int forwardingState = portVars.getIntValue(0);
				String portRootBridge = portVars.getValue(1);
				portRootBridge = formatBridgeId(portRootBridge);

				// A later port with the same PortIfIndex overwrites earlier mcDict entries for
				// that key.
				for (ModelContainerContents port : propListPort) {
					ModelContainerContents portIfIndex = deviceHandler
							.searchModelContainerContents(port.getModelContainerId(), "PortIfIndex");
					if (portIfIndex != null && portIfIndex.getValue().equals(ifIndex)) {
						// Only states 1 and 3 get an entry of their own; every matched port still
						// gets the DesignatedBridge entry.
						if (forwardingState == 1) {
							mcDict.put("Blocking " + ifIndex, port.getModelContainerId());
						} else if (forwardingState == 3) {
							mcDict.put("Forwarding " + ifIndex, port.getModelContainerId());
						}
						// Local and peer bridge data share a single key here; separating and
						// assigning them to local or peer is left to the consumer of mcDict.
						mcDict.put("DesignatedBridge " + ifIndex + " " + portRootBridge, port.getModelContainerId());
					}
				}
			}

			// Success is set only after every read above has completed.
			ret.setSuccess(true);
			ret.setDict(dict);
			ret.setMcDict(mcDict);
		}

		return ret;
	}
}
