// Stand-in for the host program's module API: the parameters of an IpParams action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.HashMap;
import java.util.Map;

public class ActionParamsIpParams extends ActionParamsBase {

    public enum Command {
        GetIpParams, SetIpParams
    }

    private final Command command;
    private final Map<String, String> values;

    public ActionParamsIpParams(String command, Map<String, String> values) {
        super(ActionType.IpParams);
        this.command = Command.valueOf(command);
        this.values = values == null ? new HashMap<>() : new HashMap<>(values);
    }

    public Command getCommand() {
        return command;
    }

    public String getIpAddress() {
        return values.get("ipAddress");
    }

    public String getNetMask() {
        return values.get("netMask");
    }

    public String getGatewayIpAddress() {
        return values.get("gatewayIpAddress");
    }

    public String getStationName() {
        return values.get("stationName");
    }
}
