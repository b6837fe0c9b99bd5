/*
 * Publishes a subclass-built PSM handler as a service on activation and withdraws it on
 * deactivation, keeping the registration between the two calls.
 */
package cmf.psm.v1.moduleabstract;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleif.PsmHandlerIf;
import cmf.services.IServiceRegistration;

public abstract class AbstractModuleActivator implements IClientActivator {

    private IServiceRegistration serviceRegistration;

    protected abstract PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext);

    @Override
    public void activate(IClientModuleContext clientModuleContext) {
        serviceRegistration = clientModuleContext.registerService(
                PsmHandlerIf.class.getName(),
                createPsmHandler(clientModuleContext));
    }

    @Override
    public void deactivate(IClientModuleContext clientModuleContext) {
        // Expects activate to have run first on this instance; otherwise the stored registration
        // is still null here.
        serviceRegistration.unregister();
    }
}
