/*
 * Covers the level7 modules for three device kinds: the level7 FSM's relay, PortRedundancy and
 * trap destination handling; the shared private traps; building, handles, icons and aggregation
 * per kind; redundancy state mapping; module and port numbering; and the MAC/IP list. It reuses
 * run and assertHas from Level7HmPrivateTest, so both classes expect the same output format. The
 * handles checks pair each module with another kind's device file, which shows that one shared
 * sysObjectID alone does not decide which module takes a device. The last test also calls the
 * Platform4Test helpers, which return a list of lines instead of one string.
 */
package modules;

import static modules.Level7HmPrivateTest.assertHas;
import static modules.Level7HmPrivateTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The level7 FSM (005), AbstractHmPrivatePsmHandler (010) and the RS2, MICE and MACH PSMs (issue 4, jobs 4-7). */
class Level7PsmTest {

    /**
     * Module names passed to run. Each normally pairs with its own device file (mice.txt, rs2.txt,
     * mach.txt), and the handles checks cross them on purpose.
     */
    static final String MICE = "level7_mice";
    static final String RS2 = "level7_rs2_hirschmann";
    static final String MACH = "level7_mach";

    @Test
    void level7FsmRelayPortRedundancyAndTrapDestinations() throws Exception {
        // The rs2 relay is built with an empty index, so the node and the trap's component and
        // reload paths all use Relay[] and not Relay[1].
        String rs2 = run(RS2, "rs2.txt", "build", "trap", "hmSignallingRelay");
        assertHas(rs2, "  Relay[]\n    RelayNumber = 1\n    RelayStatus = Close\n",
                "message = ${PSM_TRAP_HM_RELAY}\ncomponent = /Relay[]/RelayStatus\nreload = /Relay[]/RelayStatus\n");
        // A get on PortRedundancy prints each child it adds. The mice port gets rapid spanning
        // tree and ring coupling statuses, while the mach port below gets spanning tree and dual
        // homing entries instead.
        assertHas(run(MICE, "mice.txt", "get", "/Module[1]/Port[1.1]/PortRedundancy"),
                "  added /Module[1]/Port[1.1]/PortRedundancy/RapidSpanningTreeStatus = Forwarding\n"
                        + "  added /Module[1]/Port[1.1]/PortRedundancy/RingCouplingStatus = Forwarding\n");
        assertHas(run(MACH, "mach.txt", "get", "/Module[2.1]/Port[2.1.1]/PortRedundancy"),
                "  added /Module[2.1]/Port[2.1.1]/PortRedundancy/SpanningTreeStatus = Forwarding\n"
                        + "  added /Module[2.1]/Port[2.1.1]/PortRedundancy/DualHomingID = 1.1\n"
                        + "  added /Module[2.1]/Port[2.1.1]/PortRedundancy/DualHomingPortStatus = Forwarding\n");
        // The five trap destination actions run in sequence on one device: the first IsTrapDest
        // sees the one configured destination, then two SetTrapDest calls and one RemoveTrapDest
        // change the list, and the last IsTrapDest sees the result.
        String dest = run(MICE, "mice.txt", "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.99",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.42", "name=nms2",
                "action", "TrapDest", "SetTrapDest", "ipAddress=10.0.0.43", "name=nms3",
                "action", "TrapDest", "RemoveTrapDest", "ipAddress=10.0.0.99", "name=nms",
                "action", "TrapDest", "IsTrapDest", "ipAddress=10.0.0.99");
        // The final list holds only the first added address. The original entry was removed, and
        // the second SetTrapDest left no entry, which fits the success=false in the middle
        // snippet.
        assertHas(dest, "success=true\nisTrapDest=true\ntrapDestList=10.0.0.99\n",
                "success=true\nisTrapDest=false\ntrapDestList=null\ncheckTrapReception=false\nsuccess=false\n",
                "success=true\nisTrapDest=false\ntrapDestList=10.0.0.42\n");
    }

