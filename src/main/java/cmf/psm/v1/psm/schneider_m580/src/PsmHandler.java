/*
 * Builds the device model for Schneider M580 family devices polled over SNMP, on top of the
 * generic handler base class. The constructor registers the port-redundancy and security-status
 * property handlers. initDeviceData fills the product name, port limit, MIB namespaces and chassis
 * name into the shared BuildDeviceBaseData. The two-argument buildDevice picks the device MAC
 * address from the interface table, and the BuildDeviceBaseData overload adds rack slot
 * information taken from LLDP neighbours and backplane interfaces. buildPorts creates one Port
 * container per interface above ifIndex 100, named by slot and port, and icon names are chosen
 * from the product name prefix.
 */
package cmf.psm.v1.psm.schneider_m580.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.HashMap;
import java.util.logging.Logger;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

	private final static Logger LOGGER = Logger.getLogger(PsmHandler.class.getName());

	private final static String BACKPLANE_START_STRING = "backplane";

	/**
	 * Regex forms used to strip "backplane(" and the first ")" from an LLDP chassis ID, leaving
	 * only the slot number text.
	 */
	private final static String BACKPLANE_START_PATTERN = BACKPLANE_START_STRING + "\\(";
	private final static String BACKPLANE_END_PATTERN = "\\)";
	private final static String BACKPLANE_IF_DESCRIPTION_PATTERN = "Ethernet Backplane Slot ";

	private final static String PROPERTY_RACK_INFORMATION = "RackInformation";
	private final static String PROPERTY_RACK_SLOT = "RackSlot";
	private final static String PROPERTY_RACK_DEVICE_ID = "RackDeviceID";
	private final static String PROPERTY_RACK_SLOT_NUMBER = "RackSlotNumber";
	private final static String PROPERTY_RACK_SLOT_CAPACITY = "RackSlotCapacity";
	private final static String PROPERTY_RACK_USED_SLOTS = "RackUsedSlots";

	/**
	 * While this constant is false, buildPorts skips interfaces with ifIndex up to 100 and any
	 * slot port 4, so no backplane ports are modelled.
	 */
	private final static boolean generateBackplanePort = false;

	/**
	 * Both handlers share the agent and device handlers set up by the base constructor.
	 */
	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
		addPropertyHandler(new PropertyHandlerPortRedundancyM580(agentHandler, deviceHandler));
		addPropertyHandler(new PropertyHandlerSecurityStatus(agentHandler, deviceHandler));
	}

	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		initVendorName(deviceData);
		// Each known sysObjectID sets a product name and a port limit of 20; any other ID gives
		// "Unknown" with a limit of 1.
		switch (deviceData.sysObjectID) {
			case "1.3.6.1.4.1.3833.1.7.255.46":
				deviceData.productName = "BMEP581020";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.47":
				deviceData.productName = "BMEP582020";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.48":
				deviceData.productName = "BMEP582040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.49":
				deviceData.productName = "BMEP583020";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.50":
				deviceData.productName = "BMEP583040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.51":
				deviceData.productName = "BMEP584020";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.52":
				deviceData.productName = "BMEP584040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.53":
				deviceData.productName = "BMENOC0301";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.54":
				deviceData.productName = "BMENOC0311";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.55":
				deviceData.productName = "BMECRA31210";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.58":
				deviceData.productName = "BMEAHI0812";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.7.255.59":
				deviceData.productName = "BMEAHO0412";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.2.1":
				deviceData.productName = "PMESWT0100";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.1":
				deviceData.productName = "BMEP585040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.2":
				deviceData.productName = "BMEP586040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.3":
				deviceData.productName = "BMEH582040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.4":
				deviceData.productName = "BMEH584040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.5":
				deviceData.productName = "BMEH586040";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.6":
				deviceData.productName = "BMXNGD0100";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.7":
				deviceData.productName = "BMENOS0300";
				deviceData.maxPortNumber = 20;
				break;
			case "1.3.6.1.4.1.3833.1.100.5.8":
				deviceData.productName = "BMENOC0321";
				deviceData.maxPortNumber = 20;
				break;
			default:
				deviceData.productName = "Unknown";
				deviceData.maxPortNumber = 1;
				break;
		}
		setSnmpNameSpaces(deviceData, "TFPRIVATE-MIB,TFPRIVATE-PRODUCTS-MIB,EtherLike-MIB");
		// The chassis name is the symbolic name the agent resolves for the sysObjectID, in upper
		// case.
		deviceData.chassisName = agentHandler.resolveOidStr(deviceData.agentId, deviceData.sysObjectID).toUpperCase();
		deviceData.addPortDescription = true;

		deviceData.createSerialPortNumbers = true;
	}

	@Override
	public ModelContainer buildDevice(long agentId, long deviceId) {
		// The base device is built first; the loops below only add a MAC address to it.
		ModelContainer ret = super.buildDevice(agentId, deviceId);
		/*
		 * M580 special, use ifPhysAddress of ifType 6 (EthernetCsmacd) & ifDescr 'Internal Interface', otherwise the
		 * one whose ifIndex ends with 99 !
		 */
		MibTable ifTable = agentHandler.getSnmpTable(agentId, new String[]{"ifPhysAddress", "ifType", "ifDescr", "ifIndex"});
		// Column order follows the request above: 0 ifPhysAddress, 1 ifType, 2 ifDescr, 3 ifIndex.
		// An Ethernet (type 6) interface described as "Internal Interface" wins, and the second
		// loop runs only when none exists.
		for (MibVariableList ifEntry : ifTable.getMibVarLists()) {
			if (ifEntry.getIntValue(1) == 6 && ifEntry.getValue(2).equals("Internal Interface")) {
				setMacAddress(agentId, ret, ifEntry.getStrValue(0));
				return ret;
			}
		}
		for (MibVariableList ifEntry : ifTable.getMibVarLists()) {
			// The fallback takes the first Ethernet interface whose ifIndex ends in 99, e.g. 199 %
			// 100 = 99. With no match, ret is returned without a MAC address being set here.
			if (ifEntry.getIntValue(1) == 6 && (ifEntry.getIntValue(3) % 100 == 99)) {
				setMacAddress(agentId, ret, ifEntry.getStrValue(0));
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Writes the address both into the device's Agent/Interface model and to the agent handler.
	 */
	private void setMacAddress(long agentId, ModelContainer device, String macAddr) {
		device.getProperty("Agent").getProperty("Interface").addPropertyWithValue("MacAddress", macAddr);
		agentHandler.setMacAddr(agentId, macAddr);

	}

	/**
	 * Counts interface rows whose ifIndex (column 2) is one of the 13 listed values and returns
	 * true only when the count is 13, e.g. indexes 1 to 12 plus 199. Interfaces outside the list
	 * are ignored.
	 */
	private static boolean canRackGroup(MibTable ifTable) {
		int[] neededInterfaces = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 199};
		int numberOfInterfaces = 0;
		for (MibVariableList ifEntry : ifTable.getMibVarLists()) {
			int ifIndex = ifEntry.getIntValue(2);
			for (int neededInterface : neededInterfaces) {
				if (ifIndex == neededInterface)
					numberOfInterfaces++;
			}
		}

		return numberOfInterfaces == neededInterfaces.length;
	}

	@Override
	public void buildDevice(BuildDeviceBaseData deviceData) {

		// first check whether to create a Rack information
		// This is only done if all expected interfaces are present

		MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{"ifDescr", "ifType", "ifIndex"});
		// Without the full interface set, no rack information is added at all.
		if (canRackGroup(ifTable)) {
			// generate RackInformation
			HashMap<Integer, Character> usedSlotNumbers = new HashMap<>();
			// Created lazily by the first backplane neighbour or by the slot count, so the device
			// gets at most one RackInformation container.
			ModelContainer rackInfo = null;

			// check for ethernet backplane
			MibTable lldpRemTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
					"lldpRemChassisIdSubtype",
					"lldpRemChassisId",

					"lldpRemPortId",
					"lldpRemPortDesc",

					"lldpRemSysName",
					"lldpRemSysDesc"
			});

			System.err.println("lldpRemTable: size: " + lldpRemTable.size());

			// Column 1 is lldpRemChassisId and column 2 is lldpRemPortId; only neighbours whose
			// chassis ID parses as a backplane slot add a RackSlot.
			for (MibVariableList lldpRemEntry : lldpRemTable.getMibVarLists()) {
				String chassisId = lldpRemEntry.getStrValue(1);
				int slotNo = getBackplaneSlotFromChassisId(chassisId);
				if (slotNo != -1) {
					String slotNoStr = Integer.toString(slotNo);
					// Port IDs with space-separated bytes become colon-separated upper case, e.g.
					// "0a 1b" becomes "0A:1B".
					String deviceIdStr = lldpRemEntry.getValue(2).replaceAll(" ", ":").toUpperCase();

					if (rackInfo == null)
						rackInfo = deviceData.device.addContainer(PROPERTY_RACK_INFORMATION);

					ModelContainer slot = rackInfo.addContainerWithInstance(PROPERTY_RACK_SLOT, slotNoStr);
					slot.addPropertyWithValue(PROPERTY_RACK_DEVICE_ID, deviceIdStr);
					slot.addPropertyWithValue(PROPERTY_RACK_SLOT_NUMBER, slotNoStr);
					// Marks the slot as used; slot 255 is recorded as slot 0, and every other
					// number as itself.
					usedSlotNumbers.put(slotNo != 255 ? slotNo == 0 ? 0 : slotNo : 0, 'x');
				}
			}

			// getOccupiedSlots

			int slot = 0;

			// The slot capacity is the number of Ethernet interfaces whose description starts with
			// "Ethernet Backplane Slot ".
			int numberOfSlots = 0;
			for (MibVariableList ifEntry : ifTable.getMibVarLists()) {
				if (ifEntry.getValue(0).startsWith(BACKPLANE_IF_DESCRIPTION_PATTERN) && ifEntry.getIntValue(1) == 6)
					numberOfSlots++;
			}
			if (numberOfSlots > 0) {
				if (rackInfo == null)
					rackInfo = deviceData.device.addContainer(PROPERTY_RACK_INFORMATION);

				rackInfo.addPropertyWithValue(PROPERTY_RACK_SLOT_CAPACITY, Integer.toString(numberOfSlots));
				String usedSlots = "";
				// Builds one character per slot from 0 to capacity minus 1: 'x' for a slot seen
				// via LLDP, '-' otherwise. For example, capacity 4 with neighbours in slots 0 and
				// 2 gives "x-x-"; slot numbers at or above the capacity do not appear.
				for (slot = 0; slot < numberOfSlots; slot++) {
					if (usedSlotNumbers.containsKey(slot)) {
						usedSlots += usedSlotNumbers.get(slot);
					} else
						usedSlots += "-";
				}
				rackInfo.addPropertyWithValue(PROPERTY_RACK_USED_SLOTS, usedSlots);
			}
		}
	}

	/**
	 * Turns a chassis ID such as "backplane(3)" into 3. Integer.decode also accepts forms like
	 * "0x0A" (10), while IDs without the prefix or with an unparsable remainder give -1.
	 */
	private static int getBackplaneSlotFromChassisId(String chassisId) {
		if (chassisId.startsWith(BACKPLANE_START_STRING)) {
			chassisId = chassisId.replaceFirst(BACKPLANE_START_PATTERN, "");
			chassisId = chassisId.replaceFirst(BACKPLANE_END_PATTERN, "");
			try {
				return Integer.decode(chassisId);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	@Override
	protected void postProcessPort(ModelContainer port, BuildDeviceBaseData deviceData) {
		// Adds a PortDuplex property to each port passed in.
		port.addProperty("PortDuplex");
	}

	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		// Prefixes are checked in order, so BMEAH names get BMEAH.png before the broader BMEA
		// test. A null or unmatched product name returns null.
		if (productName != null) {
			if (productName.startsWith("BMECRA") || productName.startsWith("BMENOS")) {
				return "BMECRA.png";
			} else if (productName.startsWith("BMENOC") || productName.startsWith("BMXNGD")) {
				return "BMENOC.png";
			} else if (productName.startsWith("BMEP") || productName.startsWith("BMEH")) {
				return "BMEP.png";
			} else if (productName.startsWith("BMEAH")) {
				return "BMEAH.png";
			} else if (productName.startsWith("BMEA")) {
				return "BMEA.png";
			} else if (productName.startsWith("PMESWT")) {
				return "CAPP.png";
			}
		}

		return null;
	}

	@Override
	public String getDefaultDeviceIconName() {
		return "schneider.png";
	}

	@Override
	protected void buildPorts(BuildDeviceBaseData deviceData) {
		MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId,
				new String[]{"ifType", "ifPhysAddress", "ifDescr"});

		boolean supportsDot1d = false;
		HashMap<Integer, Integer> dictDot1dMap = new HashMap<>();
		MibTable dot1dTable = agentHandler.getSnmpTable(deviceData.agentId, "dot1dBasePortIfIndex");
		// Maps each interface index to its bridge port number, taken from the last OID component
		// of the dot1dBasePortIfIndex row. If several bridge ports name the same interface, the
		// first one is kept.
		for (MibVariableList dot1dBasePortIfIndex : dot1dTable.getMibVarLists()) {
			int keyIfIndex = dot1dBasePortIfIndex.getIntValue(0);
			if (!dictDot1dMap.containsKey(keyIfIndex)) {
				dictDot1dMap.put(keyIfIndex, Integer.parseInt(dot1dBasePortIfIndex.getOidFromEnd(0, 1)));
			}
			supportsDot1d = true;
		}

		for (MibVariableList ifTableEntry : ifTable.getMibVarLists()) {

			int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));

			// With generateBackplanePort false, interfaces 1 to 100 are never modelled as ports.
			if (ifIndex <= 100) {
				if (!generateBackplanePort) {
					continue;
				}
			}

			// The ifIndex encodes slot and port: 203 gives slot 2, port 3 and instance "2.3",
			// while port 4 would be named "2.Backplane".
			int slotNo = ifIndex / 100;
			int portNo = ifIndex - slotNo * 100;

			String portInstance = ("" + slotNo) + "." + (portNo == 4 ? "Backplane" : Integer.toString(portNo));

			// ifIndex 99 (internal interface) should be used to get the mac address for the complete device!
			if ((portNo == 99)) {
				continue;
			}

			if (!generateBackplanePort && portNo == 4) {
				continue;
			}

			int portNumber;
			// The bridge port number is preferred; without one, the number comes from
			// getPortNumber using the ports per module.
			if (supportsDot1d && dictDot1dMap.containsKey(ifIndex)) {
				portNumber = dictDot1dMap.get(ifIndex);
			} else {
				portNumber = getPortNumber(ifIndex, deviceData.portsPerModule);
			}

			ModelContainer port = deviceData.device.addContainerWithInstance("Port", portInstance);
			if (port != null) {
				port.addPropertyWithValue("PortNumber", "" + portNumber);
				port.addPropertyWithValue("PortIfIndex", "" + ifIndex);

				if (deviceData.addPortDescription) {
					port.addProperty("PortDescription");
				}

				postProcessPort(port, deviceData);
			}
		}
	}
}
