/*
 * Adds link, admin, speed, MAC address and description properties from the ifTable to ports and
 * keeps link state current from linkDown and linkUp traps. build walks the ifPhysAddress column
 * and attaches properties to the first port whose PortIfIndex matches each row. PortAdmin and
 * PortDescription are read through the constructor's implementations, while getValue computes
 * PortLink and PortSpeedFloat. handleTrap routes a link trap to the matching port's PortLink and
 * queues sibling properties for reload, and getValue, when given such a trap, takes the link state
 * from it instead of polling ifOperStatus.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyHandlerPortIfTable extends AbstractPropertyHandler implements Exportable {

    private static final Logger LOGGER = Logger.getLogger(PropertyHandlerPortIfTable.class.getName());
    
    private static final MibVariableDeclaration ifSpeed = declareMibVariable("ifSpeed");
    private static final MibVariableDeclaration ifHighSpeed = declareMibVariable("ifHighSpeed");
    private static final MibVariableDeclaration ifAdminStatus = declareMibVariable("ifAdminStatus");
    private static final MibVariableDeclaration ifPhysAddress = declareMibVariable("ifPhysAddress");
    private static final MibVariableDeclaration ifOperStatus = declareMibVariable("ifOperStatus");
    private static final MibVariableDeclaration ifDescr = declareMibVariable("ifDescr");

    private static final String PortLink = declarePropertyType("PortLink");
    private static final String PortAdmin = declarePropertyType("PortAdmin");
    private static final String PortSpeedFloat = declarePropertyType("PortSpeedFloat");
    private static final String PortMacAddress = declarePropertyType("PortMacAddress");
    private static final String PortDescription = declarePropertyType("PortDescription");
    
    private static final TrapDeclaration linkDown = declareTrap("linkDown");
    private static final TrapDeclaration linkUp = declareTrap("linkUp");
    
    /**
     * Generic trap ids compared against trap.getGenericId() in both getValue and handleTrap.
     */
    private final static int TRAP_GENERIC_ID_LINK_DOWN = 2;
    private final static int TRAP_GENERIC_ID_LINK_UP = 3;

    static {
        // Load the necessary MIBs
        addMib("rfc2863.mib");
    }
    
    public PropertyHandlerPortIfTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);

        setDescription("FSM_DESCR_IF_TABLE");
        setStep("PortsGenerated");

        // add the property implementations:
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
                PortAdmin, ifAdminStatus.name, "{../PortIfIndex}", "1=On,2=Off,default=Unavailable","On=1,Off=2", null, null));

        // PortDescription is read as a plain string from ifDescr at the port's own ifIndex, the
        // same instance PortAdmin uses.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.String,
                PortDescription, ifDescr.name, "{../PortIfIndex}"));

    }
    
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = null;

        // The single ifPhysAddress column supplies the row set and the MAC address value, and its
        // OID suffix gives the ifIndex.
        MibTable ifTable = agentHandler.getSnmpTable(agentId, new String[]{ifPhysAddress.name});
        for (MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
            int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
            for (ModelContainer port : device.getContainerLists("Port,PortInterface,WlanPort,MobilePort,DslPort")) {
                ModelContainer portIfIndex = port.getProperty("PortIfIndex");
                if (portIfIndex != null && portIfIndex.getIntValue() == ifIndex) {
                    // ret ends up as the PortLink of the last matched row, or null when no row
                    // matches a port.
                    ret = port.addProperty(PortLink);
                    port.addProperty(PortAdmin);
                    port.addProperty(PortSpeedFloat);
                    // The check uses the container's own property type, so DslPort containers get
                    // no PortMacAddress.
                    if (!port.getModelContainer().getPropertyType().equals("DslPort"))
                        port.addPropertyWithValue(PortMacAddress, ifTableEntry.getValue(0));

                    // Stops at the first matching port, so each row feeds at most one port even if
                    // several share the ifIndex.
                    break;
                }
            }
        }
        return ret;
    }
    
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (propertyType.equals(PortLink)) {
            String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex").getValue();
            
            int value = 0;
            boolean requestValue = true;

            // A linkDown or linkUp trap supplies the state directly (2 or 1) only when its first
            // value equals this port's ifIndex; a trap for another ifIndex, or any other generic
            // id, is logged and the value is polled from ifOperStatus instead.
            if (trap != null) {
                if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_DOWN) {
                    value = 2;
                    requestValue = false;
                } else if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_UP) {
                    value = 1;
                    requestValue = false;
                }
                if (!requestValue) {
                    if (!trap.getValue(0).equals(ifIndex)) {
                        requestValue = true;
                        LOGGER.log(Level.WARNING, "property: {0} trap: {1} trap has wrong ifIndex: {2} should be: {3}", new Object[]{propertyType, trap.getGenericId(), trap.getValue(0), ifIndex});
                    }
                } else {
                    LOGGER.log(Level.WARNING, "property: {0} should handle trap: {1}", new Object[]{propertyType, trap.getGenericId()});
                }
            }

            if (requestValue) {
                value = agentHandler.getSnmpVal(agentId, ifOperStatus.name, ifIndex).getIntValue();
            }
            
            // Example: a matching linkUp trap gives 1 and "Up"; a polled 7 gives "Down"; a polled
            // 5 gives "Unavailable".
            switch (value) {
                case 1:
                    return "Up";
                case 2:
                case 7:
                    return "Down";
                default:
                    return "Unavailable";
            }

        }
        if (propertyType.equals(PortSpeedFloat)) {
            String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex").getValue();
            MibVariable speed = agentHandler.getSnmpVal(agentId, ifSpeed.name, ifIndex);
            // ifSpeed saturates at 4294967295, the largest unsigned 32-bit value, so ifHighSpeed
            // is read instead; RFC 2863 defines it in units of 1,000,000 bit/s, so it is returned
            // unscaled.
            if (speed.getValue().equals("4294967295")) {
                MibVariable highSpeed = agentHandler.getSnmpVal(agentId, ifHighSpeed.name, ifIndex);
                // An empty ifHighSpeed falls through to the saturated ifSpeed, giving about
                // 4294.97.
                if (!highSpeed.getValue().isEmpty()) {
                    return Double.toString(highSpeed.getFloatValue());
                }
            }
            double value = speed.getLongValue();
            // ifSpeed is in bit/s, so scaling by 10^-6 yields Mbit/s: 100000000 becomes 100.0.
            value *= 0.000001;
            return Double.toString(value);
        }

        return null;
    }

    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
        // The base class gets the first chance; any non-null result is returned unchanged.
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
        if (ret != null) // the default behavior already handled this trap
            return ret;

        // handle this Trap here
        if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_DOWN
                || trap.getGenericId() == TRAP_GENERIC_ID_LINK_UP) {

            if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_DOWN) {
                trap.setMessage("${PSM_TRAP_LINK_DOWN}");
            } else {
                trap.setMessage("${PSM_TRAP_LINK_UP}");
            }
            
            // The trap's first value is taken as the ifIndex and compared as a string with each
            // PortIfIndex property of the device.
            String ifIndex = trap.getValue(0);
            for (ModelContainerContents ifIndexMcc : deviceHandler.getPropertyList(deviceModelContainerId, "PortIfIndex")) {
                if (ifIndexMcc.getValue().equals(ifIndex)) {
                    long ifIndexId = ifIndexMcc.getModelContainerId();
                    // identify PortLink
                    long portLinkId = deviceHandler.searchModelContainerId(ifIndexId, "../PortLink");
                    // The trap is attributed to the PortLink sibling of the first matching
                    // PortIfIndex, and the method returns after that match.
                    trap.setComponentId(portLinkId);

                    // identify value to reload
                    addReloadModelContainer(trap, deviceModelContainerId, portLinkId);
                    // identify PortSpeedFloat to reload
                    addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "../PortSpeedFloat"));
                    // identify PortDuplex to reload
                    addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "../PortDuplex"));
                    // identify PortRedundancy to reload
                    addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "../PortRedundancy"));
                    //identify NumberOfUsers to reload
                    addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "/Agent/NumberOfUsers"));
                    // A link trap whose ifIndex matches no port falls through to the final null.
                    return trap;
                }
            }
        }
        // we can not handle this trap, so we return null
        return null;
    }
    
    /**
     * Queues a container for reload unless its id equals the device container's own id, which is
     * logged as severe and skipped; returns whether it was queued.
     */
    private boolean addReloadModelContainer(Trap trap, long deviceModelContainerId, long reloadModelContainerId) {
        if (reloadModelContainerId != deviceModelContainerId) {
            trap.addReloadMc(reloadModelContainerId);
            return true;
        } else {
            LOGGER.severe("reloadModelContainerId is deviceModelContainerId");   
            return false;
        }
    }
}
