// Stand-in for the host program's module API: the base class of the SNMP trap destination action handlers.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionProtocol;

public abstract class ActionHandlerTrapDestBase extends AbstractActionHandler {

    protected ActionHandlerTrapDestBase(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.TrapDest);
    }
}
