package cmf.psm.v1.psm.platform5_eagle_abb.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * Implementation of class 'AbstractModuleActivator'.
 */
public class ModuleActivator extends AbstractModuleActivator
{
	// Methods of superclass 'AbstractModuleActivator' to implement.

	@Override
	protected PsmHandlerIf createPsmHandler(final IClientModuleContext clientModuleContext)
	{
		// Each call returns a new handler, so this module uses the chassis-specific icon choices
		// in PsmHandler.
		return new PsmHandler(clientModuleContext);
	}
}
