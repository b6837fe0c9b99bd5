/*
 * Runs the Platform 5 FSM through one module and one device file and checks the printed text. run
 * returns the whole output as one string. assertLines then looks for each expected string followed
 * by a newline, so one expected string may span several consecutive lines joined by \n, in that
 * order. A few tests call Host.run directly with other modules and device files to reach other
 * branches. assertLines is also used by the PSM tests.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.Host;

/** The platform5 FSM's properties and actions (issue 7, jobs 1 and 2), run through platform5_hirschmann on an RSPE. */
class Platform5FsmTest {

    /**
     * Every test that uses this helper shares the same module and device file; only the commands
     * change.
     */
    static String run(String... commands) throws Exception {
        return Host.run("platform5_hirschmann", Path.of("src/test/resources/devices/platform5/rspe.txt"), commands);
    }

    /**
     * The appended \n anchors the end of the last expected line, so "PortPowerState = O" would not
     * match "On". The start is not anchored, so "added /Port[1]..." matches the printed "  added
     * /Port[1]..." with its two leading spaces. On failure, the message shows the line, then ---,
     * then the output.
     */
    static void assertLines(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line + "\n"), line + "\n---\n" + out);
        }
    }

    @Test
    void externalMemoriesWithTypeAndSyncState() throws Exception {
        String out = run("build", "get", "/Aca[1]/AcaStatus");
        // The first string spans three lines: the Aca[1] header with its icon, then its number,
        // then its type, with nothing in between.
        assertLines(out, "  Aca[1] (icon aca31.png)\n    AcaNumber = 1\n    AcaType = SD", "  Aca[2]\n    AcaNumber = 2\n    AcaType = USB",
                "    AcaSerialNumber = SD0815", "    AcaProductName = ACA31",
                // the active SD card is not in sync with the device; the USB slot is empty
                "  added /Aca[1]/AcaStatus = Not in sync", "  added /Aca[2]/AcaStatus = Not present");
    }

    @Test
    void configurationSignatureStatusAndReferenceConfig() throws Exception {
        String out = run("build", "get", "/RefConf", "trap", "hm2ConfigurationSavedTrap");
        assertLines(out, "  ConfigurationSignature = 3C4F9A0B", "  ConfigurationStatus = Not Saved", "/RefConf = hostname rspe-1\nvlan 1",
                "message = ${PSM_TRAP_HM_CONFIGURATION_SAVED}\ncomponent = none\nreload = /ConfigurationStatus, /ConfigurationSignature");
        // The check covers the whole output string, so no line anywhere may contain the word
        // encrypted.
        assertFalse(out.contains("encrypted"), out);
    }

    @Test
    void agentInterfaceGatewayAndNetmask() throws Exception {
        // Gateway and netmask must follow the Interface header directly, in this order, at six
        // spaces of indent.
        assertLines(run("build"), "    Interface\n      DefaultGateway = 10.0.0.1\n      NetMask = 255.255.240.0");
    }

    @Test
    void licensedFeaturesTsnAndQrCode() throws Exception {
        String out = run("build", "get", "/Features/Feature[SNMPv3 Traps]/FeatureActive",
                "get", "/Features/Feature[802.1AS-2020 up to 2 instances]/FeatureActive");
        // The bracketed feature names contain spaces and dots and are passed to get exactly as
        // written. The two features must report Yes and No respectively.
        assertLines(out, "/Features/Feature[SNMPv3 Traps]/FeatureActive = Yes", "/Features/Feature[802.1AS-2020 up to 2 instances]/FeatureActive = No",
                "  Hm2Tsn = On", "  QRCode = 942135999+RSPE35-24044O7T99+008063A1B2C3");
    }

    @Test
    void runningStoredBackupAndBootFirmware() throws Exception {
        // the running image is the first RAM image row (the configuration row before it is skipped)
        assertLines(run("build"), "    FirmwareVersion = HiOS-2A-08.0.01\n    FirmwareVersionNumber = 8001\n    FirmwareVersionStored = HiOS-2A-08.0.01\n"
                + "    FirmwareVersionBackup = HiOS-2A-07.1.04\n    FirmwareVersionBootCode = HiOS-2A-07.0.00");
    }

    @Test
    void portLoadPowerStateAndSfp() throws Exception {
        String out = run("build");
        // The SFP data must form one block of five lines. The dBm line fits 0.2512 read as
        // milliwatts: 10 × log10(0.2512) ≈ -6.0.
        assertLines(out, "    PortInLoad = 12.34\n    PortPowerState = On", "    PortPowerState = Off\n    Signal = On",
                "      PortType = M-SFP-SX/LC\n      PortSfpTemperature = 38\n      PortSfpPowerTx = 0.2512\n      PortSfpPowerRx = 0.18\n"
                + "      PortSfpPowerTxdBm = -6.0");
    }

    @Test
    void lagMembersGetTheDot1dPortNumberOfTheirLag() throws Exception {
        String out = run("build");
        // Port 1 keeps dot1d number 1, equal to its own number. The LAG member shows LagIfIndex
        // 401 followed directly by dot1d number 9 and then its PortRedundancy entry.
        assertLines(out, "  Port[1]\n    PortNumber = 1\n    PortIfIndex = 1", "    PortDot1dPortNumber = 1",
                "  Port[3]\n    PortNumber = 3\n    PortIfIndex = 3", "    PortLagIfIndex = 401\n    PortDot1dPortNumber = 9\n    PortRedundancy");
    }

    @Test
    void portRedundancyPerMechanism() throws Exception {
        String out = run("get", "/Port[1]/PortRedundancy", "get", "/Port[2]/PortRedundancy", "get", "/Port[3]/PortRedundancy",
                "get", "/Port[4]/PortRedundancy", "get", "/Module[2]/Port[2.1]/PortRedundancy", "get", "/Module[2]/Port[2.2]/PortRedundancy",
                "get", "/Module[2]/Port[2.4]/PortRedundancy");
        assertLines(out, "added /Port[1]/PortRedundancy/RapidSpanningTreeStatus = Forwarding", "added /Port[1]/PortRedundancy/LinkBackupStatus = Forwarding",
                "added /Port[2]/PortRedundancy/RingCouplingStatus = Forwarding", "added /Port[2]/PortRedundancy/LinkBackupStatus = Blocking",
                // the LAG member is judged by the STP state of its LAG (dot1d 9)
                "added /Port[3]/PortRedundancy/RapidSpanningTreeStatus = Blocking",
                // link down: everything inactive
                "added /Port[4]/PortRedundancy/HiperRingStatus = Inactive",
                "added /Module[2]/Port[2.1]/PortRedundancy/HiperRingStatus = Forwarding", "added /Module[2]/Port[2.2]/PortRedundancy/HiperRingStatus = Blocking",
                "added /Module[2]/Port[2.2]/PortRedundancy/RingCouplingStatus = Forwarding", "added /Module[2]/Port[2.4]/PortRedundancy/HiperRingStatus = Blocking");
        // A second session sends two traps. p.1=1 and b.1=2 name the primary and backup ports, and
        // ps.1=1 and bs.1=3 their states, which the expected message shows as Forwarding and
        // Inactive.
        out = run("trap", "hm2DlrRingStatusTrap", "trap", "hm2LinkBackupStatusTrap", "p.1=1", "b.1=2", "ps.1=1", "bs.1=3");
        // The link-backup message keeps two spaces after its comma. Its reload list covers both
        // ports' PortRedundancy and PortLink entries.
        assertLines(out, "message = ${PSM_TRAP_HM2_REDUNDANCY_DLR}\ncomponent = none\nreload = /Module[2]/Port[2.1]/PortRedundancy, /Module[2]/Port[2.2]/PortRedundancy",
                "message = ${PSM_TRAP_LINK_BACKUP} ${PSM_PRIMARY_PORT}: ${PSM_PORT} 1: Forwarding,  ${PSM_BACKUP_PORT}: ${PSM_PORT} 2: Inactive",
                "reload = /Port[1]/PortRedundancy, /Port[2]/PortRedundancy, /Port[1]/PortLink, /Port[2]/PortLink");
    }

    @Test
    void powerSuppliesAndRelays() throws Exception {
        String out = run("build", "get", "/Relay[1]/RelayStatus");
        // Supply number 5 is printed under the name 3-1 rather than under its number.
        assertLines(out, "  Powersupply[1]\n    PowersupplyNumber = 1\n    PowersupplyStatus = On",
                "  Powersupply[3-1]\n    PowersupplyNumber = 5\n    PowersupplyStatus = On",
                "  added /Relay[1]/RelayStatus = Close", "  added /Relay[2]/RelayStatus = Open");
        // No line may mention Powersupply[2], so that supply is left out entirely rather than
        // listed with any status.
        assertFalse(out.contains("Powersupply[2]"), out);
    }

    @Test
    void ringManagerCouplingRcpAndSubRings() throws Exception {
        // The build prints SrmVlanID = 100, and the get after the set prints 200. assertLines does
        // not check which of the two comes first.
        String out = run("build", "set", "/SubRings/SubRing[1]/SrmVlanID", "200", "get", "/SubRings/SubRing[1]/SrmVlanID", "trap", "hm2MrpReconfig");
        assertLines(out, "  RingManager = rmRedOk\n  RingCoupling = cplRedOk\n  RcpRedundancy = cplNoRed\n  RcpRole = rcpMaster",
                "    SubRing[1]\n      SrmRingName = sub-a\n      SrmRowStatus = active\n      SrmAdminState = manager",
                "      SrmRingport = 6\n      SrmRingportOperState = forwarding\n      SrmRingProtocol = iec-62439-mrp\n      SrmVlanID = 100",
                "/SubRings/SubRing[1]/SrmVlanID = 200", "message = ${PSM_TRAP_HM_MRP_RECONFIG}");
        // contains leaves the end of this reload line open, so further paths may follow on the
        // same line.
        assertTrue(out.contains("reload = /RingManager, /Module[2]/Port[2.1]/PortRedundancy"), out);
    }

    @Test
    void deviceSecurityAndSecurityStatus() throws Exception {
        // The Security block and fifteen protocol statuses must appear as one unbroken run of
        // lines, in exactly this order.
        assertLines(run("build"), "  Security\n    SecurityReason = TelnetEnabled\n    SecurityStatus = Error",
                "  ProtocolStatusHttp = unsecure\n  ProtocolStatusTelnet = secure\n  ProtocolStatusSnmpV1V2 = unsecure\n  ProtocolStatusTftp = secure\n"
                + "  ProtocolStatusIEC61850 = secure\n  ProtocolStatusProfinet = secure\n  ProtocolStatusEthernetIP = secure\n  ProtocolStatusSshV1 = secure\n"
                + "  HiDiscoveryStatus = unsecure\n  InboundRulesStatus = secure\n  OutboundRulesStatus = unsecure\n  DefaultPasswordsStatus = unsecure\n"
                + "  PortAccessControlStatus_802_1X = unsecure\n  SntpOrNtpStatus = secure\n  RestrictManagementAccessStatus = secure");
    }

    @Test
    void l3RulesCountOnlyWhenMappedByAnActiveMappingInThatDirection() throws Exception {
        // rspe: rule 2 (10/8) mapped inbound, the accept-anything rule 1 outbound (and inbound by an inactive mapping)
        assertLines(run("build"), "  InboundRulesStatus = secure\n  OutboundRulesStatus = unsecure");
        // default policy accept
        String aff = Host.run("platform5_eagle_abb", Path.of("src/test/resources/devices/platform5/aff.txt"), "build");
        // Both directions are unsecure here, inbound included, unlike the first device.
        assertLines(aff, "  InboundRulesStatus = unsecure\n  OutboundRulesStatus = unsecure");
        // the accept-anything rule is mapped nowhere
        String srbx = Host.run("platform5_abb_drives", Path.of("src/test/resources/devices/platform5/srbx.txt"), "build");
        // Both directions are secure, so a rule that no mapping uses counts against neither.
        assertLines(srbx, "  InboundRulesStatus = secure\n  OutboundRulesStatus = secure");
    }

    @Test
    void signalOfDeviceAndPorts() throws Exception {
        String out = run("get", "/Signal", "set", "/Signal", "Triggered", "get", "/Signal", "set", "/Port[2]/Signal", "Off", "get", "/Port[2]/Signal");
        // The device and port 2 each take their own set, and each get reads back its own path.
        assertLines(out, "/Signal = Off", "/Signal = Triggered", "/Port[2]/Signal = Off");
    }

    @Test
    void getIpParams() throws Exception {
        // Each field is a separate expected string, so each must be a whole line but their order
        // is not checked.
        assertLines(run("action", "IpParams", "GetIpParams"), "success=true", "macAddress=00:80:63:A1:B2:C3", "ipAddress=10.0.0.5",
                "netMask=255.255.240.0", "gatewayIpAddress=10.0.0.1", "stationName=rspe-1", "vendorName=Hirschmann", "writable=true");
    }

    @Test
    void setIpParamsWritesAddressAndPrefixLength() throws Exception {
        String out = run("action", "IpParams", "SetIpParams", "ipAddress=10.0.0.7", "netMask=255.255.255.0", "gatewayIpAddress=10.0.0.1",
                "stationName=rspe-1", "action", "IpParams", "GetIpParams");
        assertLines(out, "success=true\nusedProtocol=SNMP\nerrorIpAddress=false\nerrorNetMask=false", "ipAddrChanged=true",
                "ipAddress=10.0.0.7\nnetMask=255.255.255.0\ngatewayIpAddress=10.0.0.1");
    }

    @Test
    void setIpParamsRejectsAGatewayThatIsNoAddress() throws Exception {
        String out = run("action", "IpParams", "SetIpParams", "ipAddress=10.0.0.5", "netMask=255.255.240.0", "gatewayIpAddress=gw",
                "stationName=rspe-1");
        // gw is no IPv4 address, so the action fails with errorGatewayIpAddress. The address sent
        // is the device's current one, and ipAddrChanged stays false.
        assertLines(out, "success=false", "errorGatewayIpAddress=true", "ipAddrChanged=false");
    }

    @Test
    void saveConfigAndSfpInventory() throws Exception {
        String out = run("action", "SaveConfig", "SaveConfig", "action", "Inventory", "GetSfpList");
        // The two actions print success=true on consecutive lines. The second is followed directly
        // by the first SFP entry, whose index starts at 0.
        assertLines(out, "success=true\nsuccess=true\nsfpList[0]=module=2 sfp=1 vendor=Hirschmann serialNumber=SFP12345 partId=M-SFP-SX/LC");
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void saveConfigGivesUpAfter30PollsWithoutSuccess() throws Exception {
        // srbx reads a failed result at every poll: 30 polls of 1 s, then failure
        String out = Host.run("platform5_abb_drives", Path.of("src/test/resources/devices/platform5/srbx.txt"), "action", "SaveConfig", "SaveConfig");
        // The 60 s limit runs the test in a separate thread and leaves room for 30 polls of 1 s
        // each. A loop that polls much longer fails on the timeout instead.
        assertLines(out, "success=false");
    }

    @Test
    void trapDestinations() throws Exception {
        String out = run("action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.200", "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.9",
                "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.200", "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.9");
        assertLines(out, "success=true\nisTrapDest=true\ntrapDestList=10.0.0.200", "success=true\nisTrapDest=true\ntrapDestList=10.0.0.9");
    }
}
