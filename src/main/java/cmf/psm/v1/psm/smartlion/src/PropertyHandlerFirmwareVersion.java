/*
 * Reads the SmartLion agent board firmware string over SNMP, extracts the version text with a
 * regular expression, and turns its dotted digits into a weighted number.
 */
package cmf.psm.v1.psm.smartlion.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibVariable;

/**
 * Gets the installed firmware version. The SmartLion returns the firmware version
 * in the following format: "V02.00.12"
 */
public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerFirmwareVersion {
  private final static MibVariableDeclaration systemVersion = declareMibVariable("swAgentBoardFwVer");

  public PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
    setDescription("Firmware Version of SmartLion");
  }

  protected MibVariable requestFirmwareVersionVariable(long agentId) {
    return agentHandler.getSnmpVal(agentId, systemVersion.name, "0");
  }

  protected String calcFirmwareVersion(MibVariable firmwareVersionVariable) {
    // Keeps the leading "V" and any trailing letters; for "V02.00.12" the whole string matches,
    // and the third part with its dot is optional.
    String firmwarePattern = "V\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*\\p{Alpha}*";
    return firmwareVersionVariable.getPatternMatch(firmwarePattern);
  }

  protected int calcFirmwareVersionNumber(String firmwareVersion) {
    String firmwarePattern = "\\p{Digit}+\\.\\p{Digit}+\\.?\\p{Digit}*";
    // A throwaway MibVariable wraps the string only so getPatternMatch can strip the "V" and
    // letters, leaving for example "02.00.12".
    MibVariable v = new MibVariable();
    v.setValue(firmwareVersion);
    firmwareVersion = v.getPatternMatch(firmwarePattern);
    // The three dotted parts are weighted 1000, 100 and 1.
    return parseDotFirmwareVersionNumber(firmwareVersion, 1000, 100, 1);
  }
}
