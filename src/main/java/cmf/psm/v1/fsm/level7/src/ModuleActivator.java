package cmf.psm.v1.fsm.level7.src;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;

/**
 * FSM ModuleActivator for FSM level7.
 */
public class ModuleActivator implements IClientActivator {

    /**
     * Called on every new context of this module/OSGi bundle.
     * Allows to request some services.
     *
     * @param clientModuleContext context of this module/OSGi bundle
     *
     */
    @Override
    public void activate(IClientModuleContext clientModuleContext) {
        // do nothing at the moment
    }

    /**
     * Called if context of this module/OSGi bundle is destroyed.
     * Allows to release some obtained services.
     *
     * @param clientModuleContext context of this module/OSGi bundle
     *
     */
    @Override
        public void deactivate(IClientModuleContext clientModuleContext) {
            // do nothing at the moment
        }
}
