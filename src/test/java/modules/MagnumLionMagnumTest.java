/*
 * Exercises the Magnum family modules end to end: each test hands a module name, a device file
 * from the magnumlion resource folder and a command list to Host.run, then searches the returned
 * text. Most checks use String.contains on multi-line fragments, which pins the exact indentation,
 * order and adjacency of the printed attributes, not just their values. Several tests also run a
 * module against another family's device file to check that recognition does not overlap. The
 * tests rely on the commands of one call running in the order given.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.Host;

/** The GarrettCom Magnum PSMs and the magnum6k10k FSM (issue 8, jobs 1-3), run through the stand-in host. */
class MagnumLionMagnumTest {

    /**
     * The relative path ties the tests to the project root as working directory; the returned
     * string is the whole printed output that the assertions search.
     */
    static String run(String module, String device, String... commands) throws Exception {
        return Host.run(module, Path.of("src/test/resources/devices/magnumlion/" + device), commands);
    }

    @Test
    void magnum6k10kFsmBuildsFirmwarePowerSuppliesAndSystemValues() throws Exception {
        // Build output indents two spaces per nesting level, so the children of Agent sit four
        // spaces in; the expected firmware number for 4.1.4 is 4104.
        String out = run("magnum6k10k_garrettcom", "magnum6k.txt", "build");
        assertTrue(out.contains("  Agent\n    FirmwareVersion = 4.1.4\n    FirmwareVersionNumber = 4104\n"), out);
        // One fragment for both supplies also pins their order, and supply 2, which is not
        // installed, reports through the secondary status attribute instead of the primary one.
        assertTrue(out.contains("  Powersupply[1]\n    PowersupplyNumber = 1\n    PowersupplyStatus = On\n"
                + "  Powersupply[2]\n    PowersupplyNumber = 2\n    PowersupplyStatusSecondary = NotInstalled\n"), out);
        assertTrue(out.contains("  Temperature = 35\n  SystemCPUUsage = 12\n  SystemMemoryUsage = 40\n"), out);
    }

    /**
     * For the first device file the conversion works out as (95 - 32) x 5 / 9 = 63 x 5 / 9 = 35.
     */
    @Test
    void temperatureIsConvertedFromFahrenheitUnlessTheUnitIsCelsius() throws Exception {
        // sysTempUnit 1: 95 F is 35 C
        assertTrue(run("magnum6k10k_garrettcom", "magnum6k.txt", "build").contains("  Temperature = 35\n"));
        // sysTempUnit 2 (Celsius): taken as it is
        assertTrue(run("magnum6k10k_hirschmann", "mar.txt", "build").contains("  Temperature = 41\n"));
    }

    /**
     * The limit bounds the failing SaveConfig run at the end, which polls the save state 30 times;
     * in separate-thread mode JUnit runs the test on another thread, so a poll loop that hangs
     * fails the test instead of stalling the build.
     */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void magnum6k10kFsmGetsAndSetsIpParamsAndSavesTheConfig() throws Exception {
        String out = run("magnum6k10k_garrettcom", "magnum6k.txt", "action", "IpParams", "GetIpParams",
                "action", "IpParams", "SetIpParams", "ipAddress=10.1.1.9", "stationName=newname",
                "action", "IpParams", "GetIpParams", "action", "SaveConfig", "SaveConfig");
        // Each action prints its own success= line, so the split leaves the text before the first
        // action at index 0 and the four action results at indices 1 to 4; an action that printed
        // no success line would shift every later index.
        String[] results = out.split("success=");
        assertTrue(results[1].startsWith("true\n"), out);
        assertTrue(results[1].contains("macAddress=00:20:06:2A:BC:01\nipAddress=10.1.1.6\nnetMask=255.255.255.0\n"
                + "gatewayIpAddress=10.1.1.254\nstationName=mag6k\nproductName=Magnum 6K25e Managed Fiber Switch\n"
                + "vendorName=GarrettCom\nwritable=true\n"), out);
        assertTrue(results[2].startsWith("true\n") && results[2].contains("ipAddrChanged=true"), out);
        // Only the written fields change between the two reads: net mask and gateway keep the
        // values of the first read.
        assertTrue(results[3].contains("ipAddress=10.1.1.9\nnetMask=255.255.255.0\ngatewayIpAddress=10.1.1.254\nstationName=newname\n"), out);
        // SaveConfig: the device reports the save state 2
        assertTrue(results[4].startsWith("true\n"), out);
        // no save state 2: failure after 30 polls
        assertTrue(run("magnum6k10k_hirschmann", "mar.txt", "action", "SaveConfig", "SaveConfig").contains("success=false\n"));
    }

