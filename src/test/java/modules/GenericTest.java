/*
 * Runs the generic modules and the modules built only on them against device files in the generic
 * directory, and checks transcripts with Output.assertLines and substring tests. Each test covers
 * one job: building ports, reading and writing values, link traps, trap destinations, recognising
 * devices by sysObjectID or Modbus, identity, icons, and the offline build of the kernel module.
 * Commands in one call share a session, so a build leaves state, such as load samples, that later
 * gets in the same call rely on. run is also imported by GenericRulesTest.
 */
package modules;

import static modules.Output.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One test a job of the generic FSMs (ports, genericsnmp, modbus, smartmanaged) and the PSMs that use only them. */
class GenericTest {

    /**
     * Path.of with two arguments joins the generic directory and the file name.
     */
    static String run(String module, String file, String... commands) throws Exception {
        return stubs.Host.run(module, Path.of("src/test/resources/devices/generic", file), commands);
    }

    @Test
    void portsFsmBuildsEveryHandlersPropertiesOnASwitch() throws Exception {
        // A single build transcript is checked across the agent, all three ports and the loopback
        // interface. The TSN configuration is one line of XML.
        String out = run("zwitch", "switch.txt", "build");
        assertLines(out,
                "  Agent", "    NumberOfUsers = 3", "    Vlans = \"1\",\"2\"", "    GvrpStatus = On",
                "    LldpLocSysName = sw1", "    LldpChassisId = 00:80:63:00:00:01",
                "  Port[1]", "    PortIfIndex = 1", "    PortDescription = Port 1", "    PortLink = Up", "    PortAdmin = On",
                "    PortSpeedFloat = 100.0", "    PortMacAddress = 00:80:63:00:00:11", "    PortName = uplink",
                "    PortMauIndex = 1", "    PortType = 100BaseTXFD", "    PortMediaType = Copper", "    PortDuplex = Full",
                "    PortAutoNeg = On", "    PortDot1dPortNumber = 1", "    PortNumberOfUsers = 1",
                "    PortUser = 00:80:63:00:00:21", "    PortVlanMembership = \"1U\"", "    PortLldpPortId = port-1",
                "    PortLldpPortIndex = 1", "    PortInLoad = 0.0", "    PortOutLoad = 0.0", "    PortTsnStatus = Running",
                "    PortTsnConfiguration = <tsn><cycle time=\"1000000\"/><gates><gate id=\"0\" interval=\"1000\">"
                        + "<prio id=\"0\" state=\"open\"/><prio id=\"1\" state=\"closed\"/><prio id=\"2\" state=\"closed\"/>"
                        + "<prio id=\"3\" state=\"closed\"/><prio id=\"4\" state=\"closed\"/><prio id=\"5\" state=\"closed\"/>"
                        + "<prio id=\"6\" state=\"closed\"/><prio id=\"7\" state=\"open\"/></gate></gates></tsn>",
                "    PortRedundancy", "      RapidSpanningTreeStatus = null",
                "  Port[2]", "    PortSpeedFloat = 10000.0", "    PortVlanMembership = \"1T\",\"2U\"",
                "  Port[3]", "    PortLink = Down", "    PortAdmin = Off",
                "  PortInterfaces", "    PortInterface[lo0]", "      PortIfIndex = 10", "      PortInterfaceType = softwareLoopback");
    }

    @Test
    void portsFsmReadsAndWritesPortValues() throws Exception {
        // Build runs first, and its load read of 0.0 serves as the earlier sample, so the get that
        // follows returns a real load.
        String out = run("zwitch", "switch.txt", "build", "get", "/Port[1]/PortInLoad", "get", "/Port[1]/PortOutLoad",
                "get", "/Port[1]/PortRedundancy", "get", "/Port[1]/PortVlanGvrpStatus", "get", "/Port[1]/PortVlanIngressFiltering",
                "get", "/Port[2]/PortVlanId", "set", "/Port[3]/PortAdmin", "On", "get", "/Port[3]/PortAdmin",
                "set", "/Port[1]/PortAdmin", "Off", "get", "/Port[1]/PortAdmin");
        // Set followed by get shows the written admin state for both directions, Off to On and On
        // to Off.
        assertLines(out, "/Port[1]/PortInLoad = 0.85", "/Port[1]/PortOutLoad = 0.22",
                "  added /Port[1]/PortRedundancy/RapidSpanningTreeStatus = Forwarding",
                "/Port[1]/PortVlanGvrpStatus = On", "/Port[1]/PortVlanIngressFiltering = On", "/Port[2]/PortVlanId = 1",
                "/Port[3]/PortAdmin = On", "/Port[1]/PortAdmin = Off");
    }

