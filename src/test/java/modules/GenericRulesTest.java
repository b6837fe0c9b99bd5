package modules;

import static modules.Output.assertLines;
import static modules.GenericTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The rules that the generic FSM and PSM jobs rest on. */
class GenericRulesTest {

    @Test
    void valueMapsFallBackToTheirDefaultAndTemplatesTakeTheSiblingValues() throws Exception {
        // build runs before both gets, so the gets answer from an already built tree.
        String out = run("zwitch", "switch.txt", "build", "get", "/Port[2]/PortVlanGvrpStatus",
                "get", "/Port[2]/PortVlanIngressFiltering");
        // "1=On,2=Off,default=Unavailable": testing(3) and a missing ifAdminStatus take the default
        assertLines(out, "    PortInterface[lo0]", "      PortAdmin = Unavailable", "  Port[3]", "    PortAdmin = Off");
        // "{../PortIfIndex}.{../PortMauIndex}" reads ifMauAutoNegAdminStatus.2.1
        assertLines(out, "    PortAutoNeg = Off");
        // "1=On,default=Off" with "{../PortDot1dPortNumber}": disabled(2) and false(2) are no keys
        assertLines(out, "/Port[2]/PortVlanGvrpStatus = Off", "/Port[2]/PortVlanIngressFiltering = Off");
    }

    @Test
    void mauMediaComesFromTheTypeListBitsWhenTheTypeIsUnknown() throws Exception {
        String out = run("zwitch", "switch.txt", "build");
        // ifMauType 0.0 is no MAU type; bits 23 and 24 (1000BaseLXHD, 1000BaseLXFD) are both fiber
        assertLines(out, "    PortType = Unknown", "    PortMediaType = Fiber", "    PortDuplex = Unknown");
    }

    @Test
    void forwardingDatabasesCountUsersPerPortWithoutSelfEntries() throws Exception {
        // dot1d: the address column; two users on port 2 give no single user; the self(4) entry on port 3 does not count
        assertLines(run("zwitch", "switch.txt", "build"), "    NumberOfUsers = 3", "    PortNumberOfUsers = 2",
                "    PortUser = ", "    PortNumberOfUsers = 0");
        // Q-BRIDGE and IEEE 802.1Q: the MAC address is the last six sub-ids of the row
        assertLines(run("smartmanaged_hirschmann", "gecko.txt", "get", "/Agent/NumberOfUsers"), "/Agent/NumberOfUsers = 1",
                "  added /Port[1]/PortNumberOfUsers = 0", "  added /Port[2]/PortUser = ec:e5:55:0a:0b:42");
        assertLines(run("lionp", "lionp.txt", "build"), "    PortUser = 00:80:63:00:00:51");
    }

    @Test
    void loadIsComputedFromTheCounterDeltasOfTwoReads() throws Exception {
        // The first get of port 1 is the first sample and gives 0.0. The second gives 300*160 +
        // 99999*8 = 847992 bit in 1 s, which is 0.848 % of 100000000 bit/s, shown as 0.85.
        String out = run("zwitch", "switch.txt", "get", "/Port[1]/PortInLoad", "get", "/Port[1]/PortInLoad",
                "get", "/Port[3]/PortInLoad");
        // first read: no previous sample; second: (300 packets * 160 + 99999 octets * 8) bit over 1 s at 100 Mbit/s,
        // the octet counter having wrapped; a port without speed has no load
        assertLines(out, "/Port[1]/PortInLoad = 0.0", "/Port[1]/PortInLoad = 0.85", "/Port[3]/PortInLoad = 0.0");
        // a port that answers the 64-bit counters: 125000000 octets * 8 bit over 1 s at 10 Gbit/s
        out = run("zwitch", "switch.txt", "get", "/Port[2]/PortInLoad", "get", "/Port[2]/PortInLoad");
        // 125000000 * 8 = 1000000000 bit of 10000000000 bit/s is 10.0 %.
        assertLines(out, "/Port[2]/PortInLoad = 10.0");
    }

    @Test
    void stpPortStatesMapToForwardingBlockingAndInactiveOnLinkDown() throws Exception {
        // All three ports are read in one run. Port 3 has its link down, which is what makes it
        // Inactive.
        String out = run("zwitch", "switch.txt", "get", "/Port[1]/PortRedundancy", "get", "/Port[2]/PortRedundancy",
                "get", "/Port[3]/PortRedundancy");
        // dot1dStpVersion rstp(2): the state goes to RapidSpanningTreeStatus
        assertLines(out, "  added /Port[1]/PortRedundancy/RapidSpanningTreeStatus = Forwarding",
                "  added /Port[2]/PortRedundancy/RapidSpanningTreeStatus = Blocking",
                "  added /Port[3]/PortRedundancy/RapidSpanningTreeStatus = Inactive");
        // With rstp the state is written only under RapidSpanningTreeStatus, never under the plain
        // SpanningTreeStatus.
        assertFalse(out.contains("/PortRedundancy/SpanningTreeStatus"), out);
    }

    @Test
    void linkTrapOfAnUnknownInterfaceIsLeftToTheGenericHandling() throws Exception {
        // Trap "3" is linkUp. ifIndex 9 has no port, so the component stays "/" instead of a
        // PortLink path.
        assertLines(run("zwitch", "switch.txt", "trap", "3", "ifIndex.9=9"),
                "message = ${PSM_TRAP_LINK_UP}, ${PSM_INTERFACE}: 9", "component = /");
    }

    @Test
    void additionalMibValueCheckMustMatchBesideTheSysObjectIdPrefix() throws Exception {
        // both under 1.3.6.1.4.1.248.: GECKO* needs lldpLocSysDesc, the LioN-P entry a bdDevMgmtProductId OID
        assertLines(run("smartmanaged_hirschmann", "lionp.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.11.70.1) = false");
        assertLines(run("lionp", "gecko.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.11.99) = false");
        // An agent outside enterprise 248 is refused, even with its own device file.
        assertLines(run("lionp", "switch.txt", "handles"), "handlesAgent(1.3.6.1.4.1.4711.1) = false");
    }
}
