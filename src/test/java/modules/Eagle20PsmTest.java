/*
 * Runs the eagle20_hirschmann module on eagle20 device files and checks device recognition,
 * identity, ports, IP answers and trap messages. Several commands run in one session and produce
 * one transcript. Device files differ in sysObjectID, network mode and the variables they hold.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import stubs.Host;

/** PsmHandlerEagle20 and the eagle20_hirschmann PSM (issue 6, job 3), run through the stand-in host. */
class Eagle20PsmTest {

    /**
     * Device files are resolved under the eagle20 directory.
     */
    static String run(String device, String... commands) throws Exception {
        return Host.run("eagle20_hirschmann", Path.of("src/test/resources/devices/eagle20/" + device), commands);
    }

    @Test
    void recognisesEagle20AndEagleOneAndNamesThem() throws Exception {
        // handles, build and icon share one transcript, so all three results are checked on the
        // same output.
        String out = run("eagle20.txt", "handles", "build", "icon");
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.248.14.10.23) = true\nmaxHandlesNumber = 300"), out);
        assertTrue(out.contains("  Vendor = Hirschmann\n  Product = Eagle20\n  Chassis = EAGLE20-0400\n"), out);
        // The agent MAC is printed upper-case, with colons.
        assertTrue(out.contains("agent MAC = 00:80:63:AA:BB:01\n"), out);
        assertTrue(out.contains("deviceIconName = eagle20.png\n"), out);

        out = run("eagleone.txt", "handles", "build", "icon");
        assertTrue(out.contains("handlesAgent(1.3.6.1.4.1.248.14.10.24) = true"), out);
        assertTrue(out.contains("  Product = EAGLE One\n  Chassis = EAGLEONE-0200\n"), out);
        // no dot1dBaseBridgeAddress: the MAC comes from hmSec2LocalPhysAddr
        assertTrue(out.contains("agent MAC = 0:80:63:C:D:E\n"), out);
        assertTrue(out.contains("deviceIconName = eagleOne.png\n"), out);

        // This device file has a sysObjectID the module rejects, yet a later test still asks it
        // for get answers.
        assertTrue(run("gw-nomode.txt", "handles").contains("handlesAgent(1.3.6.1.4.1.248.14.10.25) = false"));
    }

    @Test
    void buildsExactlyTwoPortsWithTheirRoles() throws Exception {
        String out = run("eagle20.txt", "build");
        // Each port block lists PortNumber, PortIfIndex and PortRole in that order, and the role
        // depends on the port.
        assertTrue(out.contains("  Port[1]\n    PortNumber = 1\n    PortIfIndex = 1\n    PortRole = Internal/Secure\n"), out);
        assertTrue(out.contains("  Port[2]\n    PortNumber = 2\n    PortIfIndex = 2\n    PortRole = External/Unsecure\n"), out);
        // ifIndex 3 (the loopback) gets no port
        assertFalse(out.contains("Port[3]"), out);
        assertFalse(out.contains("PortIfIndex = 3"), out);
    }

    @Test
    void answersIpAddressAndDefaultGateway() throws Exception {
        // transparent mode: the IP address is hmSec2LocalIPAddr, not the agent's address
        assertTrue(run("eagle20.txt", "get", "/Agent/Interface/IpAddress").contains("/Agent/Interface/IpAddress = 10.1.1.21\n"));
        // router mode: the agent's address
        assertTrue(run("eagleone.txt", "get", "/Agent/Interface/IpAddress").contains("/Agent/Interface/IpAddress = 192.168.5.2\n"));
        // an unknown network mode: no FSM answer, so PsmHandlerEagle20 gives ""
        String out = run("gw-nomode.txt", "get", "/Agent/Interface/IpAddress", "get", "/Agent/Interface/DefaultGateway");
        // The gateway line ends right after "= ", so the answer is the empty string.
        assertTrue(out.contains("/Agent/Interface/IpAddress = 10.9.9.9\n/Agent/Interface/DefaultGateway = \n"), out);
    }

    @Test
    void handlesTheHmSec2AndHmPrivateTraps() throws Exception {
        // Each trap's varbind fills its message: the user after a colon, and the redundancy state
        // mapped to a state key.
        String out = run("eagle20.txt", "trap", "hmSec2LoginSuccessTrap", "user.0=admin", "trap", "hmSec2LoginFailedTrap", "user.0=guest",
                "trap", "hmSec2RedundSwitchTrap", "state.0=2", "trap", "hmSec2RedundSwitchTrap", "state.0=7", "trap", "hmSNTPTrap", "status.0=0");
        // Login traps reload nothing, so the reload line is empty.
        assertTrue(out.contains("message = ${PSM_TRAP_HM_LOGIN}: admin\ncomponent = /\nreload = \n"), out);
        assertTrue(out.contains("message = ${PSM_TRAP_ERROR_LOGIN}: guest\ncomponent = /\n"), out);
        // State 2 maps to standby, and this trap reloads the root path.
        assertTrue(out.contains("message = ${PSM_TRAP_ROUTERRED_STATUS_CHANGE} ${PSM_SRM_REDOPERSTATE}: ${PSM_RR_STANDBY}\ncomponent = /\nreload = /\n"), out);
        // State 7 has no state key and maps to not available.
        assertTrue(out.contains("${PSM_SRM_REDOPERSTATE}: ${PSM_NOT_AVAILABLE}\n"), out);
        assertTrue(out.contains("message = ${PSM_TRAP_HM_SNTP_OFF}\n"), out);
        // On the second device file, state 1 maps to active.
        assertTrue(run("eagleone.txt", "trap", "hmSec2RedundSwitchTrap", "state.0=1").contains("${PSM_SRM_REDOPERSTATE}: ${PSM_RR_ACTIVE}\n"));
    }
}
