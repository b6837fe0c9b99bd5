// Stand-in for the host program's module API: the base class of action handlers.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

public abstract class AbstractActionHandler implements ActionHandlerIf {

    protected final AgentHandlerIf agentHandler;
    protected final DeviceHandlerIf deviceHandler;

    private final ActionProtocol protocol;
    private final ActionType type;

    protected AbstractActionHandler(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler,
            ActionProtocol protocol, ActionType type) {
        this.agentHandler = agentHandler;
        this.deviceHandler = deviceHandler;
        this.protocol = protocol;
        this.type = type;
    }

    public ActionProtocol getActionProtocol() {
        return protocol;
    }

    @Override
    public ActionIdentity getActionIdentity() {
        return new ActionIdentity(type, protocol);
    }

    @Override
    public abstract ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params);
}
