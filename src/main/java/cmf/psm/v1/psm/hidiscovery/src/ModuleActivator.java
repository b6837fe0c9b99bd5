/*
 * Plugs the HiDiscovery handler into the shared module activator by supplying it as the handler
 * factory.
 */
package cmf.psm.v1.psm.hidiscovery.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * @startuml module.png ModuleActivator -|> AbstractModuleActivator : 
 * createPsmHandler -->  PsmHandler : 
 * @enduml
 */
public class ModuleActivator extends AbstractModuleActivator {

	@Override
	protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {
		// Each call builds a new handler bound to the given client context.
		return new PsmHandler(clientModuleContext);
	}
}
