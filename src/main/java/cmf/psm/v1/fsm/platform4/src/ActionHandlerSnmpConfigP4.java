package cmf.psm.v1.fsm.platform4.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSnmpConfig;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

/**
 * This class implements the {@link ActionType#SnmpConfig} action.
 *</p>
 * For this device {@link ActionParamsSnmpConfig.Command#SetConfigSnmpV1} is
 *  the only command supported. It looks up the active community entries
 *  configured with ip address 0.0.0.0 and mask 0.0.0.0, one with access mode
 *  ReadOnly and one with access mode ReadWrite, and sets the get community and
 *  the set community on them.
 */
public class ActionHandlerSnmpConfigP4 extends AbstractActionHandler implements Exportable {

	public ActionHandlerSnmpConfigP4(final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.SnmpConfig);
	}

	@Override
	public ActionRetValsBase performAction(final long agentId, final long deviceMcId, final ActionParamsBase params) {
		// check input argument
		if (!(params instanceof ActionParamsSnmpConfig)) {
			// Null, not a failure result, signals parameters of the wrong type.
			return null;
		}
		final ActionParamsSnmpConfig p = (ActionParamsSnmpConfig) params;

		// prepare return values
		final ActionRetValsBase ret = new ActionRetValsBase();
		ret.setSuccess(false);

		// Any other command returns success false without touching the device.
		if (p.getCommand() == ActionParamsSnmpConfig.Command.SetConfigSnmpV1) {
			// find the indices of the active entries with ip address and mask 0.0.0.0,
			// one with access mode 1 (read only) and one with access mode 2 (read-write)
			int getIndex = -1;
			int setIndex = -1;
			final MibTable communityTable = agentHandler.getSnmpTable(agentId, new String[] {
					"hmAgentSnmpCommunityIndex", "hmAgentSnmpCommunityName", "hmAgentSnmpCommunityIPAddress",
					"hmAgentSnmpCommunityIPMask", "hmAgentSnmpCommunityAccessMode", "hmAgentSnmpCommunityStatus"		}
			);
			for (final MibVariableList mibVarList : communityTable.getMibVarLists()) {
				final int index = mibVarList.getIntValue(0);
				if (    mibVarList.getValue(2).equals("0.0.0.0") &&
				   mibVarList.getValue(3).equals("0.0.0.0") &&
				   mibVarList.getIntValue(5) == 1) {
					if (mibVarList.getIntValue(4) == 1) {
						getIndex = index;
					}
					else if (mibVarList.getIntValue(4) == 2) {
						setIndex = index;
					}
				}
			}
			System.err.println("get: index: " + String.valueOf(getIndex));
			System.err.println("set: index: " + String.valueOf(setIndex));

			// validate these indices. If one of them is missing,
			// then this is a fatal error and thus return ...
			if (getIndex == -1) {
				return ret;
			}
			String index = String.valueOf(getIndex);
			// Each entry is written as status 3, then the name, then status 1 (activate). Any
			// failed write returns failure at once, so a failed name write leaves the entry at
			// status 3.
			if (!agentHandler.setSnmpVal(agentId, "hmAgentSnmpCommunityStatus", index, "3")) {
				return ret;
			}
			if (!agentHandler.setSnmpVal(agentId, "hmAgentSnmpCommunityName", index, p.getGetCommunity())) {
				return ret;
			}
			if (!agentHandler.setSnmpVal(agentId, "hmAgentSnmpCommunityStatus", index, "1")) {
				return ret; // activate
			}

			// When a missing set entry makes this return failure, the get community has already
			// been written.
			if (setIndex == -1) {
				return ret;
			}
			index = String.valueOf(setIndex);
			if (!agentHandler.setSnmpVal(agentId, "hmAgentSnmpCommunityStatus", index, "3")) {
				return ret;
			}
			if (!agentHandler.setSnmpVal(agentId, "hmAgentSnmpCommunityName", index, p.getSetCommunity())) {
				return ret;
			}
			if (!agentHandler.setSnmpVal(agentId, "hmAgentSnmpCommunityStatus", index, "1")) {
				return ret; // activate
			}

			// as all mandatory steps have been successfully performed
			// we signal success ...
			ret.setSuccess(true);
		}
		return ret;
	}

}
