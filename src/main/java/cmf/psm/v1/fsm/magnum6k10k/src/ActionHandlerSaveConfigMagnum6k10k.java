/*
 * Runs a save-config action over SNMP by reading the saveConfig variable of instance "0" until it
 * reports 2, and sets success from the last read. Requests with another parameter type get null.
 */
package cmf.psm.v1.fsm.magnum6k10k.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSaveConfig;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

public class ActionHandlerSaveConfigMagnum6k10k extends AbstractActionHandler implements Exportable {

    public ActionHandlerSaveConfigMagnum6k10k(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.SaveConfig);
    }

    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {

        if (!(params instanceof ActionParamsSaveConfig)) return null;

        ActionParamsSaveConfig p = (ActionParamsSaveConfig) params;
        ActionRetValsBase ret = new ActionRetValsBase();

        if (p.getCommand() == ActionParamsSaveConfig.Command.SaveConfig) {
            int result;
            // polls counts the reads after the first; the pre-increment ends the loop once 30
            // reads in total have been made. The reads follow one another with no pause.
            int polls = 0;
            // poll until the device reports the save state 2, 30 times at most
            do {
                result = agentHandler.getSnmpVal(agentId, "saveConfig", "0").getIntValue();

            } while (result != 2 && ++polls < 30);
            // If all 30 reads miss, result holds the last value and success is false.
            ret.setSuccess(result == 2);
        }
        return ret;
    }
}
