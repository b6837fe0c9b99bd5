/*
 * Bundle activator whose only job is to hand the superclass a PsmHandler bound to the client
 * module context it receives.
 */
package cmf.psm.v1.psm.platform4_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * this is ONLY the bundle activator
 *
 */
public class ModuleActivator extends AbstractModuleActivator {
    @Override
    protected PsmHandlerIf createPsmHandler(final IClientModuleContext clientModuleContext) {
        return new PsmHandler(clientModuleContext);
    }
}
