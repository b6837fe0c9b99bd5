/*
 * Extends the level-7 handler for one device family: it sets the port limit to 7, builds no
 * modules, and adds handling of the standby trap after the parent's own trap handling. A handled
 * trap is returned marked with the components to reload, and an unhandled one yields null.
 */
package cmf.psm.v1.fsm.level7_rs2.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.level7.src_deps.BuildDeviceData;
import cmf.psm.v1.fsm.level7.src_deps.PsmHandlerLevel7;
import cmf.psm.v1.moduleif.dto.Trap;

public class PsmHandlerLevel7RS2 extends PsmHandlerLevel7 {

	private static final String PortRedundancy = "PortRedundancy";
	private static final String RingManager = "RingManager";
	private static final String RingCoupling = "RingCoupling";

	public PsmHandlerLevel7RS2(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

	@Override
	protected void initDeviceData(BuildDeviceData deviceData) {
		super.initDeviceData(deviceData);
		deviceData.maxPortNumber = 7;
	}

	@Override
	protected void buildModules(BuildDeviceData deviceData) {
	}

	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
		// The parent gets the first chance; a non-null result means it already recognised the
		// trap, so the standby handling is skipped.
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
		if (ret != null)
			return ret;
		if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmStandby"))) {
			trap.setMessage("PSM_TRAP_HM_STANDBY");
			int hmRS2OperMode = trap.getIntValue(0);
			// reload ring managers & couplings & port redundancy
			for (Long ringManager : deviceHandler.getPropertyIdList(deviceModelContainerId, RingManager)) {
				trap.addReloadMc(ringManager);
				// Operating modes 4 and 5 point the trap at a ring manager, and 2 and 3 at a ring
				// coupling; with several in the list, the last one set is kept.
				if (hmRS2OperMode == 4 || hmRS2OperMode == 5)
					trap.setComponentId(ringManager);
			}
			for (Long ringCoupling : deviceHandler.getPropertyIdList(deviceModelContainerId, RingCoupling)) {
				trap.addReloadMc(ringCoupling);
				if (hmRS2OperMode == 2 || hmRS2OperMode == 3)
					trap.setComponentId(ringCoupling);
			}
			trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, PortRedundancy));
			return trap;
		}
		// Null tells callers the trap was not recognised here.
		return null;
	}
}
