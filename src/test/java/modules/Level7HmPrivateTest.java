/*
 * Runs the level7 device modules against recorded device files through Host.run and checks the
 * returned text for expected snippets of the built tree, the trap messages and the action results.
 * run fixes the resource directory, so a test names only a module, a device file and a flat list
 * of command words. mice binds the module and file used most. assertHas lets one call check many
 * fragments in any order. Level7PsmTest imports run and assertHas, so changing their signatures
 * affects both classes. Commands in one call act in order on one device, so the later gets and
 * actions see what the earlier sets and actions left.
 */
package modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.Host;

/** The hmprivate FSM (015) on the classic Hirschmann Level 7 PSMs (issue 4, jobs 1-3), run through the stand-in host. */
class Level7HmPrivateTest {

    /**
     * Device is a file name inside the level7 resource directory, and commands pass through
     * unchanged: each command word is followed by its own arguments until the next command word.
     */
    static String run(String module, String device, String... commands) throws Exception {
        return Host.run(module, Path.of("src/test/resources/devices/level7/" + device), commands);
    }

    /**
     * Pairs the mice module with its own device file, the combination most tests in this class
     * use.
     */
    static String mice(String... commands) throws Exception {
        return run("level7_mice", "mice.txt", commands);
    }

    /**
     * Checks each snippet on its own with String.contains, so the order between snippets is never
     * checked. A failure names the missing snippet and prints the whole output. With no snippets
     * the method asserts nothing.
     */
    static void assertHas(String out, String... snippets) {
        for (String snippet : snippets) {
            assertTrue(out.contains(snippet), "missing <" + snippet + "> in\n" + out);
        }
    }

    @Test
    void buildsTheHmPrivateProperties() throws Exception {
        // Build runs before the sets, so the tree shows the device file's values (sub1, enabled).
        // The gets that follow the sets prove the new values were stored, since they read back
        // north, 2 and 42 within the same run.
        String out = mice("build", "set", "/SubRings/SubRing[1]/SrmRingName", "north", "set", "/SubRings/SubRing[1]/SrmAdminState", "2",
                "set", "/SubRings/SubRing[1]/SrmVlanID", "42", "get", "/SubRings/SubRing[1]/SrmRingName",
                "get", "/SubRings/SubRing[1]/SrmAdminState", "get", "/SubRings/SubRing[1]/SrmVlanID");
        // Each snippet pins a block including its indentation: two spaces for top-level nodes,
        // four for their properties and six under modules and ports. FirmwareVersionNumber 7004
        // comes from 7.0.04 as 7*1000 + 0*100 + 4. The dBm values are 10*log10 of the power
        // values: 0.2512 gives -6.0 and 0.1 gives -10.0.
        assertHas(out,
                "  Agent\n    FirmwareVersion = 7.0.04\n    FirmwareVersionNumber = 7004\n    FirmwareVersionStored = 07.0.05\n"
                        + "    FirmwareVersionBackup = 06.0.02\n    FirmwareVersionBootCode = L2B-07.0.00-E2\n",
                "  Powersupply[1]\n    PowersupplyNumber = 1\n    PowersupplyStatus = On\n",
                "  Powersupply[2]\n    PowersupplyNumber = 2\n    PowersupplyStatus = Off\n    PowersupplyDescr = RPS 30\n"
                        + "    PowersupplySerNum = 94PS12345\n    PowersupplyProdCode = 943662-003\n    PowersupplyVersion = 1.02\n"
                        + "    PowersupplyPowerBudget = 30\n",
                "  Powersupply[3-2]\n    PowersupplyNumber = 6\n",
                "  Fan[1]\n    FanNumber = 1\n    FanStatus = On\n",
                "  Relay[1]\n    RelayNumber = 1\n    RelayStatus = Close\n",
                "  Aca\n    AcaNumber = 1\n    AcaStatus = Ok\n    AcaSerialNumber = 94ACA0017\n",
                "  Temperature = 38\n",
                "      PortName = uplink\n      PortInLoad = 12.34\n",
                "      PortSfpTemperature = 41\n      PortSfpPowerTx = 0.2512\n      PortSfpPowerRx = 0.1\n"
                        + "      PortSfpPowerTxdBm = -6.0\n      PortSfpPowerRxdBm = -10.0\n      PortType = M-SFP-SX/LC\n",
                "    IoModuleInput[2.1]\n      IoModuleInputNumber = 1\n      IOInputStatus = high\n",
                "    IoModuleOutput[2.1]\n      IoModuleOutputNumber = 1\n      IOOutputStatus = invalid\n",
                "  RingManager = rmRedOk\n  RingCoupling = cplRedOk\n",
                "    SubRing[1]\n      SrmRingName = sub1\n      SrmRowStatus = active\n      SrmAdminState = enabled\n",
                "      SrmRingport = 5\n      SrmRingportOperState = forwarding\n      SrmRingProtocol = mrp\n",
                "/SubRings/SubRing[1]/SrmRingName = north\n", "/SubRings/SubRing[1]/SrmAdminState = 2\n",
                "/SubRings/SubRing[1]/SrmVlanID = 42\n");
        // The closing bracket makes this match exact, so the Powersupply[3-2] node checked above
        // does not trip it.
        assertFalse(out.contains("Powersupply[3]"), "a power supply that is not installed is not built");
        assertFalse(out.contains("Relay[2]"), "hmSysMaxSignalContacts limits the relays to one");
    }

