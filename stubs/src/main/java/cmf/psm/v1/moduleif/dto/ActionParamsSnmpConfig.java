// Stand-in for the host program's module API: the parameters of a SnmpConfig action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.Map;

public class ActionParamsSnmpConfig extends ActionParamsBase {

    public enum Command {
        SetConfigSnmpV1
    }

    private final Command command;

    public ActionParamsSnmpConfig(String command, Map<String, String> values) {
        super(ActionType.SnmpConfig, values);
        this.command = Command.valueOf(command);
    }

    public Command getCommand() {
        return command;
    }

    public String getGetCommunity() {
        return value("getCommunity");
    }

    public String getSetCommunity() {
        return value("setCommunity");
    }
}
