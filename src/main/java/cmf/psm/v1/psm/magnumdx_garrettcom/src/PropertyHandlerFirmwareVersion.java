/*
 * Reports the running firmware version of a GarrettCom DX device from SNMP through three hooks for
 * the inherited base class. One hook fetches the version variable, one takes its text, and one
 * turns the dotted text into a number.
 */
package cmf.psm.v1.psm.magnumdx_garrettcom.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerFirmwareVersion {
	
	private static final MibVariableDeclaration gcDxSwImageEntryVersion = declareMibVariable("gcDxSwImageEntryVersion");
	private static final MibVariableDeclaration gcDxSwImageEntryState = declareMibVariable("gcDxSwImageEntryState");
	
	public PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Firmware Version of GarrettCom DX");
	}
	
	protected MibVariable requestFirmwareVersionVariable(long agentId) {
		
		
		MibVariable firmwareVersion=null;
		// An empty state at instance 1 leads to a single scalar read of the version at that same
		// instance; any other value makes the code walk the whole image table instead.
		String imageEntryState = agentHandler.getSnmpVal(agentId, gcDxSwImageEntryState.name, "1").getValue();
		if (imageEntryState.isEmpty()) {
			firmwareVersion = agentHandler.getSnmpVal(agentId, gcDxSwImageEntryVersion.name, "1");
		} else {
			MibTable tableFirmwareVersion = agentHandler.getSnmpTable(agentId, 
					new String[] {gcDxSwImageEntryVersion.name, gcDxSwImageEntryState.name});
			for (MibVariableList firmwareVersionEntry:tableFirmwareVersion.getMibVarLists()) {
				// Column 1 is the state and column 0 the version, matching the column order
				// requested above. The first row whose state is 0 wins, and if no row has state 0
				// the method returns null.
				int firmwareState = firmwareVersionEntry.getIntValue(1);
				if (firmwareState == 0) {
					return firmwareVersionEntry.getList().get(0);
				}
			}
		}
		
		return firmwareVersion;
	}

	
	protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
		return firmwareVersionVariable.getValue();
	}

	
	protected int calcFirmwareVersionNumber(String firmwareVersion) {
		// Passes weights 100, 10 and 1 for the dotted parts of the version text to the inherited
		// parser.
		return parseDotFirmwareVersionNumber(firmwareVersion, 100, 10, 1);
	}

}