    @Test
    void temperatureIsBuiltOnlyForAUsableValue() throws Exception {
        // Searching the bare word rules out any Temperature property as well as the node itself.
        assertFalse(run("level7_rs2_hirschmann", "rs2.txt", "build").contains("Temperature"), "-99 means no sensor");
        assertFalse(run("level7_mach", "mach.txt", "build").contains("Temperature"), "no value, no sensor");
    }

    @Test
    void handlesTheHmPrivateTraps() throws Exception {
        // Each trap word is followed by its bindings as name.index=value up to the next command
        // word, and hmNewUserTrap carries none. The two hmPSState traps differ only in index:
        // supply 2 exists in the built tree and supply 4 does not.
        String out = mice("trap", "hmAutoconfigAdapterTrap", "hmAutoconfigAdapterStatus.0=2",
                "trap", "hmPowerSupply", "hmPSState.1.2=2", "trap", "hmPowerSupply", "hmPSState.1.4=1",
                "trap", "hmFan", "hmFanState.1.1=3",
                "trap", "hmTemperatureTrap", "hmTemperature.0=71", "hmTempUprLimit.0=70", "hmTempLwrLimit.0=0",
                "trap", "hmTemperatureTrap", "hmTemperature.0=40", "hmTempUprLimit.0=70", "hmTempLwrLimit.0=0",
                "trap", "hmIOModDigInputChangeTrap", "hmIOModValueDigInputValue.2.2=1",
                "trap", "hmIOModDigOutputChangeTrap", "hmIOModValueDigOutputValue.2.1=1",
                "trap", "hmSigConRelayChange", "hmSigConOperState.1=1", "trap", "hmNewUserTrap",
                "trap", "hmPortSecurityTrap", "hmIfaceIndex.5=5", "hmPortSecConnectedUserID.5=00:80:63:01:02:03",
                "trap", "hmPortSecConfigErrorTrap", "hmPortSecPermission.2=00:80:63:01:02:04");
        // A trap whose index matches no built node reports component none and reloads the root, as
        // the supply 4 trap shows. The temperature traps choose NOK for 71, above the upper limit
        // 70, and OK for 40, inside 0 to 70. The port security index 5 lands on Port[2.1], whose
        // PortIfIndex is 5, and index 2 lands on Port[1.2].
        assertHas(out,
                "message = ${PSM_TRAP_HM_ACA} (${PSM_STATUS}=${PSM_REMOVED})\ncomponent = /Aca/AcaStatus\nreload = /Aca/AcaStatus\n",
                "message = ${PSM_TRAP_HM_POWERSUPPLY} (${PSM_STATUS}=${PSM_OFF})\ncomponent = /Powersupply[2]/PowersupplyStatus\n"
                        + "reload = /Powersupply[2]/PowersupplyStatus\n",
                "message = ${PSM_TRAP_HM_POWERSUPPLY} (${PSM_STATUS}=${PSM_ON})\ncomponent = none\nreload = /\n",
                "message = ${PSM_TRAP_HM_FAN} (${PSM_STATUS}=${PSM_OFF})\ncomponent = /Fan[1]/FanStatus\nreload = /Fan[1]/FanStatus\n",
                "message = ${PSM_TRAP_HM_TEMPERATURE_NOK}, ${PSM_TEMPERATURE}: 71, ${CM_UPPER_LIMIT}: 70, ${CM_LOWER_LIMIT}: 0\n"
                        + "component = /Temperature\nreload = /Temperature\n",
                "message = ${PSM_TRAP_HM_TEMPERATURE_OK}, ${PSM_TEMPERATURE}: 40,",
                "message = ${PSM_TRAP_IO_INPUT_CHANGE}\ncomponent = /Module[2]/IoModuleInput[2.2]/IOInputStatus\n"
                        + "reload = /Module[2]/IoModuleInput[2.2]/IOInputStatus\n",
                "message = ${PSM_TRAP_IO_OUTPUT_CHANGE}\ncomponent = /Module[2]/IoModuleOutput[2.1]/IOOutputStatus\n",
                "message = ${PSM_TRAP_HM_RELAY}\ncomponent = /Relay[1]/RelayStatus\nreload = /Relay[1]/RelayStatus\n",
                "message = ${PSM_TRAP_HM_NEW_USER}\n",
                "message = ${PSM_TRAP_HM_PORT_SECURITY}: 00:80:63:01:02:03\ncomponent = /Module[2]/Port[2.1]\n",
                "message = ${PSM_TRAP_HM_PORT_SECURITY}: 00:80:63:01:02:04\ncomponent = /Module[1]/Port[1.2]\n");
    }

