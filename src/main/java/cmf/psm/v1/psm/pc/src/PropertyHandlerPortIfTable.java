/*
 * Adds link, admin, speed, MAC address and description properties to a device's ports and supplies
 * their values. It matches each SNMP ifTable row to a port through the port's PortIfIndex value.
 * build attaches the properties. getValue works out the PortLink state, either from a linkUp or
 * linkDown trap or by polling ifOperStatus, and returns null for every other property type.
 * handleTrap routes those traps to the matching port's PortLink and queues related containers for
 * reload. Speed, admin and description are described by PropertyImplementation entries registered
 * in the constructor.
 */
package cmf.psm.v1.psm.pc.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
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

public class PropertyHandlerPortIfTable extends AbstractPropertyHandler {

	private final static Logger LOGGER = Logger.getLogger(PropertyHandlerPortIfTable.class.getName());
	
	/**
	 * SNMP column names read through their .name fields in requests and implementations; they are
	 * registered through the base class declare helpers.
	 */
	private final static MibVariableDeclaration ifSpeed = declareMibVariable("ifSpeed");
	private final static MibVariableDeclaration ifAdminStatus = declareMibVariable("ifAdminStatus");
	private final static MibVariableDeclaration ifPhysAddress = declareMibVariable("ifPhysAddress");
	private final static MibVariableDeclaration ifOperStatus = declareMibVariable("ifOperStatus");
	private final static MibVariableDeclaration ifDescr = declareMibVariable("ifDescr");

	private final static String PortLink = declarePropertyType("PortLink");
	private final static String PortAdmin = declarePropertyType("PortAdmin");
	private final static String PortSpeedFloat = declarePropertyType("PortSpeedFloat");
	private final static String PortMacAddress = declarePropertyType("PortMacAddress");
	private final static String PortDescription = declarePropertyType("PortDescription");
	
	private final static TrapDeclaration linkDown = declareTrap("linkDown");
	private final static TrapDeclaration linkUp = declareTrap("linkUp");

	/**
	 * Generic trap IDs that getValue and handleTrap compare against trap.getGenericId().
	 */
	private static int TRAP_GENERIC_ID_LINK_DOWN  = 2;
	private static int TRAP_GENERIC_ID_LINK_UP = 3;
	
	public PropertyHandlerPortIfTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("FSM_DESCR_IF_TABLE");
		setStep("PortsGenerated");
		// Each implementation reads its column at the row named by the port's sibling PortIfIndex.
		// The extra strings pair raw values with stored ones: for example, ifAdminStatus 1 becomes
		// On, 2 becomes Off and anything else Unavailable, and the second string maps On and Off
		// back to 1 and 2.
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Float, PortSpeedFloat, ifSpeed.name, "{../PortIfIndex}", "4294967295=10000.0", null, "0.000001", null));
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, PortAdmin, ifAdminStatus.name, "{../PortIfIndex}", "1=On,2=Off,default=Unavailable", "On=1,Off=2", null, null));
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.String, PortDescription, ifDescr.name, "{../PortIfIndex}"));
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// ret ends up as the PortLink added for the last matched row, or stays null if no row
		// matched any port.
		ModelContainer ret = null;
		// Only ifPhysAddress is requested, so getValue(0) on each row is the MAC address.
		MibTable ifTable = agentHandler.getSnmpTable(agentId, new String[] {ifPhysAddress.name});
		
		for(MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
			// The interface index comes from the end of the row's OID and must parse as an int, or
			// NumberFormatException aborts the build.
			int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
			for (ModelContainer port : device.getContainerLists("Port,PortInterface,WlanPort,MobilePort")) {
				ModelContainer portIfIndex = port.getProperty("PortIfIndex");
				// Ports without a PortIfIndex are skipped. The break below means only the first
				// port with a matching index receives the properties, even if several ports share
				// that index.
				if (portIfIndex != null && portIfIndex.getIntValue() == ifIndex) {
					ret = port.addProperty(PortLink);
					port.addProperty(PortAdmin);
					port.addProperty(PortSpeedFloat);
					
					// Unlike the other properties, which are added without a value here, the MAC
					// is stored directly from the table row.
					port.addPropertyWithValue(PortMacAddress, ifTableEntry.getValue(0));
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		if (propertyType.equals(PortLink)) {
			// The index is read from the PortIfIndex sibling of the PortLink container, as a
			// string so it can be compared with the trap's first value.
			String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex").getValue();
			
			int value = 0;
			boolean requestValue = true;
			
			// A linkDown trap gives 2 and a linkUp trap gives 1 without any SNMP request, but only
			// when the trap's first value equals this port's ifIndex. Any other trap, or a
			// mismatched index, is logged and falls back to polling.
			if (trap != null) {
				if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_DOWN) {
					value = 2;
					requestValue = false;
				} else if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_UP) {
					value = 1;
					requestValue = false;
				}
				
				if (!requestValue) {
					if (trap.getValue(0).equals(ifIndex) == false) {
						requestValue = true;
						LOGGER.log(Level.WARNING, "property: {0} trap: {1} trap has wrong ifIndex: {2} should be: {3}", new Object[] {propertyType, trap.getGenericId(), trap.getValue(0), ifIndex} );
					}
				} else {
					LOGGER.log(Level.WARNING, "property: {0} should handle trap: {1}", new Object[] {propertyType, trap.getGenericId()} );
				}
			}
			
			// Polling reads ifOperStatus at this port's ifIndex and replaces the initial 0.
			if (requestValue) {
				value = agentHandler.getSnmpVal(agentId, ifOperStatus.name, ifIndex).getIntValue();
			}
			
			// Example: a linkDown trap carrying ifIndex 5, evaluated for the port with PortIfIndex
			// 5, yields 2 and returns Down. The same trap evaluated for the port with index 6
			// polls instead. A status of 7 also maps to Down, and any other value maps to
			// Unavailable.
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
		return null;
	}

	/**
	 * The base class gets the trap first, and its non-null result is returned unchanged. Otherwise
	 * only generic linkDown and linkUp traps are handled. Null is returned for other traps, or
	 * when no port's PortIfIndex equals the trap's first value.
	 */
	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
		if (ret != null) {
			return ret;
		}
		// Default implementation for normal linkUp/linkDown traps, set reloadModelContainerIds
		if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_DOWN || trap.getGenericId() == TRAP_GENERIC_ID_LINK_UP) {
			if (trap.getGenericId() == TRAP_GENERIC_ID_LINK_DOWN) {
				trap.setMessage("${PSM_TRAP_LINK_DOWN}");
			} else {
				trap.setMessage("${PSM_TRAP_LINK_UP}");				
			}
			String ifIndex = trap.getValue(0);
			// Scans the device's PortIfIndex properties and stops at the first one whose value
			// equals the trap's index.
			for (ModelContainerContents ifIndexMcc : deviceHandler.getPropertyList(deviceModelContainerId, "PortIfIndex")) {
				if (ifIndexMcc.getValue().equals(ifIndex)) {
					long ifIndexId = ifIndexMcc.getModelContainerId();
					// The port's PortLink becomes the trap's component. It is queued for reload
					// together with the port's speed, duplex and redundancy siblings and the
					// agent's NumberOfUsers.
					long portLinkId = deviceHandler.searchModelContainerId(ifIndexId, "../PortLink");
					trap.setComponentId(portLinkId);
					addReloadModelContainer(trap, deviceModelContainerId, portLinkId);
					addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "../PortSpeedFloat"));
					addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "../PortDuplex"));
					addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "../PortRedundancy"));
					addReloadModelContainer(trap, deviceModelContainerId, deviceHandler.searchModelContainerId(ifIndexId, "/Agent/NumberOfUsers"));
					return trap;
				}
			}
		}
		return null;
	}
	
	/**
	 * Queues a container for reload unless it is the device's own container; that case is logged
	 * as severe and skipped. Returns whether the container was queued.
	 */
	private boolean addReloadModelContainer(Trap trap, long deviceModelContainerId, long reloadModelContainerId) {
		if (reloadModelContainerId != deviceModelContainerId) {
			trap.addReloadMc(reloadModelContainerId);
			return true;
		} else {
			LOGGER.severe("reloadModelContainerId is deviceModelContainerId");
		}
		return false;
	}
	
}