    @Test
    void hmPrivateTraps() throws Exception {
        // Several traps carry no bindings. The two SNTP traps differ only in hmNetSNTPOperStatus,
        // and the value selects between the off message and an error message that names the
        // operating state codes.
        String out = run(MICE, "mice.txt", "trap", "hmConfigurationChangedTrap", "hmConfigurationChanged.0=2",
                "trap", "hmRingRedConfigChanged", "trap", "hmRingRedReconfig", "hmRingRedOperState.1.1=2", "trap", "hmMrpReconfig",
                "trap", "hmRpcReconfig", "trap", "hmRingCplReconfig", "trap", "hmSrmReconfig", "hmSrmRingID.1=1",
                "trap", "hmSNTPTrap", "hmNetSNTPOperStatus.0=0", "trap", "hmSNTPTrap", "hmNetSNTPOperStatus.0=65540",
                "trap", "hmNTPTrap", "hmNetNTPStatusCode.0=00:01", "hmNetNTPStatusText.0=sync",
                "trap", "hmDevMonStateChange", "hmDevMonSwitchState.0=1", "hmDevMonTrapCause.0=5", "hmDevMonTrapCauseIndex.0=2",
                "trap", "hmDevMonStateChange", "hmDevMonSwitchState.0=2", "hmDevMonTrapCause.0=1", "hmDevMonTrapCauseIndex.0=0",
                "trap", "hmBPDUGuardTrap", "hmIfaceStpBpduGuardStatus.5=1",
                "trap", "hmIfaceUtilizationTrap", "hmIfaceUtilizationAlarmCondition.2=1", "hmIfaceUtilization.2=8500",
                "trap", "hmSysSelftestRebootOnErrorTrap", "hmSysSelftestRebootOnError.0=1", "trap", "hmNetACDNotification",
                "trap", "hmDuplexMismatchTrap", "hmDuplexMismatchPort.0=1", "hmDuplexMismatchIfIndex.0=2",
                "trap", "hmPortMonitorPortDisabledTrap", "ifIndex.1=1");
        // The PortRedundancy paths of all three mice ports, which the ring and coupling
        // reconfiguration traps append to their reload lists.
        String portRed = "/Module[1]/Port[1.1]/PortRedundancy, /Module[1]/Port[1.2]/PortRedundancy, /Module[2]/Port[2.1]/PortRedundancy\n";
        // Some messages are bare keys and others are wrapped in ${...}, and each snippet pins
        // which form applies. The first hmDevMonStateChange takes its cause index 2 to
        // Powersupply[2] as component. The second reports the root and reloads every monitored
        // status. The BPDU guard index 5 maps to Port[2.1], while the utilization index 2 and the
        // duplex mismatch ifIndex 2 map to Port[1.2].
        assertHas(out, "message = PSM_TRAP_HM_CONFIGURATION_CHANGED\ncomponent = /\n",
                "message = ${PSM_TRAP_HM_RING_RED_CONFIG_CHANGED}\ncomponent = /\n",
                "message = PSM_TRAP_HM_RING_RED_RECONFIG\ncomponent = /RingManager\nreload = /RingManager, " + portRed,
                "message = PSM_TRAP_HM_MRP_RECONFIG\ncomponent = /RingManager\n",
                "message = PSM_TRAP_HM_RPC_RECONFIG\ncomponent = /RingManager\n",
                "message = PSM_TRAP_HM_RING_COUPLING_RECONFIG\ncomponent = /RingCoupling\nreload = /RingCoupling, " + portRed,
                "message = PSM_TRAP_HM_SRM_RECONFIG\ncomponent = /SubRings/SubRing[1]\nreload = /SubRings/SubRing[1]/SrmRingName, ",
                "/SubRings/SubRing[1]/SrmPartnerMAC, " + portRed,
                "message = ${PSM_TRAP_HM_SNTP_OFF}\n",
                "message = ${PSM_TRAP_HM_SNTP_ERROR}: ${SNTP_OPERSTATE_00004} / ${SNTP_OPERSTATE_10000}\n",
                "message = ${PSM_TRAP_NTP}: sync (00:01)\n",
                "message = ${PSM_TRAP_DEV_MON_STATE_CHANGE_NOK} ${PSM_POWERSUPPLY}\ncomponent = /Powersupply[2]/PowersupplyStatus\n",
                "message = ${PSM_TRAP_DEV_MON_STATE_CHANGE_OK_NOC}\ncomponent = /\nreload = /Aca/AcaStatus, /Fan[1]/FanStatus, "
                        + "/Powersupply[1]/PowersupplyStatus, /Powersupply[2]/PowersupplyStatus, /Powersupply[3-2]/PowersupplyStatus, "
                        + "/RingManager, /Temperature\n",
                "message = ${PSM_TRAP_BPDU_GUARD_WARN} (${PSM_TRAP_BPDU_GUARD_DESCR})\ncomponent = /Module[2]/Port[2.1]\n",
                "message = ${PSM_TRAP_IFACE_UTILIZATION_NOK}, ${PSM_IFACE_UTILIZATION}: 8500\ncomponent = /Module[1]/Port[1.2]\n",
                "message = PSM_TRAP_SYS_SELFTEST_REBOOT_ON_ERROR\n", "message = PSM_TRAP_HM_ACND_NOTIFICATION\n",
                "message = PSM_TRAP_HM_DUPLEX_MISMATCH_TRAP\ncomponent = /Module[1]/Port[1.2]\n",
                "message = ${PSM_TRAP_HM_MONITOR_PORT_DISABLED}\ncomponent = /Module[1]/Port[1.1]\n");
    }

