/*
 * Implements the client activation hooks with empty bodies, so loading or unloading this module
 * runs no setup or teardown.
 */
package cmf.psm.v1.fsm.smartmanaged.src;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;

public class ModuleActivator implements IClientActivator{

    @Override
    public void activate(IClientModuleContext clientModuleContext) {
    }

    @Override
    public void deactivate(IClientModuleContext clientModuleContext) {
    }

}
