/*
 * Runs the lion and smartlion modules on device files from the magnumlion resource directory
 * through Host.run and checks the text output with contains assertions that print the whole output
 * on failure. The tests cover building, the handles check, chassis, name spaces and icons per
 * model, the master unit of a stack, power, fan and thermal traps, STP port states, SaveConfig
 * polling and trap destination actions. Commands in one call act in order, so a get after a trap
 * reads the reloaded value, and later TrapDest actions see the changes of earlier ones.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.Host;

/** The lion and smartlion PSMs (issue 8, jobs 4 and 5), run through the stand-in host. */
class MagnumLionLionTest {

    /**
     * Same shape as the level7 run, but device file names resolve under the magnumlion resource
     * directory.
     */
    static String run(String module, String device, String... commands) throws Exception {
        return Host.run(module, Path.of("src/test/resources/devices/magnumlion/" + device), commands);
    }

    @Test
    void lionBuildsAgentPowerSuppliesFansAndPorts() throws Exception {
        String out = run("lion", "gigalion.txt", "handles", "build", "icon");
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.248.13.7.5) = true\n"), out);
        assertTrue(out.contains("  Vendor = Hirschmann\n  Product = LION\n  Chassis = GIGALION-24 TP\n"), out);
        // FirmwareVersionNumber 2105 comes from V2.1.5 as 2*1000 + 1*100 + 5, the same scheme the
        // level7 modules use, with the V prefix dropped.
        assertTrue(out.contains("  Agent\n    LldpChassisId = 00:80:63:11:22:33\n    FirmwareVersion = V2.1.5\n"
                + "    FirmwareVersionNumber = 2105\n    Interface\n      IpAddress = 10.1.1.20\n      NetMask = 255.255.0.0\n"
                + "      MacAddress = 00:80:63:11:22:33\n      DefaultGateway = 10.1.0.1\n  Temperature = 42\n"), out);
        // Powersupply[2] is followed directly by Fan[1], so no third supply is built between them.
        assertTrue(out.contains("  Powersupply[1]\n    PowersupplyNumber = 1\n    PowersupplyStatus = On\n"
                + "  Powersupply[2]\n    PowersupplyNumber = 2\n    PowersupplyStatus = Off\n  Fan[1]\n"), out);
        assertFalse(out.contains("Powersupply[3]"), out);
        assertTrue(out.contains("  Fan[1]\n    FanNumber = 1\n    FanStatus = On\n    FanSpeed = 5200\n"
                + "  Fan[2]\n    FanNumber = 2\n    FanStatus = Off\n    FanSpeed = 0\n"), out);
        assertTrue(out.contains("  Port[1]\n    PortNumber = 1\n    PortIfIndex = 1\n    PortDot1dPortNumber = 1\n"), out);
        // Port 4 has no PortDot1dPortNumber right after PortIfIndex, which fits the later test
        // where this port gets no PortRedundancy.
        assertTrue(out.contains("  Port[4]\n    PortNumber = 4\n    PortIfIndex = 4\n    PortMacAddress = \n"), out);
        // ifType 210 (LION pseudo port) and ifIndex 27 (beyond the unit's 26 ports) give no port
        assertFalse(out.contains("Port[3]") || out.contains("Port[27]"), out);
        assertTrue(out.contains("agent MAC = 00:80:63:11:22:33\nagent name spaces = Hirschmann-GIGA-LION-24TP-MIB\n"
                + "device name spaces = Hirschmann-GIGA-LION-24TP-MIB\n"), out);
        assertTrue(out.contains("deviceIconName = gigalion24tp.png\n"), out);
    }

    @Test
    void lionNamesMibNameSpacesChassisAndIconByModel() throws Exception {
        String out = run("lion", "lion-stack.txt", "build", "icon");
        // The stack file reports a different vendor and a different chassis name, and its name
        // spaces follow that model, while the icon stays the gigalion one.
        assertTrue(out.contains("  Vendor = Accton\n  Product = LION\n  Chassis = ES3528M (LION-28 TP)\n"), out);
        assertFalse(out.contains("Vendor = Hirschmann"), out);
        assertTrue(out.contains("agent name spaces = Accton-LION-28TP-MIB\ndevice name spaces = Accton-LION-28TP-MIB\n"), out);
        assertTrue(out.contains("deviceIconName = gigalion24tp.png\n"), out);

        // any other sysObjectID: a LION-24TP
        out = run("lion", "lion24.txt", "handles", "build", "icon");
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.248.13.7.1) = true\n"), out);
        assertTrue(out.contains("  Chassis = LION-24 TP\n"), out);
        assertTrue(out.contains("agent name spaces = Hirschmann-LION-24TP-MIB\ndevice name spaces = Hirschmann-LION-24TP-MIB\n"), out);
        assertTrue(out.contains("deviceIconName = lion24tp.png\n"), out);
    }

    @Test
    void lionTakesPortsAndFirmwareFromTheMasterUnit() throws Exception {
        // unit 2 is the master: its 28 ports are ifIndex 57-84
        String out = run("lion", "lion-stack.txt", "build");
        // V1.4.2 gives 1*1000 + 4*100 + 2 = 1402, taken from the master unit.
        assertTrue(out.contains("    FirmwareVersion = V1.4.2\n    FirmwareVersionNumber = 1402\n"), out);
        assertTrue(out.contains("  BoardNumber = 2\n"), out);
        // PortNumber keeps the ifIndex 57, while PortDot1dPortNumber starts again at 1 on the
        // master unit.
        assertTrue(out.contains("  Port[57]\n    PortNumber = 57\n    PortIfIndex = 57\n    PortDot1dPortNumber = 1\n"), out);
        assertTrue(out.contains("  Port[58]\n") && out.contains("  Port[84]\n"), out);
        // Port[1] and Port[85] lie outside unit 2's range. Port[60] is also absent even though it
        // lies inside that range.
        assertFalse(out.contains("Port[1]") || out.contains("Port[60]") || out.contains("Port[85]"), out);
    }

    @Test
    void lionHandlesPowerFanAndThermalTraps() throws Exception {
        // swIndivPowerStatus.1.2=3 targets power supply 2. The get that follows the trap shows the
        // value read again after the reload.
        String out = run("lion", "gigalion.txt",
                "trap", "swPowerStatusChangeTrap", "swIndivPowerStatus.1.2=3", "get", "/Powersupply[2]/PowersupplyStatus",
                "trap", "swFanFailureTrap", "switchFanStatus.1.2=2",
                "trap", "swFanRecoverTrap", "switchFanStatus.1.1=1",
                "trap", "swThermalRisingNotification", "switchThermalTempValue.1.1=75", "switchThermalThreshold.1.1=70",
                "trap", "swThermalFallingNotification", "switchThermalTempValue.1.1=45", "switchThermalThreshold.1.1=40");
        // the reloaded status is read again from swIndivPowerStatus
        assertTrue(out.contains("message = ${PSM_TRAP_HM_POWERSUPPLY}\ncomponent = /Powersupply[2]/PowersupplyStatus\n"
                + "reload = /Powersupply[1]/PowersupplyStatus, /Powersupply[2]/PowersupplyStatus\n"
                + "/Powersupply[2]/PowersupplyStatus = Off\n"), out);
        // switchFanStatus index 1.2 maps to Fan[2] and index 1.1 to Fan[1]. Failure and recovery
        // give the same fan message and differ only in component.
        assertTrue(out.contains("message = ${PSM_TRAP_HM_FAN}\ncomponent = /Fan[2]/FanStatus\n"), out);
        assertTrue(out.contains("message = ${PSM_TRAP_HM_FAN}\ncomponent = /Fan[1]/FanStatus\n"), out);
        // rising above the upper limit, falling but still above the lower limit
        assertTrue(out.contains("message = ${PSM_TRAP_HM_TEMPERATURE_NOK}\ncomponent = /Temperature\nreload = /Temperature\n"
                + "message = ${PSM_TRAP_HM_TEMPERATURE_OK}\ncomponent = /Temperature\nreload = /Temperature\n"), out);
    }

    @Test
    void lionPortRedundancyGivesTheStpState() throws Exception {
        String out = run("lion", "gigalion.txt", "build", "get", "/Port[1]/PortRedundancy", "get", "/Port[2]/PortRedundancy");
        // After build alone, SpanningTreeStatus is null and both load values are 0.0. Only the
        // later gets fill in the state.
        assertTrue(out.contains("    PortDot1dPortNumber = 1\n    PortMacAddress = \n    PortInLoad = 0.0\n    PortOutLoad = 0.0\n"
                + "    PortRedundancy\n      SpanningTreeStatus = null\n"), out);
        assertTrue(out.contains("  added /Port[1]/PortRedundancy/SpanningTreeStatus = Forwarding\n"), out);
        // port 2's link is down
        assertTrue(out.contains("  added /Port[2]/PortRedundancy/SpanningTreeStatus = Inactive\n"), out);
        // port 4 is no bridge port: no PortRedundancy
        assertTrue(out.contains("  Port[4]\n    PortNumber = 4\n    PortIfIndex = 4\n    PortMacAddress = \n    PortInLoad = 0.0\n"
                + "    PortOutLoad = 0.0\nagent MAC"), out);
    }

    @Test
    void lionSavesTheConfigAndKeepsTrapDestinations() throws Exception {
        String out = run("lion", "gigalion.txt", "action", "SaveConfig", "SaveConfig",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.1.1.101",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.1.1.101",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.1.1.101",
                "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.1.1.100",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.1.1.100");
        // Splitting on success= leaves the text before the first result at index 0, then one piece
        // per action in order: SaveConfig, IsTrapDest, SetTrapDest, IsTrapDest, RemoveTrapDest and
        // IsTrapDest. Index 5, the removal, is not checked.
        String[] results = out.split("success=");
        // fileCopyStatus 18: saved
        assertTrue(results[1].startsWith("true\n"), out);
        // The first IsTrapDest sees only the preexisting entry. After SetTrapDest both addresses
        // appear with the new one last, and after removing the preexisting one only the added
        // address remains.
        assertTrue(results[2].startsWith("true\nisTrapDest=false\ntrapDestList=10.1.1.100\n"), out);
        assertTrue(results[3].startsWith("true\n"), out);
        assertTrue(results[4].startsWith("true\nisTrapDest=true\ntrapDestList=10.1.1.100,10.1.1.101\n"), out);
        assertTrue(results[6].startsWith("true\nisTrapDest=false\ntrapDestList=10.1.1.101\n"), out);
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void lionSaveConfigFailsWhenTheCopyStaysInProgress() throws Exception {
        // fileCopyStatus stays 17: 30 polls a second apart, then failure
        String out = run("lion", "lion_busy.txt", "action", "SaveConfig", "SaveConfig");
        // The leading newline requires the result to begin a line.
        assertTrue(out.contains("\nsuccess=false\n"), out);
    }

    @Test
    void smartLionBuildsAtMost26PortsFansPowerSuppliesFirmwareAndStp() throws Exception {
        String out = run("smartlion", "smartlion.txt", "handles", "build", "icon",
                "get", "/Port[1]/PortRedundancy", "get", "/Port[2]/PortRedundancy");
        // Smartlion uses its own sysObjectID. V02.00.12 gives 2*1000 + 0*100 + 12 = 2012.
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.248.13.9) = true\n"), out);
        assertTrue(out.contains("  Vendor = Hirschmann\n  Product = SMARTLION\n  Chassis = SMARTLION\n"
                + "  Agent\n    FirmwareVersion = V02.00.12\n    FirmwareVersionNumber = 2012\n"), out);
        // Fan status stays null after build. Only the numbers are filled in.
        assertTrue(out.contains("  Fan[1]\n    FanNumber = 1\n    FanStatus = null\n  Fan[2]\n    FanNumber = 2\n"), out);
        // swPowerStatus 2: a second power supply; each carries the status
        assertTrue(out.contains("  Powersupply[1]\n    PowersupplyNumber = 1\n    PowersupplyStatus = On\n"
                + "  Powersupply[2]\n    PowersupplyNumber = 2\n    PowersupplyStatus = On\n"), out);
        assertTrue(out.contains("  Port[1]\n    PortNumber = 1\n    PortIfIndex = 1\n    PortDuplex = Full\n"), out);
        // Unlike the lion, each smartlion port carries both a spanning tree status and a rapid
        // spanning tree status.
        assertTrue(out.contains("    PortRedundancy\n      SpanningTreeStatus = null\n      RapidSpanningTreeStatus = null\n"), out);
        assertTrue(out.contains("  Port[26]\n"), out);
        // Port[5] is absent although below 26, so 26 is an upper bound and not a fixed count.
        assertFalse(out.contains("Port[27]") || out.contains("Port[5]"), out);
        assertTrue(out.contains("deviceIconName = smartlion.png\n"), out);
        // Smartlion port 1 reports Blocking, where the lion's port 1 reported Forwarding.
        assertTrue(out.contains("  added /Port[1]/PortRedundancy/SpanningTreeStatus = Blocking\n"), out);
        // port 2 takes no part in STP
        assertTrue(out.contains("  added /Port[2]/PortRedundancy/SpanningTreeStatus = Inactive\n"), out);
    }
}
