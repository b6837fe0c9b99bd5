/*
 * Adds device-specific trap handling on top of the superclass. The superclass sees each trap
 * first, and only when it returns null does this method compare the trap OID against MIB names
 * resolved for the agent, in a fixed order. A matching branch sets a message key or placeholder
 * text and picks the component id the trap belongs to. It also queues model containers to reload,
 * all looked up through deviceHandler in the device's model container tree. An unmatched trap
 * yields null, while a matched one is returned as the same, mutated object.
 */
package cmf.psm.v1.moduleabstract;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * Generic over the build-data type so that concrete device handlers can supply their own data
 * class; the only own fields are static name constants.
 */
public abstract class AbstractHmPrivatePsmHandler<BDD_TYPE extends BuildDeviceBaseData> extends AbstractPsmHandler<BDD_TYPE> {
	
	/**
	 * Component property names used by the no-cause device-monitor branch, where each is also
	 * tried with the suffix "Status".
	 */
	private static final String Aca = "Aca";
	private static final String Fan = "Fan";
	private static final String Powersupply = "Powersupply";
	private static final String Temperature = "Temperature";
	private static final String RingManager = "RingManager";
	
	protected AbstractHmPrivatePsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
		// A non-null superclass result means the trap is already handled, so it is returned and
		// none of the branches below run.
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
		if (ret != null)
			return ret;

