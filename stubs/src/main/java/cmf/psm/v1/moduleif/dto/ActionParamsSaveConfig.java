// Stand-in for the host program's module API: the parameters of a SaveConfig action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.Map;

public class ActionParamsSaveConfig extends ActionParamsBase {

    public enum Command {
        SaveConfig
    }

    private final Command command;

    public ActionParamsSaveConfig(String command, Map<String, String> values) {
        super(ActionType.SaveConfig, values);
        this.command = Command.valueOf(command);
    }

    public Command getCommand() {
        return command;
    }
}