    @Test
    void portsFsmHandlesLinkDownAndLinkUpOfAPort() throws Exception {
        // The ifIndex varbind picks the port: trap 2 with ifIndex 2 targets Port[2], and trap 3
        // with ifIndex 1 targets Port[1].
        String out = run("zwitch", "switch.txt", "trap", "2", "ifIndex.2=2", "trap", "3", "ifIndex.1=1");
        // Link down reloads the port's link, speed, duplex and redundancy, along with the agent's
        // user count.
        assertLines(out, "message = ${PSM_TRAP_LINK_DOWN}", "component = /Port[2]/PortLink",
                "reload = /Port[2]/PortLink, /Port[2]/PortSpeedFloat, /Port[2]/PortDuplex, /Port[2]/PortRedundancy, /Agent/NumberOfUsers",
                "message = ${PSM_TRAP_LINK_UP}", "component = /Port[1]/PortLink");
    }

    @Test
    void genericSnmpLoadsAndDragonPtnTrapDestinationsChangeTheTargetRows() throws Exception {
        // Check, set, remove and check again in one session, so the last check sees both changes.
        String out = run("zwitch", "switch.txt", "build", "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.1",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.9", "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.1",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.1");
        // Any import, lookup or failure message anywhere in the transcript fails the test.
        assertFalse(out.contains("cannot import") || out.contains("not found") || out.contains("failed"), out);
        assertTrue(out.contains("isTrapDest=true\ntrapDestList=10.0.0.1\ncheckTrapReception=false\n"), out);
        // The final check finds the removed destination gone and only the new one listed.
        assertTrue(out.contains("success=true\nisTrapDest=false\ntrapDestList=10.0.0.9\n"), out);
    }

    @Test
    void modbusTcpRecognisesAModbusDeviceAndBuildsItsIdentity() throws Exception {
        // Recognition here uses no sysObjectID (the parentheses are empty), and build prints the
        // identity read from the device file.
        String out = run("modbus_tcp", "modbus.txt", "handles", "build");
        // The firmware string V02.10 is paired with the number 2100.
        assertLines(out, "handlesAgent() = true", "maxHandlesNumber = 15", "  Vendor = Schneider Electric",
                "  Product = BMX P34 2020", "  ProductCode = BMX P34 2020", "    FirmwareVersion = V02.10",
                "    FirmwareVersionNumber = 2100", "  VendorUrl = www.se.com", "  ProductName = Modicon M340",
                "  UserApplicationName = pump station");
        // No ModelName line may appear.
        assertFalse(out.contains("ModelName"), out);
        assertLines(run("modbus_tcp", "silent.txt", "handles"), "handlesAgent() = false");
    }

