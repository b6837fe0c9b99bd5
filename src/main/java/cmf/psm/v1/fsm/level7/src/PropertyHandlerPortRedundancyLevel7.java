package cmf.psm.v1.fsm.level7.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleabstract.AbstractHmPrivatePropertyHandlerPortRedundancy;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * PropertyHandlerPortRedundancyLevel7 implements port redundancy properties of a Level7 device.
 */
public class PropertyHandlerPortRedundancyLevel7
        extends AbstractHmPrivatePropertyHandlerPortRedundancy
        implements Exportable {

    /**
     * This method is a constructor.
     *
     * @param agentHandler reference to AgentHandlerImpl
     * @param deviceHandler reference to DeviceHandlerIf
     */
    public PropertyHandlerPortRedundancyLevel7(
            final AgentHandlerIf agentHandler,
            final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);

        this.setDescription("Port Redundancy of Level7 device");
    }

    /**.
     * This method is called by the FSM whenever the device MC is created
     * or updated.It has to return the property that represents the 
     * redundancy attribute if it is contained in the device MC or null 
     * if this property handler is not responsible for the device MC.
     *
     * @param agentId agent ID
     * @param device MC of device
     * @param impl property implementation for properties from AbstractPropertyHandler
     * @param type property type to build
     * @param typeBrowser PropertyTypeBrowser implementation for current action
     * @param params optional params for build because text for module could be different from implementation
     * @return null if this instance does not build the property with this name
     */			
    @Override
    public ModelContainer build(final long agentId, final ModelContainer device,
            final PropertyImplementation impl, final PropertyType type,
            final PropertyTypeBrowser typeBrowser, final String params) {
        // The superclass build runs first and its return value is discarded.
        super.build(agentId, device, impl, type, typeBrowser, params);
        ModelContainer ret = null;

        /* Register dependencies, if this PropertyHandlerPortRedundancyLevel7
           is responsible for this object */
        for (final ModelContainer port : device.getContainerLists(
                     "Port,PortInterface,MobilePort")) {
            /* The PortDot1dPortNumber property is used to identify ports */
            final ModelContainer portDot1dPortNumber =
                    port.getProperty("PortDot1dPortNumber");
            // Ports without PortDot1dPortNumber are skipped. Every port that has one must also
            // have a PortRedundancy property, or the calls below throw.
            if (portDot1dPortNumber != null) {
                // ret is overwritten on each match, so the PortRedundancy of the last matching
                // port is returned, or null if no port matched.
                ret = port.getProperty(PortRedundancy);
                ret.addDependsOnProperty(SpanningTreeStatus, ret);
                ret.addDependsOnProperty(RapidSpanningTreeStatus, ret);
                ret.addDependsOnProperty(HiperRingStatus, ret);

                ret.addDependsOnProperty(RingCouplingStatus, ret);
            }
        }
        /* this object is created for the last Port object in the model */
        return ret;
    }

    /**.
     * This method operates on the model and reads the required properties
     * for redundancy
     * of the object part of impl using the SNMP mib functions.
     * It updates the values of the contained objects and adds the
     * updated properties to addValueList.
     *
     * @param agentId agent ID
     * @param modelContainerID container ID, determines from which device to
     * get value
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

        // Only PortRedundancy is handled. Results reach the caller through addValueList, and the
        // return is always null.
        if (propertyType.equals(PortRedundancy)) {
            // The dot1d port number below is parsed with Integer.parseInt, which throws
            // NumberFormatException if the stored value is not an integer.
            PortRedundancyProperties redundanceProperties =
                    new PortRedundancyProperties();

            /* Get the Id of the device, which is the root id */
            final long rootMcId = this.deviceHandler.
                    searchModelContainerId(modelContainerID, "/");

            // dot1d if index
            final int dot1dIndex = Integer.parseInt(this.deviceHandler.
                    searchModelContainerContents(
                            modelContainerID,
                            "../" + PortDot1dPortNumber).getValue());

            // board number
            final int boardNumber = this.getBoardNumber(rootMcId);

            // Found with "../", under the same parent as PortDot1dPortNumber.
            ModelContainer portRed =
                    deviceHandler.searchModelContainer(modelContainerID,"../" + PortRedundancy);

            //get link status for indicating redundancy status
            this.portLinkCheck(redundanceProperties, portRed, modelContainerID, agentId);

            // only evaluate on polling or on dot1dBridge traps
            boolean trapNotify = ((trap == null) || (trap
                    .matchesTrapOid("1.3.6.1.2.1.17.2")));
            // check STP and RTSP
            if ((redundanceProperties.stpStatus == null)
                    && (redundanceProperties.rstpStatus == null)
                    && trapNotify ) {

                    // get hmSysStpEnable
                    int hmSysStpEnableVal = 0;
                    // Reached only when the link check left both STP statuses null and this is a
                    // poll (trap null) or a trap under 1.3.6.1.2.1.17.2. If the name does not
                    // resolve, hmSysStpEnableVal stays 0, passes the < 2 test, and STP is treated
                    // as enabled.
                    String hmSysStpEnableName = this.agentHandler.resolveMibName(agentId,
                            this.hmSysStpEnable.name); 
                    if (hmSysStpEnableName != null && !hmSysStpEnableName.isEmpty()) {
                        hmSysStpEnableVal = this.agentHandler.
                                getSnmpValWithOid(agentId, hmSysStpEnableName + ".0").getIntValue();
                    }

                    // spanning tree is enabled
                    if (hmSysStpEnableVal < 2) {

                        // get dot1dStpPortEnable
                        final String dot1dPortNumber = String.valueOf(dot1dIndex);
                        // Port tables use the dot1d port number as the instance, while
                        // hmSysStpEnable uses the scalar suffix ".0".
                        int stpPortEnable = this.agentHandler.getSnmpVal(
                                agentId, this.dot1dStpPortEnable.name,
                                dot1dPortNumber).getIntValue();

                        // port is enabled 
                        if (stpPortEnable == 1) {
                            int stpPortState = this.agentHandler.getSnmpVal(
                                    agentId,
                                    this.dot1dStpPortState.name,
                                    dot1dPortNumber).getIntValue();

                            // A state of 0 or less leaves both statuses null.
                            if (stpPortState > 0) { // port is enabled
                                final RedundancyStatus stpStatus = this
                                        .getStpStatus(stpPortState);

                                // get STP version
                                int stpVersion = this.agentHandler.getSnmpVal(agentId, this.dot1dStpVersion.name,"0").getIntValue();

                                // differentiate between STP and RSTP
                                // version of rstp is 2
                                if (stpVersion == 2) {
                                    // The status goes into exactly one field: version 2 fills
                                    // rstpStatus, and any other version fills stpStatus.
                                    redundanceProperties.rstpStatus = stpStatus;
                                } else {
                                    redundanceProperties.stpStatus = stpStatus;
                                }
                            } // else port is disabled
                        }
                    }
            }
            // check RingRed status using rrOperState
            this.checkRingRedPortStatusUsingRrOperState(redundanceProperties,
                    trap, agentId, dot1dIndex, 0 /*dummy value*/, boardNumber, true);


            // The ring redundancy call above and this coupling call run whatever the STP branch
            // did. They receive the trap themselves and are not gated by trapNotify.
            this.checkRingCplStatus(redundanceProperties, trap, agentId, boardNumber, dot1dIndex);

            // This must come last so that every status gathered above is written to the port
            // container in one pass.
            this.setValuesOnRedPortContainer(redundanceProperties,
                    portRed, addValueList);
        }
        return null; /* Not used */
    }
}
