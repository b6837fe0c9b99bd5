/*
 * Adds a PortName property, read from ifAlias, to each port whose PortIfIndex appears in the
 * ifXTable, and sets the instance of PortInterface containers to the interface's ifName. build
 * fetches both columns in one walk; if that fails or yields no rows, nothing is added and null is
 * returned.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyHandlerPortIfXTable extends AbstractPropertyHandler implements Exportable {

    private static final MibVariableDeclaration ifAlias = declareMibVariable("ifAlias");
    private static final MibVariableDeclaration ifName = declareMibVariable("ifName");
    
    private static final String PortName = declarePropertyType("PortName");

    static {
        // Load the necessary MIBs
        addMib("rfc2863.mib");
    }
    
    public PropertyHandlerPortIfXTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);

        setDescription("FSM_DESCR_IF_X_TABLE");
        setStep("PortsGenerated");
            
        // PortName is read as a string from ifAlias at the port's ifIndex.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.String, PortName, ifAlias.name, "{../PortIfIndex}"));

    }

    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = null;

        // check if this device supports ifAlias. If not, this property is not added.
        //check if this device supports ifName. If not, this property is not added. 
        MibTable ifTable = null;
        // Any exception from the walk is logged as a warning and then treated like an empty table.
        try {
            ifTable = agentHandler.getSnmpTable(agentId, new String[]{ifAlias.name, ifName.name});
        } catch (Exception ex) {
            Logger.getLogger(PropertyHandlerPortIfXTable.class.getName()).log(Level.WARNING, "ifXTable error in PropertyHandlerPortIfXTable: {0}", ex.getMessage());
        }
        if (ifTable != null && ifTable.size() > 0) {
            for (MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
                // The ifIndex is the last OID part of the ifAlias column; a non-numeric part
                // throws NumberFormatException.
                int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
                // There is no break, so every listed port with this ifIndex receives PortName, and
                // ret is the last one added.
                for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort,WlanPort")) {
                    ModelContainer portIfIndex = port.getProperty("PortIfIndex");
                    if (portIfIndex != null && portIfIndex.getIntValue() == ifIndex) {
                        ret = port.addProperty(PortName);
                        if (port.getModelContainerContents().getPropertyType().equals("PortInterface")) {
                            // Column 1 is ifName, which becomes the instance of a PortInterface
                            // container.
                            port.getModelContainerContents().setInstance(ifTableEntry.getValue(1));
                        }
                    }
                }
            }
        }
        return ret;
    }
    
}
