// Stand-in for the host program's module API: base of the handlers that rate a device's security settings.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * build adds one property per security check to the device, leaving out the suppressed ones; getValue answers a
 * property with its evaluate* method: "secure", "unsecure" or "unsecurable" (the device cannot be secured there).
 */
public abstract class AbstractPropertyHandlerSecurityStatus extends AbstractPropertyHandler {

    protected static final String PortAccessControlStatus_802_1X = declarePropertyType("PortAccessControlStatus_802_1X");

    private static final String ProtocolStatusHttp = declarePropertyType("ProtocolStatusHttp");
    private static final String ProtocolStatusTelnet = declarePropertyType("ProtocolStatusTelnet");
    private static final String ProtocolStatusSnmpV1V2 = declarePropertyType("ProtocolStatusSnmpV1V2");
    private static final String ProtocolStatusTftp = declarePropertyType("ProtocolStatusTftp");
    private static final String ProtocolStatusIEC61850 = declarePropertyType("ProtocolStatusIEC61850");
    private static final String ProtocolStatusProfinet = declarePropertyType("ProtocolStatusProfinet");
    private static final String ProtocolStatusEthernetIP = declarePropertyType("ProtocolStatusEthernetIP");
    private static final String ProtocolStatusSshV1 = declarePropertyType("ProtocolStatusSshV1");
    private static final String HiDiscoveryStatus = declarePropertyType("HiDiscoveryStatus");
    private static final String InboundRulesStatus = declarePropertyType("InboundRulesStatus");
    private static final String OutboundRulesStatus = declarePropertyType("OutboundRulesStatus");
    private static final String DefaultPasswordsStatus = declarePropertyType("DefaultPasswordsStatus");
    private static final String SntpOrNtpStatus = declarePropertyType("SntpOrNtpStatus");
    private static final String RestrictManagementAccessStatus = declarePropertyType("RestrictManagementAccessStatus");

    private static final String UNSECURABLE = "unsecurable";

    private final Set<String> suppressedProperties = new HashSet<>();

    protected AbstractPropertyHandlerSecurityStatus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    /** The security properties that build leaves out. */
    protected void setSuppressedSecurityProperties(String[] propertyTypes) {
        suppressedProperties.clear();
        suppressedProperties.addAll(Arrays.asList(propertyTypes));
    }

    protected abstract String evaluateProtocolStatusHttp(long agentId);

    protected abstract String evaluateProtocolStatusTelnet(long agentId);

    protected abstract String evaluateProtocolStatusSnmpV1V2(long agentId);

    protected abstract String evaluateProtocolStatusTftp(long agentId);

    protected abstract String evaluateProtocolStatusIEC61850(long agentId);

    protected abstract String evaluateProtocolStatusProfinet(long agentId);

    protected abstract String evaluateProtocolStatusEthernetIP(long agentId);

    protected abstract String evaluateProtocolStatusSshV1(long agentId);

    protected abstract String evaluateHiDiscoveryStatus(long agentId);

    protected abstract String evaluateInboundRulesStatus(long agentId);

    protected abstract String evaluateOutboundRulesStatus(long agentId);

    protected String evaluateDefaultPasswords(long agentId) {
        return UNSECURABLE;
    }

    protected String evaluatePortAccessControl802_1X(long agentId) {
        return UNSECURABLE;
    }

    protected String evaluateSntpOrNtpStatus(long agentId) {
        return UNSECURABLE;
    }

