// Stand-in for the host program's module API: the parameters of an AutoTopology action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.Map;

public class ActionParamsAutoTopology extends ActionParamsBase {

    public enum Command {
        GetStpData
    }

    private final Command command;

    public ActionParamsAutoTopology(String command, Map<String, String> values) {
        super(ActionType.AutoTopology, values);
        this.command = Command.valueOf(command);
    }

    public Command getCommand() {
        return command;
    }
}
