// Stand-in for the host program and the device: answers the AgentHandlerIf calls from a device file (see README.md).
package stubs;

import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.dto.ExceptionPsm;
import cmf.psm.v1.moduleif.dto.HiDiscoveryParams;
import cmf.psm.v1.moduleif.dto.HttpOperation;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModbusDeviceIdentity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SimulatedAgent implements AgentHandlerIf {

    /** IANA MAU types (dot3MauType, RFC 3636) by their last sub-id, which is also their bit in ifMauTypeListBits. */
    private static final String[] MAU_TYPES = {"", "AUI", "10Base5", "FOIRL", "10Base2", "10BaseT", "10BaseFP", "10BaseFB",
        "10BaseFL", "10Broad36", "10BaseTHD", "10BaseTFD", "10BaseFLHD", "10BaseFLFD", "100BaseT4", "100BaseTXHD", "100BaseTXFD",
        "100BaseFXHD", "100BaseFXFD", "100BaseT2HD", "100BaseT2FD", "1000BaseXHD", "1000BaseXFD", "1000BaseLXHD", "1000BaseLXFD",
        "1000BaseSXHD", "1000BaseSXFD", "1000BaseCXHD", "1000BaseCXFD", "1000BaseTHD", "1000BaseTFD", "10GigBaseX", "10GigBaseLX4",
        "10GigBaseR", "10GigBaseER", "10GigBaseLR", "10GigBaseSR", "10GigBaseW", "10GigBaseEW", "10GigBaseLW", "10GigBaseSW"};

    private final Map<String, TreeMap<String, String>> variables = new HashMap<>();
    private final Map<String, String> oids = new LinkedHashMap<>();
    private final Map<String, String> modbus = new LinkedHashMap<>();
    private final Map<String, String> hiDiscovery = new LinkedHashMap<>();
    private final Map<String, String> http = new HashMap<>();
    private final Set<Integer> tcpPorts = new HashSet<>();
    private String ipAddr = "";
    private String macAddr = "";
    private String station = "127.0.0.1";
    private String registeredMacAddr;
    private String nameSpaces;
    private int sample;

    public SimulatedAgent(Path deviceFile) throws IOException {
        for (String line : Files.readAllLines(deviceFile)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("tcp ")) {
                tcpPorts.add(Integer.parseInt(line.substring(4).trim()));
                continue;
            }
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            String[] words = key.split("\\s+", 2);
            switch (words.length == 2 ? words[0] : key) {
                case "ip" -> ipAddr = value;
                case "mac" -> macAddr = value;
                case "station" -> station = value;
                case "oid" -> oids.put(words[1], value);
                case "modbus" -> modbus.put(words[1], value);
                case "hidiscovery" -> hiDiscovery.put(words[1], value);
                case "http" -> http.put(words[1], value.replace("\\n", "\n"));
                default -> {
                    String name = mibName(key);
                    int dot = name.indexOf('.');
                    String instance = dot < 0 ? "" : name.substring(dot + 1);
                    name = dot < 0 ? name : name.substring(0, dot);
                    variables.computeIfAbsent(name, n -> new TreeMap<>(SimulatedAgent::compareInstances)).put(instance, value);
                }
            }
        }
    }

    /** The MAC address that the PSM registered for the agent, null when it registered none. */
    public String getRegisteredMacAddr() {
        return registeredMacAddr;
    }

    public String getSnmpNameSpaces() {
        return nameSpaces;
    }

    private static String mibName(String name) {
        int sep = name.indexOf("::");
        return sep < 0 ? name : name.substring(sep + 2);
    }

    private static int compareInstances(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }

    private MibVariable variable(String name, String instance) {
        name = mibName(name);
        instance = instance == null ? "" : instance.startsWith(".") ? instance.substring(1) : instance;
        String base = oids.getOrDefault(name, name);
        String oid = instance.isEmpty() ? base : base + "." + instance;
        TreeMap<String, String> values = variables.get(name);
        String[] samples = (values == null ? "" : values.getOrDefault(instance, "")).split(" \\| ", -1);
        return new MibVariable(name, instance, oid, samples[Math.min(sample, samples.length - 1)],
                has(name, instance));
    }

    /** Moves on to the device's next sample: a value written "a | b | c" reads a, then b, then c (and stays at c). */
    public void nextSample() {
        sample++;
    }

    @Override
    public MibVariable getSnmpVal(long agentId, String mibVariable, String instance) {
        return variable(mibVariable, instance);
    }

    @Override
    public MibVariable getSnmpValWithOid(long agentId, String oidWithInstance) {
        for (Map.Entry<String, String> entry : oids.entrySet()) {
            if (oidWithInstance.startsWith(entry.getValue() + ".")) {
                String instance = oidWithInstance.substring(entry.getValue().length() + 1);
                if (has(entry.getKey(), instance)) {
                    return variable(entry.getKey(), instance);
                }
            }
        }
        int dot = oidWithInstance.indexOf('.');
        if (dot > 0 && has(oidWithInstance.substring(0, dot), oidWithInstance.substring(dot + 1))) {
            return variable(oidWithInstance.substring(0, dot), oidWithInstance.substring(dot + 1));
        }
        return null;
    }

    private boolean has(String name, String instance) {
        TreeMap<String, String> values = variables.get(mibName(name));
        return values != null && values.containsKey(instance);
    }

    /** Each entry is "name.instance"; a bare name reads instance 0. */
    @Override
    public MibVariableList getSnmpVals(long agentId, String[] mibVariablesWithInstance) {
        List<MibVariable> ret = new ArrayList<>();
        for (String entry : mibVariablesWithInstance) {
            String name = mibName(entry);
            int dot = name.indexOf('.');
            ret.add(dot < 0 ? variable(name, "0") : variable(name.substring(0, dot), name.substring(dot + 1)));
        }
        return new MibVariableList(ret);
    }

    /** One row per instance of the first column, in OID order. */
    @Override
    public MibTable getSnmpTable(long agentId, String... mibVariables) {
        List<MibVariableList> rows = new ArrayList<>();
        TreeMap<String, String> first = variables.get(mibName(mibVariables[0]));
        if (first != null) {
            for (String instance : first.keySet()) {
                List<MibVariable> row = new ArrayList<>();
                for (String name : mibVariables) {
                    row.add(variable(name, instance));
                }
                rows.add(new MibVariableList(row));
            }
        }
        return new MibTable(rows);
    }

    /**
     * Stores the value and answers true when the variable is in the device file; false (nothing stored) when it is not.
     * As on an SNMP agent, setting a table's RowStatus column to createAndGo(4) or createAndWait(5) creates a row, whose
     * columns (the variables named like the RowStatus column without "RowStatus") can then be set; destroy(6) removes it.
     */
    @Override
    public boolean setSnmpVal(long agentId, String mibVariable, String instance, String value) {
        instance = instance.startsWith(".") ? instance.substring(1) : instance;
        String name = mibName(mibVariable);
        if (name.endsWith("RowStatus") && has(name, instance) && value.equals("6")) {
            String prefix = name.substring(0, name.length() - "RowStatus".length());
            for (Map.Entry<String, TreeMap<String, String>> column : variables.entrySet()) {
                if (column.getKey().startsWith(prefix)) {
                    column.getValue().remove(instance);
                }
            }
            return true;
        }
        if (!has(name, instance) && !(name.endsWith("RowStatus") && variables.containsKey(name) && (value.equals("4") || value.equals("5")))
                && !inCreatedRow(name, instance)) {
            return false;
        }
        variables.get(name).put(instance, value);
        return true;
    }

    private boolean inCreatedRow(String name, String instance) {
        for (String rowStatus : variables.keySet()) {
            if (rowStatus.endsWith("RowStatus") && name.startsWith(rowStatus.substring(0, rowStatus.length() - "RowStatus".length()))
                    && variables.containsKey(name) && has(rowStatus, instance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The address variable (an InetAddress) as text by its address variable's type (InetAddressType): ipv4(1) as a
     * dotted address, ipv6(2) as eight hex groups, unknown(0) as ""; without a type variable the octet count decides.
     * Octets may be written as hex octets or the address as text. Throws when the device has no such address variable.
     */
    @Override
    public String getSnmpIpAddress(long agentId, String addrMib, String addrTypeMib, String instance) throws InterruptedException, ExceptionPsm {
        MibVariable addr = variable(addrMib, instance);
        if (!has(addrMib, addr.getInstance())) {
            throw new ExceptionPsm("no " + addrMib + "." + addr.getInstance());
        }
        MibVariable type = variable(addrTypeMib, instance);
        if (has(addrTypeMib, type.getInstance()) && type.getIntValue() == 0) {
            return "";
        }
        if (!addr.getValue().matches("[0-9A-Fa-f]{2}([ :][0-9A-Fa-f]{2})+")) {
            return addr.getValue();
        }
        String[] octets = addr.getHexStrValue().split(":");
        boolean ipv6 = has(addrTypeMib, type.getInstance()) ? type.getIntValue() == 2 : octets.length == 16;
        StringBuilder sb = new StringBuilder();
        if (ipv6) {
            for (int i = 0; i + 1 < octets.length && i < 16; i += 2) {
                sb.append(sb.length() == 0 ? "" : ":").append(Integer.toHexString(Integer.parseInt(octets[i] + octets[i + 1], 16)));
            }
        } else {
            for (int i = 0; i < octets.length && i < 4; i++) {
                sb.append(sb.length() == 0 ? "" : ".").append(Integer.parseInt(octets[i], 16));
            }
        }
        return sb.toString();
    }

    /** Writes an IPv4 (dotted) or IPv6 (with ':') address and its address type, ipv4(1) or ipv6(2). */
    @Override
    public void setSnmpIpAddress(long agentId, String addrMib, String addrTypeMib, String instance, String value) throws ExceptionPsm {
        boolean ipv6 = value != null && value.contains(":") && value.matches("[0-9A-Fa-f:.]+");
        if (!ipv6 && (value == null || !value.matches("(25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}"))) {
            throw new ExceptionPsm("no IP address: " + value);
        }
        if (!setSnmpVal(agentId, addrMib, instance, value)) {
            throw new ExceptionPsm("cannot set " + addrMib + "." + instance);
        }
        setSnmpVal(agentId, addrTypeMib, instance, ipv6 ? "2" : "1");
    }

    @Override
    public String resolveMibName(long agentId, String mibName) {
        return oids.getOrDefault(mibName(mibName), "");
    }

    @Override
    public String resolveOidStr(long agentId, String oid) {
        for (Map.Entry<String, String> entry : oids.entrySet()) {
            if (entry.getValue().equals(oid)) {
                return entry.getKey();
            }
        }
        return oid;
    }

    @Override
    public String getIpAddr(long agentId) {
        return ipAddr;
    }

    @Override
    public String getMacAddr(long agentId) {
        return registeredMacAddr != null ? registeredMacAddr : macAddr;
    }

    @Override
    public void setMacAddr(long agentId, String macAddr) {
        registeredMacAddr = macAddr;
    }

    @Override
    public void setSnmpNameSpaces(long agentId, String nameSpaces) {
        this.nameSpaces = nameSpaces;
    }

    /** Null when the device does not answer Modbus/TCP; basicOnly leaves out the optional identity items. */
    @Override
    public ModbusDeviceIdentity modbusTcpReadDeviceIdentity(long agentId, boolean basicOnly) {
        if (modbus.isEmpty()) {
            return null;
        }
        Map<String, String> fields = new HashMap<>(modbus);
        if (basicOnly) {
            fields.keySet().retainAll(Set.of("VendorName", "ProductCode", "MajorMinorRevision"));
        }
        return new ModbusDeviceIdentity(fields);
    }

    @Override
    public boolean checkAcceptOnTcpPort(long agentId, int tcpPort) {
        return tcpPorts.contains(tcpPort);
    }

    /** The text of the device file's "http <type>" line, null when the device does not answer. */
    @Override
    public String httpOperation(long agentId, HttpOperation operation) {
        return http.get(operation.getType().name());
    }

    /** "0.128.99.0.0.1" gives "00:80:63:00:00:01". */
    @Override
    public String oidStrToMacAddrStr(String oidSuffix) {
        StringBuilder sb = new StringBuilder();
        for (String id : oidSuffix.split("\\.")) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", Integer.parseInt(id)));
        }
        return sb.toString();
    }

    /** The MAU type name of a dot3MauType OID (or of its last sub-id), "Unknown" when it is none. */
    @Override
    public String getMauType(String mauTypeValue) {
        String[] ids = mauTypeValue.split("\\.");
        try {
            int type = Integer.parseInt(ids[ids.length - 1]);
            return type > 0 && type < MAU_TYPES.length ? MAU_TYPES[type] : "Unknown";
        } catch (NumberFormatException e) {
            return "Unknown";
        }
    }

    @Override
    public String getMauDuplex(String mauTypeValue) {
        String type = getMauType(mauTypeValue);
        return type.endsWith("FD") ? "Full" : type.endsWith("HD") ? "Half" : "Unknown";
    }

    @Override
    public String getMauMediaType(String mauTypeOrBitIndex) {
        String type = getMauType(mauTypeOrBitIndex);
        if (type.equals("Unknown")) {
            return type;
        }
        return type.equals("AUI") || type.contains("Broad") || type.matches(".*Base(T|TX|T2|T4|CX|5|2).*") ? "Copper" : "Fiber";
    }

    /** The management station's address towards the agent: the device file's station line, else this machine. */
    @Override
    public String getAssociatedStationInterface(long agentId) {
        return station;
    }

    /**
     * Whether the agent accepts the default SNMP credentials: the community "public" for read access, "private" for
     * write access, each tested when asked for. The communities the agent accepts are the device file's
     * snmpCommunityName entries (SNMP-COMMUNITY-MIB); without them it accepts none.
     */
    @Override
    public boolean testAccessWithDefaultSnmpParams(long agentId, boolean readAccess, boolean writeAccess) {
        TreeMap<String, String> communities = variables.getOrDefault("snmpCommunityName", new TreeMap<>());
        return readAccess && communities.containsValue("public") || writeAccess && communities.containsValue("private");
    }

    /** The MAC address a device answers over HiDiscovery, "" when it does not answer. */
    @Override
    public String hiDiscoveryGetMacAddr(long agentId, int timeoutMs) {
        return hiDiscovery.isEmpty() ? "" : hiDiscovery.getOrDefault("MacAddress", macAddr);
    }

    @Override
    public HiDiscoveryParams hiDiscoveryGetAllParams(long agentId) {
        return hiDiscovery.isEmpty() ? null : new HiDiscoveryParams(hiDiscovery);
    }
}
