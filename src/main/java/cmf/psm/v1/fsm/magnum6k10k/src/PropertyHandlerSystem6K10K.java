/*
 * Adds temperature, CPU usage and memory usage to a device model. The constructor registers
 * integer implementations for the CPU and memory types, which build then attaches by type only.
 * Temperature has no implementation here, so build reads it, converts it if needed and attaches
 * the value directly. Any empty read of the three checked variables makes build return null.
 */
package cmf.psm.v1.fsm.magnum6k10k.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerSystem6K10K extends AbstractPropertyHandler implements Exportable {
    private static final MibVariableDeclaration Temp = declareMibVariable("sysTemperature");
    private static final MibVariableDeclaration TempUnit = declareMibVariable("sysTempUnit");
    private static final MibVariableDeclaration CpuUsage = declareMibVariable("sysCPUusage");
    private static final MibVariableDeclaration MemoryUsage = declareMibVariable("sysMemUsage");
    private static final String Temperature = declarePropertyType("Temperature");
    private static final String SystemCPUUsage = declarePropertyType("SystemCPUUsage");
    private static final String SystemMemoryUsage = declarePropertyType("SystemMemoryUsage");

    public PropertyHandlerSystem6K10K(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer, SystemMemoryUsage, MemoryUsage.name, "0", null, null, null, null));
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer, SystemCPUUsage, CpuUsage.name, "0", null, null, null, null));
        setDescription("System Table of Magnum6K10K device");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        // These reads only test that each variable is available; the temperature is read again
        // below for its value.
        String err = agentHandler.getSnmpVal(agentId, Temp.name, "0").getValue();
        if (err.isEmpty()) return null; //Service Error
        err = agentHandler.getSnmpVal(agentId, CpuUsage.name, "0").getValue();
        if (err.isEmpty()) return null; //Service Error
        err = agentHandler.getSnmpVal(agentId, MemoryUsage.name, "0").getValue();
        if (err.isEmpty()) return null; //Service Error
        String sTemp = agentHandler.getSnmpVal(agentId, Temp.name, "0").getValue();
        if (sTemp != null) {
            String sTempUnit = agentHandler.getSnmpVal(agentId, TempUnit.name, "0").getValue();
            // A unit value of exactly "2" keeps the reading unchanged; any other value, null
            // included, is converted.
            if ("2".equals(sTempUnit))
                device.addPropertyWithValue(Temperature, sTemp);
            else {
                // convert Fahrenheit to Celsius
                int iTemp = Integer.parseInt(sTemp);
                // Integer arithmetic truncates toward zero: 98 gives 66*5/9 = 330/9 = 36, and 0
                // gives -160/9 = -17.
                int celsiusTemp = (iTemp - 32) * 5 / 9;
                device.addPropertyWithValue(Temperature, String.valueOf(celsiusTemp));
            }
        }
        // Added by type only, matching the two implementations registered in the constructor.
        device.addProperty(SystemCPUUsage);
        device.addProperty(SystemMemoryUsage);

        return device;
    }
}
