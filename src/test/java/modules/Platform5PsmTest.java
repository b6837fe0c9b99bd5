/*
 * Checks device detection, building and traps across several Platform 5 modules, each run against
 * its own device file in the platform5 resource folder. run returns the whole output, which is
 * matched with the FSM tests' assertLines, multi-line strings included. The handles, build, get,
 * icon and trap commands print the handlesAgent answer for a system object ID, the built tree,
 * read values, the device icon name and trap messages.
 */
package modules;

import static modules.Platform5FsmTest.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import stubs.Host;

/** PsmHandlerPlatform5 and the five Platform 5 PSMs (issue 7, jobs 3 and 4) and the rules they rest on. */
class Platform5PsmTest {

    /**
     * Unlike the FSM tests' helper, the device argument here already carries its .txt extension.
     */
    static String run(String module, String device, String... commands) throws Exception {
        return Host.run(module, Path.of("src/test/resources/devices/platform5/" + device), commands);
    }

    @Test
    void buildsChassisModulesPortsAndIpAddress() throws Exception {
        String out = run("platform5_hirschmann", "rspe.txt", "handles", "build", "get", "/Agent/Interface/IpAddress", "icon");
        // Module 2's entry 2:5:8 in ModulesFirstIfIndex matches Port[2.1] with ifIndex 5. Module
        // 1's entry ends in f where the others end in m, and its ports 1 to 4 appear on the device
        // itself.
        assertLines(out, "handlesAgent(1.3.6.1.4.1.248.11.2.1.8) = true", "  Vendor = Hirschmann\n  Product = RSPE\n  Chassis = RSPE35",
                "  Module[2] = RSPM20-4T1T1SZ9HHS HW:1 (icon module-rspe.png)\n    ModuleNumber = 2\n    ModuleSerialNumber = 942111222333",
                "  ModulesFirstIfIndex = 1:1:4:f,2:5:8:m,3:9:12:m",
                // the fixed base unit's ports sit on the device, the media module's ports in their module
                "  Port[1]\n    PortNumber = 1\n    PortIfIndex = 1", "    Port[2.1]\n      PortNumber = 1\n      PortIfIndex = 5",
                "agent MAC = 00:80:63:a1:b2:c3", "/Agent/Interface/IpAddress = 10.0.0.5", "deviceIconName = rspe.png");
        // module 3 is not present: its interface is no port
        assertLines(out, "    PortInterface[9]");
        // Neither module 1, whose ports sit on the device, nor the absent module 3 is printed as a
        // Module entry.
        assertFalse(out.contains("Module[1]") || out.contains("Module[3]"), out);
    }

    @Test
    void hm2Traps() throws Exception {
        String out = run("platform5_hirschmann", "rspe.txt",
                "trap", "hm2DevMonStateChangeTrap", "id.0=1", "state.0=2", "cause.0=2", "index.0=5",
                "trap", "hm2PowerSupplyTrap", "hm2PSID.1=1", "hm2PSState.1=2",
                "trap", "hm2SigConStateChangeTrap", "hm2SigConOperState.1=1",
                "trap", "hm2AgentPortSecurityViolation", "ifIndex.6=6", "mac.6=00:80:63:00:00:42",
                "trap", "hm2SrmReconfig", "hm2SrmRingID.1=1",
                "trap", "hm2WebLoginFailedTrap", "user.0=admin");
        // The dev-mon trap's index 5 leads to the supply named 3-1. The port-security trap's
        // ifIndex 6 falls in module 2's range 5-8, second place, giving Port[2.2].
        assertLines(out, "message = ${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK} ${PSM_POWERSUPPLY}\ncomponent = /Powersupply[3-1]/PowersupplyStatus",
                "message = ${PSM_TRAP_HM_POWERSUPPLY}: ${PSM_OFF}\ncomponent = /Powersupply[1]/PowersupplyStatus",
                "message = ${PSM_TRAP_HM_RELAY}\ncomponent = /Relay[1]/RelayStatus\nreload = /Relay[1]/RelayStatus",
                "message = ${PSM_TRAP_HM2_AGENT_PORT_SECURITY_VIOLATION}. ${VLAN_ID} ${MAC_ADDRESS}: 00:80:63:00:00:42\ncomponent = /Module[2]/Port[2.2]",
                "message = ${PSM_TRAP_HM2_WEB_LOGIN_FAILED}: admin\ncomponent = /");
        // Only the start of the SRM reload list is fixed; it ends in a comma, so further paths
        // must follow.
        assertTrue(out.contains("message = ${PSM_TRAP_HM_SRM_RECONFIG}\ncomponent = /SubRings/SubRing[1]\nreload = /SubRings/SubRing[1]/SrmRingName, "), out);
    }

