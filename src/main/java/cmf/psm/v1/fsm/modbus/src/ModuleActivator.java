/*
 * Entry point the CMF client framework calls when loading and unloading this module; activate and
 * deactivate both leave the module context untouched.
 */
package cmf.psm.v1.fsm.modbus.src;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;

/**
 * CMF client module activator required.
 */
public class ModuleActivator implements IClientActivator {

    @Override
    public void activate(IClientModuleContext clientModuleContext) {
        // NOP
    }

    @Override
    public void deactivate(IClientModuleContext clientModuleContext) {
        // NOP
    }

}
