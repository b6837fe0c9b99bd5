/*
 * Models each signal-contact relay of a Platform5 device as a Relay container and reports its
 * operating state. build reads the configuration table and creates one Relay per row, named and
 * numbered by the row's ID column, each with an empty RelayStatus. getValue for RelayStatus
 * refreshes every relay at once: it walks to the root, reads each relay's operating state over
 * SNMP and appends the updated RelayStatus entries to addValueList.
 */
package cmf.psm.v1.fsm.platform5.src;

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

import java.util.List;

public class PropertyHandlerRelayP5 extends AbstractPropertyHandler implements Exportable {
	private static final MibVariableDeclaration hm2SigConID = declareMibVariable("hm2SigConID");
	private static final MibVariableDeclaration hm2SigConTrapEnable = declareMibVariable("hm2SigConTrapEnable");
	private static final MibVariableDeclaration hm2SigConOperState = declareMibVariable("hm2SigConOperState");

	private final static String Relay = declarePropertyType("Relay");
	private final static String RelayNumber = declarePropertyType("RelayNumber");
	private final static String RelayStatus = declarePropertyType("RelayStatus");

	public PropertyHandlerRelayP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("Relay of Platform5 device");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {
		// The ID column gives each relay its identity; the same value is later the SNMP instance
		// used to read hm2SigConOperState.
		MibTable hm2SigConConfigTable = this.agentHandler.getSnmpTable(agentId,
				new String[] {hm2SigConID.name, hm2SigConTrapEnable.name});
		for (MibVariableList hmSigConConfigEntry : hm2SigConConfigTable.getMibVarLists()) {
			String idStr = hmSigConConfigEntry.getValue(0);
			ModelContainer rel = device.addContainerWithInstance(Relay, idStr);
			rel.addPropertyWithValue(RelayNumber, idStr);
			rel.addProperty(RelayStatus);
		}

		// Returns the device container itself rather than a single relay.
		return device;
	}

	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		if (propertyType.equals(RelayStatus)) {
			// Starting from the root means a request for any one RelayStatus updates all relays,
			// not just the one asked about.
			long rootMcId = this.deviceHandler.searchModelContainerId(modelContainerID, "/");
			List<ModelContainerContents> relays = this.deviceHandler.getPropertyList(rootMcId, Relay);
			for (ModelContainerContents mcc : relays) {

				// get(0) requires every Relay container to hold RelayNumber and RelayStatus, as
				// build creates them; an empty list throws IndexOutOfBoundsException.
				String idStr = this.deviceHandler.getPropertyList(mcc.getModelContainerId(), RelayNumber).get(0).getValue();
				int status = this.agentHandler.getSnmpVal(agentId, hm2SigConOperState.name, idStr).getIntValue();

				String value;
				// Example: state 1 gives Open, 2 gives Close, and 0 or any other value gives
				// Unavailable.
				switch (status) {
					case 1: value = "Open";        break;
					case 2: value = "Close";       break;
					default:value = "Unavailable"; break;
				}

				ModelContainerContents relayStatus = this.deviceHandler.getPropertyList(mcc.getModelContainerId(), RelayStatus).get(0);
				relayStatus.setValue(value);
				// Results travel through addValueList; the method itself always returns null, for
				// other property types too.
				addValueList.add(relayStatus);
			}
		}
		return null;
	}
}
