// Stand-in for the host program's module API: base of the handlers that mark the ports belonging to a link aggregation (LAG).
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

import java.util.List;

/**
 * build reads the LAG membership with getLagTable and gives every member port a "PortLagIfIndex" property whose
 * value is the ifIndex of its LAG.
 */
public abstract class AbstractPropertyHandlerPortLag<T extends AbstractPropertyHandlerPortLag.LagPortInfoMibVarList>
        extends AbstractPropertyHandler {

    protected static final String PortLagIfIndex = declarePropertyType("PortLagIfIndex");

    private static final String PortTypes = "Port,PortInterface,MobilePort";
    private static final String PortIfIndex = "PortIfIndex";

    /** One LAG member: column 0 of the row is the LAG's ifIndex, column 1 the member port's ifIndex. */
    public static class LagPortInfoMibVarList {

        private final int lagIfIndex;
        private final int portIfIndex;

        public LagPortInfoMibVarList(MibVariableList row) {
            lagIfIndex = row.getIntValue(0);
            portIfIndex = row.getIntValue(1);
        }
    }

    /** Builds on the ports, so its step is PortsGenerated (none of the subclasses sets a step). */
    protected AbstractPropertyHandlerPortLag(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setStep("PortsGenerated");
    }

    /** The LAG members of the device. */
    protected abstract List<T> getLagTable(long agentId, ModelContainer device, PropertyImplementation impl,
            PropertyType type, PropertyTypeBrowser typeBrowser, String params);

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        if (impl != null) {
            return super.build(agentId, device, impl, type, typeBrowser, params);
        }
        buildWithLagTable(agentId, device, impl, type, typeBrowser, params,
                getLagTable(agentId, device, impl, type, typeBrowser, params));
        return null;
    }

    /** Sets "PortLagIfIndex" = LAG ifIndex on each member port, the port found by its PortIfIndex. */
    public void buildWithLagTable(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params, List<T> lagTable) {
        if (lagTable == null) {
            return;
        }
        List<ModelContainer> ports = device.getContainerLists(PortTypes);
        for (LagPortInfoMibVarList member : lagTable) {
            for (ModelContainer port : ports) {
                ModelContainer ifIndex = port.getProperty(PortIfIndex);
                if (ifIndex != null && ifIndex.getIntValue() == member.portIfIndex) {
                    port.setPropertyWithValue(PortLagIfIndex, Integer.toString(member.lagIfIndex));
                }
            }
        }
    }
}
