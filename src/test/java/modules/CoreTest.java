/*
 * Runs each module through Host.run with a module name, a device file and a list of commands, and
 * checks the printed transcript by substring, prefix or suffix. The run helper looks up device
 * files in the core devices directory, and one test passes its own path to reach a file elsewhere.
 * Registration is printed before any command output and unregistration after all of it, which is
 * why some tests use startsWith and endsWith. The last test calls the static module-mapping
 * helpers of AbstractPsmHandler directly, without a host run.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmf.psm.v1.moduleabstract.AbstractPsmHandler;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import stubs.Host;

/** The core jobs (issue 2) of zwitch, lionr and hidiscovery, run through the stand-in host. */
class CoreTest {

    /**
     * Passes the commands through unchanged, so a call with no commands runs only activation and
     * deactivation.
     */
    static String run(String module, String device, String... commands) throws Exception {
        return Host.run(module, Path.of("src/test/resources/devices/core/" + device), commands);
    }

    @Test
    void activateRegistersAndDeactivateUnregistersThePsmHandler() throws Exception {
        // No commands are given, so the transcript is just the registration line and the
        // unregistration line.
        String out = run("zwitch", "switch.txt");
        assertTrue(out.startsWith("registered cmf.psm.v1.moduleif.PsmHandlerIf: cmf.psm.v1.psm.zwitch.src.PsmHandler\n"), out);
        // endsWith also proves that nothing is printed after unregistering.
        assertTrue(out.endsWith("unregistered cmf.psm.v1.moduleif.PsmHandlerIf\n"), out);
    }

    @Test
    void recognisesItsDevices() throws Exception {
        // The handles output prints the handlesAgent result on one line and maxHandlesNumber on
        // the next, so this one substring checks both values.
        assertTrue(run("zwitch", "switch.txt", "handles").contains("= true\nmaxHandlesNumber = 100"));
        // Empty parentheses show that no sysObjectID was read from this device file.
        assertTrue(run("zwitch", "silent.txt", "handles").contains("handlesAgent() = false"));
        assertTrue(run("lionr", "lionr.txt", "handles").contains("handlesAgent(0.0) = true"));
        assertTrue(run("lionr", "lionx.txt", "handles").contains("handlesAgent(0.0) = true"));
        // The lionr module rejects the device file that zwitch accepts.
        assertTrue(run("lionr", "switch.txt", "handles").contains("= false"));
        assertTrue(run("hidiscovery", "hidiscovery.txt", "handles").contains("= true\nmaxHandlesNumber = 10"));
        assertTrue(run("hidiscovery", "silent.txt", "handles").contains("= false"));
    }

