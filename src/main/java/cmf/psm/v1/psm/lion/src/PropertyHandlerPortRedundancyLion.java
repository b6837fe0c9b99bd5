/*
 * Adds port redundancy containers to a device model and computes their spanning tree status over
 * SNMP. build adds a PortRedundancy container with a SpanningTreeStatus property to each port or
 * port interface that has a PortDot1dPortNumber property. For the PortRedundancy type, getValue
 * runs the inherited link check first. Only if that check found neither an STP nor an RSTP status
 * does it read the bridge STP variables for the sibling dot1d port number. Results go to the
 * sibling redundancy container through addValueList.
 */
package cmf.psm.v1.psm.lion.src;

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

public class PropertyHandlerPortRedundancyLion extends AbstractPropertyHandlerPortRedundancy {
	
	public PropertyHandlerPortRedundancyLion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Port Redundancy of Lion");
	}
	
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
    	// Ends as the container added for the last qualifying port, or null if no port qualifies.
    	ModelContainer ret = null;
    	for (ModelContainer port : device.getContainerLists("Port,PortInterface")) {
    		ModelContainer portDot1dPortNumber = port.getProperty("PortDot1dPortNumber");
    		if (portDot1dPortNumber != null) {
    			ret = port.addContainer(PortRedundancy);
    			ret.addProperty(SpanningTreeStatus);
    		}
    	}
    	return ret;
    }
  
    public String getValue(final long agentId, final long modelContainerID, final String propertyType, final Trap trap, final List<ModelContainerContents> addValueList, final PropertyImplementation impl) {
	    if (propertyType.equals(PortRedundancy)) {
	    	PortRedundancyProperties redundanceProperties = new PortRedundancyProperties();
	    	ModelContainerContents portIfIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortDot1dPortNumber);
	    	// Without a sibling port number, nothing is computed or set.
	    	if (portIfIndex != null) {
	    		ModelContainer portRed = deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy);
	    		portLinkCheck(redundanceProperties, portRed, modelContainerID, agentId);
	    			
		    	if ((redundanceProperties.stpStatus == null) && (redundanceProperties.rstpStatus == null)) {
	    			// only if the link check found no status
	                int hmSysStpEnableVal = agentHandler.getSnmpVal(agentId, hmSysStpEnable.name, "0").getIntValue();
	                // hmSysStpEnable values of 2 or more skip the fallback, leaving both statuses
	                // null.
	                if (hmSysStpEnableVal < 2) {
	                	ModelContainerContents portDot1dPortNumber = deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortDot1dPortNumber);
	                	if (portDot1dPortNumber != null) {
	                		final String dot1dPortNumber = portDot1dPortNumber.getValue();
	                		final int stpPortEnable = agentHandler.getSnmpVal(agentId, dot1dStpPortEnable.name, dot1dPortNumber).getIntValue();
	                		// Only ports whose dot1dStpPortEnable reads 1 are checked further.
	                		if (stpPortEnable == 1) {
	                			final int stpPortState = agentHandler.getSnmpVal(agentId, dot1dStpPortState.name, dot1dPortNumber).getIntValue();
	                			// A port state of 0 or less is not mapped to a status.
	                			if (stpPortState > 0) {
	                				final RedundancyStatus stpStatus = getStpStatus(stpPortState);
				                    final int stpVersion = agentHandler.getSnmpVal(agentId, dot1dStpVersion.name, "0").getIntValue();
				                    // A bridge STP version of 2 leaves stpStatus null, so this
				                    // path sets no STP status.
				                    if (stpVersion != 2) {
				                    	redundanceProperties.stpStatus = stpStatus;
				                    }
	                			}
                			}
                		}
	                }
		    	}
				// Runs whether or not a status was found, so null statuses are passed on too.
				setValuesOnRedPortContainer(redundanceProperties, deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy), addValueList);
	    	}
    	}
	    // Returns null for every property type; PortRedundancy results reach the caller only
	    // through addValueList.
	    return null;
    }
}
