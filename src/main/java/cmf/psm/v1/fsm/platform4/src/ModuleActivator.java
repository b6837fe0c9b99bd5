package cmf.psm.v1.fsm.platform4.src;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;

/**
 * This module activator is called by the module framework when
 * the module is loaded and unloaded.
 * The activator is called with a context object. The method activate()
 * is called after the module is loaded, and the method deactivate() is
 * called before unloading the module.
 */
public class ModuleActivator implements IClientActivator {

	/**
	 * Activation does nothing with the context, so loading this module registers nothing.
	 */
	@Override
	public void activate(final IClientModuleContext clientModuleContext) {
	}

	/**
	 * Activation acquires nothing, so unloading has nothing to release.
	 */
	@Override
	public void deactivate(final IClientModuleContext clientModuleContext) {
	}

}