    @Test
    void aDeviceIdEntryForAnotherSysObjectIdDoesNotEndTheSearch() throws Exception {
        // test module devidorder: a GarrettCom entry before the one that takes the MAR
        String out = Host.run("devidorder", Path.of("src/test/resources/devices/magnumlion/mar.txt"), "handles");
        // The module's spec has an earlier device-id entry for another sysObjectID, so a true
        // result shows that matching goes on past a non-matching entry.
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.248.14.30) = true\n"), out);
    }

    @Test
    void buildsTheSwitchWithPortsNumberedFromTheBridgePortTable() throws Exception {
        String out = run("zwitch", "switch.txt", "build");
        assertTrue(out.contains("  Vendor = Hirschmann\n  Product = SWITCH\n  Chassis = Switch\n"), out);
        // The instance and PortNumber come from the bridge port number, not the ifIndex: ifIndex 1
        // becomes Port[5] and ifIndex 3 becomes Port[7].
        assertTrue(out.contains("  Port[5]\n    PortNumber = 5\n    PortIfIndex = 1\n"), out);
        assertTrue(out.contains("  Port[7]\n    PortNumber = 7\n    PortIfIndex = 3\n"), out);
        // The message argument is shown only when the assertion fails.
        assertFalse(out.contains("\n    PortIfIndex = 4\n"), "ifIndex 4 is no bridge port");
        assertFalse(out.contains("\n    PortIfIndex = 10\n"), "the loopback is no port");
    }

    @Test
    void portNumberingBranches() throws Exception {
        // Cisco: no bridge port numbering, the instance from ifName, the number from the bridge table where it has one
        String cisco = run("zwitch", "cisco.txt", "build");
        // The second port has ifIndex 2 but PortNumber 7, so the number comes from the bridge
        // table while the instance name comes from ifName.
        assertTrue(cisco.contains("  Port[Gi0/1]\n    PortNumber = 1\n    PortIfIndex = 1\n"), cisco);
        assertTrue(cisco.contains("  Port[Gi0/2]\n    PortNumber = 7\n    PortIfIndex = 2\n"), cisco);
        // HP without ifXTable: serial numbers, the loopback skipped
        String hp = run("zwitch", "hp.txt", "build");
        // Numbers count the interfaces that are kept, so ifIndex 5 becomes port 1 and ifIndex 9
        // becomes port 2.
        assertTrue(hp.contains("  Port[1]\n    PortNumber = 1\n    PortIfIndex = 5\n"), hp);
        assertTrue(hp.contains("  Port[2]\n    PortNumber = 2\n    PortIfIndex = 9\n"), hp);
        // lionr leaves out ifIndex 1
        String lionr = run("lionr", "lionr.txt", "build");
        // These lines must be adjacent, which fixes the order of Product, Chassis and the Agent
        // block.
        assertTrue(lionr.contains("  Product = LioN-R\n  Chassis = LioN-R\n  Agent\n    LldpLocSysName = lionr-1\n"), lionr);
        assertTrue(lionr.contains("  Port[2]\n") && lionr.contains("  Port[3]\n"), lionr);
        assertFalse(lionr.contains("\n    PortIfIndex = 1\n"), lionr);
    }

    @Test
    void buildsTheHiDiscoveryDevice() throws Exception {
        String out = run("hidiscovery", "hidiscovery.txt", "build");
        // The five identity lines must appear together and in this order.
        assertTrue(out.contains("  Structure = New\n  Product = RS20-0800T1T1SDAE\n  SystemName = RS20-Hall3\n  Vendor = Hirschmann\n  Signal = Off\n"), out);
        assertTrue(out.contains("  Agent\n    Interface\n      IpAddress = 192.0.2.10\n      MacAddress = 00:80:63:aa:bb:cc\n"
                + "      NetMask = 255.255.255.0\n      DefaultGateway = 192.0.2.1\n"), out);
    }

    @Test
    void vendorAndProductFallBackToTheEnterpriseTableAndModbus() throws Exception {
        assertTrue(run("zwitch", "cisco.txt", "build").contains("  Vendor = Cisco\n"));
        assertTrue(run("zwitch", "modbus-switch.txt", "build").contains("  Vendor = Acme Automation\n"));
        // When no fallback yields a vendor, no Vendor line is printed at all.
        assertFalse(run("zwitch", "hp.txt", "build").contains("Vendor"));
        // no product from the PSM: the Modbus product code
        assertTrue(run("hidiscovery", "modbus-switch.txt", "build").contains("  Structure = New\n  Product = AC-100\n"));
    }

    @Test
    void ipAddressAnswersTheAgentAddress() throws Exception {
        // The answer is the address the host uses for the agent, not a value read from the device
        // file.
        assertTrue(run("zwitch", "switch.txt", "get", "/IpAddress").contains("/IpAddress = 127.0.0.1\n"));
    }

    @Test
    void genericTraps() throws Exception {
        // Each trap command takes a name or a generic trap number, followed by optional name=value
        // varbinds that stay with that trap until the next command word.
        String out = run("zwitch", "switch.txt", "trap", "0", "trap", "1", "trap", "4", "ipAddress.0=192.0.2.7",
                "trap", "newRoot", "trap", "topologyChange", "trap", "risingAlarm", "trap", "fallingAlarm",
                "trap", "2", "ifIndex.2=2", "trap", "3", "ifIndex.3=3", "trap", "5");
        assertTrue(out.contains("message = ${PSM_TRAP_COLD_START}\ncomponent = /\nreload = none, /\n"), out);
        assertTrue(out.contains("message = ${PSM_TRAP_WARM_START}\ncomponent = /\nreload = none, /\n"), out);
        // The varbind value is appended to the message after the IP_ADDRESS placeholder.
        assertTrue(out.contains("message = ${PSM_TRAP_AUTHENTICATION_FAILURE}, ${IP_ADDRESS}: 192.0.2.7\ncomponent = /\n"), out);
        // Named traps print a bare key, while generic traps print ${...} placeholders.
        assertTrue(out.contains("message = PSM_TRAP_STP_NEWROOT\n"), out);
        assertTrue(out.contains("message = PSM_TRAP_STP_TOPOLOGY_CHANGE\n"), out);
        assertTrue(out.contains("message = PSM_TRAP_RMON_RISING_ALARM\n"), out);
        assertTrue(out.contains("message = PSM_TRAP_RMON_FALLING_ALARM\n"), out);
        // Either form of the link-down message is accepted, with or without the interface suffix.
        assertTrue(out.contains("message = ${PSM_TRAP_LINK_DOWN}, ${PSM_INTERFACE}: 2\n")
                || out.contains("message = ${PSM_TRAP_LINK_DOWN}\n"), out);
        // Generic trap 5 is sent last, so its "unhandled" line comes just before unregistration.
        assertTrue(out.endsWith("unhandled\nunregistered cmf.psm.v1.moduleif.PsmHandlerIf\n"), out);
    }

    @Test
    void icons() throws Exception {
        // zwitch and hidiscovery report a default icon name, while lionr reports deviceIconName
        // and picks a different icon for each of its two device files.
        assertTrue(run("zwitch", "switch.txt", "icon").contains("defaultDeviceIconName = switch.png"));
        assertTrue(run("lionr", "lionr.txt", "icon").contains("deviceIconName = lionr.png"));
        assertTrue(run("lionr", "lionx.txt", "icon").contains("deviceIconName = lionx.png"));
        assertTrue(run("hidiscovery", "hidiscovery.txt", "icon").contains("defaultDeviceIconName = hddevice.png"));
    }

    @Test
    void moduleAndPortNumbersFromAModuleIfIndexMapping() {
        // module 1 fixed (ifIndex 1-4), module 2 a slot (ifIndex 5-12)
        String mapping = "1:1:4:f,2:5:12:m,";
        // Entries are comma-separated groups of the form module:firstIfIndex:lastIfIndex:kind, and
        // the trailing comma is accepted. ifIndex 3 falls in the "f" entry and gives -1.
        assertEquals(-1, AbstractPsmHandler.getModuleNumber(3, mapping));
        // ifIndex 7 falls in 5..12, which is the "m" entry for module 2.
        assertEquals(2, AbstractPsmHandler.getModuleNumber(7, mapping));
        // An ifIndex that is in no entry gives 0.
        assertEquals(0, AbstractPsmHandler.getModuleNumber(20, mapping));
        assertEquals(3, AbstractPsmHandler.getPortNumber(3, mapping));
        // The port number counts from the start of the entry: 7 - 5 + 1 = 3. Likewise ifIndex 3 in
        // the 1..4 entry gives 3.
        assertEquals(3, AbstractPsmHandler.getPortNumber(7, mapping));
        // 12 is both the highest last ifIndex and the port total 4 + 8, so this case does not tell
        // those two readings apart.
        assertEquals(12, AbstractPsmHandler.getMaxPortNumber(mapping));
        // A non-numeric first ifIndex gives 0, the same as no match.
        assertEquals(0, AbstractPsmHandler.getModuleNumber(3, "1:x:4:f"));
    }
}
