package cmf.psm.v1.psm.dragon_ptn.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * This class implements AbstractModuleActivator for Dragon PTN PSM module
 */
public class ModuleActivator extends AbstractModuleActivator {

    /**
     * Each call creates a new PsmHandler bound to the given context.
     */
    @Override
    protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {
        return new PsmHandler(clientModuleContext);
    }
}
