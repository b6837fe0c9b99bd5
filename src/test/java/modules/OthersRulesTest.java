/*
 * Checks the narrower rules behind the other families' jobs: trap naming fallbacks,
 * firmware-dependent port layouts, slot-based port numbering, protocol security status, chassis
 * choice and agent recognition. It reuses the run helper of OthersTest, so device files resolve in
 * the same folder. Output is checked with assertLines, which looks for each expected line anywhere
 * in the output without regard to order.
 */
package modules;

import static modules.Output.assertLines;
import static modules.OthersTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The rules that the other device families' jobs rest on. */
class OthersRulesTest {

    @Test
    void lcosTrapWithoutMessageIsNamedByItsResolvedOid() throws Exception {
        // Three traps run in one call; because assertLines ignores order, the expected messages
        // prove that each value appears, not which trap produced it, and one of the three traps
        // must print a null message.
        String out = run("bat54rail_schneider", "bat54.txt",
                "trap", "batOtherTrap", "trap", "HMTRAPSDeepOne", "trap", "1.3.6.1.4.1.248.32.0.251");
        // enterprise.specific, enterprise.0.specific and enterprise.0.0.specific are tried; an "hmTraps" prefix is dropped
        assertLines(out, "message = batOtherTrap", "message = DeepOne", "message = null");
    }

    @Test
    void bat54BeforeLcos7HasTwoLanPortsFixedP2pLinksAndTheMacOfInterface1() throws Exception {
        // The expected point-to-point links start at WlanPort[1.9], and their IDs count from
        // there: 1.14 gives 14 - 9 + 1 = 6, as asserted.
        String out = run("bat54rail_schneider", "bat54_old.txt", "build", "icon");
        assertLines(out, "    FirmwareVersionNumber = 630", "      MacAddress = 00:a0:57:00:00:01",
                "  Port[2]", "    PortIfIndex = 2",
                "  WlanPortContainer[1]", "    PortIfIndex = 4",
                "    WlanPort[1.9]", "      WlanP2PName = Point-2-Point Link 1-1",
                "    WlanPort[1.14]", "      WlanPortP2PId = 6", "deviceIconName = tcsnwa24.png");
        assertFalse(out.contains("Port[3]"), out);
    }

    @Test
    void m580PortsAreSlotDotPortWithoutBackplaneAndInternalInterfaces() throws Exception {
        // The expected numbers follow slot x 100 + port, so Port[3.1] has PortNumber 301 and
        // Port[3.12] has ifIndex 312.
        String out = run("schneider_m580", "m580_ports.txt", "build", "icon");
        assertLines(out, "  Product = Unknown", "  Port[3.1]", "    PortNumber = 301", "  Port[3.12]", "    PortIfIndex = 312",
                "      MacAddress = 00:80:f4:03:00:99", "deviceIconName = null");
        assertFalse(out.contains("Port[1.0]") || out.contains("Port[3.99]") || out.contains("Port[4.")
                || out.contains("RackInformation"), out);
    }

    @Test
    void securityStatusIsUnsecureExactlyForTheOpenTcpPorts() throws Exception {
        // The same four protocols are queried on two device files, and the second must report
        // exactly the telnet and Profinet entries as unsecure.
        String closed = run("schneider_m580", "m580_ports.txt", "get", "/ProtocolStatusHttp", "get", "/ProtocolStatusTelnet",
                "get", "/ProtocolStatusProfinet", "get", "/ProtocolStatusEthernetIP");
        assertLines(closed, "/ProtocolStatusHttp = secure", "/ProtocolStatusTelnet = secure",
                "/ProtocolStatusProfinet = secure", "/ProtocolStatusEthernetIP = secure");
        String open = run("schneider_singleport", "singleport.txt", "get", "/ProtocolStatusHttp", "get", "/ProtocolStatusTelnet",
                "get", "/ProtocolStatusProfinet", "get", "/ProtocolStatusEthernetIP");
        assertLines(open, "/ProtocolStatusHttp = secure", "/ProtocolStatusTelnet = unsecure",
                "/ProtocolStatusProfinet = unsecure", "/ProtocolStatusEthernetIP = secure");
    }

    @Test
    void insysChassisFollowsCountryCodeMsnAndPin() throws Exception {
        assertLines(run("insys_moros", "insys_modem.txt", "build", "icon"), "  Chassis = MoRoS Modem",
                "deviceIconName = moros_modem_isdn.png");
        // The wired variant must print no Network container, while the MLR variant below must
        // print one.
        String wired = run("insys_moros", "insys_wired.txt", "build");
        assertLines(wired, "  Chassis = MoRoS Wired");
        assertFalse(wired.contains("Network"), wired);
        assertLines(run("insys_moros", "insys_mlr.txt", "build", "icon"), "  Product = MLR", "  Chassis = MLR", "  Network",
                "deviceIconName = moros_mlr.png");
        // no PIN, country code or MSN: a LAN router; status variables that do not answer count as 0
        assertLines(run("insys_moros", "insys_lan.txt", "build", "icon"), "  Chassis = MoRoS LAN", "    StatusLanExt = 1",
                "deviceIconName = moros_lan.png");
    }

    @Test
    void meinbergNeedsItsVariableBehindTheNetSnmpSysObjectId() throws Exception {
        // The netsnmp device file sits in a sibling resource folder reached through ../; it is
        // refused here, while OthersTest accepts another device file with the same sysObjectID, so
        // the ID alone does not decide.
        assertLines(run("meinberg_m600mrs", "../generic/netsnmp.txt", "handles"), "handlesAgent(1.3.6.1.4.1.8072.3.2.10) = false");
        assertLines(run("meinberg_m600mrs", "snmp1000.txt", "handles"), "handlesAgent(1.3.6.1.4.1.10297.1.1) = false");
    }
}
