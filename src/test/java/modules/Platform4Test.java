/*
 * Runs a Platform 4 module against a recorded device file and checks the text it prints. Each test
 * passes a module name, a device name and a command list to run, then looks for exact lines with
 * has and hasNot, or compares line positions with indexOf. Because run splits the output into
 * lines, every expected string must equal one whole line, leading spaces included. indexOf finds
 * only the first matching line, so the order checks compare first occurrences.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The platform4 FSM (018) through the platform4_hirschmann PSM: its properties and actions. */
class Platform4Test {

    /**
     * The device name is given without its extension; .txt is appended here under the platform4
     * resource folder, and lines() drops the line terminators.
     */
    static List<String> run(String module, String device, String... commands) throws Exception {
        return stubs.Host.run(module, Path.of("src/test/resources/devices/platform4/" + device + ".txt"), commands).lines().toList();
    }

    /**
     * Fails at the first given line that is missing and prints the whole output with it. Matching
     * uses equals on whole lines, so a line with one space more or less of indent counts as
     * missing.
     */
    static void has(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), () -> "missing \"" + line + "\" in\n" + String.join("\n", out));
        }
    }

    /**
     * The mirror of has: fails at the first given line that occurs anywhere in the output.
     */
    static void hasNot(List<String> out, String... lines) {
        for (String line : lines) {
            assertFalse(out.contains(line), () -> "unexpected \"" + line + "\" in\n" + String.join("\n", out));
        }
    }

    @Test
    void lagMembersGetTheLagIfIndexOnlyWhileActive() throws Exception {
        List<String> out = run("platform4_hirschmann", "mach4000", "build");
        // The indent picks the nesting level: four spaces match the port headers, and six spaces
        // match the properties under them.
        int port11 = out.indexOf("    Port[1.1]");
        int port21 = out.indexOf("    Port[2.1]");
        int port22 = out.indexOf("    Port[2.2]");
        // indexOf gives -1 for an absent header, so this chain rejects a missing port before
        // subList is called. It also rejects ports that come out of order.
        assertTrue(port11 > 0 && port21 > port11 && port22 > port21);
        // subList(port11, port21) spans the Port[1.1] header up to, but not including, the
        // Port[2.1] header, so only that port's lines are searched.
        assertFalse(out.subList(port11, port21).contains("      PortLagIfIndex = 5"), "inactive member ifIndex 1");
        assertTrue(out.subList(port21, port22).contains("      PortLagIfIndex = 5"));
        // No later header bounds the last port, so its slice runs to the end of the output.
        assertTrue(out.subList(port22, out.size()).contains("      PortLagIfIndex = 5"));
    }

    @Test
    void portRedundancyReadsStpAndMrpThroughTheLag() throws Exception {
        List<String> out = run("platform4_hirschmann", "mach4000", "get", "/Module[1]/Port[1.1]/PortRedundancy",
                "get", "/Module[1]/Port[1.2]/PortRedundancy", "get", "/Module[2]/Port[2.1]/PortRedundancy");
        has(out, "  added /Module[1]/Port[1.1]/PortRedundancy/RapidSpanningTreeStatus = Forwarding",
                "  added /Module[1]/Port[1.1]/PortRedundancy/HiperRingStatus = Forwarding",
                // link down: everything inactive
                "  added /Module[1]/Port[1.2]/PortRedundancy/HiperRingStatus = Inactive",
                // LAG member: STP state of LAG ifIndex 5, MRP ring port 5
                "  added /Module[2]/Port[2.1]/PortRedundancy/RapidSpanningTreeStatus = Blocking",
                "  added /Module[2]/Port[2.1]/PortRedundancy/HiperRingStatus = Blocking");
    }

    @Test
    void portRedundancyTakesTheRingPortStateFromAnActiveSrmRow() throws Exception {
        // SRM before RPC: port 4 forwards in the SRM row, blocks in RPC row 1
        List<String> out = run("platform4_hirschmann", "ms20", "get", "/Port[4]/PortRedundancy");
        has(out, "  added /Port[4]/PortRedundancy/HiperRingStatus = Forwarding");
        // hasNot rules out only a forwarding coupling status. A RingCouplingStatus line for port 4
        // with another value would still pass.
        hasNot(out, "  added /Port[4]/PortRedundancy/RingCouplingStatus = Forwarding");
    }

    @Test
    void portRedundancyUsesRpcRowsThatAreActiveAndProtocol3AndTheLocalCouplingPort() throws Exception {
        List<String> out = run("platform4_hirschmann", "ms20", "get", "/Port[1]/PortRedundancy",
                "get", "/Port[2]/PortRedundancy", "get", "/Port[3]/PortRedundancy");
        has(out, "  added /Port[1]/PortRedundancy/SpanningTreeStatus = Inactive",
                "  added /Port[1]/PortRedundancy/HiperRingStatus = Forwarding",
                "  added /Port[2]/PortRedundancy/RingCouplingStatus = Forwarding");
        // RPC row 2 is active but of protocol 1, row 3 of protocol 3 but notInService
        hasNot(out, "  added /Port[2]/PortRedundancy/HiperRingStatus = Forwarding",
                "  added /Port[3]/PortRedundancy/HiperRingStatus = Forwarding",
                "  added /Port[3]/PortRedundancy/RingCouplingStatus = Forwarding");
    }

    @Test
    void qrCodeAndReferenceConfigWithoutSecrets() throws Exception {
        // The commands run in order in one session: build, a get of the reference config, then two
        // traps. The first trap carries one varbind written as name=value.
        List<String> out = run("platform4_hirschmann", "mach4000", "build", "get", "/RefConf",
                "trap", "hmConfigurationChangedTrap", "hmConfigurationChanged.0=2", "trap", "hmConfigurationSavedTrap");
        // The two traps expect different reload lists. The changed trap reloads only /RefConf, and
        // the saved trap reloads /Aca/AcaStatus as well.
        has(out, "  QRCode = 943860001+MACH4002-48G-L3P+0080630A0B0C",
                "/RefConf = <Config>", "<Leaf name=\"hmAgentUserName\" value=\"admin\"/>", "</Config>",
                "message = PSM_TRAP_HM_CONFIGURATION_CHANGED", "reload = /RefConf",
                "message = PSM_TRAP_HM_CONFIGURATION_SAVED", "reload = /Aca/AcaStatus, /RefConf");
        // Each line is checked with contains, not equals, so the text may not appear even inside a
        // longer line.
        assertTrue(out.stream().noneMatch(l -> l.contains("4f2a9c")));
    }

    @Test
    void referenceConfigIsSkippedForL2eFirmwareAndTheTcsesbSysObjectId() throws Exception {
        List<String> out = run("platform4_hirschmann", "ms20", "build");
        has(out, "    FirmwareVersion = L2E-04.2.00");
        assertTrue(out.stream().noneMatch(l -> l.contains("RefConf")));
        // The second device's firmware string has no L2E prefix, so its missing RefConf lines are
        // tied to the SystemObjectID asserted just below.
        out = run("platform4_schneider", "tcsesb", "build");
        has(out, "    FirmwareVersion = 4.1.02", "  SystemObjectID = 1.3.6.1.4.1.3833.1.1.14.10.44");
        assertTrue(out.stream().noneMatch(l -> l.contains("RefConf")));
    }

    @Test
    void securityStatusOfEachCheck() throws Exception {
        // the station (127.0.0.5) is the one RMA network
        List<String> out = run("platform4_hirschmann", "mach4000", "build");
        // Ten statuses are checked in one call, and each must match exactly, with two leading
        // spaces.
        has(out, "  ProtocolStatusHttp = unsecure", "  ProtocolStatusTelnet = secure", "  ProtocolStatusSnmpV1V2 = unsecure",
                "  ProtocolStatusSshV1 = secure", "  HiDiscoveryStatus = secure", "  DefaultPasswordsStatus = unsecure",
                "  PortAccessControlStatus_802_1X = secure", "  SntpOrNtpStatus = secure",
                "  RestrictManagementAccessStatus = secure", "  InboundRulesStatus = secure");
    }

    @Test
    void securityStatusOtherBranches() throws Exception {
        // SSH v1, HiDiscovery read-write, no default-password variable but write access with "private",
        // SNTP accepting broadcasts but PTP as time source, station outside the RMA networks
        List<String> out = run("platform4_hirschmann", "ms20", "build");
        // Nine of the ten are checked again on the second device. All of them flip except
        // DefaultPasswordsStatus and SntpOrNtpStatus, and InboundRulesStatus is not checked here.
        has(out, "  ProtocolStatusHttp = secure", "  ProtocolStatusTelnet = unsecure", "  ProtocolStatusSnmpV1V2 = secure",
                "  ProtocolStatusSshV1 = unsecure", "  HiDiscoveryStatus = unsecure", "  DefaultPasswordsStatus = unsecure",
                "  PortAccessControlStatus_802_1X = unsecure", "  SntpOrNtpStatus = secure",
                "  RestrictManagementAccessStatus = unsecure");
        // nothing configured: SSH not disabled, no time source, no RMA operation, no default credentials accepted
        out = run("platform4_emerson", "emerson", "build");
        // unsecurable is a third value beside secure and unsecure.
        has(out, "  ProtocolStatusSshV1 = unsecure", "  SntpOrNtpStatus = unsecure", "  RestrictManagementAccessStatus = unsecurable",
                "  DefaultPasswordsStatus = secure");
        // default passwords changed: the "public" community does not matter then
        has(run("platform4_schneider", "tcsesb", "build"), "  DefaultPasswordsStatus = secure");
    }

    @Test
    void signalIsReadAndTriggered() throws Exception {
        List<String> out = run("platform4_hirschmann", "mach4000", "get", "/Signal", "set", "/Signal", "On", "get", "/Signal",
                "set", "/Signal", "Triggered", "get", "/Signal");
        has(out, "/Signal = Off", "/Signal = On", "/Signal = Triggered");
        // has alone would accept the states in any order. Comparing the first indexOf positions
        // requires On to be printed before Triggered.
        assertTrue(out.indexOf("/Signal = On") < out.indexOf("/Signal = Triggered"));
        // no blinking variable: no Signal property
        out = run("platform4_garrettcom", "magnum", "build");
        assertTrue(out.stream().noneMatch(l -> l.contains("Signal")));
    }

    @Test
    void trapDestinations() throws Exception {
        List<String> out = run("platform4_hirschmann", "mach4000", "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.7",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.7", "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.99",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.7");
        // The first IsTrapDest runs before SetTrapDest and must answer false. Its position marks
        // the point that the set's list must come after.
        int set = out.indexOf("isTrapDest=false");
        has(out, "trapDestList=10.0.0.99", "trapDestList=10.0.0.7", "isTrapDest=true");
        assertTrue(set >= 0 && out.indexOf("trapDestList=10.0.0.7") > set);
        assertFalse(out.contains("success=false"));
    }

    @Test
    void trapDestinationCannotBeSetWithoutAFreeEntry() throws Exception {
        // The set must fail and the later remove must succeed. lastIndexOf finds the last
        // success=true, which has to lie after the first success=false.
        List<String> out = run("platform4_hirschmann", "ms20", "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.7",
                "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.7");
        // set fails, removing an address that is no destination succeeds
        assertTrue(out.indexOf("success=false") >= 0 && out.indexOf("success=false") < out.lastIndexOf("success=true"));
    }

    @Test
    void snmpV1Communities() throws Exception {
        // Each run does a single SetConfigSnmpV1 action with both community names, so the one
        // success line expected here answers that action.
        has(run("platform4_hirschmann", "mach4000", "action", "SnmpConfig", "SetConfigSnmpV1", "getCommunity=ro1",
                "setCommunity=rw1"), "success=true");
        // no read-only and read-write entries for any address
        has(run("platform4_hirschmann", "ms20", "action", "SnmpConfig", "SetConfigSnmpV1", "getCommunity=ro1",
                "setCommunity=rw1"), "success=false");
    }
}
