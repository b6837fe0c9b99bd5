/*
 * Exportable property handler that passes both handlers to its base class, then sets a fixed
 * description key.
 */
package cmf.psm.v1.fsm.genericsnmp.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;

public class PropertyHandlerGenericSnmpMultiConfig extends AbstractPropertyHandler implements Exportable{

    public PropertyHandlerGenericSnmpMultiConfig (final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
        super (agentHandler, deviceHandler);
        // This runs after super returns, so it replaces anything the base constructor may have
        // stored.
        setDescription("FSM_DESCR_GENERIC_SNMP_MULTICONFIG");
        // Every new instance begins at step Start.
        setStep("Start");
    }
}
