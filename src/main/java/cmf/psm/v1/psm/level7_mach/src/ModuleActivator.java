/*
 * Supplies the inherited activator with a PsmHandler built from the given client module context,
 * so all MACH device handling runs through that handler.
 */
package cmf.psm.v1.psm.level7_mach.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * <p>Modul Registrierung PSM für Entgeräte der Mach-Plattform</p>
 */
public class ModuleActivator extends AbstractModuleActivator {

	@Override
	protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {
		return new PsmHandler(clientModuleContext);
	}
}
