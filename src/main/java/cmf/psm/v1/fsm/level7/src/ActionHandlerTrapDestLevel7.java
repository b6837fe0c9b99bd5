package cmf.psm.v1.fsm.level7.src;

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
 * ActionHandlerTrapDestLevel7 implements the trap destination actions
 * "IsTrapDest", "SetTrapDest" and "RemoveTrapDest".
 */
public class ActionHandlerTrapDestLevel7 extends ActionHandlerTrapDestBase implements Exportable {

    /**
     * This method is a constructor.
     *
     * @param agentHandler reference to agent handler
     * @param deviceHandler reference to device handler
     */
    public ActionHandlerTrapDestLevel7(
            final AgentHandlerIf agentHandler,
            final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    /**
     * This method performs a run action.
     *
     * @param agentId agent ID
     * @param deviceMcId device model container ID
     * @param actionParams action parameters
     * @return action return values, or null if the parameters are not trap destination parameters
     */
    @Override
    public ActionRetValsBase performAction(final long agentId, final long deviceMcId,
            final ActionParamsBase actionParams) {

        // Parameters of any other type are not handled here and yield null, not a failed result.
        if (!(actionParams instanceof ActionParamsTrapDest)) {
            return null;
        }
        final ActionParamsTrapDest p = (ActionParamsTrapDest) actionParams;
        final ActionRetValsTrapDest ret = new ActionRetValsTrapDest();
        // Starts as failure, so a command other than the three trap destination commands returns
        // success false.
        ret.setSuccess(false);

        if (p.getCommand() == ActionParamsTrapDest.Command.IsTrapDest) {
            // get trap destination table entries
            final MibTable trapDestTable = this.agentHandler.getSnmpTable(agentId,
                    new String[] { "hmTrapDestIpAddress", "hmTrapDestState", "hmTrapDestName" });

            // search for given trap destination and retrieve list of all destinations with state "active"
            boolean validEntryFound = false;
            String trapDestList = "";
            for (MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
                // Column indexes follow the order of the requested names: 0 is the IP address and
                // 1 the state. The name column is read but not used.
                final String destIpAddr = trapDestEntry.getValue(0);
                final int destState = trapDestEntry.getIntValue(1);
                // Only state 1 counts as active. SetTrapDest writes 1 and RemoveTrapDest writes 2.
                if (destState == 1) {
                    if (p.getIpAddress().equals(destIpAddr)) {
                        validEntryFound = true;
                    }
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
            // get trap destination table entries
            final MibTable trapDestTable = this.agentHandler.getSnmpTable(agentId,
                    new String[] { "hmTrapDestIpAddress", "hmTrapDestState", "hmTrapDestName" });

            // search for given destination
            boolean validEntryFound = false;
            String instance = "";
            for (MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
                // The instance is read before the comparison, so after the break it belongs to the
                // matching row. When nothing matches it holds the last row's instance, but it is
                // only used on a match.
                instance = trapDestEntry.getOidFromEnd(0, 1);
                final String destIpAddr = trapDestEntry.getValue(0);
                // Matches on IP regardless of state, so SetTrapDest reactivates a removed row with
                // the same IP instead of taking a new one.
                if (p.getIpAddress().equals(destIpAddr)) {
                    validEntryFound = true;
                    break;
                }
            }

            if (validEntryFound) {
                // entry with given IP address exists, update state
                this.agentHandler.setSnmpVal(agentId, "hmTrapDestIpAddress", instance, p.getIpAddress() );
                this.agentHandler.setSnmpVal(agentId, "hmTrapDestName", instance, p.getName() );
                // The community index is rewritten to 2 on both set and remove.
                this.agentHandler.setSnmpVal(agentId, "hmTrapDestCommIndex", instance, "2" );

                if (p.getCommand() == ActionParamsTrapDest.Command.SetTrapDest) {
                    this.agentHandler.setSnmpVal(agentId, "hmTrapDestState", instance, "1" );
                    // Traps are activated on every successful set, even when the row was already
                    // active.
                    this.activateAllTraps(agentId);
                } else {
                    this.agentHandler.setSnmpVal(agentId, "hmTrapDestState", instance, "2" );
                }

                // return success
                ret.setSuccess(true);
                return ret;
            }

            // RemoveTrapDest for an unknown IP succeeds without writing anything.
            if (p.getCommand() != ActionParamsTrapDest.Command.SetTrapDest) {
                // remove command specified, but trap destination not found. Nothing needs to be done. Return success.
                ret.setSuccess(true);
                return ret;
            }

            // trap destination not existing and command to set trap destination specified

            // search table for an entry where state is not active
            boolean unusedEntryFound = false;
            // Uses the table read earlier. The first row whose state is anything other than 1 is
            // taken as free.
            for (MibVariableList trapDestEntry : trapDestTable.getMibVarLists()) {
                instance = trapDestEntry.getOidFromEnd(0, 1);
                final int destState = trapDestEntry.getIntValue(1);
                if (destState != 1) {
                    unusedEntryFound = true;
                    break;
                }
            }

            // When every row is active, nothing is written and the result stays failed.
            if (unusedEntryFound) {
                // unused entry found, set values
                this.agentHandler.setSnmpVal(agentId, "hmTrapDestIpAddress", instance, p.getIpAddress() );
                this.agentHandler.setSnmpVal(agentId, "hmTrapDestState", instance, "1" );
                this.agentHandler.setSnmpVal(agentId, "hmTrapDestName", instance, p.getName() );
                this.agentHandler.setSnmpVal(agentId, "hmTrapDestCommIndex", instance, "2" );
                this.activateAllTraps(agentId);

                // return success
                ret.setSuccess(true);
            } else {
                // all entries used, cannot store new entry
                ret.setSuccess(false);
            }
        }

        return ret;
    }

    /**
     * This method activates all traps on the given device.
     *
     * @param agentId agent ID
     */
    private void activateAllTraps(final long agentId) {
        // activate all traps
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommColdStart", "1", "1" );
        // Each trap group is enabled by writing 1 at instance "1".
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommLinkDown", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommLinkUp", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommAuthentication", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommBridge", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommRMON", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommUsergroup", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommDualHoming", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommChassis", "1", "1" );
        this.agentHandler.setSnmpVal(agentId, "hmTrapCommState", "1", "1" );
    }
}
