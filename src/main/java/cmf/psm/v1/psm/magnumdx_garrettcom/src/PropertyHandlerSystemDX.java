/*
 * Adds temperature, CPU usage and memory usage properties to a device model when all three DX
 * system variables answer. The constructor binds each property type to its SNMP variable at
 * instance 0 as an integer. build attaches the three properties to the device itself rather than
 * to a sub-container.
 */
package cmf.psm.v1.psm.magnumdx_garrettcom.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerSystemDX extends AbstractPropertyHandler {
	
	private static final MibVariableDeclaration Temp = declareMibVariable("gcDxSysTempCelsius");
	private static final MibVariableDeclaration CpuUsage = declareMibVariable("gcDxSysCpuUtilization");
	private static final MibVariableDeclaration MemoryUsage = declareMibVariable("gcDxSysMemUtilization");

	private static final String Temperature = declarePropertyType("Temperature");
	private static final String SystemCPUUsage = declarePropertyType("SystemCPUUsage");
	private static final String SystemMemoryUsage = declarePropertyType("SystemMemoryUsage");

	public PropertyHandlerSystemDX(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		// The "0" argument is the instance read for each variable, the same instance that build
		// probes below.
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer, Temperature, Temp.name, "0", null, null, null, null));
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer, SystemMemoryUsage, MemoryUsage.name, "0", null, null,
				null, null));
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer, SystemCPUUsage, CpuUsage.name, "0", null, null, null, null));
		setDescription("System Table of Magnum6K10K device");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {
		// All three reads must be non-empty; if any one is empty, no property is added and null is
		// returned. So a device that lacks memory usage, for example, loses temperature and CPU
		// usage as well.
		if (!agentHandler.getSnmpVal(agentId, Temp.name, "0").getValue().isEmpty()
				&& !agentHandler.getSnmpVal(agentId, CpuUsage.name, "0").getValue().isEmpty()
				&& !agentHandler.getSnmpVal(agentId, MemoryUsage.name, "0").getValue().isEmpty()) {

			device.addProperty(Temperature);
			device.addProperty(SystemCPUUsage);
			device.addProperty(SystemMemoryUsage);
			return device;
		}
		return null;
	}

}
