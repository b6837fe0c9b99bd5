/*
 * Plugs the SNMP1000 device module into the framework by giving the base activator a PsmHandler
 * built on the supplied client module context.
 */
package cmf.psm.v1.psm.snmp1000.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

public class ModuleActivator extends AbstractModuleActivator {

    @Override
    protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {

        return new PsmHandler(clientModuleContext);
    }

}
