// Stand-in for the host program's module API: the parameters of an Inventory action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.Map;

public class ActionParamsInventory extends ActionParamsBase {

    public enum Command {
        GetSfpList
    }

    private final Command command;

    public ActionParamsInventory(String command, Map<String, String> values) {
        super(ActionType.Inventory, values);
        this.command = Command.valueOf(command);
    }

    public Command getCommand() {
        return command;
    }
}
