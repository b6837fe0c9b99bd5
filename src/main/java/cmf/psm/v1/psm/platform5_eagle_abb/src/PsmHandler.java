package cmf.psm.v1.psm.platform5_eagle_abb.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform5_eagle.src_deps.PsmHandlerPlatform5Eagle;

/**
 * Implementation of the PsmHandlerIf interface for the 'Platform5 Eagle' FSM.
 */
public class PsmHandler extends PsmHandlerPlatform5Eagle
{
	//======================================================================================================================
	// Constructor.

	/**
	 * Sole constructor.
	 * 
	 * @param clientModuleContext the central object-registry.
	 */
	public PsmHandler(final IClientModuleContext clientModuleContext)
	{
		super(clientModuleContext);
	}


	//======================================================================================================================
	// Methods of superclass 'PsmHandlerPlatform5Eagle' to override.

	@Override
	public String getDeviceIconName(final String chassisName, final String productName, final long deviceMcId)
	{
		// A null chassis name skips the prefix checks and goes straight to the superclass.
		if (chassisName != null)
		{
			final String baseName = chassisName.toLowerCase();
			// Lowercasing makes the prefix test case-insensitive, e.g. "AFF660-A" and "aff660"
			// both give AFF660.png.
			if (baseName.startsWith("aff660"))
				return "AFF660.png";
			else if (baseName.startsWith("aff665"))
				return "AFF665.png";
		}
		// Any other chassis falls back to the inherited icon choice with the original arguments.
		return super.getDeviceIconName(chassisName, productName, deviceMcId);
	}
}
