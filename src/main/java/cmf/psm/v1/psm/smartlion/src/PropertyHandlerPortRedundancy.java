/*
 * Supplies the PortRedundancy property of SmartLion ports. build makes each numbered port's
 * PortRedundancy property depend on spanning tree and rapid spanning tree status. getValue lets
 * portLinkCheck fill the redundancy properties; when that yields neither STP nor RSTP status, it
 * reads the port's spanning tree state over SNMP itself. It then writes the properties to the
 * port's PortRedundancy container along with addValueList.
 */
package cmf.psm.v1.psm.smartlion.src;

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

/**
 * Gets the Port Redundancy Properties of the SmartLion device
 * <p>
 *   The result is written into the PortRedundancy property of each port
 *   that has a PortDot1dPortNumber.
 * </p>
 */
public class PropertyHandlerPortRedundancy extends AbstractPropertyHandlerPortRedundancy {
    public PropertyHandlerPortRedundancy(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Port Redundancy of SmartLion");
    }
    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
      // Base class setup runs before the per-port dependency wiring below.
      super.build(agentId, device, impl, type, typeBrowser, params);

      ModelContainer ret = null;
      // Ports lacking PortDot1dPortNumber are skipped; getValue uses that number as the SNMP index
      // of the per-port spanning tree tables.
      for (ModelContainer port : device.getContainerLists("Port,PortInterface")) {
        ModelContainer portDot1dPortNumber = port.getProperty("PortDot1dPortNumber");
        if (portDot1dPortNumber != null) {
          ret = port.getProperty(PortRedundancy);
          ret.addDependsOnProperty(SpanningTreeStatus, ret);
          ret.addDependsOnProperty(RapidSpanningTreeStatus, ret);
        }
      }
      // Returns the PortRedundancy property of the last matching port, or null when no port has a
      // PortDot1dPortNumber.
      return ret;
    }
    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        // Other property types produce nothing, and the method returns null in every case, so
        // results are handed on through addValueList.
        if (propertyType.equals(PortRedundancy)) {
          PortRedundancyProperties redundanceProperties = new PortRedundancyProperties();
          // The "../" path resolves PortRedundancy relative to the given container.
          ModelContainer portRed = deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy);
          portLinkCheck(redundanceProperties, portRed, modelContainerID, agentId);
          if (redundanceProperties.stpStatus == null && redundanceProperties.rstpStatus == null) {
            // we are missing STP/RSTP status info
            RedundancyStatus stpStatus = RedundancyStatus.INACTIVE;
            int hmSysStpEnableVal = agentHandler.getSnmpVal(agentId, hmSysStpEnable.name, "0").getIntValue();
            if (hmSysStpEnableVal < 2) {
              // This number is the SNMP instance index for the per-port STP tables.
              String dot1dPortNumber = (deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortDot1dPortNumber)).getValue();
              int stpPortEnable = agentHandler.getSnmpVal(agentId, dot1dStpPortEnable.name, dot1dPortNumber).getIntValue();
              if (stpPortEnable == 1) {
                int stpPortState = agentHandler.getSnmpVal(agentId, dot1dStpPortState.name, dot1dPortNumber).getIntValue();
                if (stpPortState > 0) {
                  stpStatus = getStpStatus(stpPortState);
                }
              }
            }
            int stpVersion = agentHandler.getSnmpVal(agentId, dot1dStpVersion.name, "0").getIntValue();
            // A dot1dStpVersion of 2 files the fallback result as RSTP status; any other value
            // files it as STP status, so exactly one of the two is set.
            if (stpVersion == 2) {
              redundanceProperties.rstpStatus = stpStatus;
            } else {
              redundanceProperties.stpStatus = stpStatus;
            }
          }
          setValuesOnRedPortContainer(redundanceProperties, deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy), addValueList);
        }
        return null;
    }
}
