/*
 * Detects whether a device answers the scalar hm2TsnAdminState and, if so, adds an Hm2Tsn
 * property. The static block registers HM2-TSN-MIB.mib through addMib when the class loads.
 * getValue reads the same scalar and reports "On" for 1 and "Off" for any other value.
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

public class PropertyHandlerHm2Tsn extends AbstractPropertyHandler implements Exportable {
	private static final MibVariableDeclaration MIB_HM2_TSN_ADMIN_STATE = declareMibVariable("hm2TsnAdminState");
	private static final String PORT_HM2_TSN = declarePropertyType("Hm2Tsn");
	/**
	 * Passed as is as the instance argument of both SNMP reads.
	 */
	private static final String INSTANCE = ".0";

	static {
		addMib("HM2-TSN-MIB.mib");
	}

	public PropertyHandlerHm2Tsn(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("FSM_DESCR_HM2_TSN");
		setStep("Start");
	}

	/**
	 * Add Hm2Tsn if supported.
	 */
	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
			PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		try {
			// The result is discarded; the read serves as a probe, and any exception skips the
			// property, returning the device unchanged.
			agentHandler.getSnmpVal(agentId,  MIB_HM2_TSN_ADMIN_STATE.name, INSTANCE);
			device.addProperty(PORT_HM2_TSN);
		} catch (Exception e) {
		}

		return device;
	}

	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
			List<ModelContainerContents> addValueList, PropertyImplementation impl)
	{
		if(propertyType.equals(PORT_HM2_TSN)) {
			// Only 1 gives "On"; any other value, for example 2, gives "Off".
			return agentHandler.getSnmpVal(agentId,  MIB_HM2_TSN_ADMIN_STATE.name,INSTANCE).getIntValue() == 1 ? "On" : "Off";
		}

		// Property types other than Hm2Tsn get null.
		return null;
	}
}
