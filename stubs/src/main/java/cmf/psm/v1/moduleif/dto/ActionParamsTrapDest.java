// Stand-in for the host program's module API: the parameters of a TrapDest action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.Map;

public class ActionParamsTrapDest extends ActionParamsBase {

    public enum Command {
        IsTrapDest, SetTrapDest, RemoveTrapDest
    }

    private final Command command;

    public ActionParamsTrapDest(String command, Map<String, String> values) {
        super(ActionType.TrapDest, values);
        this.command = Command.valueOf(command);
    }

    public Command getCommand() {
        return command;
    }

    public String getIpAddress() {
        return value("ipAddress");
    }

    public String getName() {
        return value("name");
    }
}
