/*
 * Supplies link-aggregation membership from the switching MIB, then tags ports with their bridge
 * port number. getLagTable reads the LAG index and member ifIndex columns and wraps each row for
 * the parent class. buildWithLagTable lets the parent build first, then walks dot1dBasePortTable
 * and copies each row's port number onto ports whose PortLagIfIndex equals that row's ifIndex.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerPortLag;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

import java.util.ArrayList;
import java.util.List;

public class PropertyHandlerPortLag extends AbstractPropertyHandlerPortLag<AbstractPropertyHandlerPortLag.LagPortInfoMibVarList> implements Exportable {
    private static final MibVariableDeclaration lagIfIndex = declareMibVariable("hm2AgentLagDetailedLagIndex");
    private static final MibVariableDeclaration lagPortIfIndex = declareMibVariable("hm2AgentLagDetailedIfIndex");
    private static final MibVariableDeclaration dot1dBasePortIfIndex = declareMibVariable("dot1dBasePortIfIndex");
    private static final String PortDot1dPortNumber = declarePropertyType("PortDot1dPortNumber");
    static {
        // Registers the MIB defining the LAG detail columns, and rfc4188 for dot1dBasePortIfIndex.
        addMib("HM2-PLATFORM-SWITCHING-MIB.mib");
        addMib("rfc4188.mib");
    }

    public PropertyHandlerPortLag(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Link Aggregation of Platform 5 devices");
    }

	@Override
	public void buildWithLagTable(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params, List<LagPortInfoMibVarList> lagTable) {
        // The parent's build runs before the matching below, which reads PortLagIfIndex from the
        // ports.
        super.buildWithLagTable(agentId, device, impl, type, typeBrowser, params, lagTable);

        // call table
        MibTable dot1dBasePortTable = agentHandler.getSnmpTable(agentId, new String[]{dot1dBasePortIfIndex.name});

        // set the dot1dPortNumer property for every port with same port IF index as value in dot1d table
        for (MibVariableList dot1dBasePortEntry : dot1dBasePortTable.getMibVarLists()) {
            int ifIndex = dot1dBasePortEntry.getIntValue(0);
            // The port number is taken from the row's OID via getOidFromEnd(0, 1), not from a
            // column value.
            String dot1dPortNumber = dot1dBasePortEntry.getOidFromEnd(0, 1);

            for (ModelContainer port : device.getContainerList("Port")) {
                ModelContainer portLagIfIndex = port.getProperty(PortLagIfIndex);
                // Ports without PortLagIfIndex are skipped, and every matching port gets the
                // property. The scan covers each row against each port, so a port matched by
                // several rows gets it once per row.
                if (portLagIfIndex != null && portLagIfIndex.getIntValue() == ifIndex) {
                    port.addPropertyWithValue(PortDot1dPortNumber, dot1dPortNumber);
                }
            }
        }
	}
	
	protected List<LagPortInfoMibVarList> getLagTable(long agentId, ModelContainer device, PropertyImplementation impl,
			PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        MibTable lagTable = agentHandler.getSnmpTable(agentId, new String[]{lagIfIndex.name, lagPortIfIndex.name});
        List<LagPortInfoMibVarList> lagInfos = new ArrayList<LagPortInfoMibVarList>();
        // One entry per table row, in table order. An empty table gives an empty list.
        for (MibVariableList lagEntry : lagTable.getMibVarLists())
        	lagInfos.add(new LagPortInfoMibVarList(lagEntry));
        return lagInfos;
	}
}
