/*
 * Hands the abstract activator its device-specific handler, built from the client module context
 * the activator passes in.
 */
package cmf.psm.v1.psm.magnum6k10k_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractModuleActivator;
import cmf.psm.v1.moduleif.PsmHandlerIf;

/**
 * Module activator for the Hirschmann Magnum6K10K specific PSM.
 */
public class ModuleActivator extends AbstractModuleActivator {

  @Override
  protected PsmHandlerIf createPsmHandler(IClientModuleContext clientModuleContext) {
    return new PsmHandler(clientModuleContext);
  }

}
