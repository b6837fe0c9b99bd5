/*
 * Exposes a Modbus device's firmware revision as FirmwareVersion and FirmwareVersionNumber
 * properties under an Agent container. build creates both properties, but only when the device
 * identity reports a major/minor revision. getValue rereads the identity on each call and returns
 * the revision string. It also turns that string into a number and pushes it onto the
 * FirmwareVersionNumber sibling through addValueList, so the number is refreshed only when
 * FirmwareVersion is requested.
 */
package cmf.psm.v1.fsm.modbus.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.ModbusDeviceIdentity;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerFirmwareVersionModbus extends AbstractPropertyHandlerFirmwareVersion implements Exportable {

    private static final String Agent = declarePropertyType("Agent");
    private static final String FirmwareVersion = declarePropertyType("FirmwareVersion");
    private static final String FirmwareVersionNumber= declarePropertyType("FirmwareVersionNumber");

    public PropertyHandlerFirmwareVersionModbus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setStep("First");
    }

    @Override
    protected MibVariable requestFirmwareVersionVariable(long agentId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected int calcFirmwareVersionNumber(String firmwareVersion) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
                                PropertyTypeBrowser typeBrowser,
                                String params) {
        // Returns null when the identity read fails or has no revision, so no Agent container is
        // created for such a device.
        ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId, true);
        if (identity == null || identity.getMajorMinorRevision() == null) {
            return null;
        }

        // Reuses an Agent container already on the device and adds one only when none exists yet.
        ModelContainer agent = device.getProperty(Agent);
        if (agent == null) {
            agent = device.addContainer(Agent);
        }

        // The FirmwareVersion container is returned; FirmwareVersionNumber is created beside it
        // with no value, and getValue fills it later.
        ModelContainer ret = agent.addProperty(FirmwareVersion);
        agent.addProperty(FirmwareVersionNumber);

        return ret;
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        // Any other property type, including FirmwareVersionNumber itself, yields null; the number
        // is only produced as a by-product of this branch.
        if (propertyType.equals(FirmwareVersion)) {
            ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId, true);
            if (identity == null || identity.getMajorMinorRevision() == null) {
                return null;
            }
            String firmwareVersionStr = identity.getMajorMinorRevision();
            // An empty revision falls through to return null and leaves FirmwareVersionNumber
            // unchanged.
            if (!firmwareVersionStr.isEmpty()) {

                // Calculate the firmware version number from the revision string without any 'v'
                String firmwareVersionNumberStr=firmwareVersionStr.toLowerCase().replaceAll("v","");

                // Drop a trailing '0' unless it directly follows a dot
                int len= firmwareVersionNumberStr.length();
                // Example: "V1.20" becomes "1.20" after lower-casing and stripping, ends in '0'
                // after '2', and so becomes "1.2"; "1.0" keeps its zero because the zero follows
                // the dot. At most one trailing zero is removed.
                if (len>=2 && firmwareVersionNumberStr.endsWith("0") && firmwareVersionNumberStr.charAt(len-2)!='.') {
                    firmwareVersionNumberStr=firmwareVersionNumberStr.substring(0, len - 1);
                }

                // The normalised string and the weights 1000, 100 and 1 go to the inherited
                // parser, and the result is stored below as a decimal string.
                int firmwareVersionNumber=parseDotFirmwareVersionNumber(firmwareVersionNumberStr, 1000,100,1);

                // The "../" path looks up FirmwareVersionNumber as a sibling of this container; if
                // it is absent, no number is published, but the version string is still returned.
                ModelContainerContents firmwareVersionNumberMc = deviceHandler.searchModelContainerContents(modelContainerID, ("../" + FirmwareVersionNumber));
                if(firmwareVersionNumberMc != null) {
                    firmwareVersionNumberMc.setValue(Integer.toString(firmwareVersionNumber));
                    addValueList.add(firmwareVersionNumberMc);
                }

                return firmwareVersionStr;
            }
        }

        return null;

    }
}
