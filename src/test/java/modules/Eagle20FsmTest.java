/*
 * Runs the eagle20_hirschmann module on device files from the eagle20 directory and checks the
 * FSM's built properties, its get answers, its trap reloads and its action results. Each command
 * list runs in one host session, so later commands in a list see the effects of earlier ones, such
 * as a set followed by a get. The different device files vary the network mode, the firmware and
 * which variables exist, and so steer which branch is taken. Action results are checked as
 * key=value lines, often several results in one transcript.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.Host;

/** The eagle20 FSM's properties and actions (issue 6, jobs 1 and 2), run through eagle20_hirschmann on the stand-in host. */
class Eagle20FsmTest {

    /**
     * Device files are resolved under the eagle20 directory, and the commands are passed through
     * in order.
     */
    static String run(String device, String... commands) throws Exception {
        return Host.run("eagle20_hirschmann", Path.of("src/test/resources/devices/eagle20/" + device), commands);
    }

    @Test
    void baseMacAddressComesFromHmSec2LocalPhysAddr() throws Exception {
        // The value must sit directly under the Agent line, two levels of indent deep.
        assertTrue(run("eagle20.txt", "build").contains("  Agent\n    BaseMacAddress = 00:80:63:aa:bb:02\n"));
    }

    @Test
    void defaultGatewayFollowsTheNetworkMode() throws Exception {
        // The same path is asked of four device files, and each one sets a different network mode.
        String path = "/Agent/Interface/DefaultGateway";
        // 1 transparent: hmSec2GatewayIPAddr
        assertTrue(run("eagle20.txt", "get", path).contains(path + " = 10.1.1.254\n"));
        // 2 router: hmSec2NetRtrExternalGateway
        assertTrue(run("eagleone.txt", "get", path).contains(path + " = 192.168.5.1\n"));
        // 3 PPPoE, reached on the external interface address: hmSec2NetRtrExternalGateway
        assertTrue(run("gw-pppoe-ext.txt", "get", path).contains(path + " = 192.168.7.1\n"));
        // 3 PPPoE, reached on another address: hmSec2PPPoEGateway
        assertTrue(run("gw-pppoe.txt", "get", path).contains(path + " = 62.4.0.1\n"));
    }

    @Test
    void qrCodeIsSerialProductAndMac() throws Exception {
        // The QR code is serial, product and MAC joined by '+', with the MAC as twelve upper-case
        // hex digits and no separators.
        assertTrue(run("eagle20.txt", "build").contains("  QRCode = 943434001+EAGLE20-0400999TT999EHHSE2S+008063AABB01\n"));
        // a short serial number is left out; without a bridge address hmSec2LocalPhysAddr is used, its octets padded
        assertTrue(run("eagleone.txt", "build").contains("  QRCode = +EAGLEONE-0200+0080630C0D0E\n"));
    }

    @Test
    void referenceConfigIsDownloadedWithoutSecretsAndReloadedOnConfigTraps() throws Exception {
        // The get and both traps run in one session, and the changed trap carries a status
        // varbind.
        String out = run("eagle20.txt", "get", "/RefConf", "trap", "hmConfigurationChangedTrap", "status.0=2",
                "trap", "hmConfigurationSavedTrap");
        // The downloaded configuration keeps its line breaks in the printed value.
        assertTrue(out.contains("/RefConf = hostname eagle-a\nfirewall enable\n"), out);
        // The whole transcript is checked, so no removed line may leak out through any other
        // output either.
        assertFalse(out.contains("encrypted"), out);
        assertTrue(out.contains("message = PSM_TRAP_HM_CONFIGURATION_CHANGED\ncomponent = none\nreload = /RefConf\n"), out);
        assertTrue(out.contains("message = PSM_TRAP_HM_CONFIGURATION_SAVED\ncomponent = none\nreload = /RefConf\n"), out);
    }

    @Test
    void securityStatusOfASecuredDevice() throws Exception {
        String out = run("eagle20.txt", "build");
        // Each line is wrapped in "\n  " and "\n", so it must be a whole top-level line and not
        // the prefix of a longer value.
        for (String line : new String[] {"ProtocolStatusHttp = secure", "ProtocolStatusSnmpV1V2 = secure", "HiDiscoveryStatus = secure",
            "InboundRulesStatus = secure", "OutboundRulesStatus = secure", "SntpOrNtpStatus = secure", "DefaultPasswordsStatus = unsecurable"}) {
            assertTrue(out.contains("\n  " + line + "\n"), line + "\n" + out);
        }
        // No 802_1X status is expected for this device.
        assertFalse(out.contains("802_1X"), out);
    }

    /** Any-any-accept rows that are active make a direction unsecure, in the L3 or the L2 table; NTP alone is secure. */
    @Test
    void securityStatusFindsAnyAnyAcceptRulesAndOpenProtocols() throws Exception {
        // Here the device file holds active any-any-accept rows and open protocols, so most
        // statuses turn unsecure.
        String out = run("eagleone.txt", "build");
        for (String line : new String[] {"ProtocolStatusSnmpV1V2 = unsecure", "HiDiscoveryStatus = unsecure", "InboundRulesStatus = unsecure",
            "OutboundRulesStatus = unsecure", "SntpOrNtpStatus = secure"}) {
            assertTrue(out.contains("\n  " + line + "\n"), line + "\n" + out);
        }
    }

