/*
 * Sets the read-only and read-write SNMPv1 community strings on the device. performAction rejects
 * other parameter types with null and starts with success false. For SetConfigSnmpV1 it writes the
 * get community to the RO variable and the set community to the RW variable; any other command
 * returns the false result.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSnmpConfig;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

public class ActionHandlerSnmpConfigEagle20 extends AbstractActionHandler implements Exportable {
    
    public ActionHandlerSnmpConfigEagle20(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        
        super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.SnmpConfig);
    }
    
    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, final ActionParamsBase actionParams) {
        
        //
        // check parameter-object
        //
        if (!(actionParams instanceof ActionParamsSnmpConfig)) {
            return null;
        }
        ActionParamsSnmpConfig p = (ActionParamsSnmpConfig) actionParams;
        
        //
        // init return-value
        //
        ActionRetValsBase ret = new ActionRetValsBase();
        ret.setSuccess(false);
        
        if (p.getCommand() == ActionParamsSnmpConfig.Command.SetConfigSnmpV1) {
            // Prints a trace line to standard error on each SetConfigSnmpV1 call.
            System.err.println(" --------ActionHandlerSnmpConfigEagleNew SetConfigSnmpV1");
            // The && short-circuits: if the read-only write fails, the read-write write is never
            // tried and success stays false. Success becomes true only when both writes return
            // true.
            if (agentHandler.setSnmpVal(agentId, "hmSecSNMPv1ROCommunity", "0", p.getGetCommunity()) &&
                agentHandler.setSnmpVal(agentId, "hmSecSNMPv1RWCommunity", "0", p.getSetCommunity())) {
                
                ret.setSuccess(true);
            }
        }
        return ret;
    }
}
