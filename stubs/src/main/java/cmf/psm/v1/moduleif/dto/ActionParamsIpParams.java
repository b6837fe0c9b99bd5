// Stand-in for the host program's module API: the parameters of an IpParams action.
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.moduleif.ActionType;

import java.util.Map;

public class ActionParamsIpParams extends ActionParamsBase {

    public enum Command {
        GetIpParams, SetIpParams
    }

    private final Command command;

    public ActionParamsIpParams(String command, Map<String, String> values) {
        super(ActionType.IpParams, values);
        this.command = Command.valueOf(command);
    }

    public Command getCommand() {
        return command;
    }

    public String getIpAddress() {
        return value("ipAddress");
    }

    public String getNetMask() {
        return value("netMask");
    }

    public String getGatewayIpAddress() {
        return value("gatewayIpAddress");
    }

    public String getStationName() {
        return value("stationName");
    }
}
