/*
 * Reads a GarrettCom 10RX firmware version over SNMP and turns it into a string and an integer.
 * The software image table is fetched with its version and state columns, and the version of the
 * row whose state mentions booted is used. If no such row exists, a scalar read is used instead.
 * The other two methods turn that variable into text and then into a weighted number.
 */
package cmf.psm.v1.psm.magnum10rx_garrettcom.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerFirmwareVersion {

	private static final MibVariableDeclaration gc10RxSwImageEntryVersion = declareMibVariable("gcSwMgmtImageEntryVersion");
	private static final MibVariableDeclaration gc10RxSwImageEntryState = declareMibVariable("gcSwMgmtImageEntryState");

	public PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Firmware Version of GarrettCom 10RX");
	}
	
	protected MibVariable requestFirmwareVersionVariable(long agentId) {
		
		// get version which was booted
		MibTable tableFirmwareVersion = agentHandler.getSnmpTable(agentId,
				new String[]{gc10RxSwImageEntryVersion.name, gc10RxSwImageEntryState.name});
		// Column 0 holds the version and column 1 the state, in the order the names were
		// requested; the first row whose state contains booted is used.
		for (MibVariableList firmwareVersionEntry : tableFirmwareVersion.getMibVarLists()) {
			String firmwareState = firmwareVersionEntry.getStrValue(1);
			if (firmwareState.contains("booted")) {
				return firmwareVersionEntry.getList().get(0);
			}
		}
		
		// fallback
		return agentHandler.getSnmpVal(agentId, gc10RxSwImageEntryVersion.name, "0");
	}

	protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
		return firmwareVersionVariable.getValue();

	}

	protected int calcFirmwareVersionNumber(String firmwareVersion) {
		// Accepts two or three dot-separated digit groups, such as 2.1 or 2.1.4; the MibVariable
		// is only a carrier for its pattern matcher.
		String firmwarePattern = "\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*";
		MibVariable var = new MibVariable();
		var.setValue( firmwareVersion );
				
		firmwareVersion = var.getPatternMatch( firmwarePattern );

		// Weights 1000, 100 and 1 go with the first, second and third version groups.
		return parseDotFirmwareVersionNumber(firmwareVersion, 1000, 100, 1);
	}

}
