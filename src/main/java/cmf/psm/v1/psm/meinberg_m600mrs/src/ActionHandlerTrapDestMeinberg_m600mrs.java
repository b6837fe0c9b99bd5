/*
 * Answers and applies trap destination commands for an agent with two SNMP trap receiver slots,
 * each read and written at instance "0" through the shared agent handler. performAction reads both
 * slots fresh on every call. It then either reports whether the requested IP is in a slot, or
 * writes the IP into a slot or blanks it. The result object's success flag starts false and is
 * raised only on paths that complete.
 */
package cmf.psm.v1.psm.meinberg_m600mrs.src;

import cmf.psm.v1.moduleif.ActionHandlerTrapDestBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsTrapDest;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsTrapDest;

public class ActionHandlerTrapDestMeinberg_m600mrs extends ActionHandlerTrapDestBase{
    public ActionHandlerTrapDestMeinberg_m600mrs(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
        // Parameters of any other type yield null instead of a result object, so callers must
        // handle a null return.
        if(!(params instanceof ActionParamsTrapDest)){
            return null;
        }
        ActionParamsTrapDest p = (ActionParamsTrapDest) params;
        ActionRetValsTrapDest ret = new ActionRetValsTrapDest();

        // Init return struct
        ret.setSuccess(false);

        if(p.getCommand() == ActionParamsTrapDest.Command.IsTrapDest) {
            String trap1 = agentHandler.getSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver1", "0").getValue();
            String trap2 = agentHandler.getSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver2", "0").getValue();
            boolean validEntryFound = false;
            String trapDestList = "";

            if(!trap1.isEmpty() || !trap2.isEmpty()) {// Not empty it contains data
                if (p.getIpAddress().equals(trap1)) {
                    validEntryFound = true;
                    trapDestList = trapDestList + trap1;
                }
                if (p.getIpAddress().equals(trap2)) {
                    validEntryFound = true;
                    // A comma is added only when slot 1 already matched, so a single match yields
                    // the bare address.
                    if(trapDestList.length() > 0){
                        trapDestList = trapDestList + ",";
                    }
                    trapDestList = trapDestList + trap2;
                }
            }

            // Success is set even when nothing matched; the match outcome travels in isTrapDest
            // and in the list, which stays empty.
            ret.setSuccess(true);
            ret.setIsTrapDest(validEntryFound);
            ret.setTrapDestList(trapDestList);
        }
        else if(p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest || p.getCommand() == ActionParamsTrapDest.Command.RemoveTrapDest) {
            String trap1 = agentHandler.getSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver1", "0").getValue();
            String trap2 = agentHandler.getSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver2", "0").getValue();
            ret.setSuccess(false);
            boolean validEntryFound = false;

            // Empty slots are left out of matching, so an empty requested IP never counts as
            // present.
            if ((!trap1.isEmpty() && p.getIpAddress().equals(trap1)) || (!trap2.isEmpty() && p.getIpAddress().equals(trap2))) { // Not empty and contains data
                validEntryFound = true;
            }
            // A matching slot is rewritten with the same address on Set or blanked on Remove; if
            // both slots hold the IP, both are handled.
            if (!trap1.isEmpty() && p.getIpAddress().equals(trap1)) {
                if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) {
                    agentHandler.setSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver1", "0", p.getIpAddress());
                } else {
                    agentHandler.setSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver1", "0", "");
                }
                ret.setSuccess(true);
            }
            if (!trap2.isEmpty() && p.getIpAddress().equals(trap2)) {
                if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) {
                    agentHandler.setSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver2", "0", p.getIpAddress());
                } else {
                    agentHandler.setSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver2", "0", "");
                }
                ret.setSuccess(true);
            }

            // When no slot holds the IP, Set fills the first empty slot, slot 1 before slot 2, and
            // leaves success false if both hold other addresses.
            if (!validEntryFound) {
                if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) {
                    if (trap1.isEmpty()) {
                        agentHandler.setSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver1", "0", p.getIpAddress());
                        ret.setSuccess(true);
                    }
                    else if (trap2.isEmpty()) {
                        agentHandler.setSnmpVal(agentId, "mbgLtCfgSNMPTrapReceiver2", "0", p.getIpAddress());
                        ret.setSuccess(true);
                    }
                }
                else { // Remove a non existing trap
                    ret.setSuccess(true);
                }
            }
        }

        // For any other command the object comes back with success still false.
        return ret;
    }
}