    /**
     * Running in a separate thread lets the 60 second limit stop a SaveConfig that keeps polling,
     * instead of letting it hang the suite.
     */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void performsTheHmPrivateActions() throws Exception {
        // Each of the four actions prints its own result. That is why the SaveConfig result and
        // the GetSfpList result show up as two consecutive success lines in the snippets below.
        String out = mice("action", "IpParams", "GetIpParams", "action", "SaveConfig", "SaveConfig",
                "action", "Inventory", "GetSfpList", "action", "AutoTopology", "GetStpData");
        assertHas(out, "success=true\nusedProtocol=SNMP\n",
                "routerMode=true\n", "macAddress=00:80:63:11:22:33\nipAddress=10.0.0.5\nnetMask=255.255.255.0\n"
                        + "gatewayIpAddress=10.0.0.1\nstationName=mice1\nproductName=Hirschmann MICE\nvendorName=Hirschmann\n",
                "\nsuccess=true\nsuccess=true\nsfpList[0]=module=1 sfp=2 vendor=Hirschmann serialNumber=SFP0042 partId=M-SFP-SX/LC\n",
                "StpRootBridge.1=00 80 63 00 00 01", "BridgeId.1=00 80 63 11 22 33", "Forwarding 1=", "Blocking 2=",
                "DesignatedBridge 1 00 80 63 00 00 01=");
        // Only errorStationName is true, so the address, the mask and the gateway were accepted
        // and the failure comes from the station name step.
        assertHas(run("level7_mach", "mach.txt", "action", "IpParams", "SetIpParams", "ipAddress=10.0.1.5",
                "netMask=255.255.255.0", "gatewayIpAddress=10.0.1.254", "stationName=m"),
                "success=false\nusedProtocol=SNMP\nerrorIpAddress=false\nerrorNetMask=false\nerrorStationName=true\n");
        // the save stays in progress: failure after 30 polls
        assertHas(run("level7_rs2_hirschmann", "rs2.txt", "action", "SaveConfig", "SaveConfig"), "success=false\n");
    }

    /** The firmware number of "a.b.cc" is a*1000 + b*100 + cc, also behind a "xxx-" prefix and before a "-xxx" suffix. */
    @Test
    void firmwareVersionNumbers() throws Exception {
        // 4.0.04-All gives 4*1000 + 0*100 + 4 = 4004 with the suffix dropped. L2E-02.0.26 gives
        // 2*1000 + 0*100 + 26 = 2026 with the prefix dropped and the leading zero of 02 making no
        // difference.
        assertHas(run("level7_rs2_hirschmann", "rs2.txt", "build"), "FirmwareVersion = 4.0.04-All\n    FirmwareVersionNumber = 4004\n");
        assertHas(run("level7_mach", "mach.txt", "build"), "FirmwareVersion = L2E-02.0.26\n    FirmwareVersionNumber = 2026\n");
    }

    /** A refused write ends SetIpParams with its error flag; checkSetIpParams refuses a mask that is no mask. */
    @Test
    void setIpParamsErrors() throws Exception {
        // On rs2 the address write is refused, so errorIpAddress is true while the other flags
        // stay false.
        assertHas(run("level7_rs2_hirschmann", "rs2.txt", "action", "IpParams", "SetIpParams", "ipAddress=10.0.0.8",
                "netMask=255.255.255.0", "gatewayIpAddress=10.0.0.1", "stationName=rs2b"),
                "success=false\nusedProtocol=SNMP\nerrorIpAddress=true\nerrorNetMask=false\nerrorStationName=false\n");
        assertHas(mice("action", "IpParams", "SetIpParams", "ipAddress=10.0.0.6", "netMask=255.0.255.0",
                "gatewayIpAddress=10.0.0.1", "stationName=mice2"),
                "success=false\nusedProtocol=SNMP\nerrorIpAddress=false\nerrorNetMask=true\nerrorStationName=false\n"
                        + "errorGatewayIpAddress=false\n");
    }
}
