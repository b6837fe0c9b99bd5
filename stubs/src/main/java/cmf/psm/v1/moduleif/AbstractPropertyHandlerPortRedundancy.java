// Stand-in for the host program's module API: base of the handlers that report the redundancy state of ports.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

import java.util.List;

/**
 * build adds an empty "PortRedundancy" container to every port that has a "PortDot1dPortNumber"; subclasses add
 * the status properties they serve (SpanningTreeStatus, RapidSpanningTreeStatus, ...) below it. getValue of a
 * subclass fills a PortRedundancyProperties and writes it with setValuesOnRedPortContainer.
 */
public abstract class AbstractPropertyHandlerPortRedundancy extends AbstractPropertyHandler {

    protected static final String PortRedundancy = declarePropertyType("PortRedundancy");
    protected static final String SpanningTreeStatus = declarePropertyType("SpanningTreeStatus");
    protected static final String RapidSpanningTreeStatus = declarePropertyType("RapidSpanningTreeStatus");
    protected static final String MultipleSpanningTreeStatus = declarePropertyType("MultipleSpanningTreeStatus");
    protected static final String HiperRingStatus = declarePropertyType("HiperRingStatus");
    protected static final String RingCouplingStatus = declarePropertyType("RingCouplingStatus");
    protected static final String LinkBackupStatus = declarePropertyType("LinkBackupStatus");
    protected static final String PortLink = declarePropertyType("PortLink");
    protected static final String PortIfIndex = declarePropertyType("PortIfIndex");
    protected static final String PortDot1dPortNumber = declarePropertyType("PortDot1dPortNumber");

    protected static final MibVariableDeclaration hmSysStpEnable = declareMibVariable("hmSysStpEnable");
    protected static final MibVariableDeclaration dot1dStpPortEnable = declareMibVariable("dot1dStpPortEnable");
    protected static final MibVariableDeclaration dot1dStpPortState = declareMibVariable("dot1dStpPortState");
    protected static final MibVariableDeclaration dot1dStpVersion = declareMibVariable("dot1dStpVersion");
    protected static final MibVariableDeclaration dot1dStpProtocolSpecification =
            declareMibVariable("dot1dStpProtocolSpecification");
    protected static final MibVariableDeclaration ifOperStatus = declareMibVariable("ifOperStatus");

    private static final String PortTypes = "Port,PortInterface,MobilePort";
    private static final String PortLagIfIndex = "PortLagIfIndex";
    private static final String BoardNumber = "BoardNumber";

    /** The redundancy state of a port; toString gives the value written into the status properties. */
    public enum RedundancyStatus {
        UNKNOWN("Unknown"), INACTIVE("Inactive"), FORWARDING("Forwarding"), BLOCKING("Blocking");

        private final String text;

        RedundancyStatus(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** The states found for one port; null means "not yet determined". */
    public static class PortRedundancyProperties {
        public RedundancyStatus stpStatus;
        public RedundancyStatus rstpStatus;
        public RedundancyStatus mstpStatus;
        public RedundancyStatus ringRedPortStatus;
        public RedundancyStatus ringCplStatus;
        public RedundancyStatus linkBackupStatus;

        public PortRedundancyProperties() {
        }
    }

    /** Builds on the ports, so its step is PortsGenerated (none of the subclasses sets a step). */
    protected AbstractPropertyHandlerPortRedundancy(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setStep("PortsGenerated");
    }

    /** Adds a "PortRedundancy" container to each Port, PortInterface and MobilePort with a PortDot1dPortNumber. */
    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        if (impl != null) {
            return super.build(agentId, device, impl, type, typeBrowser, params);
        }
        ModelContainer ret = null;
        for (ModelContainer port : device.getContainerLists(PortTypes)) {
            if (port.getProperty(PortDot1dPortNumber) != null) {
                ret = port.getProperty(PortRedundancy);
                if (ret == null) {
                    ret = port.addContainer(PortRedundancy);
                }
            }
        }
        return ret;
    }

    /** The "BoardNumber" property of the device root; 1 when it is missing. */
    protected int getBoardNumber(long rootMcId) {
        int ret = parseInt(deviceHandler.searchModelContainerContents(rootMcId, "/" + BoardNumber));
        return ret > 0 ? ret : 1;
    }

    /** The ifIndex of the LAG that the port of this PortRedundancy container belongs to; 0 when none. */
    protected int getLagIfIndex(long modelContainerId) {
        return parseInt(deviceHandler.searchModelContainerContents(modelContainerId, "../" + PortLagIfIndex));
    }

    /**
     * The dot1d port number of the LAG that the port belongs to, read from the model's port whose PortIfIndex is
     * the LAG's ifIndex; the LAG ifIndex itself when the model has no such port; 0 when the port is in no LAG.
     */
    protected int getLagDot1dPortNumber(long modelContainerId) {
        int lagIfIndex = getLagIfIndex(modelContainerId);
        if (lagIfIndex <= 0) {
            return 0;
        }
        ModelContainer root = deviceHandler.searchModelContainer(modelContainerId, "/");
        if (root != null) {
            for (ModelContainer port : root.getContainerLists(PortTypes)) {
                ModelContainer ifIndex = port.getProperty(PortIfIndex);
                ModelContainer dot1dPortNumber = port.getProperty(PortDot1dPortNumber);
                if (ifIndex != null && dot1dPortNumber != null && ifIndex.getIntValue() == lagIfIndex) {
                    return dot1dPortNumber.getIntValue();
                }
            }
        }
        return lagIfIndex;
    }

