/*
 * Publishes the fingerprint of the active configuration profile as a ConfigurationSignature
 * container. build adds the container and fills it at once; getValue finds it again under the
 * model root and refreshes it. Both paths call setValueOnModelContainer, which reads the profile
 * table and copies the fingerprint of the row marked active.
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

public class PropertyHandlerConfigurationSignatureP5 extends AbstractPropertyHandler implements Exportable {
	/**
	 * Declared in a static initializer, so the type is registered when the class loads.
	 */
	private static final String ConfigurationSignature						= declarePropertyType("ConfigurationSignature");
	private static final MibVariableDeclaration hm2FMProfileFingerprint      = declareMibVariable("hm2FMProfileFingerprint");
	private static final MibVariableDeclaration hm2FMProfileActive           = declareMibVariable("hm2FMProfileActive");

	public PropertyHandlerConfigurationSignatureP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("Configuration Signature of Platform5 device");
	}
	
	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// The value lives in the new container's own contents, which getValue later finds by type
		// name.
		ModelContainerContents configSignature = device.addContainer(ConfigurationSignature).getModelContainerContents();
		setValueOnModelContainer(agentId, configSignature);
		return device;
	}

	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl)  {
		if(propertyType.equals(ConfigurationSignature)) {			
			long rootMcId = deviceHandler.searchModelContainerId(modelContainerID, "/");
			// get(0) relies on build having added the container; otherwise
			// IndexOutOfBoundsException is thrown.
			ModelContainerContents configSignature = deviceHandler.getPropertyList(rootMcId, ConfigurationSignature).get(0);
			setValueOnModelContainer(agentId, configSignature);
			addValueList.add(configSignature);
		}
		return null;
	}

	public void setValueOnModelContainer(long agentId, ModelContainerContents configSignature) {
		int activeProfile = 0;
		// Column 0 of each row is the active flag and column 1 is the fingerprint.
		MibTable snmpTable = agentHandler.getSnmpTable(agentId, new String[] {hm2FMProfileActive.name, hm2FMProfileFingerprint.name});
		for (MibVariableList mvl: snmpTable.getMibVarLists()) {
			activeProfile = mvl.getIntValue(0);
			// The first row with flag 1 wins. Example: rows with flags 2, 1, 1 copy the
			// fingerprint of the second row. If no row has 1, the previous value is left in place.
			if(activeProfile == 1) {
				configSignature.setValue(mvl.getValue(1));
				break;
			}

		}
	}
}
