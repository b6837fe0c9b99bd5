/*
 * Builds and reads a device's MPLS service and tunnel model from two SNMP tables. build adds two
 * list properties and two containers, then adds one child container per table row, keyed by the
 * row's OID index. Each child holds that index as its instance property, plus three properties
 * that have no value. getValue answers later reads by property type. A list property walks its
 * table again and joins each row's column 1 value. A per-row property looks up the sibling
 * instance property that build stored and fetches one cell at that index, so build must run before
 * those reads.
 */
package cmf.psm.v1.psm.hiprovision.src;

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

import java.util.List;

public class PropertyHandlerMpls extends AbstractPropertyHandler {

    /**
     * The service and tunnel groups each declare id, name, type and alarm state. Both methods
     * request the columns in that order, and the list reads in getValue pick a column by position
     * with getValue(1), so reordering a request array changes what the lists carry.
     */
    private static final MibVariableDeclaration xtranServiceId =                    declareMibVariable("xtranServiceId"                      );
    private static final MibVariableDeclaration xtranServiceName =                  declareMibVariable("xtranServiceName"                    );
    private static final MibVariableDeclaration xtranServiceType =                  declareMibVariable("xtranServiceType"                    );
    private static final MibVariableDeclaration xtranServiceAlarmState =            declareMibVariable("xtranServiceAlarmState"              );
    private static final MibVariableDeclaration xtranTunnelId =                     declareMibVariable("xtranTunnelId"                       );
    private static final MibVariableDeclaration xtranTunnelName =                   declareMibVariable("xtranTunnelName"                     );
    private static final MibVariableDeclaration xtranTunnelType =                   declareMibVariable("xtranTunnelType"                     );
    private static final MibVariableDeclaration xtranTunnelAlarmState =             declareMibVariable("xtranTunnelAlarmState"               );

    static {
        // Runs once when the class loads, after the variable declarations above.
        addMib("txcare.mib");
    }

    // property types

    private static final String MplsServiceList =                   declarePropertyType("MplsServiceList"                    );
    private static final String MplsTunnelList =                    declarePropertyType("MplsTunnelList"                     );
    private static final String MplsServices =                      declarePropertyType("MplsServices"                       );
    private static final String MplsService =                       declarePropertyType("MplsService"                        );
    private static final String MplsServiceInstance =               declarePropertyType("MplsServiceInstance"                );
    private static final String MplsServiceName =                   declarePropertyType("MplsServiceName"                    );
    private static final String MplsServiceType =                   declarePropertyType("MplsServiceType"                    );
    private static final String MplsServiceAlarmState =             declarePropertyType("MplsServiceAlarmState"              );
    private static final String MplsTunnels =                       declarePropertyType("MplsTunnels"                        );
    private static final String MplsTunnel =                        declarePropertyType("MplsTunnel"                         );
    private static final String MplsTunnelInstance =                declarePropertyType("MplsTunnelInstance"                 );
    private static final String MplsTunnelName =                    declarePropertyType("MplsTunnelName"                     );
    private static final String MplsTunnelType =                    declarePropertyType("MplsTunnelType"                     );
    private static final String MplsTunnelAlarmState =              declarePropertyType("MplsTunnelAlarmState"               );

    /**
     * The handlers passed here reach the base class and are used below as agentHandler and
     * deviceHandler.
     */
    public PropertyHandlerMpls(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("FSM_DESCR_MPLS");
        setStep("PortsGenerated");
    }

