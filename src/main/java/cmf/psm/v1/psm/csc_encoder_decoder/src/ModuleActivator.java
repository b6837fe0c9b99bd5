/*
 * Plugs the CSC encoder/decoder board into the module framework by supplying its PsmHandler
 * whenever the base activator asks for one.
 */
package cmf.psm.v1.psm.csc_encoder_decoder.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * Module activator for the CSC encoder/decoder board PSM.
 */
public class ModuleActivator extends AbstractModuleActivator
{

	@Override
	protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {
		return new PsmHandler(clientModuleContext);
	}

}
