/*
 * Reads the firmware description over SNMP at instance "0" and reduces it first to a version
 * label, then to an integer. The three protected methods form a chain: the fetched variable feeds
 * calcFirmwareVersion, whose label feeds calcFirmwareVersionNumber.
 */
package cmf.psm.v1.psm.meinberg_m600mrs.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibVariable;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerFirmwareVersion {

    private static final MibVariableDeclaration mbgLtFirmwareVersion = declareMibVariable("mbgLtFirmwareVersion");

    public PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Firmware Version of Meinberg");
    }

    protected MibVariable requestFirmwareVersionVariable(long agentId) {
        return agentHandler.getSnmpVal(agentId, mbgLtFirmwareVersion.name, "0");
    }

    protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
        // The pattern takes a capital V, major and minor digits, an optional dot-separated third
        // part and trailing letters, so "V7.02a" inside a longer text qualifies.
        String firmwarePattern = "V\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*\\p{Alpha}*";
        return firmwareVersionVariable.getPatternMatch(firmwarePattern);
    }

    protected int calcFirmwareVersionNumber(String firmwareVersion) {
        String firmwarePattern = "\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*";
        // The label is wrapped in a throwaway MibVariable only to reuse its pattern matching; this
        // pattern keeps just the dotted digits, so "V7.02a" gives "7.02".
        MibVariable v = new MibVariable();
        v.setValue(firmwareVersion);
        firmwareVersion = v.getPatternMatch(firmwarePattern);
        return parseDotFirmwareVersionNumber(firmwareVersion, 100, 1, 0);
    }
}