    @Test
    void level7Psms() throws Exception {
        // The mice build nests ports under numbered modules, and hmGroupMapChange reloads the
        // whole tree from the root.
        String mice = run(MICE, "mice.txt", "handles", "build", "trap", "hmGroupMapChange");
        assertHas(mice, "handlesAgent(1.3.6.1.4.1.248.14.10.3) = true\n",
                "  Vendor = Hirschmann\n  Product = MICE\n  Chassis = MS2108-2\n",
                "  Module[1]\n    ModuleNumber = 1\n    ModuleType = MM2-4TX1\n    ModuleSerialNumber = 943722101\n"
                        + "    Port[1.1]\n      ModuleNumber = 1\n      PortNumber = 1\n      PortIfIndex = 1\n",
                "  Module[2]\n    ModuleNumber = 2\n    ModuleType = MM20-IO\n    Port[2.1]\n      ModuleNumber = 2\n"
                        + "      PortNumber = 1\n      PortIfIndex = 5\n",
                "message = ${PSM_TRAP_HM_GROUP_MAP_CHANGE}\ncomponent = /\nreload = /\n");
        // The mach entry has an empty mask, unlike the mice entry checked in the last test.
        assertHas(run(MACH, "mach.txt", "maciplist"), "10.0.1.2 00:80:63:77:88:01 ifIndex=101 mask= primary=false agent=true\n");

        // The two hmStandby traps differ only in hmRS2OperMode: 4 selects RingManager as component
        // with a reload that includes port redundancy, and 2 selects RingCoupling.
        String rs2 = run(RS2, "rs2.txt", "handles", "build", "trap", "hmStandby", "hmRS2OperMode.0=4", "trap", "hmStandby",
                "hmRS2OperMode.0=2");
        assertHas(rs2, "handlesAgent(1.3.6.1.4.1.248.14.10.3) = true\n", "  Product = RS2\n  Chassis = RS2-4R\n",
                "  Port[4]\n    PortNumber = 4\n",
                "message = PSM_TRAP_HM_STANDBY\ncomponent = /RingManager\nreload = /RingManager, /RingCoupling, /Port[1]/PortRedundancy, ",
                "message = PSM_TRAP_HM_STANDBY\ncomponent = /RingCoupling\n");
        // Ports hang directly under the root on rs2, which is why the paths here have no Module
        // prefix.
        assertFalse(rs2.contains("Module["), "an RS2 has no modules");
        assertFalse(rs2.contains("Port[5]"), "an RS2-4R has four ports");
        // one sysObjectID for the three: hmSysProduct tells them apart
        assertHas(run(MICE, "rs2.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.14.10.3) = false\n");
        assertHas(run(RS2, "mach.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.14.10.3) = false\n");
        assertHas(run(MACH, "mice.txt", "handles"), "handlesAgent(1.3.6.1.4.1.248.14.10.3) = false\n");

        // aggregate prints the aggregation fields. The neighbour agent and the device itself are
        // listed as aggregate device ids, and Fan and Powersupply are the property types merged
        // per Board.
        String mach = run(MACH, "mach.txt", "handles", "build", "aggregate", "trap", "hmRouterRedTransition",
                "trap", "hmRouterRedConfigError", "trap", "hmDuHmReconfig", "trap", "hmDuHmRedundancy");
        assertHas(mach, "handlesAgent(1.3.6.1.4.1.248.14.10.3) = true\n",
                "  Product = MACH\n  Chassis = MACH 3002\n  ChassisName = Backbone A\n  DualHomingStatus = dhRedOk\n",
                "  NeighbourAgent[10.0.1.1]\n    NeighbourAgentIpAddr = 10.0.1.1\n    NeighbourAgentBoardNumber = 1\n",
                "  Board[2] = MACH 3002 board (2 modules)\n  BoardNumber = 2\n  Module[2.1]\n",
                "    Port[2.1.1]\n      ModuleNumber = 1\n      PortNumber = 1\n      PortIfIndex = 101\n      BoardNumber = 2\n",
                "      PortName = to-core\n",
                "supportsAggregation=true\nsupportsGenerationOfAggregate=true\naggregateName=Backbone A\naggregateImageName=mach3002.png\n"
                        + "deviceIdType=IpAddressV4\ndeviceId=10.0.1.2\nlistAggregateDeviceId[0]=10.0.1.1\nlistAggregateDeviceId[1]=10.0.1.2\n"
                        + "aggregateProperty=Board\nlistPropertyTypesToAggregate[0]=Fan\nlistPropertyTypesToAggregate[1]=Powersupply\n",
                "message = PSM_TRAP_HM_ROUTER_RED_TRANSITION\ncomponent = /\n",
                "message = PSM_TRAP_HM_ROUTER_RED_CONGIF_ERROR\ncomponent = /\n",
                "message = PSM_TRAP_HM_DUHM_RECONFIG\ncomponent = /\nreload = /Module[2.1]/Port[2.1.1]/PortRedundancy, ",
                "message = PSM_TRAP_HM_DUHM_REDUNDANCY\ncomponent = /DualHomingStatus\nreload = /DualHomingStatus\n");
    }

    @Test
    void icons() throws Exception {
        // The mach module uses a generic board icon, while the other two use a model-specific
        // image.
        assertHas(run(MICE, "mice.txt", "icon"), "deviceIconName = mice2108.png\n");
        assertHas(run(RS2, "rs2.txt", "icon"), "deviceIconName = rs24r.png\n");
        assertHas(run(MACH, "mach.txt", "icon"), "deviceIconName = board.png\n");
    }

    /** STP only when enabled (RSTP by dot1dStpVersion 2), classic ring/coupling port states, link down, dual-homing states. */
    @Test
    void redundancyStatusMapping() throws Exception {
        // Ports 1 and 2 report hiper ring states and ports 3 and 4 coupling states. The first
        // snippet also shows that a get prints the node as null before listing the children it
        // adds.
        String rs2 = run(RS2, "rs2.txt", "get", "/Port[1]/PortRedundancy", "get", "/Port[2]/PortRedundancy",
                "get", "/Port[3]/PortRedundancy", "get", "/Port[4]/PortRedundancy");
        assertHas(rs2, "/Port[1]/PortRedundancy = null\n  added /Port[1]/PortRedundancy/HiperRingStatus = Forwarding\n/Port[2]",
                "  added /Port[2]/PortRedundancy/HiperRingStatus = Blocking\n",
                "  added /Port[3]/PortRedundancy/RingCouplingStatus = Blocking\n",
                "  added /Port[4]/PortRedundancy/RingCouplingStatus = Forwarding\n");
        assertFalse(rs2.contains("SpanningTreeStatus"), "spanning tree is switched off");
        // hmDuHmRedIfOpState.1.1 brokenByCheck, then standby at the third command
        String mach = run(MACH, "mach.txt", "get", "/Module[2.1]/Port[2.1.2]/PortRedundancy", "get", "/Module[2.2]/Port[2.2.1]/PortRedundancy",
                "get", "/Module[2.1]/Port[2.1.2]/PortRedundancy");
        // Neither read of port 2.1.2 may report Forwarding, whichever of the two dual homing
        // states the device file yields at that command.
        assertFalse(mach.contains("/Port[2.1.2]/PortRedundancy/DualHomingPortStatus = Forwarding"), mach);
        // A port whose link is down reports Inactive for every status and an empty DualHomingID,
        // as port 2.2.1 shows.
        assertHas(mach, "  added /Module[2.1]/Port[2.1.2]/PortRedundancy/DualHomingPortStatus = Blocking\n",
                "/Port[2.2.1]/PortRedundancy/SpanningTreeStatus = Inactive\n", "/Port[2.2.1]/PortRedundancy/HiperRingStatus = Inactive\n",
                "/Port[2.2.1]/PortRedundancy/DualHomingID = \n", "/Port[2.2.1]/PortRedundancy/DualHomingPortStatus = Inactive\n");
    }

    /** Only mapped modules; serial numbers of the agent's board; ports by ifIndex (MACH: ifIndex - 100) and the port count. */
    @Test
    void moduleAndPortNumbering() throws Exception {
        String mice = run(MICE, "mice.txt", "build");
        assertFalse(mice.contains("MM3-2FXM2"), "module 3 is not in hmSysGroupModuleMap");
        // Port[2.1] has ifIndex 5 but dot1d port number 3, so the two numbers are stored
        // separately and neither is derived from the other.
        assertHas(mice, "    Port[1.2]\n      ModuleNumber = 1\n      PortNumber = 2\n      PortIfIndex = 2\n      PortDot1dPortNumber = 2\n",
                "      PortIfIndex = 5\n      PortDot1dPortNumber = 3\n      PortName = sensor\n");
        String mach = run(MACH, "mach.txt", "build");
        // ifIndex 109 minus 100 gives board port 9, which the build places as port 1 of module
        // 2.2. The module serial numbers come from the agent's board.
        assertHas(mach, "  Module[2.1]\n    ModuleNumber = 1\n    ModuleType = M3-8TP-RJ45\n    ModuleSerialNumber = 94BOARD2MOD1\n",
                "  Module[2.2]\n    ModuleNumber = 2\n    ModuleType = M3-8MM-SC\n    Port[2.2.1]\n      ModuleNumber = 2\n"
                        + "      PortNumber = 1\n      PortIfIndex = 109\n");
        // 503 - 100 = 403, beyond the 132 ports, so that interface yields no port.
        assertFalse(mach.contains("PortIfIndex = 503"), "ifIndex 503 is beyond the 132 ports");
    }

    @Test
    void macIpListFromTheRfc1213IpAddrTableOfLevel7AndPlatform4() throws Exception {
        // two ipAdEnt rows each: the loopback is left out
        String mice = run(MICE, "mice.txt", "maciplist");
        assertHas(mice, "10.0.0.5 00:80:63:00:05:01 ifIndex=1 mask=255.255.255.0 primary=false agent=true\n");
        // Platform4Test.run returns the output as a list of lines, and has checks for a single
        // line in it.
        List<String> ms20 = Platform4Test.run("platform4_hirschmann", "ms20", "maciplist");
        Platform4Test.has(ms20, "10.0.0.20 00:80:63:00:20:01 ifIndex=1 mask=255.255.255.0 primary=false agent=true");
        // The loopback check needs the address at the start of a line followed by a space, so it
        // matches only a list entry and not the address appearing elsewhere in the text.
        assertFalse(mice.contains("127.0.0.1 ") || ms20.stream().anyMatch(l -> l.startsWith("127.0.0.1 ")), mice + ms20);
    }
}
