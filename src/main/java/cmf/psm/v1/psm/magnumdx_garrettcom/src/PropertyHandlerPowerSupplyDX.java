/*
 * Adds two power supply entries to a device model when both DX power supply state variables
 * answer. The constructor binds each status property type to one supply's SNMP variable and an
 * enumeration text. build later attaches those properties to containers numbered 1 and 2.
 */
package cmf.psm.v1.psm.magnumdx_garrettcom.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerPowerSupplyDX extends AbstractPropertyHandler {

	private static final MibVariableDeclaration PS1State = declareMibVariable("gcDxSysPowerSupply1State");
	private static final MibVariableDeclaration PS2State = declareMibVariable("gcDxSysPowerSupply2State");

	private static final String Powersupply = declarePropertyType("Powersupply");
	private static final String PowersupplyNumber = declarePropertyType("PowersupplyNumber");
	private static final String PowersupplyStatus = declarePropertyType("PowersupplyStatus");
	private static final String PowersupplyStatusSecondary = declarePropertyType("PowersupplyStatusSecondary");

	public PropertyHandlerPowerSupplyDX(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		// Each supply needs its own property type because each implementation binds one type to
		// one variable at instance 0. States map 0 to On, 1 to Off, and 2 or any other value to
		// Unavailable.
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, PowersupplyStatus, PS1State.name,
				"0", "2=Unavailable,1=Off,0=On,default=Unavailable", null, null, null));
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, PowersupplyStatusSecondary, PS2State.name,
				"0", "2=Unavailable,1=Off,0=On,default=Unavailable", null, null, null));
		setDescription("Powersupply of Magnum6K10K device");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {
		// Both supplies must return a non-empty value, or nothing is added and null is returned; a
		// device answering for only one supply gets no power supply entries.
		if (!agentHandler.getSnmpVal(agentId, PS1State.name, "0").getValue().isEmpty()
				&& !agentHandler.getSnmpVal(agentId, PS2State.name, "0").getValue().isEmpty()) {

			ModelContainer ps1 = device.addContainerWithInstance(Powersupply, "1");
			ps1.addPropertyWithValue(PowersupplyNumber, "1");
			ps1.addProperty(PowersupplyStatus);
			ps1 = device.addContainerWithInstance(Powersupply, "2");
			ps1.addPropertyWithValue(PowersupplyNumber, "2");
			ps1.addProperty(PowersupplyStatusSecondary);
			return device;
		}
		return null;
	}
}
