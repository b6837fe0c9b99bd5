/*
 * Saves the device configuration over SNMP. performAction reads an activation key, writes it to
 * hm2FMActionActivate to start the action, then polls hm2FMActionResult until it reads 1 or the
 * attempts run out.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsSaveConfig;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

public class ActionHandlerSaveConfigP5 extends AbstractActionHandler implements Exportable {	
									
	public ActionHandlerSaveConfigP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.SaveConfig);
	}		
	
	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		
		// Parameters of any other type give null instead of a result object.
		if (!(params instanceof ActionParamsSaveConfig)) {
			return null;
		}
		
		ActionParamsSaveConfig p = (ActionParamsSaveConfig)params;						
	  
		ActionRetValsBase ret = new ActionRetValsBase();								
	
		if (p.getCommand() == ActionParamsSaveConfig.Command.SaveConfig) {
			int key = agentHandler.getSnmpVal(agentId, "hm2FMActionActivateKey", "0").getIntValue();
			agentHandler.setSnmpVal(agentId, "hm2FMActionActivate", "2.10.10.2", key+"");
	
			int result = 0;
			int tries = 0;
			// Up to 30 reads, one second apart, so about 30 seconds at most. Success depends only
			// on the last value read being 1.
			while(tries++ < 30) {
				result = agentHandler.getSnmpVal(agentId, "hm2FMActionResult", "0").getIntValue();
				if(result == 1) {
					break;
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt restores the thread's flag and stops polling, so the last
					// result read decides success.
					Thread.currentThread().interrupt();
					break;
				}
			}
			ret.setSuccess(result == 1);
		}
		
		return ret;
	}
}
