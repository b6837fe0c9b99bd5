/*
 * Checks the platform4 modules and eem through the run helper of Platform4Test, which returns the
 * printed output as a list of lines. Expected lines go through has and hasNot from the same class,
 * and Java streams cover lines that must not occur or must be counted. Each test names a module
 * and a device folder, and the same folder is crossed with several modules to check that
 * recognition stays with one vendor module.
 */
package modules;

import static modules.Platform4Test.has;
import static modules.Platform4Test.hasNot;
import static modules.Platform4Test.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** PsmHandlerPlatform4 (019), the four platform4 PSMs (041-044) and eem (025). */
class Platform4PsmTest {

    @Test
    void chassisProductAndModules() throws Exception {
        // maciplist prints one line per address with its MAC, ifIndex, mask, primary and agent
        // flags; an empty mask shows as mask= with nothing after it.
        List<String> out = run("platform4_hirschmann", "mach4000", "build", "maciplist");
        has(out, "  Product = MACH4000", "  Chassis = MACH4002-48G-L3P", "  Module[1] (icon module-m4.png)",
                "    ModuleType = M4-8TP-RJ45", "    ModuleSerialNumber = 942011001", "  Module[2] (icon module-m4.png)",
                "    ModuleType = M4-FAST 8SFP", "    Port[2.2]", "  PortsPerModule = 2",
                // only the ipAddressTable rows are listed, without 127.0.0.1
                "10.0.0.4 00:80:63:0a:0b:0c ifIndex=6 mask= primary=false agent=true");
        // The trailing space matches the loopback address only as the first column of a line.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("127.0.0.1 ")));
    }

    @Test
    void groupTypes60And120NumberThePortsSeriallyWithoutModules() throws Exception {
        // Ports are numbered serially here, so the device must stop at Port[4] with no module
        // entries and PortsPerModule 0.
        List<String> out = run("platform4_hirschmann", "ms20", "build");
        has(out, "  Product = MS20", "  Port[4]", "  PortsPerModule = 0");
        assertTrue(out.stream().noneMatch(l -> l.contains("Module[") || l.contains("Port[5]")));
        // second group of the map; ports = 2 modules x 1 port
        out = run("platform4_schneider", "tcsesb", "build");
        has(out, "  Product = TCSESB", "  Port[2]", "    PortInterface[3]");
    }

    @Test
    void productFromTheSysObjectIdForGroupTypeOne() throws Exception {
        has(run("platform4_garrettcom", "magnum", "build"), "  Product = MAGNUM12KX", "  Chassis = MAGNUM12KX-4");
    }

    @Test
    void traps() throws Exception {
        // Each trap is followed by its variable bindings as name=value; the MAC notification with
        // status 3 is expected as a MAC removed message.
        List<String> out = run("platform4_hirschmann", "mach4000", "trap", "hmMACNotificationTrap", "hmMACNotificationIfIndex.1=3",
                "hmMACNotificationMacAddr.1=00:80:63:aa:bb:cc", "hmMACNotificationStatus.1=3", "trap", "hmGroupMapChange",
                "trap", "stpInstanceNewRootTrap", "stpInstanceID.0=2", "trap", "multipleUsersTrap", "trap", "failedUserLoginTrap");
        has(out, "message = ${PSM_TRAP_MAC_REMOVED}: 00:80:63:aa:bb:cc", "message = ${PSM_TRAP_HM_GROUP_MAP_CHANGE}",
                "message = ${PSM_TRAP_P4_STP_INSTANCE_NEW_ROOT} 2 (${PSM_TRAP_P4_STP_INSTANCE_NEW_ROOT_DESCR})",
                "message = ${PSM_TRAP_HM_MULTIPLE_USER_TRAP}", "message = ${PSM_TRAP_P4_FAILED_USER_LOGIN}");
        // the I/O module trap (garrettcom imports no hmprivate IoModules handler) and the STP topology change
        has(run("platform4_garrettcom", "magnum", "trap", "hmIOModDigOutputChangeTrap"),
                "message = ${PSM_TRAP_HM_IO_MOD_DIAG_OUTPUT_CHANGE}", "reload = /");
        has(run("platform4_schneider", "tcsesb", "trap", "stpInstanceTopologyChangeTrap", "stpInstanceID.0=1"),
                "message = ${PSM_TRAP_P4_STP_INSTANCE_TOPOLOGY_CHANGE} 1");
    }

