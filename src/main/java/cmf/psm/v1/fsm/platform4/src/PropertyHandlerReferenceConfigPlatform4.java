/*
 * Exposes a device's reference configuration as the RefConf property and keeps it current through
 * configuration traps. Build decides whether the property exists at all, based on firmware version
 * and system object ID. getValue downloads the configuration over HTTP on demand. handleTrap
 * reacts to configuration-changed and configuration-saved traps by setting a message and reloading
 * the dependent properties.
 */
package cmf.psm.v1.fsm.platform4.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.HttpOperation;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.List;

public class PropertyHandlerReferenceConfigPlatform4 extends AbstractPropertyHandler implements Exportable{
	private static final String RefConf = declarePropertyType("RefConf");
	private static final String ConfigurationStatus = declarePropertyType("ConfigurationStatus");
	private static final String AcaStatus = declarePropertyType("AcaStatus");

	private static final TrapDeclaration hmConfigurationChangedTrap = declareTrap("hmConfigurationChangedTrap");
	private static final TrapDeclaration hmConfigurationSavedTrap = declareTrap("hmConfigurationSavedTrap");

	public PropertyHandlerReferenceConfigPlatform4(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		setDescription("Reference configuration of a device");
		setStep("Start");
	}
	
	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params)
	{
		// The property is added by default. Either check below can switch it off, and one matching
		// check is enough.
		boolean addConfigFileProperty = true;

		ModelContainer agentMc = device.getProperty("Agent");
		if (agentMc != null) {

			ModelContainer firmwareMc = agentMc.getProperty("FirmwareVersion");
			if (firmwareMc != null) {
				String firmwareVersion = firmwareMc.getValue();
				// A firmware version string containing L2B or L2E suppresses the property.
				if (firmwareVersion.contains("L2B") || firmwareVersion.contains("L2E")) {
					addConfigFileProperty = false;
				}
			}
		}

		ModelContainer sysOidMc = device.getProperty("SystemObjectID");
		if (sysOidMc != null) {
			String sysOid = sysOidMc.getValue();
			// The property is also suppressed for this one exact system object ID.
			if (sysOid.equals("1.3.6.1.4.1.3833.1.1.14.10.44")) {
				addConfigFileProperty = false;
			}
		}

		if (addConfigFileProperty) {
			return device.addProperty(RefConf);
		}

		// Returning null means no RefConf property is created for this device.
		return null;
	}
	
	@Override
	public String getValue(long agentId, long modelContainerID,
			String propertyType, Trap trap,
			List<ModelContainerContents> addValueList,
			PropertyImplementation impl)
	{
		// Only RefConf is served here. Any other property type yields null.
		if (propertyType.equals(RefConf))
		{
			return checkAndGetConfig(agentId);
		}
		return null;
	}

	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap,TrapDefinition trapDefinition)
	{
		// The base class gets the first chance at the trap. Any non-null result from it is
		// returned unchanged, and the checks below are skipped.
		Trap ret = super.handleTrap(agentId,deviceId,deviceModelContainerId,trap,trapDefinition);
		if (ret != null)
		{
			return ret;
		}

		if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId,hmConfigurationChangedTrap.name)))
		{
			// The trap's first value picks the message: 1 gives the OK message and 2 gives the
			// changed message. Any other value leaves the message as it was, but both properties
			// are still reloaded.
			if (trap.getIntValue(0) == 1) {
				trap.setMessage("PSM_TRAP_HM_CONFIGURATION_OK");
			} else if (trap.getIntValue(0) == 2) {
				trap.setMessage("PSM_TRAP_HM_CONFIGURATION_CHANGED");
			}

			reloadMc(deviceModelContainerId,trap, RefConf);
			reloadMc(deviceModelContainerId,trap, ConfigurationStatus);
		}
		else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId,hmConfigurationSavedTrap.name)))
		{
			trap.setMessage("PSM_TRAP_HM_CONFIGURATION_SAVED");
			// A saved trap additionally reloads AcaStatus, besides the two properties that the
			// changed trap also reloads.
			reloadMc(deviceModelContainerId,trap, AcaStatus);
			reloadMc(deviceModelContainerId,trap, RefConf);
			reloadMc(deviceModelContainerId,trap, ConfigurationStatus);
		}
		else
		{
			// A null return tells the caller this handler did not recognise the trap.
			return null;
		}
		return trap;
	}


	private String checkAndGetConfig(long agentId) {
		// The downloaded configuration passes through removeEncryptions before it is returned as
		// the property value.
		String configuration =  agentHandler.httpOperation(agentId, new HttpOperation(HttpOperation.Type.Download));
		return removeEncryptions(configuration);
	}

}
