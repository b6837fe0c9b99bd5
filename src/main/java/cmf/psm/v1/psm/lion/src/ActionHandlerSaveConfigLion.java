/*
 * Saves a device's running configuration over SNMP. It writes four file-copy variables on the
 * agent, then polls fileCopyStatus once a second while it reads 17, for at most 30 reads. Only the
 * SaveConfig command does this. Other commands get the result object back without success being
 * set, and a wrong parameter type gets null.
 */
package cmf.psm.v1.psm.lion.src;

import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSaveConfig;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

public class ActionHandlerSaveConfigLion extends AbstractActionHandler {
	public ActionHandlerSaveConfigLion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.SaveConfig);
	}
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		if (!(params instanceof ActionParamsSaveConfig)) {
			return null;
		}
		ActionParamsSaveConfig p = (ActionParamsSaveConfig) params;
        ActionRetValsBase ret = new ActionRetValsBase();
        
		if (p.getCommand() == ActionParamsSaveConfig.Command.SaveConfig) {
	        // fileCopyAction is written last, after the source type, destination type and
	        // destination file name, so all copy settings are in place before that write.
	        agentHandler.setSnmpVal(agentId, "fileCopySrcOperType", "0", "2");
	        agentHandler.setSnmpVal(agentId, "fileCopyDestOperType", "0", "3");
	        agentHandler.setSnmpVal(agentId, "fileCopyDestFileName", "0", "startup-config");
	        agentHandler.setSnmpVal(agentId, "fileCopyAction", "0", "2");
	        
	        // poll until the copy status is no longer 17, at most 30 times
	        for(int tries = 0; tries < 30; tries++){
	        	int result = agentHandler.getSnmpVal(agentId, "fileCopyStatus", "0").getIntValue();
	        	// Any status other than 17 ends polling, but only 18 or 30 count as success; for
	        	// example, a status of 19 returns success false.
	        	if(result != 17){
	        		ret.setSuccess(result == 18 || result == 30);
	        		return ret;
	        	}
	        	try {
					// wait for 1 second
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so callers can still see it, and returns without
					// setting success.
					Thread.currentThread().interrupt();
					return ret;
				}
	        }
		}
		// Reached after 30 reads of 17, roughly 30 seconds, or for commands other than SaveConfig;
		// success is not set on this path.
		return ret;
	}
}
