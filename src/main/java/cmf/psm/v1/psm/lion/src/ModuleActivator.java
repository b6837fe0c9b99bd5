/*
 * Plugs this device module into the framework's activator life cycle by supplying a PsmHandler
 * built from the client module context.
 */
package cmf.psm.v1.psm.lion.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * The activator class controls the plug-in life cycle
 */
public class ModuleActivator extends AbstractModuleActivator {

	public ModuleActivator() {
	}

	protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {
		return new PsmHandler(clientModuleContext);
	}
}
