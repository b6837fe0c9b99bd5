/*
 * Supplies the port redundancy property for M580 ports and computes its spanning tree values over
 * SNMP. build attaches the PortRedundancy property to ports that carry a PortDot1dPortNumber and
 * registers the spanning tree and rapid spanning tree status properties as its dependencies.
 * getValue first lets the inherited link check settle the status. If that leaves both statuses
 * open, it reads the bridge MIB per-port enable flag, the per-port state and the protocol version,
 * files the result under STP or RSTP, and writes the results into the value list.
 */
package cmf.psm.v1.psm.schneider_m580.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerPortRedundancy;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerPortRedundancyM580 extends AbstractPropertyHandlerPortRedundancy {

    public PropertyHandlerPortRedundancyM580(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
                                PropertyTypeBrowser typeBrowser, String params) {
        super.build(agentId, device, impl, type, typeBrowser, params);
        // Stays null when no port has a PortDot1dPortNumber; otherwise it holds the redundancy
        // property of the last matching port, and that is what is returned.
        ModelContainer ret = null;
        for (ModelContainer port : device.getContainerLists("Port,PortInterface")) {
            ModelContainer portDot1dPortNumber = port.getProperty("PortDot1dPortNumber");
            if (portDot1dPortNumber != null) {
                ret = port.getProperty(PortRedundancy);
                ret.addDependsOnProperty(SpanningTreeStatus, ret);
                ret.addDependsOnProperty(RapidSpanningTreeStatus, ret);
            }
        }
        return ret;
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
                           List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (propertyType.equals(PortRedundancy)) {
            PortRedundancyProperties redundanceProperties = new PortRedundancyProperties();

            // The "../" path resolves PortRedundancy relative to the given container rather than
            // from the device root.
            ModelContainer portRed = deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy);
            // check if the given port has a link state
            portLinkCheck(redundanceProperties, portRed, modelContainerID, agentId);
            /**
             * only query stp & rstp status if the link check left it open and the call was not caused by another trap
             */
            if (redundanceProperties.stpStatus == null && redundanceProperties.rstpStatus == null
                    && (trap == null || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "topologyChange")))) {

                // Stays INACTIVE unless the port is enabled (value 1) and reports a positive
                // state, which getStpStatus then maps to a status.
                RedundancyStatus stpStatus = RedundancyStatus.INACTIVE;
                // The port's bridge port number is the table index for the per-port STP objects
                // read below.
                String dot1dPortNumber = deviceHandler
                        .searchModelContainerContents(modelContainerID, "../" + PortDot1dPortNumber).getValue();
                int stpPortEnable = agentHandler.getSnmpVal(agentId, dot1dStpPortEnable.name,
                        dot1dPortNumber).getIntValue();

                if (stpPortEnable == 1) {
                    int stpPortState = agentHandler.getSnmpVal(agentId,
                            dot1dStpPortState.name, dot1dPortNumber).getIntValue();

                    if (stpPortState > 0) {
                        stpStatus = getStpStatus(stpPortState);
                    }
                }
                // The protocol version is a scalar, read with instance "0". Version 2 records the
                // status as STP, 3 as RSTP, and any other value leaves both open.
                int stpVersion = agentHandler.getSnmpVal(agentId, dot1dStpProtocolSpecification.name,
                        "0").getIntValue();

                if (stpVersion == 2) {
                    redundanceProperties.stpStatus = stpStatus;
                } else if (stpVersion == 3) {
                    redundanceProperties.rstpStatus = stpStatus;
                }
            }
            // Runs on every PortRedundancy request, including when the link check already filled
            // the statuses or a different trap skipped the SNMP query.
            setValuesOnRedPortContainer(redundanceProperties, portRed, addValueList);
        }
        // Results reach the caller only through addValueList; the return value is always null.
        return null;
    }
}
