// Stand-in for the host program's module API: base of the handlers that answer a device's firmware version.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * Builds "FirmwareVersion" and "FirmwareVersionNumber" under the device's "Agent" container and answers them
 * through the three hooks: requestFirmwareVersionVariable, calcFirmwareVersion and calcFirmwareVersionNumber.
 */
public abstract class AbstractPropertyHandlerFirmwareVersion extends AbstractPropertyHandler {

    private static final String Agent = declarePropertyType("Agent");
    private static final String FirmwareVersion = declarePropertyType("FirmwareVersion");
    private static final String FirmwareVersionNumber = declarePropertyType("FirmwareVersionNumber");

    protected AbstractPropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    /** The MIB variable that holds the firmware version; null when the device has none. */
    protected abstract MibVariable requestFirmwareVersionVariable(long agentId);

    /** The firmware version text taken from the variable. */
    protected abstract String calcFirmwareVersion(MibVariable firmwareVersionVariable);

    /** The firmware version as one comparable number, e.g. "07.1.04" gives 7104. */
    protected abstract int calcFirmwareVersionNumber(String firmwareVersion);

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        if (impl != null) {
            return super.build(agentId, device, impl, type, typeBrowser, params);
        }
        ModelContainer agent = device.getProperty(Agent);
        if (agent == null) {
            agent = device.addContainer(Agent);
        }
        ModelContainer ret = agent.getProperty(FirmwareVersion);
        if (ret == null) {
            // built with its value: handlers built later read it (018 PropertyHandlerReferenceConfigPlatform4)
            ret = agent.addPropertyWithValue(FirmwareVersion, requestFirmwareVersion(agentId));
        }
        if (agent.getProperty(FirmwareVersionNumber) == null) {
            // built with its value too: 015 PropertyHandlerPortSfp reads it when it builds the dBm properties
            agent.addPropertyWithValue(FirmwareVersionNumber, Integer.toString(firmwareVersionNumber(requestFirmwareVersion(agentId))));
        }
        return ret;
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
            List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (impl == null && FirmwareVersion.equals(propertyType)) {
            String version = requestFirmwareVersion(agentId);
            ModelContainerContents number =
                    deviceHandler.searchModelContainerContents(modelContainerID, "../" + FirmwareVersionNumber);
            if (number != null) {
                number.setValue(Integer.toString(firmwareVersionNumber(version)));
                if (addValueList != null) {
                    addValueList.add(number);
                }
            }
            return version;
        }
        if (impl == null && FirmwareVersionNumber.equals(propertyType)) {
            return Integer.toString(firmwareVersionNumber(requestFirmwareVersion(agentId)));
        }
        return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);
    }

    /**
     * "a.b.c" gives a * factor1 + b * factor2 + c * factor3. Each part counts with its first run of digits
     * ("V07" is 7, "04-77" is 4); a missing or digitless part counts 0.
     */
    protected int parseDotFirmwareVersionNumber(String version, int factor1, int factor2, int factor3) {
        if (version == null) {
            return 0;
        }
        String[] parts = version.trim().split("\\.");
        int[] factors = {factor1, factor2, factor3};
        int ret = 0;
        for (int i = 0; i < factors.length && i < parts.length; i++) {
            ret += leadingNumber(parts[i]) * factors[i];
        }
        return ret;
    }

    private static int leadingNumber(String part) {
        int start = 0;
        while (start < part.length() && !Character.isDigit(part.charAt(start))) {
            start++;
        }
        int end = start;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (start == end) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(start, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String requestFirmwareVersion(long agentId) {
        MibVariable variable = requestFirmwareVersionVariable(agentId);
        if (variable == null) {
            return "";
        }
        String version = calcFirmwareVersion(variable);
        return version == null ? "" : version;
    }

    private int firmwareVersionNumber(String version) {
        return version.isEmpty() ? 0 : calcFirmwareVersionNumber(version);
    }
}
