package cmf.psm.v1.psm.epson_printers.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

public class ModuleActivator extends AbstractModuleActivator {

    public ModuleActivator() {
        super();
    }

    /*---------------------------------------------------------------------------
     * C r e a t e    P s m    H a n d l e r
     *--------------------------------------------------------------------------*/
    @Override
    protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {
    // Returns a new handler on every call, bound to the context passed in; nothing is cached here.
    return new PsmHandler(clientModuleContext);
    }
}