    @Test
    void setIpParamsStopsWhenTheDeviceRefusesAValue() throws Exception {
        // mar.txt has no sysName, so writing the station name fails
        String out = run("magnum6k10k_hirschmann", "mar.txt", "action", "IpParams", "SetIpParams", "stationName=x");
        assertTrue(out.contains("success=false\n"), out);
        assertTrue(out.contains("errorStationName=true\n"), out);
    }

    @Test
    void magnum6k10kPsmsBuildModulesAndPortsFromThePortTable() throws Exception {
        String out = run("magnum6k10k_garrettcom", "magnum6k.txt", "handles", "build", "icon");
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.553.1) = true\n"), out);
        assertTrue(out.contains("  Vendor = GarrettCom\n  Product = Magnum 6K\n  Chassis = 6K25E\n"), out);
        // PortName has an empty value, so its expected line ends in a space before the newline.
        assertTrue(out.contains("  Module[1]\n    ModuleNumber = 1\n    ModuleType = m6k-4tx\n    Port[1.1]\n      PortNumber = 1\n"
                + "      ModuleNumber = 1\n      PortIfIndex = 1\n      PortDuplex = Full\n      PortMediaType = Copper\n"
                + "      PortName = \n      PortAutoNeg = On\n"), out);
        // Module 2 port 1 expects ifIndex 9 and, further down, module 3 port 8 expects 24; both
        // fit eight ifIndexes per module, (2 - 1) x 8 + 1 = 9 and (3 - 1) x 8 + 8 = 24.
        assertTrue(out.contains("  Module[2]\n    ModuleNumber = 2\n    ModuleType = m6k-2fx\n    Port[2.1]\n      PortNumber = 1\n"
                + "      ModuleNumber = 2\n      PortIfIndex = 9\n"), out);
        // a row without a port name gives no port
        assertFalse(out.contains("Port[1.3]"), out);
        assertTrue(out.contains("deviceIconName = Magnum 6K25E.png\ndefaultDeviceIconName = garrettcom.png\n"), out);
        // the other GarrettCom PSMs under 1.3.6.1.4.1.553. leave the 6K to it, and it leaves them theirs
        assertTrue(run("platform4_garrettcom", "magnum6k.txt", "handles").contains("handlesAgent(1.3.6.1.4.1.553.1) = false\n"));
        assertTrue(run("magnum10rx_garrettcom", "magnum6k.txt", "handles").contains("handlesAgent(1.3.6.1.4.1.553.1) = false\n"));
        assertTrue(run("magnum6k10k_garrettcom", "magnum10rx.txt", "handles").contains("handlesAgent(1.3.6.1.4.1.553.10) = false\n"));

