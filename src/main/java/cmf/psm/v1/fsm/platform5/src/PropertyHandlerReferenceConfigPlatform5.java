/*
 * Exposes a device's reference configuration and keeps related properties current when
 * configuration traps arrive. build only registers RefConf with an empty value; getValue fills it
 * on demand by downloading the configuration file over HTTP and removing encrypted content.
 * handleTrap lets the superclass try first, then recognises the configuration-changed and
 * configuration-saved traps, sets a message on the trap and requests reloads of the affected
 * properties.
 */
package cmf.psm.v1.fsm.platform5.src;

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

public class PropertyHandlerReferenceConfigPlatform5 extends AbstractPropertyHandler implements Exportable {

	private final static String RefConf = declarePropertyType("RefConf");
	private final static String ConfigurationStatus = declarePropertyType("ConfigurationStatus");
	private final static String ConfigurationSignature = declarePropertyType("ConfigurationSignature");

	private final static TrapDeclaration hm2ConfigurationChangedTrap = declareTrap("hm2ConfigurationChangedTrap");
	private final static TrapDeclaration hm2ConfigurationSavedTrap   = declareTrap("hm2ConfigurationSavedTrap");

	public PropertyHandlerReferenceConfigPlatform5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Reference configuration of a device");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {

		// The empty value is a placeholder; the content is produced only when getValue is asked
		// for RefConf.
		return device.addPropertyWithValue(RefConf, "");
	}

	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
			List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		// RefConf is the only type answered here; every other type, ConfigurationStatus and
		// ConfigurationSignature included, returns null from this method.
		if (propertyType.equals(RefConf)) {
			String configFile = this.agentHandler.httpOperation(agentId, new HttpOperation(HttpOperation.Type.Download));

			// strip encrypted content from the downloaded configuration
			return removeEncryptions(configFile);
		}
		return null;
	}

	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap,
			TrapDefinition trapDefinition) {

		// Superclass handling takes precedence: any non-null result is returned unchanged, and the
		// checks below are skipped.
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
		if (ret != null) {
			return ret;
		}

		// Trap names are resolved through the agent handler for this agent before the OID
		// comparison.
		if (trap.matchesTrapOid(this.agentHandler.resolveMibName(agentId, hm2ConfigurationChangedTrap.name))) {
			// State:
			// * 1 = unchanged
			// * 2 = changed
			if (trap.getIntValue(0) == 1) {
				trap.setMessage("PSM_TRAP_HM_CONFIGURATION_OK");
			} else {
				trap.setMessage("PSM_TRAP_HM_CONFIGURATION_CHANGED");
			}

			// A change reloads all three properties, while a save reloads only ConfigurationStatus
			// and ConfigurationSignature, not RefConf.
			this.reloadMc(deviceModelContainerId, trap, RefConf);
			this.reloadMc(deviceModelContainerId, trap, ConfigurationStatus);
			this.reloadMc(deviceModelContainerId, trap, ConfigurationSignature);
		} else if (trap.matchesTrapOid(this.agentHandler.resolveMibName(agentId, hm2ConfigurationSavedTrap.name))) {
			trap.setMessage("${PSM_TRAP_HM_CONFIGURATION_SAVED}");
			this.reloadMc(deviceModelContainerId, trap, ConfigurationStatus);
			this.reloadMc(deviceModelContainerId, trap, ConfigurationSignature);
		} else {
			// Traps of neither kind return null; recognised traps are returned as the same object,
			// with the message set.
			return null;
		}
		return trap;
	}
}
