package cmf.psm.v1.fsm.level7.src_deps;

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
 * Builds the device model from the hm-private MIB: the chassis from hmSysProduct, modules from
 * hmSysModDescription filtered by the group module map, and address entries from the IP tables.
 */
public class PsmHandlerLevel7 extends AbstractHmPrivatePsmHandler<BuildDeviceData> {

    private static final Logger LOGGER = Logger.getLogger(PsmHandlerLevel7.class.getName());

    public PsmHandlerLevel7(final IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }

    @Override
    protected BuildDeviceData createDeviceData() {
        return new BuildDeviceData();
    }

    @Override
    protected void initDeviceData(BuildDeviceData deviceData) {
        // vendor name
        initVendorName(deviceData);

        // chassis id and name
        final MibVariable hmSysProduct =
                agentHandler.getSnmpVal(deviceData.agentId, "hmSysProduct", "0");
        // The chassis id keeps the numeric enum value and the name keeps its label, upper-cased;
        // both come from the same variable at instance 0.
        deviceData.chassisId = hmSysProduct.getIntValue();
        deviceData.chassisName = hmSysProduct.getEnumStrValue().toUpperCase();
    }

    @Override
    protected void buildModules(final BuildDeviceData deviceData) {
        // The module map is read at this board's index and checked one character per module, where
        // '1' marks a configured module.
        String moduleMap = agentHandler
                .getSnmpVal(deviceData.agentId, "hmSysGroupModuleMap", deviceData.myBoardNo).getValue();
        final MibTable moduleTable = agentHandler.getSnmpTable(deviceData.agentId, "hmSysModDescription");

        for (MibVariableList module : moduleTable.getMibVarLists()) {
            // The last OID component is the 1-based module index, so module 3 tests map character
            // 2. A non-numeric component throws NumberFormatException, and an index past the map's
            // length throws StringIndexOutOfBoundsException.
            final int modIndex = Integer.parseInt(module.getOidFromEnd(0, 1));

            // Show only the configured modules - starting with 1 instead of 0
            if (moduleMap.charAt(modIndex - 1) == '1') {
                final ModelContainer mod = deviceData.device
                        .addContainerWithInstance("Module", deviceData.myBoardDisplayPrefix + modIndex);
                mod.addPropertyWithValue("ModuleNumber", "" + modIndex);

                // Strip a trailing bracketed suffix from the module type
                String moduleType = module.getValue(0);
                // The cut is made at the first " (" and only when the text also ends with ")". For
                // example, "ABC (x)" becomes "ABC", and "ABC (x" is kept whole.
                int bracketPos = moduleType.indexOf(" (");
                if (bracketPos > -1 && moduleType.endsWith(")")) {
                    moduleType = moduleType.substring(0, bracketPos);
                }
                mod.addPropertyWithValue("ModuleType", moduleType);

                // The serial number's instance is board then module, so board 1, module 3 reads
                // "1.3". An empty value leaves the property off.
                String serialNumber = agentHandler
                        .getSnmpVal(deviceData.agentId, "hmSysModSerialNum", deviceData.myBoardNo + "." + modIndex).getValue();
                if (!serialNumber.isEmpty()) {
                    mod.addPropertyWithValue("ModuleSerialNumber", serialNumber);
                }
            }
        }
    }

