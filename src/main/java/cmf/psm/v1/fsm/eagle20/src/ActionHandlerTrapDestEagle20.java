/*
 * Sets up an SNMP trap destination through the shared target-address base handler. It then clears
 * the trap-reception check when the device's firmware version number is 4400 or lower. The base
 * class does the configuration; this class only supplies fixed settings and adjusts the result.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandlerSnmpTargetAddress;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsTrapDest;
import cmf.psm.v1.moduleif.dto.ModelContainer;

public class ActionHandlerTrapDestEagle20 extends AbstractActionHandlerSnmpTargetAddress implements Exportable {
    
    public ActionHandlerTrapDestEagle20(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        
        // Passes a fixed tag, a space-separated list of trap categories and three false flags,
        // whose meaning is set by the base class.
        super(agentHandler, deviceHandler, "v1_trap", "login authentication chassis coldstart linkstatus redundancy firewall vpn", false, false, false);
    }
    
    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, final ActionParamsBase actionParams) {
        
        // The base result is cast to ActionRetValsTrapDest so the trap-reception flag can be
        // changed.
        ActionRetValsTrapDest ret = (ActionRetValsTrapDest)super.performAction(agentId, deviceMcId, actionParams);
        
        ModelContainer agent = deviceHandler.searchModelContainer(deviceMcId, "Agent");
        // The firmware version takes two lookups: first the Agent container under the device, then
        // FirmwareVersionNumber under that agent's container id.
        ModelContainer fvn   = deviceHandler.searchModelContainer(agent.getModelContainer().getModelContainerId(), "FirmwareVersionNumber");
        
        int swVersionInt = fvn.getIntValue();
        // For example, version 4400 clears the check, while 4401 keeps whatever the base class
        // set.
        if (swVersionInt <= 4400) {
            // trap reception is not checked for older firmware versions
            ret.setCheckTrapReception(false);
        }
        
        return ret;
    }
}
