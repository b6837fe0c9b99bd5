// Stand-in for the host program's module API: the parameters of a TrapDest action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.HashMap;
import java.util.Map;

public class ActionParamsTrapDest extends ActionParamsBase {

    public enum Command {
        IsTrapDest, SetTrapDest, RemoveTrapDest
    }

    private final Command command;
    private final Map<String, String> values;

    public ActionParamsTrapDest(String command, Map<String, String> values) {
        super(ActionType.TrapDest);
        this.command = Command.valueOf(command);
        this.values = values == null ? new HashMap<>() : new HashMap<>(values);
    }

    public Command getCommand() {
        return command;
    }

    public String getIpAddress() {
        return values.get("ipAddress");
    }

    public String getName() {
        return values.get("name");
    }
}