    @Override
    public void getMacIpAddrList(final long agentId, final long deviceId,
            final ModelContainer device)
    {
        // sysObjectID is compared exactly, not by prefix, to choose which interfaces are skipped
        // below.
        final String sysOid = agentHandler.getSnmpVal(agentId, "sysObjectID", "0").getValue();

        boolean isMach3000 = sysOid.equals("1.3.6.1.4.1.248.14.10.3");
        boolean isEagle = sysOid.equals("1.3.6.1.4.1.248.14.10.20")
                    || sysOid.equals("1.3.6.1.4.1.248.14.10.21")
                    || sysOid.equals("1.3.6.1.4.1.248.14.10.22")
                    || sysOid.equals("1.3.6.1.4.1.15450.2");

        MibTable ifTable = agentHandler.getSnmpTable(agentId, new String[] { "ifIndex", "ifPhysAddress" });
        MibTable ipAddrTable = agentHandler.getSnmpTable(agentId, new String[] { "ipAdEntIfIndex",
                    "ipAdEntAddr", "ipAdEntNetMask",
                    "ipAdEntBcastAddr" });
        MibTable ipAddrTable2 = agentHandler.getSnmpTable(agentId, new String[] {
                    "ipAddressAddrType", "ipAddressAddr", "ipAddressIfIndex",
                    "ipAddressType", "ipAddressRowStatus" });

        // Interfaces with an empty or all-zero MAC are left out, so they never supply a MAC to an
        // address entry.
        HashMap<Integer, String> dictIfIndexMacAddr = new HashMap<Integer, String>();
        for (MibVariableList entry : ifTable.getMibVarLists()) {
            int ifIndex = entry.getIntValue(0);
            String macAddr = entry.getValue(1);
            if (!macAddr.isEmpty() && !macAddr.equals("00:00:00:00:00:00")) {
                dictIfIndexMacAddr.put(ifIndex, macAddr);
            }
        }

        HashMap<String, String> dictIpAddrNetMask = new HashMap<String, String>();

        // If ipAddrTable has no rows, ipAddressTable is read instead. Its rows carry no mask, so
        // those entries go out with an empty net mask.
        if (ipAddrTable.size() == 0) {
            for (MibVariableList entry : ipAddrTable2.getMibVarLists()) {
                // Only handle if list entry exists and is IPV4 and 'Active'
                if (entry.getIntValue(0) == 1 && entry.getIntValue(3) == 1
                            && entry.getIntValue(4) == 1) {
                    System.err.println(entry.getValue(0) + ", " + entry.getValue(1)
                                + ", " + entry.getValue(2) + ", " + entry.getValue(3)
                                + ", " + entry.getValue(4));

                    int ifIndex = entry.getIntValue(2);
                    String ipAddr = entry.getValue(1);

                    // Skip special interfaces of Mach3000 and Eagle devices
                    String netMask = "";
                    // This check runs before the address is recorded, so ifIndex 503 with
                    // isMach3000 set, or 8 or 9 with isEagle set, reaches neither the mask map nor
                    // the device handler.
                    if ((isMach3000 && ifIndex == 503) ||
                                (isEagle && (ifIndex == 8 || ifIndex == 9)))
                    {
                        continue;
                    }

                    dictIpAddrNetMask.put(ipAddr, netMask);
                    String macAddr = "";
                    // An address whose interface has no usable MAC is still added, with an empty
                    // MAC.
                    if (dictIfIndexMacAddr.containsKey(ifIndex)) {
                        macAddr = dictIfIndexMacAddr.get(ifIndex);
                    }

                    if (!ipAddr.equals("0.0.0.0") && !ipAddr.equals("127.0.0.1")) {
                        deviceHandler.addIpMacAddrEntry(deviceId, ipAddr, macAddr, false, ifIndex, netMask, true);
                    }
                }
            }

        } else {
            // Columns follow the request order (ifIndex, address, mask), so value 2 is the net
            // mask.
            for (MibVariableList entry : ipAddrTable.getMibVarLists()) {
                int ifIndex = entry.getIntValue(0);
                String ipAddr = entry.getValue(1);

                // Skip special interfaces of Mach3000 and Eagle devices
                String netMask = entry.getValue(2);
                if ((isMach3000 && ifIndex == 503) ||
                            (isEagle && (ifIndex == 8 || ifIndex == 9)))
                {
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

        // remove interfaces that have an ip address from the if entries
        for (MibVariableList entry : ipAddrTable.getMibVarLists())
        {
            final int ifIndex = entry.getIntValue(0);
            if (dictIfIndexMacAddr.containsKey(ifIndex)) {

                dictIfIndexMacAddr.remove(ifIndex);
            }
        }

        for (MibVariableList entry : ifTable.getMibVarLists())
        {
            int ifIndex = entry.getIntValue(0);
            String macAddr = entry.getValue(1);
            String ipAddr = "";
            if (!macAddr.isEmpty() && !macAddr.equals("00:00:00:00:00:00"))
            {
                String netMask = "";
                if (dictIpAddrNetMask.containsKey(ipAddr)) {
                    netMask = dictIpAddrNetMask.get(ipAddr);
                }

                if (dictIfIndexMacAddr.containsKey(ifIndex)
                                    && dictIfIndexMacAddr.get(ifIndex) != null)
                {
                }
            }
        }

        if (ifTable.size() > 0) {
            String macAddress = "";
            if (macAddress != null && !macAddress.isEmpty()
                        && macAddress.equals("00:00:00:00:00:00"))
            {
            }
        }
    }

    @Override
    public Trap handleTrap(long agentId, long deviceId, final long deviceModelContainerId,
            final Trap trap)
    {
        // A non-null result from the base handler is returned unchanged; only traps it leaves
        // unhandled are checked here.
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
        if (ret != null) {
            return ret;
        }

        // All traps are thrown on device level.
        trap.setComponentId(deviceModelContainerId);

        // A group map change marks the device container for reload. Any other trap returns null as
        // unhandled.
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmGroupMapChange"))) {
            trap.setMessage("${PSM_TRAP_HM_GROUP_MAP_CHANGE}");
            trap.addReloadMc(deviceModelContainerId);
            return trap;
        }
        return null;
    }
}
