/*
 * Models a device's auto-configuration adapter over SNMP and turns its status traps into messages.
 * The constructor registers how AcaStatus is read and mapped to text. build adds one Aca container
 * with number 1, the status property and, when the device reports one, the serial number.
 * handleTrap lets the base class try first, then formats this adapter's trap and chooses which
 * containers to reload.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

/**
 * Implementation of the ACA model hierarchy
 * The model looks like this:
 * <pre>
 * &lt;ModelContainer type="Aca"&gt;
 *   &lt;ModelContainerContents type="AcaNumber">1&lt;/ModelContainerContents&gt;
 *   &lt;ModelContainerContents type="AcaStatus"&gt;Ok&lt;/ModelContainerContents&gt;
 *   &lt;ModelContainerContents type="AcaSerialNumber"&gt;0x01&lt;/ModelContainerContents&gt;
 * &lt;/ModelContainer&gt;
 * </pre>
 *
 * The descriptions of the PropertyType's for the automatic model extender are in the file
 * propertyTypeDescriptions_0.properties
 */
public class PropertyHandlerAca extends AbstractPropertyHandler implements Exportable {
	
	/**
	 * These declared MIB objects and the trap are referred to later only through their name field.
	 */
	private static final MibVariableDeclaration hmAutoconfigAdapterStatus = declareMibVariable("hmAutoconfigAdapterStatus");
	private static final MibVariableDeclaration hmAutoconfigAdapterSerialNum = declareMibVariable("hmAutoconfigAdapterSerialNum");

	private static final TrapDeclaration hmAutoconfigAdapterTrap = declareTrap("hmAutoconfigAdapterTrap");

	private static final String Aca = declarePropertyType("Aca");
	private static final String AcaStatus = declarePropertyType("AcaStatus");
	private static final String AcaNumber = declarePropertyType("AcaNumber");
	private static final String AcaSerialNumber = declarePropertyType("AcaSerialNumber");
	
	/** Necessary to include the MIB file to SNMP services */
	static {
		addMib("hmpriv.mib");
	}

	public PropertyHandlerAca(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("ACA of HmPrivate device");
		setStep("Start");
		// Status is read from instance 0 of the status object and shown through the code-to-text
		// list. For example, a reading of 4 shows "Not in sync", and any code outside 1 to 8 shows
		// "Unavailable".
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, AcaStatus,
				hmAutoconfigAdapterStatus.name, "0",
				"1=Not present,2=Removed,3=Ok,4=Not in sync,5=Out of memory,6=Wrong machine,7=Checksum Error,8=Generic Error,default=Unavailable",
				null, null, null));
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {

		ModelContainer aca = device.addContainer(Aca);
		aca.addPropertyWithValue(AcaNumber, "1");
		// AcaStatus gets no value here, unlike AcaNumber and the serial number.
		aca.addProperty(AcaStatus);
		String serialNumber = agentHandler.getSnmpVal(agentId, hmAutoconfigAdapterSerialNum.name, "0").getValue();
		// The serial number property is left out entirely when the device returns an empty string.
		if (!serialNumber.isEmpty()) {
			aca.addPropertyWithValue(AcaSerialNumber, serialNumber);
		}
		return aca;
	}

	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap,
			TrapDefinition trapDefinition) {
		// A trap the base handler recognizes is returned as the base built it, and the handling
		// below is skipped.
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
		if (ret != null) {
			return ret;
		}

		if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmAutoconfigAdapterTrap.name))) {
			String tmpMsg = "${PSM_TRAP_HM_ACA}";
			// Without variables, the message is the bare key. Otherwise the first variable's code
			// is appended; for example, 5 gives ${PSM_TRAP_HM_ACA}
			// (${PSM_STATUS}=${PSM_OUT_OF_MEMORY}), and codes outside 1 to 8 give PSM_UNAVAILABLE.
			if (trap.getNumVariables() > 0) {

				String value;
				switch (trap.getIntValue(0)) {
				case 1:
					value = "PSM_NOT_PRESENT";
					break;
				case 2:
					value = "PSM_REMOVED";
					break;
				case 3:
					value = "PSM_OK";
					break;
				case 4:
					value = "PSM_NOT_IN_SYNC";
					break;
				case 5:
					value = "PSM_OUT_OF_MEMORY";
					break;
				case 6:
					value = "PSM_WRONG_MACHINE";
					break;
				case 7:
					value = "PSM_CHECKSUM_ERROR";
					break;
				case 8:
					value = "PSM_GENERIC_ERROR";
					break;
				default:
					value = "PSM_UNAVAILABLE";
					break;
				}

				tmpMsg += " (${PSM_STATUS}=${" + value + "})";
			}
			trap.setMessage(tmpMsg);

			// Which ModelContainers must be reloaded with the snmp get after we got the trap?
			boolean partFound = false;
			// The loop breaks after its first pass, so only the first Aca container's AcaStatus is
			// reloaded and set as the trap's component.
			for (Long acaMcId : deviceHandler.getPropertyIdList(deviceModelContainerId, Aca)) {
				long acaStatusMcId = deviceHandler.searchModelContainerId(acaMcId, AcaStatus);
				trap.addReloadMc(acaStatusMcId);
				trap.setComponentId(acaStatusMcId);
				partFound = true;
				break;
			}
			// When no Aca container is found, the whole device container is reloaded instead.
			if (!partFound) {
				trap.addReloadMc(deviceModelContainerId);
			}
			return trap;
		}

		// Returning null tells the caller that this handler does not handle the trap.
		return null;
	}
}
