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
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

/**
 * Creates a Powersupply container for each supply whose state is 1.
 */
public class PropertyHandlerPowerSupplyP5 extends AbstractPropertyHandler implements Exportable {
	private static final MibVariableDeclaration hm2PSState = declareMibVariable("hm2PSState");

	private final static String Powersupply       = declarePropertyType("Powersupply");
	private final static String PowersupplyNumber = declarePropertyType("PowersupplyNumber");
	private final static String PowersupplyStatus = declarePropertyType("PowersupplyStatus");

	public PropertyHandlerPowerSupplyP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		// States 2 and 3 both show as Off, and any other value shows as Unavailable; the instance
		// comes from the sibling PowersupplyNumber.
		this.addPropertyImplementation(new PropertyImplementation(
												PropertyImplementation.Type.EnumString,
												PowersupplyStatus,
												hm2PSState.name, 
												"{../PowersupplyNumber}",
												"1=On,2=Off,3=Off,4=Unavailable,default=Unavailable",
												null, null, null));

		setDescription("Powersupply of Platform5 device");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		MibTable psTable = this.agentHandler.getSnmpTable(agentId, new String[]{hm2PSState.name});

		// model container for PS
		ModelContainer ps = null;

		for (MibVariableList psEntry: psTable.getMibVarLists()) {
			int psState = psEntry.getIntValue(0);

			boolean createPS = false;
			// only create a PS model container for enabled supplies
			if (psState == 1) createPS = true;

			if (createPS) {
				String psNumber = psEntry.getOidFromEnd(0,1);
				// A non-numeric row index makes valueOf throw NumberFormatException.
				Integer psID = Integer.valueOf(psNumber);
				// The instance string is built from the PS number as follows:
				// For PS 1 to 4 the instance string will be kept as it is.
				// For PS 5 and 6 the instance string will be 3-1 and 3-2
				// For PS 7 and 8 the instance string will be 4-1 and 4-2
				// and so on.
				String psInst = psNumber;
				// Examples: 5 gives 3-1, 6 gives 3-2, 8 gives 4-2; PowersupplyNumber keeps the raw
				// index, which the status lookup uses.
				if (psID >= 5) {
					int main = (psID + 1) / 2;
					int sub  =  (psID + 1) % 2 + 1;
					psInst = main + "-" + sub;
				}
				ps = device.addContainerWithInstance(Powersupply, psInst);
				ps.addPropertyWithValue(PowersupplyNumber, psNumber);
				ps.addProperty(PowersupplyStatus);
			}
		}
		// Only the last container created is returned, or null if no supply is in state 1.
		return ps;
	}
}
