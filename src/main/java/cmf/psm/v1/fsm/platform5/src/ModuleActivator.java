/*
 * Module entry point whose activate and deactivate callbacks both do nothing, so loading this
 * module registers nothing here.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;

public class ModuleActivator implements IClientActivator
{
	@Override
	public void activate(final IClientModuleContext clientModuleContext)
	{	
		
	}

	@Override
	public void deactivate(final IClientModuleContext clientModuleContext)
	{
	
	}
}
