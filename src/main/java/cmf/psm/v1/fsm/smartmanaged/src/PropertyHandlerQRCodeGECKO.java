/*
 * Builds a QRCode property for a device from its bridge MAC address. build reads
 * dot1dBaseBridgeAddress with index "0" through the agent handler and upper-cases it.
 * getMacAddrWithoutColon then removes the colons and pads each part to two characters. build
 * stores "++" followed by that result on the device container under the declared property type.
 */
package cmf.psm.v1.fsm.smartmanaged.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerQRCodeGECKO extends AbstractPropertyHandler implements Exportable {
    private static final String QRCode = declarePropertyType("QRCode");

    public PropertyHandlerQRCodeGECKO(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("QR Code of a device");
        setStep("Start");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
                                PropertyTypeBrowser typeBrowser, String params) {
        String macAddr = agentHandler.getSnmpVal(agentId, "dot1dBaseBridgeAddress", "0").getValue();
        if(macAddr != null) {
            macAddr = macAddr.toUpperCase();
        }
        // A null address still yields the value "++" alone, so the property is added either way.
        String tempQRCode = "++" + (macAddr != null ? getMacAddrWithoutColon(macAddr) : "");
        return device.addPropertyWithValue(QRCode, tempQRCode);
    }

    private String getMacAddrWithoutColon(String macAddr) {
        StringBuilder ret = new StringBuilder();
        // Splitting on colons and left-padding each part turns "A:1B:3" into "0A1B03"; an empty
        // part becomes "00", and parts longer than two are kept whole.
        String[] ss = macAddr.split("\\:");
        for (String str : ss) {
            // pad each part to two digits
            while (str.length() < 2) {
                str = '0' + str;
            }
            ret.append(str);
        }
        return ret.toString();
    }
}
