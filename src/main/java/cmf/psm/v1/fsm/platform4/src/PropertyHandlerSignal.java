/*
 * Drives a device's signal (blinking) function through a single SNMP variable. Build adds the
 * SIGNAL property only when that variable reads back non-empty. getValue combines the current
 * variable value with whether a trigger task is pending. setValue writes the value directly, or
 * turns "Triggered" into an immediate "On" plus a scheduled "Off".
 */
package cmf.psm.v1.fsm.platform4.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerSignal;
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

public class PropertyHandlerSignal extends AbstractPropertyHandlerSignal implements Exportable {

	private final MibVariableDeclaration deviceP4Signal = declareMibVariable("hmMgmtDiscCfgBlinking");

	public PropertyHandlerSignal(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("PSM_SIGNAL");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// An empty read means the device does not provide the variable, so no SIGNAL property is
		// built.
		if (agentHandler.getSnmpVal(agentId, deviceP4Signal.name, "0").getValue().isEmpty()) {
			return null;
		}

		return device.addProperty(SIGNAL);
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		if (propertyType.equals(SIGNAL)) {
			int status = agentHandler.getSnmpVal(agentId, deviceP4Signal.name, "0").getIntValue();
			// A pending scheduled task marks the signal as triggered, which lets blinkStatus tell
			// a timed blink apart from a plain on or off value.
			boolean wasTriggered = isTaskScheduled(agentId, modelContainerID);

			return blinkStatus(status, wasTriggered);
		}
		return null;
	}

	@Override
	public void setValue(long agentId, long modelContainerID, String propertyType, String value, PropertyImplementation impl) {
		if (propertyType.equals(SIGNAL)) {
			String mibName = deviceP4Signal.name;
			String instance = "0";

			// A null value is ignored, and no SNMP write happens.
			if (value != null) {
				if (value.equals("Triggered")) {
					// Activate Direct Blinking
					setValue(agentId, modelContainerID, propertyType, "On", impl);
					// The recursive call writes "On" first. The scheduled task then writes OFF to
					// the same variable after 10000 ms, so a trigger produces a ten-second blink.
					scheduleTriggerTask(10000L, agentId, modelContainerID, mibName, instance, SignalStatus.OFF.toString());

				} else {
					// Any value other than "Triggered" is passed through to the SNMP set
					// unchanged.
					snmpSetVal(agentId, mibName, instance, value);
				}
			}
		}
	}
}
