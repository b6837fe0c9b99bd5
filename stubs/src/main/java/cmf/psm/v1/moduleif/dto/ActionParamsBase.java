// Stand-in for the host program's module API: the base class of the parameters of an action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionIdentity;
import cmf.psm.v1.moduleif.ActionType;

public abstract class ActionParamsBase {

    private final ActionType actionType;

    protected ActionParamsBase(ActionType actionType) {
        this.actionType = actionType;
    }

    public ActionIdentity getActionIdentity() {
        return new ActionIdentity(actionType, ActionProtocol.SNMP);
    }
}
