/*
 * Converts the agent interface's SNMP prefix length into a dotted-quad netmask and stores it as
 * the NetMask property of the device's Agent/Interface container, which build expects to exist
 * already.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

/**
 * Netmask of the agent interface (IP/Netmask)
 */
public class PropertyHandlerNetmask extends AbstractPropertyHandler implements Exportable {
    private static final MibVariableDeclaration hm2NetPrefixLength = declareMibVariable("hm2NetPrefixLength");
    private static final String NetMask = declarePropertyType("NetMask");

    public PropertyHandlerNetmask(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        this.setDescription("PSM_NET_MASK");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device,
            PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        
        ModelContainer agentInterface = device.getProperty("Agent").getProperty("Interface");
        // hm2NetPrefixLength is read as a scalar, hence the instance "0".
        agentInterface.addPropertyWithValue(NetMask, cidrToNetmask(agentHandler.getSnmpVal(agentId, hm2NetPrefixLength.name, "0").getIntValue()));
        return null;
    }
    
    /**
     * Input = 16, Output = 255.255.0.0
     * @param mask mask
     * @return netmask
     */
    private String cidrToNetmask(int mask) {
        StringBuilder netmask = new StringBuilder();
        for (int t = 0; t < 4; t++) {
            if (mask > 7) {
                if (netmask.toString().split("\\.").length == 4) {
                    break;
                }
                netmask.append("255.");
            } else {
                // For the partial octet the value is 255 - (2^(8-mask) - 1), so 4 remaining bits
                // give 240.0. Because it is a double, its text "240.0" also supplies the dot and a
                // zero for the next octet.
                double dec = 255.d - ((Math.pow(2d, (8d - (double)mask))) - 1d);
                netmask.append(dec);
                // For 24, "255.255.255." plus "0.0" splits into five parts, so only the first four
                // are kept, giving 255.255.255.0.
                if (netmask.toString().split("\\.").length > 4) {
                    String[] buffer = netmask.toString().split("\\.");
                    return buffer[0] + "." + buffer[1] + "." + buffer[2] + "." + buffer[3];
                } else if (netmask.toString().split("\\.").length == 4) {
                    break;
                } else {
                    netmask.append(".");
                }
            }
            mask -= 8;
            // Clamping at zero makes each octet after the partial one come out as 0.
            if (mask < 0) mask = 0;
        }
        // a full mask (32 or more) leaves a trailing dot
        if (netmask.length() > 0 && netmask.charAt(netmask.length() - 1) == '.') {
            netmask.setLength(netmask.length() - 1);
        }
        return netmask.toString();
    }
}
