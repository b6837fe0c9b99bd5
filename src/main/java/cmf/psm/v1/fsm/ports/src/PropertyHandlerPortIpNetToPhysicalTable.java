/*
 * Counts the neighbour table entries for each port's ifIndex and publishes those counts together
 * with a device-wide total. build works only when the agent's ipNetToPhysicalTable has rows. It
 * then adds a NumberOfUsers property to the device's Agent, and PortNumberOfUsers and PortUser
 * properties that depend on it on every indexed port. When getValue computes NumberOfUsers, it
 * fills both port properties as a side effect through addValueList and returns the summed count.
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

/**
 * The PropertyHandlerPortIpNetToPhysicalTable reads the ipNetToPhysicalTable and
 * writes the number of devices connected to a port to the ports
 *
 */
public class PropertyHandlerPortIpNetToPhysicalTable extends AbstractPropertyHandler implements Exportable
{
	/**
	 * Table columns are read by position in the order requested, so index 0 is the interface, 1
	 * the row status and 2 the physical address.
	 */
	private static final MibVariableDeclaration ipNetToPhysicalIfIndex    = declareMibVariable("ipNetToPhysicalIfIndex");
	private static final MibVariableDeclaration ipNetToPhysicalRowStatus  = declareMibVariable("ipNetToPhysicalRowStatus");
	private static final MibVariableDeclaration ipNetToPhysicalPhysAddress= declareMibVariable("ipNetToPhysicalPhysAddress");

	private static final String NumberOfUsers = declarePropertyType("NumberOfUsers");
	private static final String PortNumberOfUsers = declarePropertyType("PortNumberOfUsers");
	private static final String PortUser = declarePropertyType("PortUser");

	static
	{
		addMib("rfc4293.mib");
	}

   public PropertyHandlerPortIpNetToPhysicalTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		this.setDescription("FSM_DESCR_IP_NET_TO_PHYSICAL");
		this.setStep("PortsGenerated");
   }

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {
		ModelContainer ret = null;
		 // Only the interface and row-status columns are fetched here, because build just needs to
		 // know whether the table has rows.
		 MibTable ipNetToPhysicalTable = agentHandler.getSnmpTable(agentId,
				new String[] { ipNetToPhysicalIfIndex.name, ipNetToPhysicalRowStatus.name});
		if (ipNetToPhysicalTable.size() > 0) {
			//there are ip addresses, so there can be devices
			ModelContainer agentNumberOfUsers = null;
			// Without an Agent property, agentNumberOfUsers stays null, and that null is passed as
			// the dependency of each port property.
			ModelContainer agent = device.getProperty("Agent");
			if (agent != null) {
				agentNumberOfUsers = agent.addProperty(NumberOfUsers);
			}
			for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort")) {
				if (port.getProperty("PortIfIndex") != null) {
					// The returned container is the last PortNumberOfUsers added, or null when no
					// port has PortIfIndex.
					ret = port.addDependsOnProperty(PortNumberOfUsers, agentNumberOfUsers);
					port.addDependsOnProperty(PortUser, agentNumberOfUsers);
				}
			}
		}
		return ret;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		if (propertyType.equals(NumberOfUsers)) {
			MibTable ipNetToPhysicalTable = agentHandler.getSnmpTable(agentId,
					new String[] { ipNetToPhysicalIfIndex.name, ipNetToPhysicalRowStatus.name, ipNetToPhysicalPhysAddress.name});

			// dictCount maps an ifIndex to its entry count, and dictUser maps it to the single
			// address recorded for it.
			HashMap<Integer, Integer> dictCount = new HashMap<Integer, Integer>();
			HashMap<Integer, String> dictUser = new HashMap<Integer, String>();
			// a port with more than one entry gets no single user address
			for (MibVariableList ipNetToPhysicalPort : ipNetToPhysicalTable.getMibVarLists()) {
				int interfaceIndex = ipNetToPhysicalPort.getIntValue(0);
				int rowStatus = ipNetToPhysicalPort.getIntValue(1);
				// Whitespace in the physical address is replaced with colons before it is stored.
				String physicalAddress = ipNetToPhysicalPort.getValue(2).replaceAll("\\s", ":");
				// Rows with row status 2 or 4 are not counted.
				if ((rowStatus != 2) &&
					(rowStatus != 4)) {
					int count;
					String macAddr;
					// Worked example: two counted rows on ifIndex 3 and one on ifIndex 5 give port
					// 3 a count of 2 with user "" and port 5 a count of 1 with that row's address.
					if (dictCount.containsKey(interfaceIndex)) {
						count = dictCount.get(interfaceIndex);
						count++;
						macAddr = "";
					} else {
						count = 1;
						macAddr = physicalAddress;
					}
					dictCount.put(interfaceIndex, count);
					dictUser.put(interfaceIndex, macAddr);
				}
			}
			int totalNumber = 0;
			// Ports are gathered from the device root across the same four port container kinds
			// that build uses.
			long rootMcId = this.deviceHandler.searchModelContainerId(modelContainerID, "/");
			List<ModelContainerContents> portList = this.deviceHandler.getPropertyList(rootMcId, "Port");
			portList.addAll(this.deviceHandler.getPropertyList(rootMcId, "PortInterface"));
			portList.addAll(this.deviceHandler.getPropertyList(rootMcId, "MobilePort"));
			portList.addAll(this.deviceHandler.getPropertyList(rootMcId, "DslPort"));

			for (ModelContainerContents portMcc : portList)
			{
				long portMcID = portMcc.getModelContainerId();
				// A port without PortIfIndex, or whose index has no counted rows, is reported with
				// count 0 and an empty user.
				ModelContainerContents portNumberMcc = this.deviceHandler.searchModelContainerContents(portMcID, "./PortIfIndex");
				int num = 0;
				String user = "";
				if (portNumberMcc != null) {
					Integer portNumber = new Integer(portNumberMcc.getValue());
					if (dictCount.containsKey(portNumber)) {
						num = dictCount.get(portNumber);
						user = dictUser.get(portNumber);
						// Only rows whose ifIndex matches a port reach the total, so in the
						// example above the total is 3 when ports 3 and 5 exist.
						totalNumber += num;
					}
				}
				// Port properties that are missing are skipped; those found are updated in place
				// and passed back through addValueList.
				ModelContainerContents portNumberOfUsersMcc = this.deviceHandler.searchModelContainerContents(portMcID, "./" + PortNumberOfUsers);

				if (portNumberOfUsersMcc != null)
				{
					portNumberOfUsersMcc.setValue(Integer.toString(num));
					addValueList.add(portNumberOfUsersMcc);
				}
				ModelContainerContents portUserMcc = this.deviceHandler.searchModelContainerContents(portMcID, "./" + PortUser);
				if (portUserMcc != null)
				{
					portUserMcc.setValue(user);
					addValueList.add(portUserMcc);
				}
			}
			// The total becomes the NumberOfUsers value.
			return Integer.toString(totalNumber);
		}
		// Other property types return null.
		return null;
	}
}
