/*
 * Adapts generic device discovery, port sizing and trap handling to Platform 5 switches, which it
 * reads through SNMP via the inherited agentHandler and deviceHandler. initDeviceData names the
 * chassis and product, buildModules adds one Module container per accepted row of the module table
 * and records an ifIndex range string per module, and buildPorts estimates the maximum port number
 * from that string or from module and interface counts before handing over to the base class.
 * buildPorts reads the deviceData fields set by the other two steps. handleTrap turns known trap
 * OIDs into placeholder messages and chooses which model containers to point at and reload.
 * getValue reads the IpAddress property directly and passes every other property to the base
 * class.
 */
package cmf.psm.v1.fsm.platform5.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleabstract.Platform5FirmwareVersion;
import cmf.psm.v1.moduleif.dto.ExceptionPsm;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Oid;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the Platform 5 specific part of the
 * PlugiN Software Module (PSM). <br>
 *
 */
public class PsmHandlerPlatform5 extends AbstractPsmHandler<BuildDeviceBaseData> {

    /**
     * Property names in the device model; handleTrap appends "Number" or "Status" to some of them
     * (for example "Powersupply" becomes "PowersupplyNumber") to find child containers, and
     * upper-cases others to build message labels such as "PSM_FAN".
     */
    private static final String Aca = "Aca";
    private static final String Fan = "Fan";
    private static final String Powersupply = "Powersupply";
    private static final String Temperature = "Temperature";
    private static final String PowersupplyNumber = "PowersupplyNumber";
    private static final String PowersupplyStatus = "PowersupplyStatus";
    private static final String RingManager = "RingManager";
    private static final String IpAddress = "IpAddress";

    /**
     * Create new instance of PsmHandler for platform 5.
     *
     * @param clientModuleContext The client module context
     */
    public PsmHandlerPlatform5(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }

    /**
     * Fills chassisName and productName from hm2DevMgmtProductId.0, whose value is an OID that
     * resolveOidStr maps to a name; each name falls back to "unknown" and ends up upper case.
     */
    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
        // Sets generatePortsFromDot1dPortTable to true here, but buildPorts later sets it back to
        // false before calling the base port builder.
        initVendorName(deviceData);
        // generate port information from dot1dPortTable
        deviceData.generatePortsFromDot1dPortTable = true;

        // chassis and product name from hm2DevMgmtProductId
        MibVariable hm2DevMgmtProductId = null;
        // Any failure while reading or resolving the product id leaves chassisName null, and the
        // check below then turns it into "unknown".
        try {
            hm2DevMgmtProductId = agentHandler.getSnmpVal(deviceData.agentId, "hm2DevMgmtProductId", "0");
            deviceData.chassisName = agentHandler.resolveOidStr(deviceData.agentId, hm2DevMgmtProductId.getValue());

            // resolveOidStr returns its input unchanged when it cannot find a name, so an equal
            // result counts as unresolved.
            if (deviceData.chassisName.equals(hm2DevMgmtProductId.getValue())) {
                deviceData.chassisName = null;
            }
        } catch (Exception e) {
            deviceData.chassisName = null;
        }

        if (deviceData.chassisName == null) {
            deviceData.chassisName = "unknown";
        }

        try {
            // Product family is the product OID with its last sub-identifier removed: for a
            // product id a.b.c.7 the family OID a.b.c is resolved instead; a failure here again
            // falls back to "unknown".
            Oid productOid = new Oid(hm2DevMgmtProductId.getValue());
            String familyOidStr = productOid.subOid(0, productOid.getSize() - 1).toString();
            deviceData.productName = agentHandler.resolveOidStr(deviceData.agentId, familyOidStr);

            if (deviceData.productName.equals(familyOidStr)) {
                deviceData.productName = null;
            }
        } catch (Exception e) {
            deviceData.productName = null;
        }
        if (deviceData.productName == null) {
            deviceData.productName = "unknown";
        }