    @Test
    void dragonMachFixedModulesAreModulesToo() throws Exception {
        String out = run("platform5_hirschmann", "dragon.txt", "build", "icon");
        // Both entries end in m here, so even module 1's ports, ifIndex 1 and 2, sit under
        // Module[1].
        assertLines(out, "  Product = DRAGON-MACH\n  Chassis = DRAGON-MACH-00484", "  Module[1] = MACH4002-24G HW:2",
                "    Port[1.2]\n      PortNumber = 2\n      PortIfIndex = 2", "    Port[2.1]\n      PortNumber = 1\n      PortIfIndex = 3",
                "  ModulesFirstIfIndex = 1:1:2:m,2:3:6:m", "deviceIconName = mach4000.png");
    }

    @Test
    void withoutFirstIfIndexTheFirmwareDecidesWhetherFixedModulesCount() throws Exception {
        // firmware 08: the fixed base unit (status 4) holds ifIndex 1-4 on the device, the media module 5-8
        String out = run("platform5_hirschmann", "rsp.txt", "build");
        assertLines(out, "  Port[4]\n    PortNumber = 4\n    PortIfIndex = 4", "    Port[2.4]\n      ModuleNumber = 2\n      PortNumber = 4\n      PortIfIndex = 8");
        // firmware 04: all modules count as media modules, so ifIndex 1-4 land in module 2 and 5-8 beyond the last one
        out = run("platform5_hirschmann", "rsp-fw4.txt", "build");
        assertLines(out, "    Port[2.4]\n      ModuleNumber = 2\n      PortNumber = 4\n      PortIfIndex = 4");
        // With every module treated as a media module, no port with ifIndex 8 is built at all.
        assertFalse(out.contains("PortIfIndex = 8"), out);
    }

    @Test
    void octopusIconFromThePortCountsInItsName() throws Exception {
        String out = run("platform5_hirschmann", "octopus.txt", "build", "icon");
        assertLines(out, "  Product = OS\n  Chassis = OS3-HE08-HHSSEE0808GP", "  Port[16]\n    PortNumber = 16", "deviceIconName = octopus3medium.png");
        // the fixed OCTOPUS port count: 28
        assertLines(out, "  Port[28]\n    PortNumber = 28");
        // Port 28 must exist and Port[29] must not, so the port list stops at the fixed count.
        assertFalse(out.contains("Port[29]"), out);
    }

    @Test
    void ipAddressByAddressType() throws Exception {
        String path = "/Agent/Interface/IpAddress";
        assertLines(run("platform5_eagle_hirschmann", "eagle.txt", "get", path), path + " = fd00:0:0:0:0:0:0:5");
        // The values differ by address type: one device gives a full, uncompressed IPv6 address,
        // and another gives an empty value after the equals sign.
        assertLines(run("platform5_abb_drives", "srbx.txt", "get", path), path + " = ");
        // no hm2NetLocalIPAddr: the agent's address
        assertLines(run("platform5_eagle_abb", "aff.txt", "get", path), path + " = 10.1.1.1");
    }

    @Test
    void abbSwitch() throws Exception {
        String out = run("platform5_abb", "afs.txt", "handles", "build", "icon");
        // The module line ends in "HW:" with nothing after it, so an empty hardware version is
        // printed as it is.
        assertLines(out, "handlesAgent(1.3.6.1.4.1.17268.11.2.1.10) = true", "  Vendor = ABB Switzerland Ltd.\n  Product = AFS66X-\n  Chassis = AFS670-V20-M",
                "  Module[2] = AFS670-M4 HW: (icon module-670.png)", "deviceIconName = AFS670-V20.png");
    }

    @Test
    void abbDrivesSwitch() throws Exception {
        String out = run("platform5_abb_drives", "srbx.txt", "handles", "build", "icon");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.43194.11.2.1.1) = true", "  Vendor = ABB Oy\n  Product = SRBX\n  Chassis = SRBX-08",
                "  Port[1]\n    PortNumber = 1\n    PortIfIndex = 1", "deviceIconName = srbx.png");
    }

    @Test
    void abbFirewall() throws Exception {
        String out = run("platform5_eagle_abb", "aff.txt", "handles", "build", "icon");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.17268.11.2.2.1) = true", "  Product = AFF\n  Chassis = AFF665-4TX", "deviceIconName = AFF665.png");
    }

    @Test
    void hirschmannEagle() throws Exception {
        String out = run("platform5_eagle_hirschmann", "eagle.txt", "handles", "build", "icon");
        assertLines(out, "handlesAgent(1.3.6.1.4.1.248.11.2.2.3) = true", "  Vendor = Hirschmann\n  Product = EAGLE 20/30/40\n  Chassis = EAGLE40-07",
                "deviceIconName = eagle40.png");
        // The same device file under the other module answers false, so only the matching module
        // claims this agent.
        assertLines(run("platform5_hirschmann", "eagle.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.11.2.2.3) = false");
    }
}
