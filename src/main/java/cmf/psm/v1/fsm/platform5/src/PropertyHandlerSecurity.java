/*
 * Reports a device's security status over SNMP. build adds a Security container with reason and
 * status properties when the security oper state, read at instance "0", is nonzero. getValue reads
 * the trap cause and the oper state again on each call and maps their numbers to text keys.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerSecurity extends AbstractPropertyHandler
		implements Exportable {

	private static final MibVariableDeclaration hm2DevSecOperState = 
			declareMibVariable("hm2DevSecOperState");
	private static final MibVariableDeclaration hm2DevSecTrapCause = 
			declareMibVariable("hm2DevSecTrapCause");
	
	private static final String Security = declarePropertyType("Security");
	private static final String SecurityReason = declarePropertyType(
			"SecurityReason");
	private static final String SecurityStatus = declarePropertyType(
			"SecurityStatus");

	public PropertyHandlerSecurity(AgentHandlerIf agentHandler,
			DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Security of Platform5 Security device");
	}

	/**
	 * A zero oper state leaves the device unchanged. The method always returns null.
	 */
	@Override
	public ModelContainer build(long agentId, 
								ModelContainer device,
								PropertyImplementation impl, 
								PropertyType type,
								PropertyTypeBrowser typeBrowser, 
								String params) {
		int hm2DevSecOperStat = agentHandler
				.getSnmpVal(agentId, hm2DevSecOperState.name, 
						"0").getIntValue();
		if (hm2DevSecOperStat != 0) {
			ModelContainer security = device.addContainer(Security);
			security.addProperty(SecurityReason);
			security.addProperty(SecurityStatus);
		}
		return null;
	}

	public String getValue(long agentId, 
						   long modelContainerID, 
						   String propertyType,
			               Trap trap, 
			               List<ModelContainerContents> addValueList, 
			               PropertyImplementation impl) {

		if (propertyType.equals(SecurityReason)) {
			int cause = agentHandler.getSnmpVal(agentId,
					hm2DevSecTrapCause.name, 
					"0").getIntValue();
			// Only codes 1 and 10 to 20 have names; 2 to 9 and any other value give "Unavailable".
			switch (cause) {
				case 1:
					return "None";
				case 10:
					return "PasswordChange";
				case 11:
					return "PasswordMinLength";
				case 12:
					return "PasswordStrengthCheckNotConfigured";
				case 13:
					return "BypassPasswordStrength";
				case 14:
					return "TelnetEnabled";
				case 15:
					return "HttpEnabled";
				case 16:
					return "SnmpUnsecure";
				case 17:
					return "SysmonEnabled";
				case 18:
					return "ExtNvmUpdateEnabled";
				case 19:
					return "NoLink";
				case 20:
					return "HidiscWriteEnabled";
				default:
					return "Unavailable";
			}
		}
		if (propertyType.equals(SecurityStatus)) {
			int hm2DevSecOperStat = agentHandler.getSnmpVal(agentId,
					hm2DevSecOperState.name, 
					"0").getIntValue();
			// Only state 2 gives "Error"; 0, 1 and every other value report "OK".
			switch (hm2DevSecOperStat) {
				case 2:
					return "Error";
				default:
					return "OK";
			}
		}
		// Any other property type returns null.
		return null;
	}
}