    @Test
    void specPsmsTakeTheSysObjectIdsOfTheirSpecs() throws Exception {
        // Each spec module accepts its own device file with the sysObjectID from its spec.
        assertLines(run("netsnmp", "netsnmp.txt", "handles"), "handlesAgent(1.3.6.1.4.1.8072.3.2.10) = true",
                "maxHandlesNumber = 150");
        assertLines(run("pc", "pc.txt", "handles"), "handlesAgent(1.3.6.1.4.1.311.1.1.3.1.1) = true");
        assertLines(run("epson_printers", "epson.txt", "handles"),
                "handlesAgent(1.3.6.1.4.1.1248.1.1.2.1.3.5.69.73.80.69.53) = true");
        assertLines(run("smartmanaged_hirschmann", "gecko.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.11.99) = true",
                "maxHandlesNumber = 300");
        // Every spec module rejects the sysObjectID of switch.txt.
        for (String module : List.of("netsnmp", "pc", "epson_printers", "smartmanaged_hirschmann")) {
            assertLines(run(module, "switch.txt", "handles"), "handlesAgent(1.3.6.1.4.1.4711.1) = false");
        }
    }

    @Test
    void netSnmpNamesChassisAndVendorBySysObjectIdAndSortsPortsByMac() throws Exception {
        String out = run("netsnmp", "netsnmp.txt", "build", "get", "/Agent/NumberOfUsers");
        // Ports are numbered by MAC order, not by ifIndex: ifIndex 3 has the lower MAC and becomes
        // Port[1].
        assertLines(out, "  Product = NETSNMP", "  Chassis = Linux",
                "  Port[1]", "    PortIfIndex = 3", "    PortMacAddress = 00:1b:21:00:00:03",
                "  Port[2]", "    PortIfIndex = 2", "    PortMacAddress = 08:00:27:00:00:02",
                "/Agent/NumberOfUsers = 3", "  added /Port[1]/PortNumberOfUsers = 2", "  added /Port[2]/PortUser = 00:80:63:00:00:31");
        // No Vendor line is printed for this sysObjectID.
        assertFalse(out.contains("Vendor"), out);
    }

    @Test
    void pcBuildsPortAndWlanPortWithItsOwnIfTableHandlers() throws Exception {
        String out = run("pc", "pc.txt", "build");
        // Wired ports and WlanPort are built by separate handlers, and the wireless one reports
        // PortMediaType Wireless.
        assertLines(out, "  Vendor = Microsoft", "  Product = PC",
                "  Port[2]", "    PortLink = Up", "    PortAdmin = On", "    PortSpeedFloat = 1000.0", "    PortName = office",
                "  WlanPort[3]", "    PortMediaType = Wireless", "    PortLink = Down", "    PortSpeedFloat = 10000.0",
                "    PortName = wlan");
        // The loopback and an interface whose MAC appeared earlier both get no port.
        assertFalse(out.contains("Port[1]") || out.contains("Port[4]"), "no port for the loopback, none for a MAC seen before");
    }

    @Test
    void smartManagedGeckoHasChassisFromLldpAndQrCodeAndDot1qUsers() throws Exception {
        String out = run("smartmanaged_hirschmann", "gecko.txt", "build", "get", "/Agent/NumberOfUsers");
        // The QR code starts with "++", so its first two fields are empty.
        assertLines(out, "  Vendor = Hirschmann", "  Product = GECKO", "  Chassis = GECKO 4TX SMART MANAGED",
                "  QRCode = ++ECE5550A0B01", "/Agent/NumberOfUsers = 1", "  added /Port[2]/PortUser = ec:e5:55:0a:0b:42");
    }

    @Test
    void epsonReportsItsPrinterErrorState() throws Exception {
        String out = run("epson_printers", "epson.txt", "build");
        assertLines(out, "  Vendor = Epson", "  Product = Epson FX2190", "  ErrorState = 04 00");
        // With maxPortNumber 0, no Port block is built.
        assertFalse(out.contains("Port["), "maxPortNumber 0: a printer has no ports");
    }

    @Test
    void lionPHasChassisFromProductIdAgentMacAndNoPortForIfIndex1() throws Exception {
        String out = run("lionp", "lionp.txt", "handles", "build");
        // ifIndex 2 and 3 become Port[1] and Port[2], and ifIndex 1 shows up only as a
        // PortInterface.
        assertLines(out, "handlesAgent(1.3.6.1.4.1.248.11.70.1) = true", "  Vendor = Belden Deutschland", "  Product = LioN-P",
                "  Chassis = LIONP-ESL-309-121", "      MacAddress = 00:80:63:aa:00:01",
                "  Port[1]", "    PortIfIndex = 2", "  Port[2]", "    PortIfIndex = 3", "    PortInterface[1]");
        // Lines are compared exactly, so a longer value such as "PortIfIndex = 10" cannot match.
        assertFalse(out.lines().anyMatch("    PortIfIndex = 1"::equals), "ifIndex 1 is an interface, not a port");
    }

    @Test
    void kernelTakesNoAgentAndBuildsOffline() throws Exception {
        // The kernel module accepts no agent (max 0) yet still builds from the offline arguments,
        // giving Port[2] and a Module[1] that holds Port[1.2].
        String out = run("kernel", "switch.txt", "handles", "offline", "2", "1", "2");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.4711.1) = false", "maxHandlesNumber = 0",
                "  Port[2]", "  Module[1]", "    ModuleNumber = 1", "    Port[1.2]", "      PortNumber = 2");
    }

    @Test
    void iconsOfTheGenericPsms() throws Exception {
        // Each module names its own icon file, while modbus_tcp reports a default icon name
        // instead.
        assertLines(run("netsnmp", "netsnmp.txt", "icon"), "deviceIconName = linux.png");
        assertLines(run("pc", "pc.txt", "handles", "icon"), "deviceIconName = pc.png");
        assertLines(run("epson_printers", "epson.txt", "icon"), "deviceIconName = epson_fx2190.png");
        assertLines(run("smartmanaged_hirschmann", "gecko.txt", "icon"), "deviceIconName = gecko4tx.png");
        assertLines(run("lionp", "lionp.txt", "icon"), "deviceIconName = esl-3xx-121.png");
        assertLines(run("kernel", "silent.txt", "icon"), "deviceIconName = device.png");
        assertLines(run("modbus_tcp", "modbus.txt", "icon"), "defaultDeviceIconName = modbustcp.png");
    }
}
