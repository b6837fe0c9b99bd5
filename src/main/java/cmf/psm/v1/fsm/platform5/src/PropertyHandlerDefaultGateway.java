/*
 * Adds the device's default gateway address as a DefaultGateway property of the Agent/Interface
 * container. The address is read once, during build, from the gateway address and address-type MIB
 * variables at instance "0", and the property is left out when no address is obtained.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ExceptionPsm;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerDefaultGateway extends AbstractPropertyHandler implements Exportable{
	private static final MibVariableDeclaration hm2NetGatewayIPAddr = declareMibVariable("hm2NetGatewayIPAddr");
	private static final MibVariableDeclaration hm2NetGatewayIPAddrType = declareMibVariable("hm2NetGatewayIPAddrType");
	private static final String DefaultGateway = declarePropertyType("DefaultGateway");

	public PropertyHandlerDefaultGateway(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("Default Gateway of Platform5 device");
	}
	
	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// Requires Agent and its Interface child to exist already on the device model, since
		// getProperty is chained without checks.
		ModelContainer agentInterface = device.getProperty("Agent").getProperty("Interface");
		String defaultGateway = null;
		try {
			// Both the address and its type variable are passed, so the agent handler can decode
			// the address form.
			defaultGateway = agentHandler.getSnmpIpAddress(agentId, hm2NetGatewayIPAddr.name, hm2NetGatewayIPAddrType.name, "0");
		} catch (InterruptedException | ExceptionPsm e) {}
		// If the read throws InterruptedException or ExceptionPsm, or returns null, no property is
		// added and build still finishes.
		if(defaultGateway!=null) {
			agentInterface.addPropertyWithValue(DefaultGateway, defaultGateway);
		}
		return null;
	}

}
