/*
 * Runs one end-to-end job per device family, each a single call to run with a module name, a
 * device file from the others resource folder and a command list, and checks the printed lines
 * with assertLines. Because assertLines only tests that each line appears somewhere, a repeated
 * attribute such as PortIfIndex can be matched by any port, and order is never checked.
 * assertFalse on substrings covers entries that must be absent. The trap-destination tests rely on
 * commands in one call running in the given order.
 */
package modules;

import static modules.Output.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** One test a job of the other device families (BAT54, CSC, Dragon PTN, HiProvision, INSYS, Meinberg, OWL, Schneider, SNMP-1000). */
class OthersTest {

    /**
     * Path.of joins the folder and file name without normalising, so a file such as
     * ../generic/netsnmp.txt reaches a sibling resource folder; the relative path also ties the
     * tests to the project root as working directory.
     */
    static String run(String module, String file, String... commands) throws Exception {
        return stubs.Host.run(module, Path.of("src/test/resources/devices/others", file), commands);
    }

    @Test
    void bat54RailBuildsAgentLanWlanAndP2pPortsAndHandlesLcosTraps() throws Exception {
        // The arguments after each trap name are name=value variable bindings, and the last trap
        // is named only by the number 2; per the expected lines, the etelnet(2) value shows up as
        // telnet in the login message, and trap 2 with ifIndex 2 is tied to /Port[2]/PortLink.
        String out = run("bat54rail_schneider", "bat54.txt", "handles", "build",
                "get", "/WlanPortContainer[1]/WlanPort[1.10]/WlanPortSignalNoiseRatio",
                "trap", "hmTrapsLogin", "a.0=1", "b.0=2", "c.0=3", "d.0=4", "e.0=5", "f.0=etelnet(2)", "g.0=10.0.0.9",
                "trap", "hmTrapsAuthstation", "a.0=1", "b.0=2", "c.0=3", "d.0=00:11:22:33:44:55",
                "trap", "hmTrapsWlanNewThing", "trap", "2", "ifIndex.2=2", "icon");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.3833.1.10.8.40) = true",
                "  Product = TCSNWA", "  Chassis = TCSGWA24-DUAL", "  ChassisSerialNumber = 4711", "  WlanCountry = Germany",
                "    FirmwareVersionNumber = 8500", "    FirmwareVersion = 8.50.0012",
                "      NetMask = 255.255.255.0", "      DefaultGateway = 10.0.0.1", "      MacAddress = 00:a0:57:00:00:02",
                "  Port[2]", "    PortDot1dPortNumber = 2", "    PortName = LAN-2", "    LanPortInstance[2]",
                "  WlanPortContainer[1]", "    WlanPortRadioBand = 2.4GHz", "    WlanPortRadioChannel = 11",
                "    WlanPortEncryption = wpa2",
                "    WlanPort[1.1]", "      WlanPortSSID = PLANT", "      WlanPortStations = 2", "      PortIfIndex = 5",
                "    WlanPort[1.2]", "      WlanPortSSID = GUEST", "      PortIfIndex = 6",
                "    WlanPort[1.10]", "      WlanP2PName = WLAN-1 Point-2-Point Link 1-2", "      WlanPortP2PId = 2",
                "/WlanPortContainer[1]/WlanPort[1.10]/WlanPortSignalNoiseRatio = 32",
                "agent MAC = 00:a0:57:00:00:02",
                "message = ${PSM_TRAP_LOGIN}, ${ACCESS}: telnet, ${IP_ADDRESS}: 10.0.0.9",
                "message = ${PSM_TRAP_AUTHENTICATED_WLAN_STATION}, ${MAC_ADDRESS}: 00:11:22:33:44:55",
                "message = WlanNewThing", "component = /Port[2]/PortLink",
                "deviceIconName = tcsgwa24.png");
        // Only two LAN ports are expected, so a third must not be built.
        assertFalse(out.contains("Port[3]"), out);
    }

    @Test
    void cscBoardsByTheirSysObjectId() throws Exception {
        // The two device files differ by sysObjectID, and each board must get only its own
        // attributes: the encoder lacks the door contact, the decoder below lacks the heartbeat.
        String ebg = run("csc_encoder_decoder", "csc_ebg.txt", "build", "get", "/Agent/Interface/DefaultGateway", "icon");
        assertLines(ebg, "  Vendor = CSC", "  Product = Encoder-Board EBG 3", "      MacAddress = 00:0d:f1:00:00:01",
                "  NMSHeartbeat = alive", "  SetErrorContact = Error", "  SLAError = noError",
                "agent name spaces = EBG-MIB,RFC1213-IPROUTE-MIB",
                "/Agent/Interface/DefaultGateway = 10.0.0.254", "deviceIconName = ebg.png");
        assertFalse(ebg.contains("DoorContact"), ebg);
        String dbg = run("csc_encoder_decoder", "csc_dbg.txt", "build", "icon");
        assertLines(dbg, "      MacAddress = 00:0d:f1:00:00:22", "  Alarmstream = stream 3 lost", "  DoorContact = opened",
                "  DoorContactMonitoring = triggered", "agent name spaces = DBG-MIB,RFC1213-IPROUTE-MIB", "deviceIconName = dbg.png");
        assertFalse(dbg.contains("NMSHeartbeat"), dbg);
    }

    @Test
    void dragonPtnModulesCsmPowerSuppliesDcnPortsAndTrapDestination() throws Exception {
        // IsTrapDest, RemoveTrapDest and IsTrapDest again on the same address; the check must
        // answer true once and false once, though assertLines would also pass if the two answers
        // came in the other order.
        String out = run("dragon_ptn", "dragon.txt", "handles", "build", "icon",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.5",
                "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.5",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.5");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.248.16.1) = true", "  Chassis = Dragon PTN2209", "      MacAddress = 00:80:63:aa:00:01",
                "  Module[1]", "    ModuleType = PTN-4-GC-LW", "    Port[1.4]", "      PortIfIndex = 11",
                "  Module[3]", "    ModuleType = PTN-9-L3EA-L", "    PortsPerModule = 8", "    Port[3.5]", "      PortIfIndex = 25",
                "  CSM[1]", "    CsmType = CSM310-A", "  Powersupply[1]", "    PowersupplyType = DCP-A", "  DCN[1]",
                "    DcnIpAddress = 10.0.0.2",
                "deviceIconName = Dragon PTN2209.png",
                "isTrapDest=true", "trapDestList=10.0.0.5", "isTrapDest=false", "checkTrapReception=false");
        // Upper bounds on the build: no fifth module, second CSM or second power supply may
        // appear.
        assertFalse(out.contains("Module[5]") || out.contains("CSM[2]") || out.contains("Powersupply[2]"), out);
        assertLines(run("dragon_ptn", "owl.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.17.1) = false");
    }

    @Test
    void hiProvisionMplsServicesAndTunnels() throws Exception {
        // Two services with different alarm states are expected, so both the major and the none
        // line must appear somewhere in the output.
        String out = run("hiprovision", "hiprovision.txt", "handles", "build");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.248.16.2) = true", "  Vendor = OTN Systems", "  Product = TXCare",
                "  MplsServiceList = \"SCADA\",\"CCTV\"",
                "    MplsService[7]", "      MplsServiceName = CCTV", "      MplsServiceType = E-LAN",
                "      MplsServiceAlarmState = major", "      MplsServiceAlarmState = none",
                "    MplsTunnel[12]", "      MplsTunnelName = T-A-B", "      MplsTunnelType = LSP",
                "      MplsTunnelAlarmState = minor");
    }

    @Test
    void insysMorosUmtsContainersAndFirmware() throws Exception {
        // Some attributes are expected as the literal null, so they are still printed when they
        // carry no value.
        String out = run("insys_moros", "insys_umts.txt", "handles", "build", "icon");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.34081.1.10.10) = true", "  Vendor = INSYS", "  Product = MoRoS",
                "  Chassis = MoRoS UMTS", "    FirmwareVersion = 2.11.4", "    FirmwareVersionNumber = 314",
                "  InternalDevice = UMTS modem", "  MobileNetwork", "    Login = 1", "    NetworkName = null",
                "  Dial", "    DialIn", "      VPNDialIn = 1", "    DialOut", "      StatusDialOut = 2", "    DialSince = null",
                "  LanExt", "    IPSecLanExt = 1", "    LANIp = 192.168.1.1", "    LANNetMask = 0.0.0.0",
                "deviceIconName = moros_umts_gprs_hspa.png");
    }

    @Test
    void meinbergLantimeFirmwareSatellitesAndTwoTrapReceivers() throws Exception {
        String out = run("meinberg_m600mrs", "meinberg_m600.txt", "handles", "build", "icon",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.8",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.9",
                "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.7",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.8");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.5597.3) = true", "  Vendor = Meinberg", "  Chassis = M600/MRS",
                "    FirmwareVersion = V6.20.009", "    FirmwareVersionNumber = 620", "      GPSSatellites = 9",
                "deviceIconName = lantime-m600-mrs.png", "success=false", "isTrapDest=true", "trapDestList=10.0.0.8");
        // A second device file that answers with the netsnmp sysObjectID is still accepted by this
        // module, unlike the netsnmp file refused in OthersRulesTest.
        String netSnmp = run("meinberg_m600mrs", "meinberg_netsnmp.txt", "handles", "build", "icon");
        assertLines(netSnmp, "handlesAgent(1.3.6.1.4.1.8072.3.2.10) = true", "  Vendor = Meinberg", "  Chassis = GPS",
                "deviceIconName = lantime-gps.png");
    }

    @Test
    void owlEthernetAndMobilePortsWithWanValues() throws Exception {
        // Ports are not numbered by ifIndex: Port[2] has ifIndex 3 and the cellular interface at
        // ifIndex 4 becomes MobilePort[1], so no Port[3] may appear.
        String out = run("owl", "owl.txt", "handles", "build", "icon");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.248.17.1) = true", "  Product = OWL", "  Chassis = OWL LTE",
                "    FirmwareVersion = 6.2.6",
                "  Port[2]", "    PortIfIndex = 3", "    PortType = TP",
                "  MobilePort[1]", "    PortType = Cellular", "    PortIfIndex = 4", "    WanMobileOperator = Telekom.de",
                "    WanMobileSignalStrength = -71", "    WanMobileSimCard = 1",
                "    WanInfoIMEI = 356938035643809", "deviceIconName = owl-lte.png");
        assertFalse(out.contains("Port[3]"), out);
        // The owl and dragon_ptn modules each refuse the other's device file; the dragon test
        // above checks the reverse pairing.
        assertLines(run("owl", "dragon.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.16.1) = false");
        // A second firmware release, built on its own, must give the number 8110.
        assertLines(run("owl", "owl_fw811.txt", "build"), "    FirmwareVersionNumber = 8110");
    }

    @Test
    void schneiderM580RackPortsRedundancyAndSecurity() throws Exception {
        // The two get commands read the redundancy of two ports after the build; each prints what
        // it added, one under rapid spanning tree and one under spanning tree.
        String out = run("schneider_m580", "m580.txt", "handles", "build", "icon",
                "get", "/Port[2.1]/PortRedundancy", "get", "/Port[2.2]/PortRedundancy");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.3833.1.7.255.48) = true", "  Product = BMEP582040", "  Chassis = BMEP582040",
                "agent name spaces = TFPRIVATE-MIB,TFPRIVATE-PRODUCTS-MIB,EtherLike-MIB",
                "device name spaces = TFPRIVATE-MIB,TFPRIVATE-PRODUCTS-MIB,EtherLike-MIB",
                "      MacAddress = 00:80:f4:01:02:99", "agent MAC = 00:80:f4:01:02:99",
                "  RackInformation", "    RackSlot[2]", "      RackDeviceID = 00:80:F4:0A:0B:0C",
                "    RackSlotCapacity = 4", "    RackUsedSlots = --x-",
                "  Port[2.1]", "    PortDuplex = Full", "  Port[2.2]", "    PortDuplex = Half",
                "  ProtocolStatusHttp = unsecure", "  ProtocolStatusTelnet = secure", "  ProtocolStatusEthernetIP = unsecure",
                "deviceIconName = BMEP.png", "defaultDeviceIconName = schneider.png",
                "  added /Port[2.1]/PortRedundancy/RapidSpanningTreeStatus = Forwarding",
                "  added /Port[2.2]/PortRedundancy/SpanningTreeStatus = Inactive");
        // No 802.1X status, and no Port[2.4] or Port[2.99], may be built from this rack.
        assertFalse(out.contains("PortAccessControlStatus_802_1X") || out.contains("Port[2.4]") || out.contains("Port[2.99]"), out);
    }

    @Test
    void schneiderSinglePortProductMacAndSecurity() throws Exception {
        String out = run("schneider_singleport", "singleport.txt", "handles", "build", "icon");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.3833.1.7.255.26) = true", "  Product = 140NOC7710X", "  Chassis = 140NOC771",
                "      MacAddress = 00:80:f4:05:06:07", "agent MAC = 00:80:f4:05:06:07",
                "  ProtocolStatusTelnet = unsecure", "  ProtocolStatusProfinet = unsecure", "  ProtocolStatusHttp = secure",
                "deviceIconName = 140NOE_C.png");
        assertFalse(out.contains("Port[2]"), out);
    }

    @Test
    void snmp1000AlarmContainersAndFirmware() throws Exception {
        // Only the asserted indexes may exist: Fan[2], Temp[2], DigitalInput[1] and any indexed
        // CPUVoltage entry must be absent, while the CPUVoltages line itself is present.
        String out = run("snmp1000", "snmp1000.txt", "handles", "build");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.10297.1.1) = true", "  Vendor = Advantech", "  Chassis = SNMP 1000",
                "    FirmwareVersion = V1.12b", "      MacAddress = 00:d0:c9:00:10:02",
                "    Fan[1]", "    Temp[1]", "    Voltage[3]", "    PowerSuply[1]", "    DigitalInput[4]",
                "      CPUFan[1]", "      CPUTemp[1]", "    CPUVoltages");
        assertFalse(out.contains("Fan[2]") || out.contains("Temp[2]") || out.contains("DigitalInput[1]")
                || out.contains("CPUVoltage["), out);
    }
}
