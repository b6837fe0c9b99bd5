package cmf.psm.v1.moduleabstract;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerPortRedundancy;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.Trap;

/**
 * Abstract base class extended by hm* specific port redundancy classes.
 */

public abstract class AbstractHmPrivatePropertyHandlerPortRedundancy
    extends AbstractPropertyHandlerPortRedundancy {

    // traps handled by the checks below
    protected static final TrapDeclaration hmRingRedReconfig = declareTrap("hmRingRedReconfig");
    protected static final TrapDeclaration hmRingCplReconfig = declareTrap("hmRingCplReconfig");
    protected static final TrapDeclaration hmSrmReconfig = declareTrap("hmSrmReconfig");

    /**
     * Constructor.
     * 
     * @param agentHandler the agent handler to be used.
     * @param deviceHandler the device handler to be used.
     */
    public AbstractHmPrivatePropertyHandlerPortRedundancy(
        AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    /**
     * Check if we should query the ring redundancy port state using SRM.
     * If yes: query and set the corresponding API properties.
     * 
     * @param redundanceProperties to be set if appropriate information is available.
     * @param trap          a PortRedundancy relevant trap (may be null).
     * @param agentId       currently known valid agent ID (non-zero).
     * @param boardNumber   the current trap's board number.
     * @param dot1dIndex    the current trap's port index.
     */
    protected void checkRingRedPortStatusUsingSrm(
        PortRedundancyProperties redundanceProperties,
        Trap trap,
        long agentId,
        int boardNumber,
        int dot1dIndex) {
        // Runs only when no earlier check has set the ring status. It also needs either a poll (no
        // trap) or an hmSrmReconfig trap.
        if (redundanceProperties.ringRedPortStatus == null &&
            (trap == null ||
                trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmSrmReconfig.name)))) {
            // The row indexes read below follow this requested column order.
            MibTable hmSrmTable = agentHandler.getSnmpTable(
                agentId,
                "hmSrmRowStatus",
                "hmSrmRingport1GroupID",
                "hmSrmRingport1IfIndex",
                "hmSrmRingport1OperState",
                "hmSrmOperState",
                "hmSrmRingOperState",
                "hmSrmConfigOperState");
            // A row qualifies with row status 1, SRM state other than 4, ring state other than 1
            // and configuration state 1. Only the Ringport1 columns are compared with the port,
            // and the first qualifying match returns.
            for (MibVariableList hmSrmEntry : hmSrmTable.getMibVarLists()) {
                // check only for active SRM entries with no errors
                // and operState = "up"
                if (hmSrmEntry.getIntValue(0) == 1 &&
                    hmSrmEntry.getIntValue(4) != 4 &&
                    hmSrmEntry.getIntValue(5) != 1 &&
                    hmSrmEntry.getIntValue(6) == 1) {
                    int ifOpState = 0;
                    // check if the redundanced IfIndex is set inside hmSrmTable
                    if (boardNumber == hmSrmEntry.getIntValue(1) &&
                        dot1dIndex == hmSrmEntry.getIntValue(2)) {
                        ifOpState = hmSrmEntry.getIntValue(3);
                    }
                    // A zero op state leaves the status unset, so a later check can still fill it.
                    if (ifOpState > 0) {
                        redundanceProperties.ringRedPortStatus = mapIfOperState(ifOpState);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Check if we should query the ring redundancy port state using hmRingRedOperState.
     * If yes: query and set the corresponding API properties.
     * 
     * @param redundanceProperties to be set if appropriate information is available.
     * @param trap          a PortRedundancy relevant trap (may be null).
     * @param agentId       currently known valid agent ID (non-zero).
     * @param dot1dIndex    the current trap's port index.
     * @param lagIfIndex    if set (non-zero) ifIndex of lag to be processed.
     * @param boardNumber   the current trap's board number.
     * @param isRs2Device   true to map the port state without regard to the ring state.
     */
    protected void checkRingRedPortStatusUsingRrOperState(
        PortRedundancyProperties redundanceProperties,
        Trap trap,
        long agentId,
        int dot1dIndex,
        int lagIfIndex,
        int boardNumber,
        final boolean isRs2Device) {
        // Same gating as the SRM check, but for the hmRingRedReconfig trap.
        if (redundanceProperties.ringRedPortStatus == null &&
            (trap == null ||
                trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmRingRedReconfig.name)))) {
            int rrOperState = 0;
            if (trap != null) {
                // A trap supplies the ring state as its first variable. A poll uses the first row
                // of hmRingRedOperState, and an empty table leaves 0.
                rrOperState = trap.getIntValue(0);
            } else {
                MibTable rrOperStateTable =
                    agentHandler.getSnmpTable(agentId, "hmRingRedOperState");
                // only the first entry is used
                for (MibVariableList rrOperStateEntry : rrOperStateTable.getMibVarLists()) {
                    rrOperState = rrOperStateEntry.getIntValue(0);
                    break;
                }
            }
            // Port states are read only for ring states 2 and 3.
            if (rrOperState == 2 || rrOperState == 3) {
                MibTable hmRingRedTable = agentHandler.getSnmpTable(
                    agentId,
                    "hmRingRedPrimGroupID",
                    "hmRingRedPrimIfIndex",
                    "hmRingRedPrimIfOpState",
                    "hmRingRedRedGroupID",
                    "hmRingRedRedIfIndex",
                    "hmRingRedRedIfOpState");
                // There is no break, so when several rows match, the last one with a positive op
                // state decides.
                for (MibVariableList ringRedEntry : hmRingRedTable.getMibVarLists()) {
                    int ifOpState = 0;
                    boolean isPrimPort = false;
                    int hiperRingIndex = dot1dIndex;
                    // A port in a LAG is matched by the LAG's ifIndex instead of its own port
                    // index.
                    if (lagIfIndex != 0) {
                        hiperRingIndex = lagIfIndex;
                    }
                    if (boardNumber == ringRedEntry.getIntValue(0) &&
                        hiperRingIndex == ringRedEntry.getIntValue(1)) {
                        ifOpState = ringRedEntry.getIntValue(2);
                        isPrimPort = true;
                    } else if (boardNumber == ringRedEntry.getIntValue(3) &&
                        hiperRingIndex == ringRedEntry.getIntValue(4)) {
                        ifOpState = ringRedEntry.getIntValue(5);
                    }
                    if (ifOpState > 0) {
                        // RS2 devices map the port op state alone and ignore the ring state.
                        if (isRs2Device) {
                            redundanceProperties.ringRedPortStatus = mapClassicIfOperState(ifOpState);
                        } else {
                            redundanceProperties.ringRedPortStatus =
                                mapClassicIfOperState(rrOperState, ifOpState, isPrimPort);
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if we should query the ring coupling port state.
     * If yes: query and set the corresponding API properties.
     *
     * @param redundanceProperties to be set if appropriate information is available.
     * @param trap          a PortRedundancy relevant trap (may be null).
     * @param agentId       currently known valid agent ID (non-zero).
     * @param boardNumber   the current trap's board number.
     * @param dot1dIndex    the current trap's port index.
     */
    protected void checkRingCplStatus(
        PortRedundancyProperties redundanceProperties, Trap trap, long agentId,
        int boardNumber, int dot1dIndex) {
        // Same gating as the other checks, but for the hmRingCplReconfig trap.
        if (redundanceProperties.ringCplStatus == null &&
            (trap == null ||
                trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmRingCplReconfig.name)))) {
            MibTable hmRingCouplingTable = agentHandler.getSnmpTable(
                agentId,
                "hmRingCplInterconnGroupID",
                "hmRingCplInterconnIfIndex",
                "hmRingCplInterconnIfOpState",
                "hmRingCplPartnerInterconnGroupID",
                "hmRingCplPartnerInterconnIfIndex",
                "hmRingCplPartnerInterconnIfOpState",
                "hmRingCplOperState");
            for (MibVariableList hmRingCouplingEntry : hmRingCouplingTable.getMibVarLists()) {
                int ifOpState = 0;
                int ringCplOperState = hmRingCouplingEntry.getIntValue(6);
                // only consider ring couplings with an operational state between 2 and 4
                if (ringCplOperState > 1 && ringCplOperState < 5) {
                    if (boardNumber == hmRingCouplingEntry.getIntValue(0) &&
                        dot1dIndex == hmRingCouplingEntry.getIntValue(1)) {
                        ifOpState = hmRingCouplingEntry.getIntValue(2);
                    } else if (boardNumber == hmRingCouplingEntry.getIntValue(3) &&
                        dot1dIndex == hmRingCouplingEntry.getIntValue(4)) {
                        // only use the partner port if the local port is not found and
                        // the coupling operational state is 4
                        if (ringCplOperState == 4) {
                            ifOpState = hmRingCouplingEntry.getIntValue(5);
                        }
                    }
                    // The first row with a positive state wins.
                    if (ifOpState > 0) {
                        redundanceProperties.ringCplStatus = mapClassicIfOperState(ifOpState);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Map the supplied ifOpState to RedundancyStatus.
     * 
     * @param hmRingRedOperState ring redundance device status
     * @param ifOpState port specific operational state
     * @param isPrimPort true for primary ring port
     * @return the appropriate HiPER ring API redundancy status
     */
    private RedundancyStatus mapClassicIfOperState(
        final int hmRingRedOperState, final int ifOpState, final boolean isPrimPort) {
        // Op states 1 and 3 give INACTIVE. Op state 2 gives FORWARDING on the primary port. On the
        // redundant port it depends on the ring state: 2 gives FORWARDING and 3 gives BLOCKING.
        // Anything else stays UNKNOWN. Example: ring state 3, redundant port, op state 2 gives
        // BLOCKING.
        RedundancyStatus portStatus = RedundancyStatus.UNKNOWN;
        if (ifOpState == 1 || ifOpState == 3) {
            portStatus = RedundancyStatus.INACTIVE;
        } else if (ifOpState == 2) {
            if (isPrimPort) {
                portStatus = RedundancyStatus.FORWARDING;
            } else {
                if (hmRingRedOperState == 2) {
                    portStatus = RedundancyStatus.FORWARDING;
                } else if (hmRingRedOperState == 3) {
                    portStatus = RedundancyStatus.BLOCKING;
                }
            }
        }
        return portStatus;
    }

}
