package cmf.psm.v1.psm.platform5_abb.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * Module activator that creates the Platform5 PSM handler of this module.
 */
public class ModuleActivator extends AbstractModuleActivator {
    /**
     * Each call creates a new handler bound to the given client context.
     */
    @Override
    protected PsmHandlerIf createPsmHandler(IClientModuleContext ctx) {
        return new PsmHandler(ctx);
    }
}
