/*
 * Handles SNMP trap destinations entirely through the shared target-address base class, passing it
 * "v1_trap", "trap" and three false flags.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandlerSnmpTargetAddress;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;

public class ActionHandlerTrapDestP5 extends AbstractActionHandlerSnmpTargetAddress implements Exportable {
	
	public ActionHandlerTrapDestP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, "v1_trap", "trap", false, false, false);
	}
}
