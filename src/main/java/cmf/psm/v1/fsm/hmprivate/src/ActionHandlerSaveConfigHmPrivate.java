/*
 * Asks a device over SNMP to save its configuration and waits for the outcome. It writes two
 * file-system objects, then polls the action result once a second, up to 30 times.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSaveConfig;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

/**
 * This class performs a "Save Config" action for HmPrivate devices.
 *
 */
public class ActionHandlerSaveConfigHmPrivate extends AbstractActionHandler implements Exportable {

	public ActionHandlerSaveConfigHmPrivate(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.SaveConfig);
	}

	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		if (!(params instanceof ActionParamsSaveConfig)) {
			return null;
		}

		ActionParamsSaveConfig p = (ActionParamsSaveConfig) params;
		ActionRetValsBase ret = new ActionRetValsBase();
		if (p.getCommand() == ActionParamsSaveConfig.Command.SaveConfig) {
			agentHandler.setSnmpVal(agentId, "hmFSAction", "0", "4");
			agentHandler.setSnmpVal(agentId, "hmFSBootConfiguration", "0", "2");
			// A result of 2 keeps the polling going; any other value stops it, and only 3 counts
			// as success. If all 30 polls read 2, about 30 seconds pass and success is never set
			// here.
			for (int polls = 0; polls < 30; polls++) {
				int result = agentHandler.getSnmpVal(agentId, "hmFSActionResult", "0").getIntValue();

				if (result != 2) {
					ret.setSuccess(result == 3);
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt restores the flag and stops polling, leaving success unset.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}
		return ret;
	}

}
