/*
 * Counts forwarding-table entries per bridge port from a two-column SNMP table and publishes the
 * counts into the device model. When the table is non-empty, build adds NumberOfUsers under the
 * Agent container. It also adds PortNumberOfUsers and PortUser, both depending on NumberOfUsers,
 * to each Port, PortInterface, MobilePort or DslPort that has PortDot1dPortNumber. getValue serves
 * NumberOfUsers by re-reading the table and tallying rows by port. Because the table has no
 * address column, it takes each address from the row's index OID. It then writes every port's
 * count and address through addValueList and returns the device total.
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
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.HashMap;
import java.util.List;

public class PropertyHandlerPortDot1qTpFdbTable extends AbstractPropertyHandler implements Exportable {

       /**
     *  MIB variables to access.
     */
    private static final MibVariableDeclaration dot1qTpFdbPort = declareMibVariable("dot1qTpFdbPort");
    private static final MibVariableDeclaration dot1qTpFdbStatus = declareMibVariable("dot1qTpFdbStatus");


     /**
     *  Property Type names which are supported by this PropertyHandler implementation.
     */
    private static final String NumberOfUsers = declarePropertyType("NumberOfUsers");
    private static final String PortNumberOfUsers = declarePropertyType("PortNumberOfUsers");
    private static final String PortUser = declarePropertyType("PortUser");


    // initializer block
    static { // required MIB files
        // Registered in the static initializer, so the MIB is known as soon as the class loads.
        AbstractPropertyHandler.addMib("Q-BRIDGE-MIB.mib");

    }

    // Constructor
    public PropertyHandlerPortDot1qTpFdbTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);

        setDescription("FSM_DESCR_DOT1Q_TP_FDB");
        setStep("PortsGenerated");
    }


    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = null;

        // Only the port and status columns are fetched; getValue reads them at positions 0 and 1.
        MibTable fdbTable = agentHandler.getSnmpTable(agentId, new String[] { dot1qTpFdbPort.name, dot1qTpFdbStatus.name });

	// With no rows, nothing is added and null is returned.
	if (fdbTable.size() > 0) {
		
             ModelContainer agentNumberOfUsers     = null;
             ModelContainer agent = device.getProperty("Agent");
             if (agent != null) {
                 // If there is no Agent container, the dependency passed to the ports below stays
                 // null.
                 agentNumberOfUsers = agent.addProperty(NumberOfUsers);
             }


            // Ports without PortDot1dPortNumber are skipped, since getValue links rows to ports
            // only through that number.
            for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort")) {
                ModelContainer portDot1dPortNumber = port.getProperty("PortDot1dPortNumber");
                if (portDot1dPortNumber != null) {
                    // Each match overwrites ret, so the result is the last port's
                    // PortNumberOfUsers property or null.
                    ret = port.addDependsOnProperty(PortNumberOfUsers, agentNumberOfUsers);
                    port.addDependsOnProperty(PortUser, agentNumberOfUsers);
                }

            } // port

        } // fdbTable

        return ret;
    }


    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        String ret = null;

        // Any property type other than NumberOfUsers returns null untouched.
        if (propertyType.equals(NumberOfUsers)) {

            MibTable fdbTable = agentHandler.getSnmpTable(agentId, new String[] { dot1qTpFdbPort.name, dot1qTpFdbStatus.name });
            HashMap<Integer, Integer> dictCount = new HashMap<Integer, Integer>();
            HashMap<Integer, String> dictUser = new HashMap<Integer, String>();


 	    List<MibVariableList> mibVarList = fdbTable.getMibVarLists();
            for (MibVariableList fdbPort : mibVarList) {

		int dot1dPortNumber = fdbPort.getIntValue(0);
		int dot1dPortStatus = fdbPort.getIntValue(1);
                // The address is not a column here. It is built from part of the row's OID, taken
                // by getOidFromEnd(1, 6) and converted with oidStrToMacAddrStr.
                String dot1dTpFdbAddress = agentHandler.oidStrToMacAddrStr(fdbPort.getOidFromEnd(1, 6));
                
                // Status values 2 and 4 leave the row out of both maps.
                if ( (dot1dPortStatus != 2) && (dot1dPortStatus != 4) ) {
                    int count = 1;
                    String macAddr = "";

                    // After the first row for a port, the count grows and the stored address
                    // becomes "". Example: two rows on port 5 end with count 2 and an empty user,
                    // while one row keeps its address.
                    if ( dictCount.containsKey(dot1dPortNumber) ) {
                        count = dictCount.get(dot1dPortNumber);
                        count++;
                    } else {
                        macAddr = dot1dTpFdbAddress;
                    }
                    dictCount.put(dot1dPortNumber, count);
                    dictUser.put(dot1dPortNumber, macAddr);
                } // if dot1dPortStatus 

            } // fdbPort 

            int totalNumber = 0;

            // get root
            long rootMcId = deviceHandler.searchModelContainerId(modelContainerID, "/");

            // get all port, portInterface, mobilePort, dslPort
            List<ModelContainerContents> portList = deviceHandler.getPropertyList(rootMcId, "Port");
            // Ports of all four kinds under the root are collected, so one query updates the whole
            // device.
            portList.addAll(deviceHandler.getPropertyList(rootMcId, "PortInterface"));
            portList.addAll(deviceHandler.getPropertyList(rootMcId, "MobilePort"));
            portList.addAll(deviceHandler.getPropertyList(rootMcId, "DslPort"));

            for (ModelContainerContents portMcc : portList) {
                long portMcID = portMcc.getModelContainerId();

                ModelContainerContents portNumberMcc = deviceHandler.searchModelContainerContents(portMcID, "./PortDot1dPortNumber");
                int num = 0;
                String user = "";
                if (portNumberMcc != null) {

                    // A non-numeric PortDot1dPortNumber makes this constructor throw
                    // NumberFormatException, which stops the query.
                    Integer dot1dPortNumber = new Integer(portNumberMcc.getValue());
 		    if (dictCount.containsKey(dot1dPortNumber)) {
                        num = dictCount.get(dot1dPortNumber);
                        user = dictUser.get(dot1dPortNumber);
                        // Table entries on port numbers that no model port carries never reach the
                        // total.
                        totalNumber += num;
                    } 
  
                }

                ModelContainerContents portNumberOfUsersMcc = deviceHandler.searchModelContainerContents(portMcID, "./" + PortNumberOfUsers);
                if (portNumberOfUsersMcc != null) {
                    // Ports without counted entries are reset to "0" and an empty user.
                    portNumberOfUsersMcc.setValue(Integer.toString(num));
                    // Results for the port properties reach the caller only through this list.
                    addValueList.add(portNumberOfUsersMcc);
                }

                ModelContainerContents portUserMcc = deviceHandler.searchModelContainerContents(portMcID, "./" + PortUser);
                if (portUserMcc != null) {
                    portUserMcc.setValue(user);
                    addValueList.add(portUserMcc);
                }

            }
 
            // The total is the sum of the matched ports' counts; for example, 2 and 1 give "3".
            ret = Integer.toString(totalNumber); 
        } // if propertyType.equals NumberOfUsers

        return ret;
    }


 
}