    protected String evaluateRestrictManagementAccessStatus(long agentId) {
        return UNSECURABLE;
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        if (impl != null) {
            return super.build(agentId, device, impl, type, typeBrowser, params);
        }
        ModelContainer ret = null;
        for (String propertyType : propertyTypes()) {
            if (!suppressedProperties.contains(propertyType) && device.getProperty(propertyType) == null) {
                ret = device.addProperty(propertyType);
            }
        }
        return ret;
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
            List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (impl != null || suppressedProperties.contains(propertyType)) {
            return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);
        }
        if (ProtocolStatusHttp.equals(propertyType)) {
            return evaluateProtocolStatusHttp(agentId);
        } else if (ProtocolStatusTelnet.equals(propertyType)) {
            return evaluateProtocolStatusTelnet(agentId);
        } else if (ProtocolStatusSnmpV1V2.equals(propertyType)) {
            return evaluateProtocolStatusSnmpV1V2(agentId);
        } else if (ProtocolStatusTftp.equals(propertyType)) {
            return evaluateProtocolStatusTftp(agentId);
        } else if (ProtocolStatusIEC61850.equals(propertyType)) {
            return evaluateProtocolStatusIEC61850(agentId);
        } else if (ProtocolStatusProfinet.equals(propertyType)) {
            return evaluateProtocolStatusProfinet(agentId);
        } else if (ProtocolStatusEthernetIP.equals(propertyType)) {
            return evaluateProtocolStatusEthernetIP(agentId);
        } else if (ProtocolStatusSshV1.equals(propertyType)) {
            return evaluateProtocolStatusSshV1(agentId);
        } else if (HiDiscoveryStatus.equals(propertyType)) {
            return evaluateHiDiscoveryStatus(agentId);
        } else if (InboundRulesStatus.equals(propertyType)) {
            return evaluateInboundRulesStatus(agentId);
        } else if (OutboundRulesStatus.equals(propertyType)) {
            return evaluateOutboundRulesStatus(agentId);
        } else if (DefaultPasswordsStatus.equals(propertyType)) {
            return evaluateDefaultPasswords(agentId);
        } else if (PortAccessControlStatus_802_1X.equals(propertyType)) {
            return evaluatePortAccessControl802_1X(agentId);
        } else if (SntpOrNtpStatus.equals(propertyType)) {
            return evaluateSntpOrNtpStatus(agentId);
        } else if (RestrictManagementAccessStatus.equals(propertyType)) {
            return evaluateRestrictManagementAccessStatus(agentId);
        }
        return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);
    }

    private static List<String> propertyTypes() {
        return Arrays.asList(ProtocolStatusHttp, ProtocolStatusTelnet, ProtocolStatusSnmpV1V2, ProtocolStatusTftp,
                ProtocolStatusIEC61850, ProtocolStatusProfinet, ProtocolStatusEthernetIP, ProtocolStatusSshV1,
                HiDiscoveryStatus, InboundRulesStatus, OutboundRulesStatus, DefaultPasswordsStatus,
                PortAccessControlStatus_802_1X, SntpOrNtpStatus, RestrictManagementAccessStatus);
    }

    /**
     * True when stationIp lies in the network of an active row of the restricted-management-access table
     * (columns: IP address, net mask or prefix length, row status).
     */
    protected boolean managementAccesContainsStationIp(String stationIp, MibTable rmaTable) {
        long station = parseIp(stationIp);
        if (station < 0 || rmaTable == null) {
            return false;
        }
        for (MibVariableList row : rmaTable.getMibVarLists()) {
            if (row.getIntValue(2) != 1) {
                continue;
            }
            long address = parseIp(row.getValue(0));
            long mask = parseMask(row.getValue(1));
            if (address >= 0 && mask >= 0 && (address & mask) == (station & mask)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the restricted-management-access table has active rows and none of them is invalid or opens the
     * access to every address (net mask 0.0.0.0 or prefix length 0).
     */
    protected boolean managementAccessEntriesAreValid(MibTable rmaTable) {
        if (rmaTable == null) {
            return false;
        }
        boolean active = false;
        for (MibVariableList row : rmaTable.getMibVarLists()) {
            if (row.getIntValue(2) != 1) {
                continue;
            }
            active = true;
            long mask = parseMask(row.getValue(1));
            if (parseIp(row.getValue(0)) < 0 || mask <= 0) {
                return false;
            }
        }
        return active;
    }

    /** A dotted IPv4 address as a number; -1 when the text is none. */
    private static long parseIp(String text) {
        if (text == null) {
            return -1;
        }
        String[] parts = text.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long ret = 0;
        for (String part : parts) {
            try {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return -1;
                }
                ret = (ret << 8) | octet;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return ret;
    }

    /** A dotted net mask or a prefix length as a mask; -1 when the text is neither. */
    private static long parseMask(String text) {
        if (text == null) {
            return -1;
        }
        if (text.contains(".")) {
            return parseIp(text);
        }
        try {
            int prefix = Integer.parseInt(text.trim());
            if (prefix < 0 || prefix > 32) {
                return -1;
            }
            return (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Looks for unsecure firewall rules. The rule table is read with the registered MIB variables as columns; a
     * row is unsecure when every column equals its expected value.
     */
    public static class FirewallRulesTester {

        private final AbstractPropertyHandlerSecurityStatus handler;
        private final long agentId;
        private final Map<String, String> tests = new LinkedHashMap<>();

        public FirewallRulesTester(AbstractPropertyHandlerSecurityStatus handler, long agentId) {
            this.handler = handler;
            this.agentId = agentId;
        }

        public void addMibVarEqualsTest(String mibVariable, String expectedValue) {
            tests.put(mibVariable, expectedValue);
        }

        /** True when a row of the rule table is unsecure. */
        public boolean seachForUnsecureRules() {
            for (MibVariableList rule : readRules()) {
                if (isUnsecure(rule)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True when an unsecure rule is referenced by an active row of the mapping table (columns: row status,
         * rule index, direction) in the given direction. ifIndex filters the mapping rows by the first sub-id of
         * their instance; -1 takes them all.
         */
        public boolean searchForUnsecureMappingRules(MibTable mappingTable, int direction, int ifIndex) {
            if (mappingTable == null) {
                return false;
            }
            Set<String> mappedRules = new HashSet<>();
            for (MibVariableList mapping : mappingTable.getMibVarLists()) {
                if (mapping.getIntValue(0) != 1 || mapping.getIntValue(2) != direction) {
                    continue;
                }
                if (ifIndex != -1 && !String.valueOf(ifIndex).equals(mapping.getInstance(0).split("\\.")[0])) {
                    continue;
                }
                mappedRules.add(String.valueOf(mapping.getIntValue(1)));
            }
            for (MibVariableList rule : readRules()) {
                if (mappedRules.contains(rule.getInstance(0)) && isUnsecure(rule)) {
                    return true;
                }
            }
            return false;
        }

        private List<MibVariableList> readRules() {
            if (tests.isEmpty()) {
                return new ArrayList<>();
            }
            String[] columns = tests.keySet().toArray(new String[0]);
            return handler.agentHandler.getSnmpTable(agentId, columns).getMibVarLists();
        }

        private boolean isUnsecure(MibVariableList rule) {
            int col = 0;
            for (String expected : tests.values()) {
                if (!matches(rule.getValue(col).trim(), expected)) {
                    return false;
                }
                col++;
            }
            return true;
        }

        /** An enumeration value written "label(number)" matches its number and its label too. */
        private static boolean matches(String value, String expected) {
            if (value.equals(expected)) {
                return true;
            }
            int open = value.lastIndexOf('(');
            if (open <= 0 || !value.endsWith(")")) {
                return false;
            }
            return value.substring(open + 1, value.length() - 1).equals(expected)
                    || value.substring(0, open).equals(expected);
        }
    }
}
