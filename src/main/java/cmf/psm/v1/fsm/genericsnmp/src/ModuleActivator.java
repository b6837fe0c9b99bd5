package cmf.psm.v1.fsm.genericsnmp.src;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;

//
// module entry class
//

public class ModuleActivator implements IClientActivator {

    /**
     * Both hooks are empty, so loading or unloading this module changes no state.
     */
    public void activate(IClientModuleContext clientModuleContext) {
        // no activation code
    }

    public void deactivate(IClientModuleContext clientModuleContext) {
        // no deactivation code
    }

}
