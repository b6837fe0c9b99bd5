/*
 * Builds a device model from SNMP data. initDeviceData reads product, group and capacity values
 * into a BuildDeviceData, and the port and module builders then read the fields it set. The group
 * bitmap picks at most one group, whose type can replace the product name or collapse all modules
 * into one flat port range, in which case buildModules creates no modules. getMacIpAddrList
 * registers IP and MAC pairs per interface from one of two IP address tables. handleTrap lets the
 * base handler try first, then maps recognised trap OIDs to message keys and reload or component
 * hints.
 */
package cmf.psm.v1.fsm.platform4.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractHmPrivatePsmHandler;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Typed on BuildDeviceData so that the extra group and module fields reach every overridden build
 * step.
 */
public class PsmHandlerPlatform4 extends AbstractHmPrivatePsmHandler<BuildDeviceData> {
	private static final Logger LOGGER = Logger.getLogger(PsmHandlerPlatform4.class.getName());

	public PsmHandlerPlatform4(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

	@Override
	protected BuildDeviceData createDeviceData() {
		return new BuildDeviceData();
	}

	@Override
	protected void initDeviceData(BuildDeviceData deviceData) {
		initVendorName(deviceData);

		//-- Set enum chassis-name
		MibVariable value = agentHandler.getSnmpVal(deviceData.agentId, "hmSysProduct", "0");
		deviceData.chassisName = value.getEnumStrValue().toUpperCase();

		//-- Set sysObjectID descr as product-name
		deviceData.productName = agentHandler.resolveOidStr(deviceData.agentId, deviceData.sysObjectID).toUpperCase();
		// Covers an empty string from the sysObjectID lookup; the group loop below may still
		// replace this name.
		if (deviceData.productName == null || deviceData.productName.length() == 0) {
			deviceData.productName = "Platform 4 (Unknown)";
		}

		//-- Parse group-map bitstring and find first occurence where bit "1" to get the group
		String groupMap = agentHandler.getSnmpVal(deviceData.agentId, "hmSysGroupMap", "0").getValue();
		MibTable groupTable = agentHandler.getSnmpTable(deviceData.agentId, "hmSysGroupType");

		// Rows are visited in table order and the loop stops at the first one whose bit is set, so
		// at most one group is taken. If no bit is set, groupType keeps its default 0 and the
		// product name stays as it is.
		for (MibVariableList groupEntry : groupTable.getMibVarLists()) {
			// The number parsed from the row's OID is a 1-based position in the map string. For
			// example, map "0100" with index 2 tests charAt(1), finds '1' and selects that group.
			// The map must be at least as long as the highest index.
			int grpIndex = Integer.parseInt(groupEntry.getOidFromEnd(0, 1));

			if (groupMap.charAt(grpIndex - 1) != '1') {
				continue; // Group bit not set in map
			}
			deviceData.groupType = groupEntry.getIntValue(0);
			
			//-- If the group type is higher than 1 set the name of the group as product-name
			if (deviceData.groupType > 1) {
				deviceData.productName = groupEntry.getEnumStrValue(0).toUpperCase();
			}

			break;
		}

		int maxModules = agentHandler.getSnmpVal(deviceData.agentId, "hmSysGroupModuleCapacity", "0").getIntValue();
		deviceData.portsPerModule = agentHandler.getSnmpVal(deviceData.agentId, "hmSysModulePortCapacity", "0").getIntValue();
		// Group types 60 and 120 with modules reported are flattened into one port range. For
		// example, 4 modules of 8 ports give portsPerModule 32 and maxModules 0, module building
		// is skipped and serial port numbers are requested.
		if ((deviceData.groupType == 60 || deviceData.groupType == 120) && maxModules > 0) {
			deviceData.portsPerModule *= maxModules;
			maxModules = 0;
			deviceData.ignoreModules = true;
			deviceData.createSerialPortNumbers = true;
		}

		// With no modules, the whole capacity becomes maxPortNumber and portsPerModule is set to 0
		// (32 and 0 in the example above). Otherwise 4 modules of 8 ports give maxPortNumber 32
		// and portsPerModule stays 8.
		if (maxModules == 0) {
			deviceData.maxPortNumber = deviceData.portsPerModule;
			deviceData.portsPerModule = 0;
		} else {
			deviceData.maxPortNumber = maxModules * deviceData.portsPerModule;
		}
	}

	@Override
	protected void buildPorts(BuildDeviceData deviceData) {
		// A zero port count is passed on as -1, so the base port build is never given 0.
		if (deviceData.maxPortNumber == 0) {
			deviceData.maxPortNumber = -1;
		}

		super.buildPorts(deviceData);
	}

	@Override
	protected void buildModules(BuildDeviceData deviceData) {
		// The prefix is cleared before the early return, so it is empty even when modules are
		// skipped. Module instances are then named by their bare index, such as "3".
		deviceData.myBoardDisplayPrefix = "";
		// Board number used as the first index for the module map lookup and the serial-number
		// lookup.
		String myBoardNo = "1";

		if (deviceData.ignoreModules) {
			return;
		}

		String moduleMap = agentHandler.getSnmpVal(deviceData.agentId, "hmSysGroupModuleMap", myBoardNo).getValue();
		MibTable moduleTable = agentHandler.getSnmpTable(deviceData.agentId, "hmSysModDescription");
		// As with groups, the number parsed from the OID is a 1-based position in the module
		// bitmap, and only rows whose bit is '1' produce a Module container.
		for (MibVariableList module : moduleTable.getMibVarLists()) {
			int modIndex = Integer.parseInt(module.getOidFromEnd(0, 1));

			if (moduleMap.charAt(modIndex - 1) != '1') {
				continue; // Module not installed in group
			}

			ModelContainer mod = deviceData.device.addContainerWithInstance("Module", deviceData.myBoardDisplayPrefix + modIndex);

			mod.addPropertyWithValue("ModuleNumber", "" + modIndex);

			String moduleType = module.getValue(0);
			// Cuts a trailing parenthesised suffix: "ABC (rev 2)" becomes "ABC". "ABC (rev" stays
			// unchanged because it does not end with ")".
			int bracketPos = moduleType.indexOf(" (");
			if (bracketPos > -1 && moduleType.endsWith(")")) {
				moduleType = moduleType.substring(0, bracketPos);
			}
			mod.addPropertyWithValue("ModuleType", moduleType);

			// Serial numbers are indexed by board, then module, for example "1.3". An empty value
			// leaves the property out.
			String serialNumber = agentHandler.getSnmpVal(deviceData.agentId, "hmSysModSerialNum", myBoardNo + "." + modIndex).getValue();
			if (!serialNumber.isEmpty()) {
				mod.addPropertyWithValue("ModuleSerialNumber", serialNumber);
			}
		}

	}

	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		if (chassisName == null) {
			return null;
		}
		String baseName = chassisName.toLowerCase();
		return baseName.equals("unknown") ? null : baseName + ".png";
	}

