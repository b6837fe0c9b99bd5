/*
 * Reads the OWL firmware string over SNMP and turns it into a version string and an integer
 * version number for the inherited firmware-version property logic.
 */
package cmf.psm.v1.psm.owl.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyHandlerFirmwareVersionOwl extends AbstractPropertyHandlerFirmwareVersion {
  private static final Logger LOGGER = Logger.getLogger(PropertyHandlerFirmwareVersionOwl.class.getName());

  private static final MibVariableDeclaration hmWanInfoFirmware = declareMibVariable("hmWanInfoFirmware");

  static {
    addMib("HIRSCHMANN-WAN-INFO-MIB.my");
  }

  public PropertyHandlerFirmwareVersionOwl(final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);

    this.setDescription("Firmware version of OWL device");
  }

  /**
   * Reads scalar instance 0 of the declared WAN info firmware variable for the given agent.
   */
  protected MibVariable requestFirmwareVersionVariable(final long agentId) {
    return agentHandler.getSnmpVal(agentId, hmWanInfoFirmware.name, "0");
  }

  /**
   * Keeps only the text before the first space, e.g. "1.2.3 rel" gives "1.2.3"; a value with no
   * space yields an empty string.
   */
  protected String calcFirmwareVersion(final MibVariable firmwareVersionVariable) {
    String versionStr = firmwareVersionVariable.getValue();
    int pos = versionStr.indexOf(" ");
    if (pos != -1) {
      return versionStr.substring(0, pos);
    }
    return "";
  }

  /**
   * Drops the second dot so the rest parses as one decimal: "1.2.3" becomes 1.23 times 1000 =
   * 1230, while "1.2" stays 1.2 times 100 = 120.
   */
  protected int calcFirmwareVersionNumber(final String firmwareVersion) {
    String fwVersion = firmwareVersion;
    int factor = 100;
    int pos = fwVersion.indexOf(".");
    if (pos != -1) {
      pos = fwVersion.indexOf(".", pos + 1);
      if (pos != -1) {
        fwVersion = fwVersion.substring(0, pos) + fwVersion.substring(pos + 1, fwVersion.length());
        factor = 1000;
      }
    }
    double fwVersionFloat = 0;
    try {
      fwVersionFloat = Double.parseDouble(fwVersion) * factor;
    }
    catch (final NumberFormatException e) {
      // Unparseable input, including the empty string from calcFirmwareVersion, is logged and the
      // result stays 0.
      LOGGER.log(Level.SEVERE, "firmwareVersion: ''{0}'', swVersion: ''{1}''", new Object[] {firmwareVersion, fwVersion});
    }
    return (int)Math.round(fwVersionFloat);
  }
}
