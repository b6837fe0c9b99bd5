/*
 * Reads and edits an agent's SNMP trap destination table, whose rows are matched against the
 * requested IP address through getOidFromEnd(0, 4). IsTrapDest reports whether that address has a
 * row with status 1 and lists all such addresses. SetTrapDest writes status 1 plus community and
 * version for the address, and RemoveTrapDest writes status 2. Unknown commands return success
 * false, and a wrong parameter type returns null.
 */
package cmf.psm.v1.psm.lion.src;

import cmf.psm.v1.moduleif.ActionHandlerTrapDestBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsTrapDest;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsTrapDest;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

public class ActionHandlerTrapDestLion extends ActionHandlerTrapDestBase {

	public ActionHandlerTrapDestLion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
	}

	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		if (!(params instanceof ActionParamsTrapDest)) {
			return null;
		}
		ActionParamsTrapDest p = (ActionParamsTrapDest) params;
        ActionRetValsTrapDest ret = new ActionRetValsTrapDest();
		ret.setSuccess(false);
		if (p.getCommand() == ActionParamsTrapDest.Command.IsTrapDest) {
			MibTable trapDestTable = agentHandler.getSnmpTable(agentId, new String[] { "trapDestCommunity", "trapDestStatus", "trapDestVersion" });
			boolean validEntryFound = false;
			String trapDestList = "";
			for (MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
				// Column indexes follow the order of the requested names: 0 community, 1 status, 2
				// version.
				final String destIpAddr = trapDestEntry.getOidFromEnd(0, 4);
				final int destState = trapDestEntry.getIntValue(1);
				if (destState == 1) // 1 .. valid
				{
					if (p.getIpAddress().equals(destIpAddr)) {
						validEntryFound = true;
					}
					// Gives a comma-separated list with no leading comma; for example, two valid
					// rows a and b give "a,b".
					if (!trapDestList.isEmpty()) {
						trapDestList += ",";
					}
					trapDestList += destIpAddr;
				}
			}
			ret.setSuccess(true);
			ret.setIsTrapDest(validEntryFound);
			ret.setTrapDestList(trapDestList);
	    } else if ((p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) || (p.getCommand() == ActionParamsTrapDest.Command.RemoveTrapDest)) {
		    MibTable trapDestTable = agentHandler.getSnmpTable(agentId, new String[] { "trapDestCommunity", "trapDestStatus", "trapDestVersion" });
			boolean validEntryFound = false;
			String instance = "";
			String destCommunity = "";
			String destVersion = "";
			// The break keeps the matching row's community and version; without a match, the
			// variables hold the last row's values until they are replaced below.
			for (MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
				instance = trapDestEntry.getOidFromEnd(0, 4);
				final String destIpAddr = instance;
				destCommunity = trapDestEntry.getValue(0);
				destVersion = trapDestEntry.getValue(2);
				if (p.getIpAddress().equals(destIpAddr)) {
					validEntryFound = true;
					break;
				}
			}
			// A new destination uses the requested address as the row instance, with community
			// public and version 1.
			if (!validEntryFound) {
				instance = p.getIpAddress();
				destCommunity = "public";
				destVersion = "1";
			}
	        if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) {
	        	agentHandler.setSnmpVal(agentId, "trapDestStatus", instance, "1");
	        	agentHandler.setSnmpVal(agentId, "trapDestCommunity", instance, destCommunity);
		        agentHandler.setSnmpVal(agentId, "trapDestVersion", instance, destVersion);
	        } else {
	        	// Removal writes only the status column, to the matched row or, if none matched,
	        	// to the requested address.
	        	agentHandler.setSnmpVal(agentId, "trapDestStatus", instance, "2");
	        }
			ret.setSuccess(true);
	    }
		return ret;
	}
}
