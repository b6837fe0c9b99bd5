// Stand-in for the host program's module API: the parameters of a SnmpConfig action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.HashMap;
import java.util.Map;

public class ActionParamsSnmpConfig extends ActionParamsBase {

    public enum Command {
        SetConfigSnmpV1
    }

    private final Command command;
    private final Map<String, String> values;

    public ActionParamsSnmpConfig(String command, Map<String, String> values) {
        super(ActionType.SnmpConfig);
        this.command = Command.valueOf(command);
        this.values = values == null ? new HashMap<>() : new HashMap<>(values);
    }

    public Command getCommand() {
        return command;
    }

    public String getGetCommunity() {
        return values.get("getCommunity");
    }

    public String getSetCommunity() {
        return values.get("setCommunity");
    }
}