    /**
     * Reads ifOperStatus of the port (../PortIfIndex). When the link is down (down or lowerLayerDown), all states
     * are set to INACTIVE, so that the later checks, which only fill null states, are skipped.
     */
    protected void portLinkCheck(PortRedundancyProperties redundancyProperties, ModelContainer portRedundancy,
            long modelContainerId, long agentId) {
        ModelContainerContents ifIndex = deviceHandler.searchModelContainerContents(modelContainerId, "../" + PortIfIndex);
        if (ifIndex == null || ifIndex.getValue() == null || ifIndex.getValue().isEmpty()) {
            return;
        }
        int operStatus = agentHandler.getSnmpVal(agentId, ifOperStatus.name, ifIndex.getValue()).getIntValue();
        if (operStatus == 2 || operStatus == 7) {
            redundancyProperties.stpStatus = RedundancyStatus.INACTIVE;
            redundancyProperties.rstpStatus = RedundancyStatus.INACTIVE;
            redundancyProperties.mstpStatus = RedundancyStatus.INACTIVE;
            redundancyProperties.ringRedPortStatus = RedundancyStatus.INACTIVE;
            redundancyProperties.ringCplStatus = RedundancyStatus.INACTIVE;
            redundancyProperties.linkBackupStatus = RedundancyStatus.INACTIVE;
        }
    }

    /**
     * Writes each determined state into the matching status property of the PortRedundancy container (where the
     * container has it) and adds the properties whose value changed to addValueList.
     */
    protected void setValuesOnRedPortContainer(PortRedundancyProperties redundancyProperties,
            ModelContainer portRedundancy, List<ModelContainerContents> addValueList) {
        if (portRedundancy == null) {
            return;
        }
        setStatus(portRedundancy, SpanningTreeStatus, redundancyProperties.stpStatus, addValueList);
        setStatus(portRedundancy, RapidSpanningTreeStatus, redundancyProperties.rstpStatus, addValueList);
        setStatus(portRedundancy, MultipleSpanningTreeStatus, redundancyProperties.mstpStatus, addValueList);
        setStatus(portRedundancy, HiperRingStatus, redundancyProperties.ringRedPortStatus, addValueList);
        setStatus(portRedundancy, RingCouplingStatus, redundancyProperties.ringCplStatus, addValueList);
        setStatus(portRedundancy, LinkBackupStatus, redundancyProperties.linkBackupStatus, addValueList);
    }

    private static void setStatus(ModelContainer portRedundancy, String propertyType, RedundancyStatus status,
            List<ModelContainerContents> addValueList) {
        ModelContainer property = portRedundancy.getProperty(propertyType);
        if (status == null || property == null) {
            return;
        }
        ModelContainerContents contents = property.getModelContainerContents();
        if (!status.toString().equals(contents.getValue())) {
            contents.setValue(status.toString());
            if (addValueList != null) {
                addValueList.add(contents);
            }
        }
    }

    /** BRIDGE-MIB dot1dStpPortState: disabled(1), blocking(2), listening(3), learning(4), forwarding(5), broken(6). */
    protected RedundancyStatus getStpStatus(int dot1dStpPortState) {
        switch (dot1dStpPortState) {
            case 1:
            case 6:
                return RedundancyStatus.INACTIVE;
            case 2:
            case 3:
            case 4:
                return RedundancyStatus.BLOCKING;
            case 5:
                return RedundancyStatus.FORWARDING;
            default:
                return RedundancyStatus.UNKNOWN;
        }
    }

    /** Ring port states of MRP, SRM and DLR: disabled(1), blocked(2), forwarding(3), not-connected(4). */
    protected RedundancyStatus mapIfOperState(int ifOpState) {
        switch (ifOpState) {
            case 1:
            case 4:
                return RedundancyStatus.INACTIVE;
            case 2:
                return RedundancyStatus.BLOCKING;
            case 3:
                return RedundancyStatus.FORWARDING;
            default:
                return RedundancyStatus.UNKNOWN;
        }
    }

    /** Classic HiPER-Ring and ring-coupling port states: not-connected(1), active(2), standby(3), not-applicable(4). */
    protected RedundancyStatus mapClassicIfOperState(int ifOpState) {
        switch (ifOpState) {
            case 1:
            case 4:
                return RedundancyStatus.INACTIVE;
            case 2:
                return RedundancyStatus.FORWARDING;
            case 3:
                return RedundancyStatus.BLOCKING;
            default:
                return RedundancyStatus.UNKNOWN;
        }
    }

    /** Link-backup interface states: forwarding(1), blocking(2), down(3). */
    protected RedundancyStatus mapLinkBackupState(int state) {
        switch (state) {
            case 1:
                return RedundancyStatus.FORWARDING;
            case 2:
                return RedundancyStatus.BLOCKING;
            case 3:
                return RedundancyStatus.INACTIVE;
            default:
                return RedundancyStatus.UNKNOWN;
        }
    }

    /** Writes the state (INACTIVE when not determined) into the property and returns it. */
    protected ModelContainerContents modifyPortRedForwStatusProperty(RedundancyStatus status,
            ModelContainerContents property) {
        if (property != null) {
            property.setValue((status == null ? RedundancyStatus.INACTIVE : status).toString());
        }
        return property;
    }

    private static int parseInt(ModelContainerContents contents) {
        if (contents == null || contents.getValue() == null) {
            return 0;
        }
        try {
            return Integer.parseInt(contents.getValue().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
