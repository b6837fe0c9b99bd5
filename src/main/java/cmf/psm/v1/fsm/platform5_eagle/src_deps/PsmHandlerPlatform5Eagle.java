package cmf.psm.v1.fsm.platform5_eagle.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform5.src_deps.PsmHandlerPlatform5;

/**
 * Implementation of the PsmHandlerIf interface for the 'Platform5 Eagle' FSM.
 */
public class PsmHandlerPlatform5Eagle extends PsmHandlerPlatform5
{
	//======================================================================================================================
	// Constructor.

	/**
	 * Sole constructor.
	 * 
	 * @param clientModuleContext the central object-registry.
	 */
	public PsmHandlerPlatform5Eagle(final IClientModuleContext clientModuleContext)
	{
		// Adds no behaviour of its own; the context passes unchanged to PsmHandlerPlatform5, so
		// every method behaves as in Platform5.
		super(clientModuleContext);
	}
}
