package cmf.psm.v1.fsm.platform4.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.ActionHandlerTrapDestBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsTrapDest;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsTrapDest;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

/**
 * Handles the commands IsTrapDest, SetTrapDest and RemoveTrapDest against the trap receiver table
 * of the agent.
 */
public class ActionHandlerTrapDestP4 extends ActionHandlerTrapDestBase implements Exportable {

	/** CTOR for ActionHandlerTrapDestP4 */
	public ActionHandlerTrapDestP4( final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
	}

	/**
	 * A property handler must provide an implementation to actually
	 * perform the requested action.
	 *
	 * @param agentId    the id of the agent - switch hosting mc
	 * @param deviceMcId the id of the device mc
	 * @param params     the action parameters
	 * @return the action return values, or null if the parameters are of the wrong type
	 */
	@Override
	public ActionRetValsBase performAction(final long agentId, final long deviceMcId, final ActionParamsBase params) {
		// check input argument
		if (!(params instanceof ActionParamsTrapDest)) {
			return null;
		}
		final ActionParamsTrapDest p = (ActionParamsTrapDest) params;

		// prepare return values
		final ActionRetValsTrapDest ret = new ActionRetValsTrapDest();
		ret.setSuccess(false);

		// Commands other than the three handled here leave success false.
		if (p.getCommand() == ActionParamsTrapDest.Command.IsTrapDest) {
			final MibTable trapDestTable =
					agentHandler.getSnmpTable(agentId, new String[] { "hmAgentSnmpTrapReceiverIPAddress", "hmAgentSnmpTrapReceiverStatus" });
			boolean validEntryFound = false;
			String trapDestList = "";
			for (final MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
				final String destIpAddr = trapDestEntry.getValue(0);
				final int destState = trapDestEntry.getIntValue(1);
				if (destState == 1) {
					if (p.getIpAddress().equals(destIpAddr)) {
						validEntryFound = true;
					}
					// collect destIpAddr for trapDestList
					if (!trapDestList.isEmpty()) {
						trapDestList += ",";
					}
					trapDestList += destIpAddr;
				}
			}
			ret.setSuccess(true);
			ret.setIsTrapDest(validEntryFound);
			ret.setTrapDestList(trapDestList);
		} else if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest
				|| p.getCommand() == ActionParamsTrapDest.Command.RemoveTrapDest) {
			// now check if this IP address is already a trap destination - search for an entry
			MibTable trapDestTable = agentHandler.getSnmpTable(agentId,
					new String[] { "hmAgentSnmpTrapReceiverIndex", "hmAgentSnmpTrapReceiverIPAddress", "hmAgentSnmpTrapReceiverStatus" });

			boolean validEntryFound = false;
			String instance = "";
			for (final MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
				instance = trapDestEntry.getValue(0);
				final String destIpAddr = trapDestEntry.getValue(1);
				// The lookup ignores row status, so SetTrapDest reuses an inactive row with this
				// address and RemoveTrapDest removes it.
				if (p.getIpAddress().equals(destIpAddr)) {
					validEntryFound = true;
					break;
				}
			}
			ret.setSuccess(false);

			if (validEntryFound) {
				// entry exists
				if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) {
					// activate entry
					ret.setSuccess(agentHandler.setSnmpVal(agentId, "hmAgentSnmpTrapReceiverStatus", instance, "1"));

					// additionally turn on all traps
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpAuthenticationTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpLinkUpDownTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpMultipleUsersTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpSpanningTreeTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpBroadcastStormTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpChassisTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpL2RedundancyTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmAgentSnmpPortSecurityTrapFlag", "0", "1");
					agentHandler.setSnmpVal(agentId, "hmSigConTrapEnable", "1", "1");
				} else {
					// remove entry and be done
					ret.setSuccess(agentHandler.setSnmpVal(agentId, "hmAgentSnmpTrapReceiverStatus", instance, "4"));
				}
				return ret;
			}
			if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) {
				// request a new trap destination entry ...
				agentHandler.setSnmpVal(agentId, "hmAgentSnmpTrapReceiverCreate", "0", "0");

				// ... and configure the first entry in state 3
				trapDestTable = agentHandler.getSnmpTable(agentId,
						new String[] { "hmAgentSnmpTrapReceiverIndex", "hmAgentSnmpTrapReceiverStatus" });
				// The first row in state 3 is taken. If none is found, the loop ends and the
				// method returns success false.
				for (final MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
					instance = trapDestEntry.getValue(0);
					final int destState = trapDestEntry.getIntValue(1);
					if (destState == 3) {
						ret.setSuccess(agentHandler.setSnmpVal(agentId, "hmAgentSnmpTrapReceiverIPAddress", instance, p.getIpAddress())
								&& agentHandler.setSnmpVal(agentId, "hmAgentSnmpTrapReceiverStatus", instance, "1"));

						// additionally turn on all traps
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpAuthenticationTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpLinkUpDownTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpMultipleUsersTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpSpanningTreeTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpBroadcastStormTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpChassisTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpL2RedundancyTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmAgentSnmpPortSecurityTrapFlag", "0", "1");
						agentHandler.setSnmpVal(agentId, "hmSigConTrapEnable", "1", "1");

						return ret;
					}
				}
			} else {
				// removing a trap destination without a corresponding trapReceiver entry - is considered ok
				ret.setSuccess(true);
			}
		}
		return ret;
	}


}
