/*
 * Reads a switch's firmware version over SNMP and turns it into a version string and a comparable
 * number. The first row whose swRoleInSystem is 1 supplies the unit index at which swOpCodeVer is
 * read. The string is then cut out by regex and weighted by 1000, 100 and 1.
 */
package cmf.psm.v1.psm.lion.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerFirmwareVersion {
    
    private static final MibVariableDeclaration systemVersion = declareMibVariable("swOpCodeVer");

    public PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Firmware Version of Lion");
    }
    
    protected MibVariable requestFirmwareVersionVariable(long agentId) {
		// Unit 1 is the fallback when the table is empty or no row has role 1.
		int swUnitIndex = 1;
    	MibTable switchInfoTable = agentHandler.getSnmpTable(agentId, new String[] {"swPortNumber", "swRoleInSystem"});
    	for (MibVariableList switchInfoEntry : switchInfoTable.getMibVarLists()) {
    		if (switchInfoEntry.getIntValue(1) == 1) {
    			// The unit index is the row's last OID component; Integer.valueOf throws
    			// NumberFormatException if it is not numeric.
    			swUnitIndex = Integer.valueOf(switchInfoEntry.getOidFromEnd(0, 1));
    			break;
    		}
    	}
    	return agentHandler.getSnmpVal(agentId, systemVersion.name, swUnitIndex+""); 	
	}

   protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
		// Matches, for example, V5.2.1a or V5.2; the third number and the trailing letters are
		// optional.
		final String firmwarePattern = "V\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*\\p{Alpha}*";
		return firmwareVersionVariable.getPatternMatch(firmwarePattern);
	}

	protected int calcFirmwareVersionNumber(String firmwareVersion) {
		// Drops the leading V and the trailing letters, so V5.2.1a becomes 5.2.1 before the
		// weights are applied.
		final String firmwarePattern = "\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*";
		final MibVariable v = new MibVariable();
		v.setValue(firmwareVersion);
		firmwareVersion = v.getPatternMatch(firmwarePattern);
		return parseDotFirmwareVersionNumber(firmwareVersion, 1000, 100, 1);
	}
}