    @Test
    void virtualAddressesOnlyWhenVrrpMaster() throws Exception {
        // Virtual addresses are printed as a quoted, comma-separated list. In the eagleone.txt run
        // the line is missing entirely rather than empty.
        assertTrue(run("eagle20.txt", "build").contains("    VirtualIpAddresses = \"10.1.1.1\",\"192.168.5.10\"\n"));
        assertFalse(run("eagleone.txt", "build").contains("VirtualIpAddresses"));
    }

    @Test
    void ipParamsAreReadAndWritten() throws Exception {
        // An action command is followed by a group, an action name and key=value arguments. The
        // read, write, read sequence shows that the write is visible to the second read in the
        // same session.
        String out = run("eagle20.txt", "action", "IpParams", "GetIpParams",
                "action", "IpParams", "SetIpParams", "ipAddress=10.1.1.30", "netMask=255.255.255.0", "gatewayIpAddress=10.1.1.254", "stationName=eagle-b",
                "action", "IpParams", "GetIpParams");
        // In the read result the MAC is upper-case and colon-separated.
        assertTrue(out.contains("routerModeEagle=false\nmacAddress=00:80:63:AA:BB:01\nipAddress=10.1.1.21\nnetMask=255.255.255.0\n"
                + "gatewayIpAddress=10.1.1.254\nstationName=eagle-a\nproductName=Hirschmann EAGLE20\nvendorName=Hirschmann\nwritable=true\n"), out);
        // The write result reports success and per-field error flags, and gives macAddress as
        // null.
        assertTrue(out.contains("success=true\nusedProtocol=SNMP\nerrorIpAddress=false\nerrorNetMask=false\nerrorStationName=false\n"
                + "errorGatewayIpAddress=false\nrouterMode=false\nrouterModeEagle=false\nmacAddress=null\n"), out);
        // The second read returns the values that were written.
        assertTrue(out.contains("ipAddress=10.1.1.30\nnetMask=255.255.255.0\ngatewayIpAddress=10.1.1.254\nstationName=eagle-b\n"), out);
    }

    @Test
    void ipParamsOfARouterAndAFailedWrite() throws Exception {
        String out = run("eagleone.txt", "action", "IpParams", "GetIpParams",
                "action", "IpParams", "SetIpParams", "ipAddress=10.2.2.3", "netMask=255.255.255.0", "gatewayIpAddress=10.2.2.254", "stationName=eagle-x");
        // The router-mode flag is set, and the MAC keeps its unpadded octets here, unlike in the
        // QR code.
        assertTrue(out.contains("routerModeEagle=true\nmacAddress=0:80:63:C:D:E\nipAddress=10.2.2.2\n"), out);
        // the device has no hmSec2GatewayIPAddr to write
        assertTrue(out.contains("success=false\nusedProtocol=SNMP\nerrorIpAddress=false\nerrorNetMask=false\nerrorStationName=false\n"
                + "errorGatewayIpAddress=true\n"), out);
    }

    /**
     * The 60-second limit, on a separate thread, bounds the run in which the file action stays
     * busy through 30 polls.
     */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void saveConfigSucceedsWhenTheFileActionSucceeds() throws Exception {
        // The result is matched by a whole "success=" line, so a longer value cannot match by
        // prefix.
        assertTrue(run("eagle20.txt", "action", "SaveConfig", "SaveConfig").contains("\nsuccess=true\n"));
        // activation refused
        assertTrue(run("eagleone.txt", "action", "SaveConfig", "SaveConfig").contains("\nsuccess=false\n"));
        // the file action stays busy: failure after 30 polls
        assertTrue(run("gw-nomode.txt", "action", "SaveConfig", "SaveConfig").contains("\nsuccess=false\n"));
    }

    @Test
    void snmpV1CommunitiesAreSet() throws Exception {
        // The same action array is run against two device files.
        String[] action = {"action", "SnmpConfig", "SetConfigSnmpV1", "getCommunity=ro2", "setCommunity=rw2"};
        assertTrue(run("eagle20.txt", action).contains("\nsuccess=true\n"));
        // no read-write community variable
        assertTrue(run("eagleone.txt", action).contains("\nsuccess=false\n"));
    }

    @Test
    void trapDestinationsAreCheckedSetAndRemoved() throws Exception {
        String out = run("eagle20.txt", "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.5",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.9",
                "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.5",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.9");
        // Splitting on "success=" leaves index 0 for the text before the first result, and indices
        // 1 to 4 for the four actions in order.
        String[] results = out.split("success=");
        assertTrue(results[1].startsWith("true\nisTrapDest=true\ntrapDestList=10.0.0.5\ncheckTrapReception=true\n"), out);
        assertTrue(results[2].startsWith("true\n"), out);
        assertTrue(results[3].startsWith("true\n"), out);
        // After the remove, only the newly set destination is listed, so setting adds a row and
        // removing deletes one.
        assertTrue(results[4].startsWith("true\nisTrapDest=true\ntrapDestList=10.0.0.9\ncheckTrapReception=true\n"), out);
    }

    @Test
    void trapReceptionIsNotCheckedUpToFirmware4400() throws Exception {
        // build and the action run in one session, so the firmware number that build reads applies
        // to the reception check.
        String out = run("eagleone.txt", "build", "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.5");
        // 4400 is the exact boundary value, and it still gives checkTrapReception=false, so the
        // limit is inclusive.
        assertTrue(out.contains("    FirmwareVersionNumber = 4400\n"), out);
        assertTrue(out.contains("isTrapDest=true\ntrapDestList=10.0.0.5\ncheckTrapReception=false\n"), out);
    }
}
