/*
 * Reports a device temperature as an integer property and turns the device's temperature trap into
 * a readable message. The constructor registers one property implementation that reads
 * hmTemperature at instance "0" under an acceptance expression. handleTrap first lets the base
 * class process the trap and only then checks for the temperature trap, attaching it to the
 * Temperature container and marking that container for reload.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

public class PropertyHandlerTemperature extends AbstractPropertyHandler
		implements Exportable {

	private static final MibVariableDeclaration hmTemperature = declareMibVariable("hmTemperature");

	private static final String Temperature = declarePropertyType("Temperature");
	
	private static final TrapDeclaration hmTemperatureTrap = declareTrap("hmTemperatureTrap");
	static {
		addMib("hmpriv.mib");
	}

	public PropertyHandlerTemperature(
			AgentHandlerIf agentHandler,
			DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("Temperature of HmPrivate device");
		setStep("Start");

		// The expression is false for an empty reading and for the integer values 0 and -99, so
		// only other readings pass.
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer,
				Temperature, hmTemperature.name, "0", null, null, null, null,
				true, "VALUE!='' && int(VALUE)!=0 && int(VALUE)!=-99", PropertyImplementation.Step.Start));
	}
	
	@Override
	public Trap handleTrap(long agentId, long deviceId, long modelContainerId,
			Trap trap, TrapDefinition trapDefinition) {
		
		// Let super check and process first
		Trap ret = super.handleTrap(agentId, deviceId, modelContainerId, trap,
				trapDefinition);
		// A non-null result from the base class wins, and the temperature handling below is
		// skipped.
		if (ret != null) {
			return ret;
		}

		if ( trap.matchesTrapOid( agentHandler.resolveMibName( agentId, hmTemperatureTrap.name ) ) ) {
			// Reload the temperature property and attach the trap to it
			ModelContainer temp = deviceHandler.searchModelContainer(
					modelContainerId, Temperature);
			if (temp != null) {
				// If no Temperature container is found, the trap still gets its message but is
				// attached to no component.
				trap.addReloadMc(temp.getModelContainer().getModelContainerId());
				trap.setComponentId(temp.getModelContainer().getModelContainerId());
			}
			
			//
			// Update trap message with values from trap
			//
			int tempValue = trap.getIntValue(0);
			int tempUprLimit = trap.getIntValue(1);
			int tempLwrLimit = trap.getIntValue(2);

			String messageValues =   ", ${PSM_TEMPERATURE}: " + tempValue + ", ${CM_UPPER_LIMIT}: " + tempUprLimit + ", ${CM_LOWER_LIMIT}: " + tempLwrLimit;
			// Trap values are read by position: current value, upper limit, lower limit. A value
			// equal to a limit still counts as OK; for example value 70 with limits 60 and 0 gives
			// the NOK message, while value 60 gives the OK message.
			if (tempValue > tempUprLimit || tempValue < tempLwrLimit) {
				// Value has a problem
				trap.setMessage("${PSM_TRAP_HM_TEMPERATURE_NOK}" + messageValues);				

			} else {
				// Value symbolizes problem solved 
				trap.setMessage("${PSM_TRAP_HM_TEMPERATURE_OK}" + messageValues);				
			}
			
			return trap;
		}
		// Traps that neither the base class nor this check claims return null.
		return null;
	}
}