		// The device container is the default component, and branches override it only when they
		// find a more specific part, so a failed lookup still leaves a valid id; this is set even
		// when the trap ends unmatched.
		trap.setComponentId(deviceModelContainerId);
		if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmConfigurationChangedTrap"))) {
			// Only values 1 and 2 set a message; any other value keeps whatever message the trap
			// already carried.
			if (trap.getIntValue(0) == 1) {
				trap.setMessage("PSM_TRAP_HM_CONFIGURATION_OK");
			} else if (trap.getIntValue(0) == 2) {
				trap.setMessage("PSM_TRAP_HM_CONFIGURATION_CHANGED");
			}
			long configurationStatus = deviceHandler.searchModelContainerId(deviceModelContainerId, "ConfigurationStatus");
			// A negative id means there is no ConfigurationStatus container, so the component
			// stays the device and nothing is reloaded.
			if (configurationStatus >= 0) {
				trap.setComponentId(configurationStatus);
				trap.addReloadMc(configurationStatus);
			}
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmRingRedConfigChanged"))) {
			trap.setMessage("${PSM_TRAP_HM_RING_RED_CONFIG_CHANGED}");
		} else if (
			trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmRingRedReconfig")) 
			|| trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmMrpReconfig"))
			|| trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmRpcReconfig"))
		) {
			// The generic reconfig message is set first and then replaced for the MRP or RPC OIDs;
			// the ring-redundancy OID keeps it.
			trap.setMessage("PSM_TRAP_HM_RING_RED_RECONFIG");
			if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmMrpReconfig"))) {
				trap.setMessage("PSM_TRAP_HM_MRP_RECONFIG");
			} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmRpcReconfig"))) {
				trap.setMessage("PSM_TRAP_HM_RPC_RECONFIG");
			}
			// Every ring manager is reloaded, but the component id is reassigned on each pass, so
			// with several managers the last in the list wins.
			for (Long ringManager : deviceHandler.getPropertyIdList(deviceModelContainerId, RingManager)) {
				trap.addReloadMc(ringManager);
				trap.setComponentId(ringManager);
			}
			trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "PortRedundancy"));
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmRingCplReconfig"))) {
			trap.setMessage("PSM_TRAP_HM_RING_COUPLING_RECONFIG");
			for (Long ringCoupling : deviceHandler.getPropertyIdList(deviceModelContainerId, "RingCoupling")) {
				trap.addReloadMc(ringCoupling);
				trap.setComponentId(ringCoupling);
			}
			trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "PortRedundancy"));
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSrmReconfig"))) {
			trap.setMessage("PSM_TRAP_HM_SRM_RECONFIG");
			// The first variable is compared with each sub-ring's instance string; only the first
			// matching sub-ring becomes the component and has its children reloaded, and with no
			// match the component stays the device.
			String subRingID = trap.getValue(0);
			for (Long subRing : deviceHandler.getPropertyIdList(deviceModelContainerId, "SubRing")) {
				ModelContainer subRingMC = deviceHandler.getModelContainer(subRing);
				if (!subRingMC.getModelContainerContents().getInstance().equals(subRingID))
					continue;

				trap.setComponentId(subRing);
				for (ModelContainer subRingParts : subRingMC.getChildren())
					trap.addReloadMc(subRingParts.getModelContainerContents().getModelContainerId());

				break;
			}
			trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "PortRedundancy"));
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSNTPTrap"))) {
			int status = trap.getIntValue(0);
			if (status == 0) {
				trap.setMessage("${PSM_TRAP_HM_SNTP_OFF}");
			} else {
				// Position i names the bit with value 2^i of the status, so the 19 entries cover
				// bits 0 to 18 and any higher bits are ignored.
				final String[] operStateArray = {
					"SNTP_OPERSTATE_00001",	"SNTP_OPERSTATE_00002", "SNTP_OPERSTATE_00004", "SNTP_OPERSTATE_00008", "",
					"", "", "", "SNTP_OPERSTATE_00100", "SNTP_OPERSTATE_00200",
					"SNTP_OPERSTATE_00400", "", "", "", "", 
					"", "SNTP_OPERSTATE_10000", "SNTP_OPERSTATE_20000", "SNTP_OPERSTATE_40000"
				};
				String message = "";
				int flag = 1;
				// Builds a " / "-joined list of placeholders for the set bits, lowest first; for
				// example, status 5 sets the bits with values 1 and 4, giving
				// "${SNTP_OPERSTATE_00001} / ${SNTP_OPERSTATE_00004}", and because 5 is not 1 the
				// error prefix is used.
				for (String operState : operStateArray) {
					if ((status & flag) != 0) {
						if (!"".equals(message)) {
							message += " / "; 
						}
						message += "${" + operState + "}";
					}
					flag *= 2;
				}
				// Only a status of exactly 1 counts as running; any other non-zero mix of bits is
				// reported with the error prefix.
				if (status == 1) {
					trap.setMessage("${PSM_TRAP_HM_SNTP_ON}, " + message);
				} else {
					trap.setMessage("${PSM_TRAP_HM_SNTP_ERROR}: " + message);
				}
			}
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmDevMonStateChange"))) {
			int devMonSwitchState = trap.getIntValue(0);
			int devMonTrapCause = trap.getIntValue(1);
			int devMonTrapCauseIndex = trap.getIntValue(2);
			// A cause is reported only for codes 2 to 10; every other code reaches the else below,
			// which leaves it false.
			boolean cause = devMonTrapCause > 1;
			// get all components of cause in device
			String property = "";
			String label = "";
			String value = "";
			// Maps the cause code to the property used to find parts and to the label key; codes 8
			// and 10 share the Aca property and differ only in the status value appended.
			if (devMonTrapCause == 2 || devMonTrapCause == 3) {
				property = "Port";
				label = "PSM_PORT";
			} else if (devMonTrapCause == 4) {
				property = "RingManager";
				label = "PSM_RINGMANAGER";
			} else if (devMonTrapCause == 5) {
				property = "Powersupply";
				label = "PSM_POWERSUPPLY";
			} else if (devMonTrapCause == 6) {
				property = "Temperature";
				label = "PSM_TEMPERATURE";
			} else if (devMonTrapCause == 7) {
				property = "Module";
				label = "PSM_MODULE";
			} else if (devMonTrapCause == 9) {
				property = "Fan";
				label = "PSM_FAN";
			}  else if (devMonTrapCause == 8) {
				property = "Aca";
				label = "PSM_ACA";
				value = "PSM_REMOVED";
			}  else if (devMonTrapCause == 10) {
				property = "Aca";
				label = "PSM_ACA";
				value = "PSM_NOT_IN_SYNC";
			}
			else {
				cause = false;
			}

			if (!label.isEmpty()) {
				label = "${" + label + "}";
			}
			if (!value.isEmpty()) {
				label += " (${PSM_STATUS}=${" + value + "})";
			}
			// The opening brace is closed in both cases: switch state 1 with cause 8 gives
			// "${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK} ${PSM_ACA} (${PSM_STATUS}=${PSM_REMOVED})",
			// while no cause with any state other than 1 gives
			// "${PSM_TRAP_DEV_MON_STATE_CHANGE_OK_NOC}".
			String msg = devMonSwitchState == 1 ? "${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK" : "${PSM_TRAP_DEV_MON_STATE_CHANGE_OK";
			if (cause)
				msg += "} " + label;
			else
				msg += "_NOC}";
			trap.setMessage(msg);

			if (cause) {
				// Looks for the part whose number equals the trap's cause index; ports are matched
				// on PortIfIndex, other parts on the property name plus "Number", such as
				// "FanNumber". If no part matches, the component stays the device and nothing is
				// reloaded.
				for (Long part : deviceHandler.getPropertyIdList(deviceModelContainerId, property)) {
					// get the id for the number property of the component
					long partNumberId;
					if (property.equals("Port")) {
						partNumberId = deviceHandler.searchModelContainerId(part, "PortIfIndex");
					} else {
						partNumberId = deviceHandler.searchModelContainerId(part, property + "Number");
					}
					// check if the number property was not found
					if (partNumberId == -1) {
						trap.addReloadMc(part);
						trap.setComponentId(part);
						break;
					}
					ModelContainer mcPn = deviceHandler.getModelContainer(partNumberId);
					// if the number is equal to the trapcause index
					if (mcPn.getIntValue() == devMonTrapCauseIndex) {
						// get the status id for the part to determine the
						// reload model container id
						long partStatusId = deviceHandler.searchModelContainerId(part, property + "Status");
						// handle case that the status id was not found
						if (partStatusId == -1) {
							trap.setComponentId(part);
							break;
						}
						trap.addReloadMc(partStatusId);
						trap.setComponentId(partStatusId);
						break;
					}
				}
			} else {
				trap.setComponentId(deviceModelContainerId);
				// With no identifiable cause, each monitored component type is refreshed, using
				// its Status containers when the device has any and otherwise the whole component
				// containers.
				final String[] parts = {Aca, Fan, Powersupply, RingManager, Temperature};
				for (String part : parts) {
					List<Long> reloadMcList = deviceHandler.getPropertyIdList(deviceModelContainerId, part + "Status");
					if (!reloadMcList.isEmpty()) {
						trap.addReloadMcList(reloadMcList);
					} else {
						trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, part));
					}
				}
			}
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmBPDUGuardTrap"))) {
			int hmIfaceStpBpduGuardStatus = trap.getIntValue(0);
			if (hmIfaceStpBpduGuardStatus == 1) {
				trap.setMessage("${PSM_TRAP_BPDU_GUARD_WARN} (${PSM_TRAP_BPDU_GUARD_DESCR})");
			} else {
				trap.setMessage("PSM_TRAP_BPDU_GUARD");
			}
			// id index here to check ifIndex
			int hmIfaceID = Integer.valueOf(trap.getOidFromEnd(0, 1));
			// Ports lacking PortIfIndex are skipped, and if no port matches, the component stays
			// the device container.
			for (Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
				ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "PortIfIndex");
				if (propertyIfIndex != null && propertyIfIndex.getIntValue() == hmIfaceID) {
					// use the matching port as component
					trap.setComponentId(portId);
					break;
				}
			}

		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmIfaceUtilizationTrap"))) {
			int hmIfaceUtilizationAlarmCondition = trap.getIntValue(0);
			// The second variable's text is appended unchanged to both the alarm and the cleared
			// message.
			String addMsg = ", ${PSM_IFACE_UTILIZATION}: " + trap.getValue(1);
			if (hmIfaceUtilizationAlarmCondition == 1) {
				trap.setMessage("${PSM_TRAP_IFACE_UTILIZATION_NOK}" + addMsg);
			} else {
				trap.setMessage("${PSM_TRAP_IFACE_UTILIZATION_OK}" + addMsg);
			}
			// id index here to check ifIndex
			int hmIfaceID = Integer.valueOf(trap.getOidFromEnd(0, 1));
			for (Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
				ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "PortIfIndex");
				if (propertyIfIndex != null && propertyIfIndex.getIntValue() == hmIfaceID) {
					// use the matching port as component
					trap.setComponentId(portId);
					break;
				}
			}
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSysSelftestRebootOnErrorTrap"))) {
			int hmSysSelftestRebootOnError = trap.getIntValue(0);
			if (hmSysSelftestRebootOnError == 1) {
				trap.setMessage("PSM_TRAP_SYS_SELFTEST_REBOOT_ON_ERROR");
			} else {
				trap.setMessage("PSM_TRAP_SYS_SELFTEST_REBOOT_ON_ERROR_DISABLED");
			}
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmNetACDNotification"))) {
			// Reloads the IP address conflict container found under the device's Agent path, while
			// the component stays the device.
			trap.addReloadMc(deviceHandler.searchModelContainerId(deviceModelContainerId, "Agent/IpAddressConflict"));
			trap.setMessage("PSM_TRAP_HM_ACND_NOTIFICATION");
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmDuplexMismatchTrap"))) {
			trap.setMessage("PSM_TRAP_HM_DUPLEX_MISMATCH_TRAP");
			// this value is needed to find the proper port for this trap
			int hmIfaceID = trap.getIntValue(1);
			// Unlike the BPDU and utilization traps, the interface index here is the second
			// variable's value rather than part of an OID.
			for (Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
				ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "PortIfIndex");
				if (propertyIfIndex != null && propertyIfIndex.getIntValue() == hmIfaceID) {
					// use the matching port as component
					trap.setComponentId(portId);
					break;
				}
			}
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmNTPTrap"))) {
			// Combines the second variable's text with the first variable rendered as a hex
			// string.
			trap.setMessage("${PSM_TRAP_NTP}: " + trap.getValue(1) + " (" + trap.getHexStrValue(0) + ")");
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmPortMonitorPortDisabledTrap"))) {
			trap.setMessage("${PSM_TRAP_HM_MONITOR_PORT_DISABLED}");

			// ifIndex
			int ifIndex = trap.getIntValue(0);
			// find Port component
			for (Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
				// Here the interface index is the first variable's value, matched against each
				// port's PortIfIndex.
				ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "PortIfIndex");
				if (propertyIfIndex != null && propertyIfIndex.getIntValue() == ifIndex) {
					// use the matching port as component
					trap.setComponentId(portId);
					break;
				}
			}

		} else {
			// No known OID matched, so null tells the caller this trap was not handled here,
			// although its component id was already changed to the device container.
			return null;
		}

		return trap;
	}
}
