/*
 * Exportable action handler that hands its agent and device handlers to the base class together
 * with one fixed set of settings.
 */
package cmf.psm.v1.fsm.genericsnmp.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandlerSnmpTargetAddress;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;

public class ActionHandlerTrapDestDragonPtn extends AbstractActionHandlerSnmpTargetAddress
        implements Exportable {

    public ActionHandlerTrapDestDragonPtn(final AgentHandlerIf  agentHandler, final DeviceHandlerIf deviceHandler) {
        // Only the two handlers differ per instance; the two strings and three true flags are the
        // same for every instance.
        super(agentHandler, deviceHandler, "public", "trap", true, true, true);
    }
}