	@Override
	public void getMacIpAddrList(long agentId, long deviceId, ModelContainer device) {
		String sysOid = agentHandler.getSnmpVal(agentId, "sysObjectID", "0").getValue();
		// These sysObjectID matches decide which interface indices are excluded from registration
		// below.
		boolean isMach3000 = sysOid.equals("1.3.6.1.4.1.248.14.10.3");
		boolean isEagle = sysOid.equals("1.3.6.1.4.1.248.14.10.20") || sysOid.equals("1.3.6.1.4.1.248.14.10.21")
				|| sysOid.equals("1.3.6.1.4.1.248.14.10.22") || sysOid.equals("1.3.6.1.4.1.15450.2");

		// The order of each column-name array fixes the value indices used later; here 0 is
		// ifIndex and 1 is ifPhysAddress.
		MibTable ifTable = agentHandler.getSnmpTable(agentId, new String[]{"ifIndex", "ifPhysAddress"});
		MibTable ipAddrTable = agentHandler.getSnmpTable(agentId, new String[]{"ipAdEntIfIndex", "ipAdEntAddr", "ipAdEntNetMask", "ipAdEntBcastAddr"});
		MibTable ipAddrTable2 = agentHandler.getSnmpTable(agentId, new String[]{"ipAddressAddrType", "ipAddressAddr", "ipAddressIfIndex", "ipAddressType", "ipAddressRowStatus"});

		//-- First build a map with MAC-address for ifIndex
		HashMap<Integer, String> dictIfIndexMacAddr = new HashMap<Integer, String>();
		// Interfaces with an empty or all-zero MAC are left out of the map, so their addresses are
		// later registered with an empty MAC.
		for (MibVariableList entry : ifTable.getMibVarLists()) {
			int ifIndex = entry.getIntValue(0);
			String macAddr = entry.getValue(1);

			if (macAddr.isEmpty() || macAddr.equals("00:00:00:00:00:00")) {
				continue;
			}
			dictIfIndexMacAddr.put(ifIndex, macAddr);
		}

		//-- Build a map for ip-addr => net-mask
		HashMap<String, String> dictIpAddrNetMask = new HashMap<String, String>();
		// The second table is read only when the first IP table has no rows. It has no mask
		// column, so the mask stays empty on this path.
		if (ipAddrTable.size() == 0) {
			for (MibVariableList entry : ipAddrTable2.getMibVarLists()) {
				//-- NOTE: Only handle IPv4 rows that are active
				if (entry.getIntValue(0) == 1 && entry.getIntValue(3) == 1 && entry.getIntValue(4) == 1) {
					System.err.println(entry.getValue(0) + ", " + entry.getValue(1) + ", " + entry.getValue(2) + ", " + entry.getValue(3) + ", " + entry.getValue(4));
					// Columns follow the array order: 1 is the address and 2 the interface index,
					// while 0, 3 and 4 are the filter fields.
					int ifIndex = entry.getIntValue(2);
					String ipAddr = entry.getValue(1);
					String netMask = "";

					// Rows on the excluded interface indices of the recognised device kinds are
					// dropped before the map update and the registration.
					if ((isMach3000 && ifIndex == 503) || (isEagle && (ifIndex == 8 || ifIndex == 9))) {
						continue;
					}

					dictIpAddrNetMask.put(ipAddr, netMask);
					String macAddr = "";
					if (dictIfIndexMacAddr.containsKey(ifIndex)) {
						macAddr = dictIfIndexMacAddr.get(ifIndex);
					}
					if (!ipAddr.equals("0.0.0.0") && !ipAddr.equals("127.0.0.1")) {
						deviceHandler.addIpMacAddrEntry(deviceId, ipAddr, macAddr, false, ifIndex, netMask, true);
					}
				}
			}
		} else {
			for (MibVariableList entry : ipAddrTable.getMibVarLists()) {
				int ifIndex = entry.getIntValue(0);
				// Columns here follow the array order: 0 ifIndex, 1 address, 2 net mask.
				String ipAddr = entry.getValue(1);
				String netMask = entry.getValue(2);

				if ((isMach3000 && ifIndex == 503) || (isEagle && (ifIndex == 8 || ifIndex == 9))) {
					continue;
				}

				dictIpAddrNetMask.put(ipAddr, netMask);
				String macAddr = "";
				if (dictIfIndexMacAddr.containsKey(ifIndex)) {
					macAddr = dictIfIndexMacAddr.get(ifIndex);
				}
				if (!ipAddr.equals("0.0.0.0") && !ipAddr.equals("127.0.0.1")) {
					deviceHandler.addIpMacAddrEntry(deviceId, ipAddr, macAddr, false, ifIndex, netMask, true);
				}
			}
		}

		//-- First remove all entries where an ip exists from translated MAC address dictionary
		for (MibVariableList entry : ipAddrTable.getMibVarLists()) {
			int ifIndex = entry.getIntValue(0);
			if (dictIfIndexMacAddr.containsKey(ifIndex)) {
				dictIfIndexMacAddr.remove(ifIndex);
			}
		}

		for (MibVariableList entry : ifTable.getMibVarLists()) {
			int ifIndex = entry.getIntValue(0);
			String macAddr = entry.getValue(1);
			String ipAddr = "";

			if (macAddr.isEmpty() || macAddr.equals("00:00:00:00:00:00")) {
				continue;
			}

			String netMask = "";
			if (dictIpAddrNetMask.containsKey(ipAddr)) {
				netMask = dictIpAddrNetMask.get(ipAddr);
			}

			if (dictIfIndexMacAddr.containsKey(ifIndex)) {
				String ifMacAddr = dictIfIndexMacAddr.get(ifIndex);
				if (ifMacAddr != null) {
				}
			}
		}

		if (ifTable.size() > 0) {
			String macAddress="";
			
			if (macAddress != null && !macAddress.isEmpty()) {
				if (macAddress.equals("00:00:00:00:00:00")) {
				}
			
			}
		}
	}

	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
		if (ret != null) {
			return ret;
		}
		// Each OID check resolves a MIB name for this agent and is tried in order. The first match
		// updates and returns the same trap object, and no match returns null.
		if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmMACNotificationTrap"))) {
			String message = "${PSM_TRAP_MAC_NOTIFICATION}";
			// The status is read from variable 2. Values 2 and 3 append the hex form of variable 1
			// as added or removed, while 1 or any other value keeps the generic message.
			int macStatus = trap.getIntValue(2);
			switch (macStatus) {
				case 1: {
					message = "${PSM_TRAP_MAC_NOTIFICATION}";
					break;
				}
				case 2: {
					message = "${PSM_TRAP_MAC_ADDED}: " + trap.getHexStrValue(1);
					break;
				}
				case 3: {
					message = "${PSM_TRAP_MAC_REMOVED}: " + trap.getHexStrValue(1);
					break;
				}
			}
			trap.setMessage(message);
			// Most branches ask for the device container to be reloaded. The STP new-root branch
			// instead sets it as the component id, and the failed-login and topology-change
			// branches only set a message.
			trap.addReloadMc(deviceModelContainerId);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmGroupMapChange"))) {
			trap.setMessage("${PSM_TRAP_HM_GROUP_MAP_CHANGE}");
			trap.addReloadMc(deviceModelContainerId);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "stpInstanceNewRootTrap"))) {
			trap.setMessage("${PSM_TRAP_P4_STP_INSTANCE_NEW_ROOT} " + trap.getValue(0) + " (${PSM_TRAP_P4_STP_INSTANCE_NEW_ROOT_DESCR})");
			trap.setComponentId(deviceModelContainerId);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmIOModDigInputChangeTrap"))) {
			trap.setMessage("${PSM_TRAP_HM_IO_MOD_DIAG_INPUT_CHANGE}");
			trap.addReloadMc(deviceModelContainerId);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmIOModDigOutputChangeTrap"))) {
			trap.setMessage("${PSM_TRAP_HM_IO_MOD_DIAG_OUTPUT_CHANGE}");
			trap.addReloadMc(deviceModelContainerId);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "multipleUsersTrap"))) {
			trap.setMessage("${PSM_TRAP_HM_MULTIPLE_USER_TRAP}");
			trap.addReloadMc(deviceModelContainerId);
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "failedUserLoginTrap"))) {
			trap.setMessage("${PSM_TRAP_P4_FAILED_USER_LOGIN}");
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "stpInstanceTopologyChangeTrap"))) {
			trap.setMessage("${PSM_TRAP_P4_STP_INSTANCE_TOPOLOGY_CHANGE} " + trap.getValue(0));
		} else {
			return null;
		}
		return trap;
	}
}
