/*
 * Triggers a configuration save on the device over SNMP and waits for it to finish. After the
 * parameter type check, performAction writes six hmSec2FMAction variables, with activation last,
 * and then reads the activation result. Only an activation result of 1 leads to polling
 * hmSec2FMActionStatus once a second for up to 30 tries. The final value read decides success.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSaveConfig;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

public class ActionHandlerSaveConfigEagle20 extends AbstractActionHandler implements Exportable {

    public ActionHandlerSaveConfigEagle20(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {

        super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.SaveConfig);

    }

    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, final ActionParamsBase actionParams) {

        // A parameter object of any other type yields null.
        if (!(actionParams instanceof ActionParamsSaveConfig))
            return null;

        ActionParamsSaveConfig p = (ActionParamsSaveConfig) actionParams;
        ActionRetValsBase ret = new ActionRetValsBase();

        if (p.getCommand() == ActionParamsSaveConfig.Command.SaveConfig) {

            // save config
            agentHandler.setSnmpVal(agentId, "hmSec2FMActionType", "0", "2");
            agentHandler.setSnmpVal(agentId, "hmSec2FMActionItemType", "0", "1");
            agentHandler.setSnmpVal(agentId, "hmSec2FMActionSourceType", "0", "3");
            agentHandler.setSnmpVal(agentId, "hmSec2FMActionDestinationType", "0", "1");
            agentHandler.setSnmpVal(agentId, "hmSec2FMActionDestinationData", "0", "StandardConfigIHV");
            // Activation is written last, after the five setup values.
            agentHandler.setSnmpVal(agentId, "hmSec2FMActionActivate", "0", "2");

            int result = agentHandler.getSnmpVal(agentId, "hmSec2FMActionActivateResult", "0").getIntValue();

            // Polling happens only when activation returns 1; any other activation value stays in
            // result, so success ends up false.
            if (result == 1) {

                // Thirty polls at one second each bound the wait to about 30 seconds. If the
                // status is still 2 after the last poll, result stays 2 and success is false.
                for (int polls = 0; polls < 30; polls++) {

                    result = agentHandler.getSnmpVal(agentId, "hmSec2FMActionStatus", "0").getIntValue();

                    // Status 2 means sleep one second and poll again; any other status reads
                    // hmSec2FMActionResult and leaves the loop.
                    if (result == 2) {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            // On interrupt the flag is restored and polling stops with result
                            // still 2, so success is false.
                            break;
                        }
                    } else {

                        result = agentHandler.getSnmpVal(agentId, "hmSec2FMActionResult", "0").getIntValue();

                        break;
                    }
                }
            }
            // Success is true only when the last value read is 1; for any other command ret is
            // returned without success being set.
            ret.setSuccess(result == 1);
        }
        
        return ret;
    }
}