    @Test
    void hirschmannRecognitionAndIcons() throws Exception {
        has(run("platform4_hirschmann", "mach4000", "handles", "icon"), "handlesAgent(1.3.6.1.4.1.248.14.10.50) = true",
                "deviceIconName = mach4002-48-4g.png");
        // an MS20 by its Platform 4 group map under 1.3.6.1.4.1.248.14.10., a Level 7 MICE without one refused
        has(run("platform4_hirschmann", "ms20", "handles", "icon"), "handlesAgent(1.3.6.1.4.1.248.14.10.60) = true",
                "deviceIconName = ms20-08.png");
        // The path climbs to the sibling level7 resource folder.
        has(run("platform4_hirschmann", "../level7/mice", "handles"), "handlesAgent(1.3.6.1.4.1.248.14.10.3) = false");
        // an RS20 under the Hirschmann PSM: rs-08; not one of its sysObjectIDs
        List<String> out = run("platform4_hirschmann", "emerson", "handles", "icon");
        // Recognition and icon are separate: the device is refused by its sysObjectID, yet the
        // icon command still yields an icon name.
        has(out, "handlesAgent(1.3.6.1.4.1.31127.14.10.40) = false", "deviceIconName = rs-08.png");
        // no modules on the group type 60 device, so no module icons
        assertTrue(run("platform4_hirschmann", "ms20", "build").stream().noneMatch(l -> l.contains("icon")));
    }

    @Test
    void emersonGarrettcomAndSchneider() throws Exception {
        has(run("platform4_emerson", "emerson", "handles", "build", "icon"), "handlesAgent(1.3.6.1.4.1.31127.14.10.40) = true",
                "  Vendor = Emerson", "deviceIconName = emerson.png");
        has(run("platform4_garrettcom", "magnum", "handles", "icon"), "handlesAgent(1.3.6.1.4.1.553.14.10.90) = true",
                "deviceIconName = magnum12kx.png");
        has(run("platform4_schneider", "tcsesb", "handles", "build", "icon"), "handlesAgent(1.3.6.1.4.1.3833.1.1.14.10.44) = true",
                "  Vendor = Schneider Electric", "deviceIconName = tcsesb-08.png");
        // The module run on another vendor's device file must not report true for it.
        hasNot(run("platform4_schneider", "mach4000", "handles"), "handlesAgent(1.3.6.1.4.1.248.14.10.50) = true");
    }

    @Test
    void schneiderAutoTopologyReadsTheSchneiderOids() throws Exception {
        // The dictionary keys carry the instance after the dot, and the expected values keep two
        // MAC formats, space-separated and dash-separated.
        has(run("platform4_schneider", "tcsesb", "action", "AutoTopology", "GetStpData"), "success=true",
                "dict={DualRstpSlave.0=true, StpRootBridge.0=00 80 f4 11 22 33, StpRootBridge.1=00-80-f4-00-00-09, BridgeId.1=00-80-f4-00-00-00}");
    }

    @Test
    void eemAgentPortsAndUsers() throws Exception {
        // Recognition, build, icon and a trap in one run; the trap also asks for a reload of the
        // root.
        List<String> out = run("eem", "eem", "handles", "build", "icon", "trap", "multipleUsersTrap");
        has(out, "handlesAgent(1.3.6.1.4.1.17268.14.10.60) = true", "  Product = AFR650", "  Chassis = AFR650-4TX",
                "      MacAddress = 00:80:63:e0:00:01", "    FirmwareVersion = AL3-05.0.00", "    FirmwareVersionNumber = 5000",
                "    NumberOfUsers = 3", "    PortName = Drive 2", "    PortNumberOfUsers = 2", "    PortUser = 00:80:63:01:01:03",
                "  Port[4]", "deviceIconName = eem.png", "message = ${PSM_TRAP_HM_MULTIPLE_USER_TRAP}", "reload = /");
        // group type 60: 2 modules x 2 ports, numbered without modules
        assertTrue(out.stream().noneMatch(l -> l.contains("Port[5]") || l.contains("Module[")));
        // Exactly four lines carry a user count of 0, 1 or 2, one per built port, so no port may
        // repeat or miss its count.
        assertEquals(4, out.stream().filter(l -> l.equals("    PortNumberOfUsers = 0") || l.equals("    PortNumberOfUsers = 2")
                || l.equals("    PortNumberOfUsers = 1")).count());
    }
}
