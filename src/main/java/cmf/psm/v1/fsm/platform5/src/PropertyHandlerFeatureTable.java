/*
 * Builds a device's feature list from a fixed table and later answers requests for each feature's
 * active flag. build adds a Features container to the device, with one Feature child per table row
 * whose instance is the display name. Each child stores that row's SNMP instance as a property,
 * and its active flag starts as "No". getValue reads the stored instance back from the same
 * Feature container, queries the status variable through the agent handler, and turns the result
 * into "Yes" or "No".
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

public class PropertyHandlerFeatureTable extends AbstractPropertyHandler implements Exportable {

	private static final MibVariableDeclaration hm2LMFeatureDescription = declareMibVariable("hm2LMFeatureDescription");
	private static final MibVariableDeclaration hm2LMFeatureStatus = declareMibVariable("hm2LMFeatureStatus");

	private final static String Features = declarePropertyType("Features");
	private final static String Feature = declarePropertyType("Feature");
	private final static String FeatureInstance = declarePropertyType("FeatureInstance");
	private final static String FeatureActive = declarePropertyType("FeatureActive");

	// Each entry: { SNMP instance of the feature, display name }
	private static final String[][] FEATURES = { { "1.2.1.89.12.0", "SNMPv3 Traps" },
			{ "1.1.1.95.8.0", "802.1AS-2020 up to 2 instances" } };

	public PropertyHandlerFeatureTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Feature list of Platform V device");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {
		ModelContainer features = device.addContainer(Features);

		// Row i gives one Feature child, with column 1 as its instance name and column 0 as its
		// FeatureInstance value.
		for (int i = 0; i < PropertyHandlerFeatureTable.FEATURES.length; i++) {
			ModelContainer feature = features.addContainerWithInstance(PropertyHandlerFeatureTable.Feature,
					PropertyHandlerFeatureTable.FEATURES[i][1]);
			feature.addPropertyWithValue(PropertyHandlerFeatureTable.FeatureInstance,
					PropertyHandlerFeatureTable.FEATURES[i][0]);
			// "No" is only a starting value; getValue supplies the live state read from the agent.
			feature.addPropertyWithValue(PropertyHandlerFeatureTable.FeatureActive, "No");
		}
		return features;
	}

	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
			List<ModelContainerContents> addValueList, PropertyImplementation impl) {

		if (propertyType.equals(PropertyHandlerFeatureTable.FeatureActive)) {
			// The relative path "{../FeatureInstance}" points to the FeatureInstance property of
			// this Feature container, so the query uses the instance suffix that build stored.
			String instance = getInstance("{../" + PropertyHandlerFeatureTable.FeatureInstance + "}",
					modelContainerID);
			String value = agentHandler
					.getSnmpVal(agentId, PropertyHandlerFeatureTable.hm2LMFeatureStatus.name, instance).getValue();
			// Only the reply "1" means active; any other status value is reported as "No".
			if (value.equals("1"))
				return "Yes";
			else
				return "No";
		}

		// All property types other than FeatureActive return null.
		return null;
	}
}