        // Both names are non-null at this point because of the "unknown" defaults above, so
        // upper-casing cannot throw.
        deviceData.chassisName = deviceData.chassisName.toUpperCase();
        deviceData.productName = deviceData.productName.toUpperCase();
    }

    /**
     * Runs the base device build first, then stores the bridge MAC address read from
     * dot1dBaseBridgeAddress.0 as the agent's MAC address.
     */
    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData) {
        super.buildDevice(deviceData);
        agentHandler.setMacAddr(deviceData.agentId, agentHandler.getSnmpVal(deviceData.agentId, "dot1dBaseBridgeAddress"
                , "0").getValue());
    }

    /**
     * Creates Module containers and builds deviceData.moduleIfIndexMapping, which buildPorts later
     * uses to size the port range.
     */
    @Override
    protected void buildModules(BuildDeviceBaseData deviceData) {
        // An empty prefix makes each module's container instance just its module index, for
        // example "3".
        deviceData.myBoardDisplayPrefix = "";
        String sysObjectID = agentHandler.getSnmpVal(deviceData.agentId
                , "sysObjectID", "0").getValue();
        // Only a sysObjectID with this suffix turns on generateFixedModules, which lets status-4
        // modules get containers and marks them 'm' instead of 'f' in the mapping.
        boolean isDragonMach = sysObjectID.endsWith(".11.2.1.14");
        if (isDragonMach) {
            deviceData.generateFixedModules = true;
        }
        // Column order fixes the index used with getValue and getIntValue below: 0 id, 1
        // description, 2 number of ports, 3 status, 4 serial number, 5 index, 6 version, 7 first
        // ifIndex.
        MibTable moduleTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
                            "hm2ModuleId", "hm2ModuleDescription", "hm2ModuleNumOfPorts"
                            , "hm2ModuleStatus", "hm2ModuleSerialNum", "hm2ModuleIndex"
                            , "hm2ModuleVersion", "hm2ModuleFirstIfIndex"});

        // build module list for every interface in order to faster ports build 
        StringBuilder moduleIfIndexMapping = new StringBuilder();
        for (MibVariableList module : moduleTable.getMibVarLists()) {
            int modIndex = module.getIntValue(5);
            // check if module is active
            if (module.getIntValue(3) == 1 || module.getIntValue(3) == 4 && deviceData.generateFixedModules) {
                ModelContainer mod = deviceData.device.addContainerWithInstance("Module", deviceData.myBoardDisplayPrefix + modIndex);
                mod.addPropertyWithValue("ModuleNumber", "" + modIndex);
                String serialNumber = module.getValue(4);
                // The serial-number property is left out when the agent reports an empty string.
                if (!serialNumber.isEmpty()) {
                    mod.addPropertyWithValue("ModuleSerialNumber", serialNumber);
                }
                String moduleType = module.getValue(1);
                // remove trailing text in brackets from moduleType
                int bracketPos = moduleType.indexOf(" (");
                // Strips a trailing " (...)" suffix only when the text also ends with ")": "XY-8TX
                // (rev B)" becomes "XY-8TX", while "XY (a) b" stays unchanged.
                if (bracketPos > -1 && moduleType.endsWith(")")) {
                    moduleType = moduleType.substring(0, bracketPos);
                }
                // Type and version share one string, for example "XY-8TX HW:02". The same string
                // becomes the container value so searches can find it.
                mod.addPropertyWithValue("ModuleType", moduleType + " HW:" + module.getValue(6));
                // set value to module for better searching
                mod.getModelContainerContents().setValue(moduleType + " HW:" + module.getValue(6));
            }
            // fill moduleIfIndexMapping (needed for list ports)
            if (!module.getValue(7).isEmpty()) {
                // Every row with a first ifIndex goes into the mapping, whether or not a container
                // was created for it above.
                int mIndex = module.getIntValue(5);
                int mStatus = module.getIntValue(3);
                int mFirstIfIndex = module.getIntValue(7);
                int mNumOfPorts = module.getIntValue(2);
                // Entries are comma separated; the check keeps a leading comma out of the first
                // entry.
                if (moduleIfIndexMapping.length() > 0) {
                    moduleIfIndexMapping.append(',');
                }
                moduleIfIndexMapping.append(mIndex).append(':');
                // Each entry has the form index:firstIfIndex:lastIfIndex:kind, where lastIfIndex =
                // firstIfIndex + ports - 1. Module 1 at ifIndex 1 with 8 ports and status 1,
                // followed by module 2 at ifIndex 9 with 4 ports and status 4, gives
                // "1:1:8:m,2:9:12:f".
                moduleIfIndexMapping.append(mFirstIfIndex).append(':').append(mFirstIfIndex + mNumOfPorts - 1).append(':');
                // 'f' is written only for status 4 when generateFixedModules is off; all other
                // rows are marked 'm'.
                if (mStatus == 4 && !deviceData.generateFixedModules) {
                    moduleIfIndexMapping.append('f');
                } else {
                    moduleIfIndexMapping.append('m');
                }
            }
        }
        // The property is added only when at least one row had a first ifIndex, so devices without
        // that column get no ModulesFirstIfIndex property.
        deviceData.moduleIfIndexMapping = moduleIfIndexMapping.toString();
        if (!deviceData.moduleIfIndexMapping.isEmpty()) {
            deviceData.device.addPropertyWithValue("ModulesFirstIfIndex", deviceData.moduleIfIndexMapping);
        }
    }

    /**
     * Sets maxPortNumber, portsPerModule, portsPerFixedModule and hasFixModules, then calls the
     * base port builder. A non-negative maxPortNumber already present on deviceData overrides
     * every estimate made here.
     */
    @Override
    protected void buildPorts(BuildDeviceBaseData deviceData) {
        // Saved before maxPortNumber is overwritten below, so that a preset value can be restored
        // just before the base call.
        final int maxPortNumberOfPsm = deviceData.maxPortNumber;
        // get hm2UnitMaxModuleCapacity for guessing of max module number
        int maxModules = agentHandler.getSnmpVal(deviceData.agentId, "hm2UnitMaxModuleCapacity", "1").getIntValue();
        // get hm2UnitMaxModulePortCapacity for guessing of max port number
        deviceData.portsPerModule = agentHandler.getSnmpVal(deviceData.agentId, "hm2UnitMaxModulePortCapacity", "1").getIntValue();
        // Only a firmware major version of 5 or higher leaves out status-4 modules when counting
        // non-fixed module ports; getFirmwareVersion returns 0 when the version cannot be read,
        // which counts as old software.
        boolean newSoftware = false;
        int firmwareVersionMajor = getFirmwareVersion(deviceData.agentId);
        if (firmwareVersionMajor >= 5) {
            newSoftware = true;
        }
        String sysObjectID = agentHandler.getSnmpVal(deviceData.agentId
                , "sysObjectID", "0").getValue();
        // For the two sysObjectID suffixes checked here the device is treated as having no fixed
        // ports, and the maximum port number is just module capacity times ports per module.
        boolean isMspOrOctopus = sysObjectID.endsWith(".11.2.1.4")
                || sysObjectID.endsWith(".11.2.1.11");
        deviceData.hasFixModules = true;
        if (isMspOrOctopus) {
            deviceData.hasFixModules = false;
        }

        if (!isMspOrOctopus) {
            int notFixedModulePortsNumber = 0;
            // Column 0 is the module port count and column 1 its status.
            MibTable moduleTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{"hm2ModuleNumOfPorts", "hm2ModuleStatus"});
            if (newSoftware) {
                for (MibVariableList module : moduleTable.getMibVarLists()) {
                    if (module.getIntValue(1) != 4) {
                        notFixedModulePortsNumber += module.getIntValue(0);
                    }
                }
            } else {
                // With firmware below 5, ports of all modules count as non-fixed, including
                // status-4 modules.
                for (MibVariableList module : moduleTable.getMibVarLists()) {
                    notFixedModulePortsNumber += module.getIntValue(0);
                }
            }
            int allPortsNumber = 0;
            int maxIfIndex = -1;
            // Only column 0 (ifType) and each row's index suffix are read below; the other two
            // columns are fetched but not used in this method.
            MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{"IF-MIB::ifType", "IF-MIB::ifPhysAddress", "IF-MIB::ifDescr"});

            for (MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
                int ifType = ifTableEntry.getIntValue(0);
                // exclude non-port interface types
                // ifType other counts as port only if generatePortForIfTypeOther is set
                if (ifType != 23 // ppp
                        && ifType != 24 //softwareLoopback
                        && ifType != 131 //tunnel
                        && ifType != 135 // l2vlan
                        && ifType != 161 // IEEE 802.3ad Link Aggregation   
                        && ifType != 210
                        && (deviceData.generatePortForIfTypeOther
                        || ifType != 1)) {
                    // Counts interfaces that remain after the ifType filter; type 1 counts only
                    // when generatePortForIfTypeOther is set.
                    allPortsNumber++;
                    // The last OID sub-identifier of the row is its ifIndex, so maxIfIndex ends up
                    // holding the ifIndex of the last counted row in table order.
                    maxIfIndex = Integer.decode(ifTableEntry.getOidFromEnd(0, 1));
                }
            }
            // Taking the larger value covers gaps in the ifIndex numbering: 10 counted ports whose
            // last ifIndex is 12 give 12.
            allPortsNumber = Math.max(allPortsNumber, maxIfIndex);

            // evaluate number of ports per fix module
            deviceData.portsPerFixedModule = allPortsNumber - notFixedModulePortsNumber;
            // Fixed ports are the interfaces not covered by modules, plus room for a full set of
            // modules. Example: 12 ports with 8 on modules gives 4 fixed; with capacity 2 and 8
            // ports per module, 4 + 2 * 8 = 20.
            deviceData.maxPortNumber = deviceData.portsPerFixedModule
                    + maxModules * deviceData.portsPerModule;
        } else {
            // maxModules and portsPerModule default to 1 when the agent lacks the variable, so in
            // this branch the result is at least 1 unless the agent reports zero.
            deviceData.maxPortNumber = maxModules * deviceData.portsPerModule;
        }

        // A non-empty mapping from buildModules replaces the estimate above with the value that
        // getMaxPortNumber derives from the ifIndex ranges.
        if (!deviceData.moduleIfIndexMapping.isEmpty()) {
            deviceData.maxPortNumber = getMaxPortNumber(deviceData.moduleIfIndexMapping);
        }
        // Turns off the dot1dPortTable mode enabled in initDeviceData before the base class builds
        // ports.
        deviceData.generatePortsFromDot1dPortTable = false;
        // A result of 0 is stored as -1 before the base call.
        if (deviceData.maxPortNumber == 0) {
            deviceData.maxPortNumber = -1;
        }
        // A preset non-negative maximum from deviceData takes precedence over everything computed
        // in this method.
        if (maxPortNumberOfPsm >= 0) {
            deviceData.maxPortNumber = maxPortNumberOfPsm;
        }
        super.buildPorts(deviceData);
    }

    /**
     * Handle device specific traps.
     *
     * @param agentId Agent Id
     * @param deviceId Device Id
     * @param deviceModelContainerId Model container Id
     * @param trap SNMP trap
     * @return Returns Trap class object (SNMP trap) or null
     */
    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
        // The base class gets the first chance; any non-null result it returns is passed back
        // unchanged, and only unhandled traps reach the checks below.
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
        if (ret != null) {
            return (ret);
        }
        // The device container is the default component; branches that find a more specific port,
        // relay, sub-ring or status container replace it.
        trap.setComponentId(deviceModelContainerId);
        // Each check resolves a MIB name to its trap OID for this agent; the first match wins, and
        // a trap that matches none returns null at the end.
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2AgentPortSecurityViolation"))) {
            // Variable 1 is appended after the VLAN and MAC placeholders, and variable 0 is the
            // ifIndex used to find the affected port.
            String msg = "${PSM_TRAP_HM2_AGENT_PORT_SECURITY_VIOLATION}. ${VLAN_ID} ${MAC_ADDRESS}: " + trap.getValue(1);
            trap.setMessage(msg);
            int ifIndex = trap.getIntValue(0);
            for (Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
                ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "./PortIfIndex");
                // Ports are matched on their PortIfIndex child; ports without that child are
                // skipped, and with no match the device container stays the component.
                if (propertyIfIndex != null && propertyIfIndex.getIntValue() == ifIndex) {
                    trap.setComponentId(portId);
                    break;
                }
            }
        } else // Login/Logout WEB trap 
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2WebLogoutTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_WEB_LOGOUT}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2WebLoginSuccessTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_WEB_LOGIN_SUCCESS}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2WebLoginFailedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_WEB_LOGIN_FAILED}: " + trap.getValue(0));
        } else // Login/Logout TELNET trap 
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2TelnetLoginSuccessTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_TELNET_LOGIN_SUCCESS}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2TelnetLoginFailedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_TELNET_LOGIN_FAILED}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2TelnetLogoutTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_TELNET_LOGOUT}: " + trap.getValue(0));
        } else // Login/Logout SSH trap 
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2SshLoginSuccessTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_SSH_LOGIN_SUCCESS}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2SshLoginFailedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_SSH_LOGIN_FAILED}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2SshLogoutTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_SSH_LOGOUT}: " + trap.getValue(0));
        } else // Login/Logout Console trap 
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2ConsoleLoginSuccessTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_CONSOLE_LOGIN_SUCCESS}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2ConsoleLoginFailedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_CONSOLE_LOGIN_FAILED}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2ConsoleLogoutTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_CONSOLE_LOGOUT}: " + trap.getValue(0));
        } // AUDIT
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2LogAuditStartNextSector"))) {
            // These traps get a fixed message and add no trap variables to it.
            trap.setMessage("${PSM_TRAP_AUDIT_START_NEXT_SECTOR}");
        } // IOModule trap
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2IOModDigInputChangeTrap"))) {
            trap.setMessage("${PSM_TRAP_MOD_DIG_INPUT_CHANGE}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2IOModDigOutputChangeTrap"))) {
            trap.setMessage("${PSM_TRAP_MOD_DIG_OUTPUT_CHANGE}");
        } // STP
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2PlatformStpInstanceNewRootTrap"))) {
            // Variable 0 is inserted between the new-root placeholder and its description
            // placeholder.
            trap.setMessage("${PSM_TRAP_P4_STP_INSTANCE_NEW_ROOT} " + trap.getValue(0) + " (${PSM_TRAP_P4_STP_INSTANCE_NEW_ROOT_DESCR})");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2PlatformStpInstanceTopologyChangeTrap"))) {
            trap.setMessage("${PSM_TRAP_P4_STP_INSTANCE_TOPOLOGY_CHANGE} " + trap.getValue(0));
        } // SigCon
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2SigConStateChangeTrap"))) {
            // The relay number comes from the last OID sub-identifier of the trap's first
            // variable, not from its value.
            trap.setMessage("${PSM_TRAP_HM_RELAY}");
            String relayNo = trap.getOidFromEnd(0, 1);

            // The first Relay whose RelayNumber text equals that suffix has its RelayStatus
            // container reloaded and made the component; with no match the component stays the
            // device.
            for (ModelContainerContents relay : deviceHandler.getPropertyList(deviceModelContainerId, "Relay")) {
                long relayNumberId = deviceHandler.searchModelContainerId(relay.getModelContainerId(), "RelayNumber");
                ModelContainer mcRn = deviceHandler.getModelContainer(relayNumberId);
                if (mcRn != null && mcRn.getValue().equals(relayNo)) {
                    long relayStatusId = deviceHandler.searchModelContainerId(relay.getModelContainerId(), "RelayStatus");
                    trap.addReloadMc(relayStatusId);
                    trap.setComponentId(relayStatusId);
                    break;
                }

            }
        } // SRMP
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2SrmReconfig"))) {
            // Variable 0 is compared with each SubRing container's instance string.
            trap.setMessage("${PSM_TRAP_HM_SRM_RECONFIG}");
            String subRingID = trap.getValue(0);

            for (Long subRing : deviceHandler.getPropertyIdList(deviceModelContainerId, "SubRing")) {
                ModelContainer subRingMC = deviceHandler.getModelContainer(subRing);
                if (subRingMC.getModelContainerContents().getInstance().equals(subRingID)) {
                    trap.setComponentId(subRing);
                    // Every child of the matched sub-ring is reloaded, not only a status
                    // container.
                    for (ModelContainer subRingParts : subRingMC.getChildren()) {
                        trap.addReloadMc(subRingParts.getModelContainerContents().getModelContainerId());
                    }
                    break;
                }
            }
            // All PortRedundancy containers are reloaded for every reconfiguration trap, whether
            // or not a sub-ring matched.
            trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "PortRedundancy"));
        } // DevMon global trap
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2DevMonStateChangeTrap"))) {

            // Variables 1 to 3 hold the operating state, the cause and the index of the affected
            // part; cause values above 1 are treated as naming a part.
            int devMonOperState = trap.getIntValue(1);
            int devMonTrapCause = trap.getIntValue(2);
            int devMonTrapCauseIndex = trap.getIntValue(3);
            boolean cause = (devMonTrapCause > 1);

            String property = "", label = "", value = "";

            // Each known cause picks the model property to search and the label key; causes 7 and
            // 8 both search "Aca" and differ only in the status value shown.
            if (devMonTrapCause == 2) {
                // powersupply
                property = Powersupply;
                label = "PSM_" + Powersupply.toUpperCase();
            } else if (devMonTrapCause == 3) {
                // port
                property = "Port";
                label = "PSM_" + property.toUpperCase();
            } else if (devMonTrapCause == 4) {
                // temperature
                property = Temperature;
                label = "PSM_" + Temperature.toUpperCase();
            } else if (devMonTrapCause == 5) {
                // fan
                property = Fan;
                label = "PSM_" + Fan.toUpperCase();
            } else if (devMonTrapCause == 6) {
                // module
                label = "PSM_MODULE";
            } else if (devMonTrapCause == 7) {
                // ext NVM removed
                property = "Aca";
                label = "PSM_EXT_NVM_REMOVAL";
                value = "PSM_REMOVED";
            } else if (devMonTrapCause == 8) {
                // ext NVM not in sync
                property = "Aca";
                label = "PSM_EXT_NVM_REMOVAL";
                value = "PSM_NOT_IN_SYNC";
            } else if (devMonTrapCause == 9) {
                // ring manager
                property = RingManager;
                label = "PSM_" + RingManager.toUpperCase();
            } else {
                // Unlisted causes fall back to the no-cause message and the global reload below.
                cause = false;
            }

            // Keys become placeholders only when set: cause 7 turns into "${PSM_EXT_NVM_REMOVAL}
            // (${PSM_STATUS}=${PSM_REMOVED})".
            if (!label.isEmpty()) {
                label = "${" + label + "}";
            }
            if (!value.isEmpty()) {
                label += " (${PSM_STATUS}=${" + value + "})";
            }

            // State 2 selects NOK. The opening placeholder is left unclosed here and closed by one
            // of the two suffixes below: state 2 with cause 2 gives
            // "${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK} ${PSM_POWERSUPPLY}", and with no cause
            // "${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK_NOC}".
            String msg = devMonOperState == 2 ? "${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK" : "${PSM_TRAP_DEV_MON_STATE_CHANGE_OK";
            if (cause) {
                msg += "} " + label;
            } else {
                msg += "_NOC}";
            }
            trap.setMessage(msg);

            // set reload mc list
            if (cause) {
                // Searches the named parts for the one whose number equals the cause index; the
                // loop stops at the first decisive container.
                for (Long part : deviceHandler.getPropertyIdList(deviceModelContainerId, property)) {
                    long partNumberId;
                    // Ports are numbered by PortIfIndex, while other parts use the property name
                    // plus "Number", for example "FanNumber".
                    if (property.equals("Port")) {
                        partNumberId = deviceHandler.searchModelContainerId(part, "PortIfIndex");
                    } else {
                        partNumberId = deviceHandler.searchModelContainerId(part, property + "Number");
                    }
                    // A part with no number container cannot be matched, so the first such part is
                    // reloaded and reported as the component, and the search stops.
                    if (partNumberId == -1) {
                        // no number container: add the part container to reload list 
                        trap.addReloadMc(part);
                        trap.setComponentId(part);
                        break;
                    }
                    ModelContainer mcPn = deviceHandler.getModelContainer(partNumberId);
                    if (mcPn.getIntValue() == devMonTrapCauseIndex) {
                        //    part in trap found -> add status container to reload list
                        long partStatusId = deviceHandler.searchModelContainerId(part, property + "Status");
                        // A matched part without a status container becomes the component itself
                        // and is not added to the reload list.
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
                // Without a cause the trap refers to the whole device, and the status containers
                // of each listed part type are reloaded, or the part containers themselves where a
                // type has no status containers.
                trap.setComponentId(deviceModelContainerId);
                String[] parts = new String[]{Aca, Fan, Powersupply, RingManager, Temperature};
                for (String part : parts) {
                    List<Long> reloadMcList = deviceHandler.getPropertyIdList(deviceModelContainerId, part + "Status");
                    if (!reloadMcList.isEmpty()) {
                        trap.addReloadMcList(reloadMcList);
                    } else {
                        trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, part));
                    }
                }
            }
        } // DevSecOper global trap
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2DevSecStateChangeTrap"))) {
            // Variables 0 to 2 hold the state, the cause and the cause index; a cause of 1 or
            // less, an index of 0 or less, or an unlisted cause all produce the _NOC message.
            int hm2DevSecOperState = trap.getIntValue(0);
            int hm2DevSecTrapCause = trap.getIntValue(1);
            int hm2DevSecTrapCauseIndex = trap.getIntValue(2);
            boolean nocause = (hm2DevSecTrapCause <= 1 || hm2DevSecTrapCauseIndex <= 0);
            String label = "";
            if (hm2DevSecTrapCause == 1) {
                label = "PSM_NONE";
            } else if (hm2DevSecTrapCause == 10) {
                label = "PSM_PASSWORD_CHANGE";
            } else if (hm2DevSecTrapCause == 11) {
                label = "PSM_PASSWORD_MIN_LENGTH";
            } else if (hm2DevSecTrapCause == 12) {
                label = "PSM_PASSWORD_STRENGTH_CHECK_NOT_CONFIGURED";
            } else if (hm2DevSecTrapCause == 13) {
                label = "PSM_BYPASS_PASSWORD_STRENGTH";
            } else if (hm2DevSecTrapCause == 14) {
                label = "PSM_TELNET_ENABLED";
            } else if (hm2DevSecTrapCause == 15) {
                label = "PSM_HTTP_ENABLED";
            } else if (hm2DevSecTrapCause == 16) {
                label = "PSM_SNMP_UNSECURE";
            } else if (hm2DevSecTrapCause == 17) {
                label = "PSM_SYSMON_ENABLED";
            } else if (hm2DevSecTrapCause == 18) {
                label = "PSM_EXT_NVM_UPDATE_ENABLED";
            } else if (hm2DevSecTrapCause == 19) {
                label = "PSM_NO_LINK";
            } else if (hm2DevSecTrapCause == 20) {
                label = "PSM_HIDISC_WRITE_ENABLED";
            } else {
                nocause = true;
            }
            // build message
            String msg;
            // The message reuses the device-monitor placeholders; state 2 means NOK here too.
            if (hm2DevSecOperState == 2) {
                msg = "${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK";
            } else {
                msg = "${PSM_TRAP_DEV_MON_STATE_CHANGE_OK";
            }
            if (!nocause) {
                // The cause index is appended as a number: state 2, cause 14 and index 1 give
                // "${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK} ${PSM_TELNET_ENABLED} 1".
                msg += "} ${" + label + "} " + hm2DevSecTrapCauseIndex;
            } else {
                msg += "_NOC}";
            }
            trap.setMessage(msg);
        } // SNTP
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2SntpClientSynchronizationChangeTrap"))) {
            // The enum label of variable 0 is shown, not its raw number.
            String hm2SntpClientStatus = trap.getMibVariableList().getEnumStrValue(0);
            String msg = "${PSM_TRAP_HM_SNTP_SYNC_STATUS_CHANGED}: " + hm2SntpClientStatus;
            trap.setMessage(msg);
        } // PTP status change
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2Ptp2SynchronizationChange"))) {
            String hm2PtpIsSynchronized = trap.getMibVariableList().getEnumStrValue(0);
            String msg = "${PSM_TRAP_HM2_PTP2_SYNCHRONIZATION_CHANGE}: " + hm2PtpIsSynchronized;
            trap.setMessage(msg);
        } // MAC added/removed
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2MACNotificationTrap"))) {
            String message = "${PSM_TRAP_MAC_NOTIFICATION}";
            // Variable 2 is the MAC status and variable 1 the MAC address, shown as hex; statuses
            // other than 2 and 3 keep the plain notification message.
            int macStatus = trap.getIntValue(2);
            switch (macStatus) {
                case 1:
                    // mac-present default trap
                    message = "${PSM_TRAP_MAC_NOTIFICATION}";
                    break;
                case 2:
                    // mac added
                    message = "${PSM_TRAP_MAC_ADDED}: " + trap.getHexStrValue(1);
                    break;
                case 3:
                    // mac removed
                    message = "${PSM_TRAP_MAC_REMOVED}: " + trap.getHexStrValue(1);
                    break;
                default:
                    break;
            }

            trap.setMessage(message);
        } // powersupply global trap
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2PowerSupplyTrap"))) {
            String msg = "${PSM_TRAP_HM_POWERSUPPLY}";
            // The on/off status is added only when the trap has a second variable; unlisted status
            // numbers are shown as unavailable.
            if (trap.getNumVariables() > 1) {
                int status = trap.getIntValue(1);
                String value = "";
                if (status == 1) {
                    value = "PSM_ON";
                } else if (status == 2) {
                    value = "PSM_OFF";
                } else if (status == 3) {
                    value = "PSM_NOTINST";
                } else {
                    value = "PSM_UNAVAILABLE";
                }
                msg += ": ${" + value + "}";
            }
            trap.setMessage(msg);
            // The power supply number comes from the last OID sub-identifier of the first variable
            // and is compared as text with each PowersupplyNumber value.
            String psNo = trap.getOidFromEnd(0, 1);
            boolean partFound = false;
            for (Long psId : deviceHandler.getPropertyIdList(deviceModelContainerId, Powersupply)) {
                long psNumberId = deviceHandler.searchModelContainerId(psId, PowersupplyNumber);
                ModelContainer mcPsn = deviceHandler.getModelContainer(psNumberId);
                if (mcPsn != null && mcPsn.getValue().equals(psNo)) {
                    long powerSupplyStatusId = deviceHandler.searchModelContainerId(psId, PowersupplyStatus);
                    trap.addReloadMc(powerSupplyStatusId);
                    trap.setComponentId(powerSupplyStatusId);
                    partFound = true;
                    break;
                }
            }
            // When no power supply matches, the whole device container is reloaded instead.
            if (!partFound) {
                trap.addReloadMc(deviceModelContainerId);
            }

        } // user mgmt traps
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2UserCreatedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_USER_CREATED}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2UserDeletedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_USER_DELETED}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2UserLockedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_USER_LOCKED}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2UserPwdChangedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_USER_PASSWORD_CHANGED}: " + trap.getValue(0));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2UserPwdPolicyChkChangedTrap"))) {
            trap.setMessage("${PSM_TRAP_HM2_USER_PASSWORD_POLICY_CHANGED}: " + trap.getValue(0));
        } else // SFP 
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hm2SFPRxPowerChangeTrap"))) {
            // Variable 0 gives the receive power state; unlisted values leave the message with
            // nothing after the colon.
            String valueStr = "";
            switch (trap.getIntValue(0)) {
                case 1:
                    valueStr = "${OK}";
                    break;
                case 2:
                    valueStr = "${WARNING}";
                    break;
                case 3:
                    valueStr = "${ERROR}";
                    break;
                default:
                    break;
            }
            // The port is found by comparing the first variable's last OID sub-identifier, as
            // text, with each port's PortIfIndex value.
            String ifIndexStr = trap.getOidFromEnd(0, 1);
            for (Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
                ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "./PortIfIndex");
                if (propertyIfIndex != null && propertyIfIndex.getValue().equals(ifIndexStr)) {
                    trap.setComponentId(portId);
                    break;
                }
            }
            trap.setMessage("${PSM_TRAP_SFP_RX_POWER_CHANGE}: " + valueStr);
        } else {
            // Unrecognised traps return null, the same way the base class signals that it did not
            // handle a trap.
            return null;
        }

        // The same Trap object passed in is returned, now carrying the message, component and
        // reload list set above.
        return (trap);
    }

    /**
     * Returns the major part of a three-part dotted firmware version, or 0 when no such version is
     * found or the first part does not parse; buildPorts uses this to tell firmware 5 and newer
     * from older firmware.
     */
    private int getFirmwareVersion(long agentId) {
        int firmwareVersionMajor = 0;
        Platform5FirmwareVersion platform5FirmwareVersion = new Platform5FirmwareVersion(agentHandler);
        MibVariable firmwareVersionVariable = platform5FirmwareVersion.requestFirmwareVersionVariable(agentId);
        String firmwareVersion = platform5FirmwareVersion.calcFirmwareVersion(firmwareVersionVariable);
        // Keeps only the first digits.digits.digits match, so for example a version text
        // containing "07.1.02" yields major 7.
        firmwareVersion = MibVariable.getPatternMatch("\\p{Digit}+\\.\\p{Digit}+\\.\\p{Digit}+", firmwareVersion);
        firmwareVersion = firmwareVersion.replaceAll("\\n", "");

        String[] digits = firmwareVersion.split("\\.");
        // Anything other than exactly three dot-separated parts leaves the result at 0.
        if (digits.length == 3 && firmwareVersion.length() > 0) {
            try {
                firmwareVersionMajor = Integer.parseInt("" + digits[0]);
            } catch (NumberFormatException ex) {
                System.out.println("Error on detectiong firmware version");
            }
        }
        return firmwareVersionMajor;
    }

    /**
     * Answers the IpAddress property from hm2NetLocalIPAddr together with its address-type
     * variable; every other property type, and any failed read, goes to the base implementation.
     */
    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList) {
        if (propertyType.equals(IpAddress)) {
            try {
                return agentHandler.getSnmpIpAddress(agentId, "hm2NetLocalIPAddr", "hm2NetLocalIPAddrType", "0");
            } catch (InterruptedException | ExceptionPsm ex) {
                // The interrupt flag is set again before logging so that callers can still see the
                // interruption.
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                Logger.getLogger(PsmHandlerPlatform5.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Also reached after a failed IpAddress read, so the base class then decides the returned
        // value.
        return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList);
    }
}
