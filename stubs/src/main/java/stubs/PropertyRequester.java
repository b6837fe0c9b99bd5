// Stand-in for the host program: the handler that every spec imports to read, build and write the properties that
// PropertyImplementations describe (the work itself is in AbstractPropertyHandler).
package stubs;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;

public class PropertyRequester extends AbstractPropertyHandler implements Exportable {

    public PropertyRequester(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }
}
