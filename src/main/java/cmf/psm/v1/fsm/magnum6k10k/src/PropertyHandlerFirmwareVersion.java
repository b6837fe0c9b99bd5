/*
 * Supplies the firmware-version hooks for the base handler: it fetches the systemVersion variable,
 * extracts a dotted version from its text, and turns that into a number.
 */
package cmf.psm.v1.fsm.magnum6k10k.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibVariable;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerFirmwareVersion implements Exportable{

    private static final MibVariableDeclaration systemVersion = declareMibVariable("systemVersion");

    public PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Firmware Version of GarrettCom 6K/10K");
    }

    @Override
    protected MibVariable requestFirmwareVersionVariable(long agentId) {
        return agentHandler.getSnmpVal(agentId, systemVersion.name, "0");
    }

    @Override
    protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
        // Two dot-separated digit groups plus an optional third, so both "4.7" and "4.7.3" are
        // accepted; the third group may be empty, so "4.7." also fits.
        String firmwarePattern ="\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*";
        return firmwareVersionVariable.getPatternMatch(firmwarePattern);
    }

    @Override
    protected int calcFirmwareVersionNumber(String firmwareVersion) {
        // Passes weights 1000, 100 and 1 for the three parts to the base helper.
        return  parseDotFirmwareVersionNumber(firmwareVersion, 1000,100,1);
    }

}
