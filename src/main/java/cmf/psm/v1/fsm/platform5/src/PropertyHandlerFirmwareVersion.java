/*
 * Supplies the firmware-version hooks of AbstractPropertyHandlerMultipleFirmwareVersions for these
 * devices. Running, stored, backup and boot-code reads are all delegated to a
 * Platform5FirmwareVersion built from the same agent handler. The first three are turned into text
 * by calcFirmwareVersion, while the boot code is trimmed and cut by hand.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleabstract.Platform5FirmwareVersion;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerMultipleFirmwareVersions;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibVariable;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerMultipleFirmwareVersions implements Exportable{
	private static final MibVariableDeclaration hm2DevMgmtSwFileLocation 	= declareMibVariable("hm2DevMgmtSwFileLocation");
	private static final MibVariableDeclaration hm2DevMgmtSwFileType 	= declareMibVariable("hm2DevMgmtSwFileType");
	private static final MibVariableDeclaration hm2DevMgmtSwVersion 	= declareMibVariable("hm2DevMgmtSwVersion");
	private static final MibVariableDeclaration hm2DevMgmtSwVersBootcode 	= declareMibVariable("hm2DevMgmtSwVersBootcode");
	/**
	 * Created once in the constructor and shared by every hook below.
	 */
	Platform5FirmwareVersion platform5FirmwareVersion;

	public PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		platform5FirmwareVersion = new Platform5FirmwareVersion(agentHandler);
		setDescription("Firmware Version of Platform5 device");
	}

	protected MibVariable requestFirmwareVersionVariable(long agentId) {
		return platform5FirmwareVersion.requestFirmwareVersionVariable(agentId);
	}
	
	
	
	protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
		return platform5FirmwareVersion.calcFirmwareVersion(firmwareVersionVariable);
	}


	protected int calcFirmwareVersionNumber(String firmwareVersion) {
		// Keeps only the first digits.digits.digits run, for example "07.1.00" out of a longer
		// text.
		firmwareVersion = MibVariable.getPatternMatch("\\p{Digit}+\\.\\p{Digit}+\\.\\p{Digit}+", firmwareVersion);
		// The weights 1000, 100 and 1 apply to the three dot-separated parts in order.
		return parseDotFirmwareVersionNumber(firmwareVersion, 1000, 100, 1);
	}
	
	protected String determineStoredFw(long agentId) {
		MibVariable storedFwVar = platform5FirmwareVersion.requestStoredFwVariable(agentId);
		return calcFirmwareVersion(storedFwVar);
	}
	
	protected String determineBackupFw(long agentId) {
		MibVariable backupVar = platform5FirmwareVersion.requestBackupFwVariable(agentId);
		return calcFirmwareVersion(backupVar);
	}
	
	protected String determineBootCodeFw(long agentId) {
		MibVariable bootCodeVar  = platform5FirmwareVersion.requestBootCodeFwVariable(agentId);
		// Trimmed first so the placeholder check and the space search see no edge whitespace.
		String bootCode = bootCodeVar.getValue().trim();
		// The placeholder "<not available>" is reported as an empty string.
		if (bootCode.equals("<not available>")) {
			return "";
		} 
		// Only the part before the first space is the version
		int spaceIndex = bootCode.indexOf(' ');
		// Example: "07.1.00 build" becomes "07.1.00"; a value without a space is returned whole.
		if (spaceIndex != -1) {
			return bootCode.substring(0, spaceIndex);
		}
		return bootCode;
	}
}
