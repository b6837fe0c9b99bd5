package cmf.psm.v1.psm.lionp.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

// activator for PSM belden lionp

public class ModuleActivator extends AbstractModuleActivator {

    // create new PsmHandler instance
    @Override
    protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext)
    {
        // Each call builds a new handler bound to the given client module context.
        return new PsmHandler(clientModuleContext);
    }

}
