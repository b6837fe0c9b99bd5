package cmf.psm.v1.fsm.level7.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * PropertyHandlerPortRedundancyMach implements port redundancy properties of a MACH device.
 */
public class PropertyHandlerPortRedundancyMach
        extends PropertyHandlerPortRedundancyLevel7 implements Exportable {

    private static final String DualHomingID = 
            declarePropertyType("DualHomingID");
    protected static final String DualHomingPortStatus =
            declarePropertyType("DualHomingPortStatus");

    /**
     * This method is a constructor.
     * @param agentHandler reference to AgentHandlerImpl
     * @param deviceHandler reference to DeviceHandlerIf
     */
    public PropertyHandlerPortRedundancyMach(
            final AgentHandlerIf agentHandler,
            final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);

        this.setDescription("Port Redundancy of MACH device");
    }

    /**.
     * This method is called by the FSM whenever the device MC is created
     * or updated.It has to return the property that represents the 
     * redundancy attribute if it is contained in the device MC or null 
     * if this property handler is not responsible for the device MC.
     *
     * @param agentId agent ID
     * @param device MC of device
     * @param impl property implementation for properties from
     * AbstractPropertyHandler
     * @param type property type to build
     * @param typeBrowser PropertyTypeBrowser implementation for current action
     * @param params optional params for build because text for module
     * could be different from implementation
     * @return null if this instance does not build the property with this name
     */
    @Override
    public ModelContainer build(final long agentId, final ModelContainer device,
            final PropertyImplementation impl, final PropertyType type,
            final PropertyTypeBrowser typeBrowser, final String params) {
        // super.build already registers the Level7 dependencies. This loop walks the same ports
        // again to add the two dual homing ones and returns the last matching port's
        // PortRedundancy.
        super.build(agentId, device, impl, type, typeBrowser, params);
        ModelContainer ret = null;

        /* Register dependencies, if this PropertyHandlerPortRedundancyMach
           is responsible for this object */
        for (final ModelContainer port : device.getContainerLists(
                     "Port,PortInterface,MobilePort")) {
            /* The PortDot1dPortNumber property is used to identify ports */
            final ModelContainer portDot1dPortNumber =
                    port.getProperty("PortDot1dPortNumber");
            if (portDot1dPortNumber != null) {
                ret = port.getProperty(PortRedundancy);
                /* DualHomingID */
                ret.addDependsOnProperty(DualHomingID, ret);
                /* DualHomingPortStatus */
                ret.addDependsOnProperty(DualHomingPortStatus, ret);
            }
        }
        /* this object is created for the last Port object in the model */
        return ret;
    }

    /**.
     * This method operates on the model and reads the required properties 
     * for redundancy of the object part of impl using the SNMP mib functions.
     * It updates the values of the contained objects and adds the updated 
     * properties to addValueList.
     *
     * @param agentId agent ID
     * @param modelContainerID container ID, determines from which device to
     *  get value
     * @param propertyType name of property to retrieve data for
     * @param trap received trap event which caused this action, can be null
     * @param addValueList this list will be extended by the returned values
     * @param impl implementation of this redundancy handler
     * @return always null
     */
    @Override
    public String getValue(final long agentId, final long modelContainerID,
            final String propertyType,
            final Trap trap, final List<ModelContainerContents> addValueList,
            final PropertyImplementation impl) {
        // super.getValue runs first and already appends the Level7 statuses to addValueList. The
        // dual homing values are appended after them.
        super.getValue(agentId, modelContainerID, propertyType,
                trap, addValueList, impl);
        // If no table row matches this port, dualHomingID stays "" and the status stays null.
        if (propertyType.equals(PortRedundancy)) {
            // ID of the dual homing entry the port belongs to
            String dualHomingID = "";
            // the dual homing port status
            RedundancyStatus dualHomingPortStatus = null;

            /* Get the Id of the device, which is the root id */
            final long rootMcId = this.deviceHandler.searchModelContainerId(
                    modelContainerID, "/");
            // board number
            final int boardNumber = this.getBoardNumber(rootMcId);

            // dot1d if index
            final int dot1dIndex = Integer.parseInt(this.deviceHandler.
                    searchModelContainerContents(modelContainerID,
                    "../" + PortDot1dPortNumber).getValue());
            // Always true, because the status was just set to null. The table is read on every
            // call, whatever the trap.
            if (dualHomingPortStatus == null) {
                // This column order fixes the getIntValue indices 0 to 7 used below.
                final MibTable hmDualHomingTable =
                        this.agentHandler.getSnmpTable(agentId,
                                new String[] {"hmDuHmPrimGroupID",
                                              "hmDuHmPrimIfIndex",
                                              "hmDuHmPrimIfOpState", 
                                              "hmDuHmRedGroupID",
                                              "hmDuHmRedIfIndex",
                                              "hmDuHmRedIfOpState",
                                              "hmDuHmOperState",
                                              "hmDuHmRedCheckState"});

                // All rows are scanned without a break. A later matching row overwrites earlier
                // results, so the last match wins.
                for (MibVariableList hmDuHmEntry : hmDualHomingTable
                        .getMibVarLists()) {
                    int ifOpState = 0;
                    int primGroupID = hmDuHmEntry.getIntValue(0);
                    int primIfIndex = hmDuHmEntry.getIntValue(1);
                    int primIfOpState = hmDuHmEntry.getIntValue(2);
                    int redGroupID = hmDuHmEntry.getIntValue(3);
                    int redIfIndex = hmDuHmEntry.getIntValue(4);
                    int redIfOpState = hmDuHmEntry.getIntValue(5);

                    // The port matches when the board number equals the group ID and the dot1d
                    // index equals the ifIndex. The primary side is checked before the redundant
                    // side.
                    if (boardNumber == primGroupID
                            && dot1dIndex == primIfIndex) {
                        ifOpState = primIfOpState;
                    } else if (boardNumber == redGroupID
                            && dot1dIndex == redIfIndex) {
                        ifOpState = redIfOpState;
                    }
                    // ifOpState 0 means the row did not match this port, or reported 0, and the
                    // row is skipped.
                    if (ifOpState > 0) {
                        int duhmOperState = hmDuHmEntry.getIntValue(6);
                        // Only oper state 3 maps the interface state. Any other oper state gives
                        // INACTIVE and leaves dualHomingID unchanged.
                        if (duhmOperState == 3) {
                            // The ID comes from the row's OID suffix and is set only while oper
                            // state is 3.
                            dualHomingID = hmDuHmEntry.getOidFromEnd(0, 2);

                            if (ifOpState == 1) { // disabled
                                dualHomingPortStatus = 
                                        RedundancyStatus.INACTIVE;
                            } else if (ifOpState == 2) { // active
                                dualHomingPortStatus = 
                                        RedundancyStatus.FORWARDING;
                            } else if (ifOpState == 3) { // stby
                                dualHomingPortStatus =
                                        RedundancyStatus.BLOCKING;
                            } else if (ifOpState == 4) { // broken
                                dualHomingPortStatus = 
                                        RedundancyStatus.INACTIVE;
                            } else if (ifOpState == 5) { // brokenByCheck
                                // For state 5 the check state decides: 1 gives BLOCKING, 2 gives
                                // INACTIVE, and anything else gives UNKNOWN.
                                int redCheckState =
                                        hmDuHmEntry.getIntValue(7);
                                if (redCheckState == 1) { // tcp
                                    dualHomingPortStatus = 
                                            RedundancyStatus.BLOCKING;
                                } else if (redCheckState == 2) { // none
                                    dualHomingPortStatus = 
                                            RedundancyStatus.INACTIVE;
                                } else {
                                    dualHomingPortStatus = 
                                            RedundancyStatus.UNKNOWN;
                                }
                            } else if (ifOpState == 6) { // secSup
                                dualHomingPortStatus = 
                                        RedundancyStatus.INACTIVE;
                            } else {
                                dualHomingPortStatus = 
                                        RedundancyStatus.UNKNOWN;
                            }
                        } else {
                            // mode is not active > inactive
                            dualHomingPortStatus = RedundancyStatus.INACTIVE;
                        }
                    }
                }
            }
            // Both properties are looked up with "./" relative to modelContainerID, not "../" as
            // for PortDot1dPortNumber. They are written on every call, so the ID becomes "" when
            // no row matches.
            ModelContainerContents dualHomingIDMc =
                    this.deviceHandler.searchModelContainerContents(
                            modelContainerID, "./" + DualHomingID);
            dualHomingIDMc.setValue(dualHomingID);
            addValueList.add(dualHomingIDMc);

            // This receives a null status when no row matched.
            ModelContainerContents dualHomingPortStatusMc =
                    this.modifyPortRedForwStatusProperty(
                            dualHomingPortStatus,
                            this.deviceHandler.searchModelContainerContents(
                                    modelContainerID,
                                    "./" + DualHomingPortStatus));
            addValueList.add(dualHomingPortStatusMc);
        }
        // Always null. Results are returned through addValueList.
        return null; /* Not used */

    }
}
