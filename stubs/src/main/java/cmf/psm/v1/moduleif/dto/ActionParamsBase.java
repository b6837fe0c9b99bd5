// Stand-in for the host program's module API: the base class of the parameters of an action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionIdentity;
import cmf.psm.v1.moduleif.ActionType;

import java.util.HashMap;
import java.util.Map;

public abstract class ActionParamsBase {

    private final ActionType actionType;
    private final Map<String, String> values;

    /** values: the parameters by the getter's name without "get", lower-case first ("ipAddress"). */
    protected ActionParamsBase(ActionType actionType, Map<String, String> values) {
        this.actionType = actionType;
        this.values = values == null ? new HashMap<>() : new HashMap<>(values);
    }

    protected String value(String key) {
        return values.get(key);
    }

    public ActionIdentity getActionIdentity() {
        return new ActionIdentity(actionType, ActionProtocol.SNMP);
    }
}
