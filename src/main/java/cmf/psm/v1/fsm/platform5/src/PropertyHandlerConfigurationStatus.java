/*
 * Reports whether the device configuration is saved, from the scalar hm2FMNvmState at instance
 * "0". build and getValue both read it through requestValidResponse, which re-polls while the
 * state is 3. build adds the property only for a non-zero state, and getValue turns 1 and 2 into
 * text.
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

public class PropertyHandlerConfigurationStatus extends AbstractPropertyHandler implements Exportable {
	private static final MibVariableDeclaration hm2FMNvmState = declareMibVariable("hm2FMNvmState");
	private static final String ConfigurationStatus = declarePropertyType("ConfigurationStatus");
	
	public PropertyHandlerConfigurationStatus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("Configuration Status");
	}
	
	// Polls until the NVM state is no longer 3.
	private int requestValidResponse(long agentId) {
		// There is no retry count; the loop returns only once a state other than 3 is read, with a
		// 500 ms pause between reads.
		while (true) {
			int nvmState = agentHandler.getSnmpVal(agentId, hm2FMNvmState.name, "0").getIntValue();
			if(nvmState == 3) {
				try { Thread.sleep(500); } catch (InterruptedException e) { }
			}else {
				return nvmState;
			}
		}
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		
		int nvmState = requestValidResponse(agentId);
		// State 0 leaves the device without the ConfigurationStatus property.
		if(nvmState != 0)
			device.addProperty(ConfigurationStatus);
		return null;
	}

	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl)  {
		if(propertyType.equals(ConfigurationStatus)) {
			int nvmState = requestValidResponse(agentId);
			// Example: 1 returns "Saved" and 2 "Not Saved"; any other state, such as 4, falls
			// through to null.
			switch(nvmState) {
			case 1:
				return "Saved";
			case 2:
				return "Not Saved";
			}
		}
		return null;
	}

}