        // The same port-table build through the other vendor module, where product and chassis
        // both come out as the model name.
        out = run("magnum6k10k_hirschmann", "mar.txt", "handles", "build", "icon");
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.248.14.30) = true\n"), out);
        assertTrue(out.contains("  Vendor = Hirschmann\n  Product = MAR1040\n  Chassis = MAR1040\n"), out);
        assertTrue(out.contains("  Module[3]\n    ModuleNumber = 3\n    ModuleType = m10k-8tx\n    Port[3.8]\n      PortNumber = 8\n"
                + "      ModuleNumber = 3\n      PortIfIndex = 24\n"), out);
        assertTrue(out.contains("deviceIconName = mar.png\ndefaultDeviceIconName = mar.png\n"), out);
        // "MAR" inside "HIRSCHMANN SMARTLION" is not a MAR
        assertTrue(run("magnum6k10k_hirschmann", "smartlion.txt", "handles").contains("handlesAgent(1.3.6.1.4.1.248.13.9) = false\n"));
    }

    @Test
    void magnum10rxNamesTheChassisAndReadsTheBootedFirmware() throws Exception {
        // The booted image's version 4.3.2 build 7 is expected as the number 4302, so the build
        // suffix leaves the number unchanged.
        String out = run("magnum10rx_garrettcom", "magnum10rx.txt", "handles", "build");
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.553.10) = true\n"), out);
        assertTrue(out.contains("  Vendor = GarrettCom\n  Product = Magnum 10RX\n  Chassis = 10RX-Chassis\n"), out);
        // image 2 is the booted one
        assertTrue(out.contains("  Agent\n    FirmwareVersion = 4.3.2 build 7\n    FirmwareVersionNumber = 4302\n"), out);
        assertTrue(out.contains("  Port[2]\n    PortNumber = 2\n    PortIfIndex = 2\n    PortDescription = eth2\n"), out);
        assertFalse(out.contains("Port[3]"), out);
    }

    @Test
    void magnumDxBuildsFirmwarePowerSuppliesSystemValuesAndIcon() throws Exception {
        // Here 5.3.0 is expected as 530, and the agent carries a user count as well.
        String out = run("magnumdx_garrettcom", "magnumdx.txt", "build", "icon");
        assertTrue(out.contains("  Vendor = GarrettCom\n  Product = Magnum DX940e\n  Chassis = DX940e-2T2S\n"), out);
        // the image in state 0 is the running one
        assertTrue(out.contains("  Agent\n    FirmwareVersion = 5.3.0\n    FirmwareVersionNumber = 530\n    NumberOfUsers = 1\n"), out);
        assertTrue(out.contains("    PowersupplyStatus = On\n") && out.contains("    PowersupplyStatusSecondary = Off\n"), out);
        assertTrue(out.contains("  Temperature = 38\n  SystemCPUUsage = 7\n  SystemMemoryUsage = 55\n"), out);
        // Attributes with no value are printed as the literal null rather than left out, here and
        // for SerialPortProfile below.
        assertTrue(out.contains("  Port[1]\n    PortIfIndex = 1\n    PortDot1dPortNumber = 1\n    PortDuplex = null\n"), out);
        assertTrue(out.contains("  SerialPort[1]\n    PortIfIndex = 1\n    SerialPortProfile = null\n"), out);
        assertTrue(out.contains("deviceIconName = Magnum DX940.png\ndefaultDeviceIconName = garrettcom.png\n"), out);
    }

    @Test
    void magnumDxIsRecognisedByItsOidOrByADxNameBehindOid00() throws Exception {
        assertTrue(run("magnumdx_garrettcom", "magnumdx.txt", "handles").contains("handlesAgent(1.3.6.1.4.1.553.14.3) = true\n"));
        // OID 0.0 is accepted where the device file has a DX name, as in dx-oid00.txt, and refused
        // for oid00.txt, which has none.
        assertTrue(run("magnumdx_garrettcom", "dx-oid00.txt", "handles").contains("handlesAgent(0.0) = true\n"));
        assertTrue(run("magnumdx_garrettcom", "oid00.txt", "handles").contains("handlesAgent(0.0) = false\n"));
        assertTrue(run("magnumdx_garrettcom", "magnum10rx.txt", "handles").contains("handlesAgent(1.3.6.1.4.1.553.10) = false\n"));
    }

    @Test
    void magnumDxSplitsEthernetAndSerialPortsAtIfIndex100() throws Exception {
        // Worked through with the expected values: ifIndex 100 stays Port[100], ifIndex 101
        // becomes SerialPort[1] with PortIfIndex 1 and ifIndex 200 becomes SerialPort[100], so a
        // serial port's number is its ifIndex minus 100.
        String out = run("magnumdx_garrettcom", "magnumdx.txt", "build");
        // up to 100: Ethernet ports (ifType 6 only)
        assertTrue(out.contains("  Port[100]\n    PortIfIndex = 100\n    PortDot1dPortNumber = 100\n"), out);
        // Port[24] must be absent although it lies in the Ethernet range, so the range alone does
        // not make a port.
        assertFalse(out.contains("Port[24]"), out);
        // 101-200: serial ports (ifType other), numbered from ifIndex 101
        assertTrue(out.contains("  SerialPort[1]\n    PortIfIndex = 1\n"), out);
        assertTrue(out.contains("  SerialPort[100]\n    PortIfIndex = 100\n"), out);
        assertFalse(out.contains("Port[102]") || out.contains("SerialPort[2]"), out);
        // beyond 200: nothing
        assertFalse(out.contains("SerialPort[101]") || out.contains("Port[201]"), out);
    }
}