    /**
     * Only the MplsServiceList property is returned. The tunnel list property and both containers
     * are attached to the device but not returned.
     */
    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = device.addProperty(MplsServiceList);
        ModelContainer list;
        MibTable xtranServiceTable;
        MibTable xtranTunnelTable;
        device.addProperty(MplsTunnelList);
        // The list variable is reused: first it holds the services container, then the tunnels
        // container from the reassignment below.
        list = device.addContainer(MplsServices);
        xtranServiceTable = agentHandler.getSnmpTable(agentId, new String[] {xtranServiceId.name, xtranServiceName.name, xtranServiceType.name, xtranServiceAlarmState.name});
        for (MibVariableList xtranService : xtranServiceTable.getMibVarLists()) {
            // The index comes from the end of the row's OID. The same string keys the child
            // container and is stored as its instance property, which getValue later passes to
            // getSnmpVal to address this row's cells.
            String instance = xtranService.getOidFromEnd(0, 1);
            ModelContainer entry = list.addContainerWithInstance(MplsService, instance);
            entry.addPropertyWithValue(MplsServiceInstance, instance);
            // These three properties get no value here. getValue serves each of their types by
            // reading the matching cell for this row.
            entry.addProperty(MplsServiceName);
            entry.addProperty(MplsServiceType);
            entry.addProperty(MplsServiceAlarmState);
        }
        // The tunnel rows follow the same pattern as the services, inside their own container.
        list = device.addContainer(MplsTunnels);
        xtranTunnelTable = agentHandler.getSnmpTable(agentId, new String[] {xtranTunnelId.name, xtranTunnelName.name, xtranTunnelType.name, xtranTunnelAlarmState.name});
        for (MibVariableList xtranTunnel : xtranTunnelTable.getMibVarLists()) {
            String instance = xtranTunnel.getOidFromEnd(0, 1);
            ModelContainer entry = list.addContainerWithInstance(MplsTunnel, instance);
            entry.addPropertyWithValue(MplsTunnelInstance, instance);
            entry.addProperty(MplsTunnelName);
            entry.addProperty(MplsTunnelType);
            entry.addProperty(MplsTunnelAlarmState);
        }
        return ret;
    }

    /**
     * The checks compare the requested type in sequence. Any type not matched returns null,
     * including MplsServiceInstance and MplsTunnelInstance, whose values were fixed by build.
     */
    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (propertyType.equals(MplsServiceList)) {
            // The whole table is fetched again on every read, so the list reflects the rows
            // present now, not those seen when build ran.
            MibTable xtranServiceTable = agentHandler.getSnmpTable(agentId, new String[] {xtranServiceId.name, xtranServiceName.name, xtranServiceType.name, xtranServiceAlarmState.name});
            // Starts empty, so a table with no rows yields an empty string.
            String services = "";
            for (MibVariableList xtranService : xtranServiceTable.getMibVarLists()) {
                String entry = xtranService.getValue(1);
                // For rows whose column 1 values are a and b, the result builds up from "" to "a"
                // and then to "a","b", each entry in double quotes.
                services = addEntryToList(services, entry);
            }
            return services;
        }
        if (propertyType.equals(MplsTunnelList)) {
            MibTable xtranTunnelTable = agentHandler.getSnmpTable(agentId, new String[] {xtranTunnelId.name, xtranTunnelName.name, xtranTunnelType.name, xtranTunnelAlarmState.name});
            String tunnels = "";
            for (MibVariableList xtranTunnel : xtranTunnelTable.getMibVarLists()) {
                String entry = xtranTunnel.getValue(1);
                tunnels = addEntryToList(tunnels, entry);
            }
            return tunnels;
        }
        if (propertyType.equals(MplsServiceName)) {
            // The "../" path resolves the MplsServiceInstance property that sits beside this
            // property in the same row container. Its value is the row index that build stored.
            String instance = deviceHandler.searchModelContainerContents(modelContainerID, "../" + MplsServiceInstance).getValue();
            return agentHandler.getSnmpVal(agentId, xtranServiceName.name, instance).getValue();
        }
        if (propertyType.equals(MplsServiceType)) {
            String instance = deviceHandler.searchModelContainerContents(modelContainerID, "../" + MplsServiceInstance).getValue();
            return agentHandler.getSnmpVal(agentId, xtranServiceType.name, instance).getValue();
        }
        if (propertyType.equals(MplsServiceAlarmState)) {
            String instance = deviceHandler.searchModelContainerContents(modelContainerID, "../" + MplsServiceInstance).getValue();
            // The alarm state is read as an enum string rather than a raw value, and an enum
            // string of "null" is reported as "none".
            String value = agentHandler.getSnmpVal(agentId, xtranServiceAlarmState.name, instance).getEnumStrValue();
            if (value.equals("null")) {
                value = "none";
            }
            return value;
        }
        // The tunnel reads mirror the service reads, but they resolve MplsTunnelInstance and use
        // the tunnel columns.
        if (propertyType.equals(MplsTunnelName)) {
            String instance = deviceHandler.searchModelContainerContents(modelContainerID, "../" + MplsTunnelInstance).getValue();
            return agentHandler.getSnmpVal(agentId, xtranTunnelName.name, instance).getValue();
        }
        if (propertyType.equals(MplsTunnelType)) {
            String instance = deviceHandler.searchModelContainerContents(modelContainerID, "../" + MplsTunnelInstance).getValue();
            return agentHandler.getSnmpVal(agentId, xtranTunnelType.name, instance).getValue();
        }
        if (propertyType.equals(MplsTunnelAlarmState)) {
            String instance = deviceHandler.searchModelContainerContents(modelContainerID, "../" + MplsTunnelInstance).getValue();
            String value = agentHandler.getSnmpVal(agentId, xtranTunnelAlarmState.name, instance).getEnumStrValue();
            if (value.equals("null")) {
                value = "none";
            }
            return value;
        }
        return null;
    }

    /**
     * Appends entry to a comma-separated list of double-quoted entries and returns the new string.
     * A comma is added only when the list already has text. For example, list "" with entry x
     * gives "x", and then entry y gives "x","y".
     */
    private static String addEntryToList(String list, String entry) {
        if (!list.isEmpty()) {
            list += ',';
        }
        list += '"' + entry + '"';
        return list;
    }
}
