/*
 * Supplies the device-specific firmware hooks for a base class that tracks several firmware
 * versions. The running version is cut out of the hmSysVersion text and turned into a comparable
 * integer. The stored and backup versions are both read from one hmSysGroupSwVersion value, split
 * at the "RAM:" and "BAK:" tags. The boot code version is found in hmSysBootVersion by regular
 * expression.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerMultipleFirmwareVersions;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerMultipleFirmwareVersions implements Exportable {

    private static final Logger LOGGER = Logger.getLogger(PropertyHandlerFirmwareVersion.class.getName());

    static {
        addMib("hmpriv.mib");
    }

    // MIB names
    private final static MibVariableDeclaration hmSysVersion = declareMibVariable("hmSysVersion");
    // + 'hmSysGroupSwVersion'
    private final static MibVariableDeclaration hmSysGroupSwVersion = declareMibVariable("hmSysGroupSwVersion");
    // + 'hmSysBootVersion'
    private final static MibVariableDeclaration hmSysBootVersion = declareMibVariable("hmSysBootVersion");

    /**
     * Inside the hmSysGroupSwVersion text, the stored version comes before this tag and the backup
     * version comes after BACKUP_VERSION_TAG.
     */
    private static final String RUNNING_VERSION_TAG = "RAM:";
    private static final String BACKUP_VERSION_TAG = "BAK:";
    private static final String FIRMWARE_VERSION_NUMBER_PATTERN = "\\p{Digit}+\\.\\p{Digit}+\\.\\p{Digit}+";
    /**
     * Matches an optional run of non-space characters, then three dot-separated digit groups, then
     * optional hyphens and word characters. For example, the whole of "v1.2.3-beta" matches.
     */
    private static final String FIRMWARE_VERSION_PATTERN = "\\S*"+FIRMWARE_VERSION_NUMBER_PATTERN+"-*\\w*";

    public PropertyHandlerFirmwareVersion(final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Firmware version of HmPrivate device");
    }

    protected MibVariable requestFirmwareVersionVariable(final long agentId) {
        return agentHandler.getSnmpVal(agentId, hmSysVersion.name, "0");
    }

    /**
     * The version text starts after "SW: ", has its leading zeros dropped, and ends at the first
     * space or, if there is none, at the first comma. For example, "... SW: 05.1.00 build" gives
     * "5.1.00". Text without "SW: " gives "".
     */
    protected String calcFirmwareVersion(final MibVariable firmwareVersionVariable) {
        String versionStr = firmwareVersionVariable.getValue();

        final String searchStr = "SW: ";
        int pos = versionStr.indexOf(searchStr);
        if (pos != -1) {
            versionStr = versionStr.substring(pos + searchStr.length(), versionStr.length());

            // strip leading 0s
            while (versionStr.charAt(0) == '0') {
                versionStr = versionStr.substring(1, versionStr.length());
            }

            pos = versionStr.indexOf(" ");
            if (pos != -1) {
                return versionStr.substring(0, pos);
            }

            pos = versionStr.indexOf(",");
            if (pos != -1) {
                return versionStr.substring(0, pos);
            }
            return versionStr;
        }

        return "";
    }

    /**
     * Converts a version string into an integer. A "_" suffix is cut off. A "prefix-" part is cut
     * off only when no dot comes before the hyphen. Any later "-..." is also cut off. Then, if
     * there are two dots, the second is removed and the result is multiplied by 1000; otherwise it
     * is multiplied by 100. For example, "4.02.6-77_RC1" becomes "4.026", giving 4026.
     * "RC5-02.03.60" becomes "02.0360", giving 2036. "2.5" gives 250.
     */
    protected int calcFirmwareVersionNumber(final String firmwareVersion) {
        String fwVersion = firmwareVersion;

        // cleanup
        int pos = fwVersion.indexOf("_");
        // cut away trailing "_..." from, e.g., 4.02.6-77_RC1
        if (pos != -1) {
            fwVersion = fwVersion.substring(0, pos);
        }
        // cut away leading "xxx-..." from, e.g., RC5-02.03.60
        pos = fwVersion.indexOf("-");
        // The dot check keeps the hyphen in "4.02.6-77" from being taken as a prefix; that case is
        // handled by the trailing cut below instead.
        if (pos != -1 && fwVersion.lastIndexOf(".", pos) == -1) {
            fwVersion = fwVersion.substring(pos + 1, fwVersion.length());
        }
        // cut away trailing "...-xxx" from, e.g., 2.04.01-All
        pos = fwVersion.indexOf("-");
        if (pos != -1) {
            fwVersion = fwVersion.substring(0, pos);
        }

        int factor = 100;
        // is in XX.YY.BB format: remove the last dot
        pos = fwVersion.indexOf(".");
        if (pos != -1) {
            pos = fwVersion.indexOf(".", pos + 1);
            if (pos != -1) {
                fwVersion = fwVersion.substring(0, pos)
                        + fwVersion.substring(pos + 1, fwVersion.length());
                factor  = 1000;
            }
        }

        double fwVersionFloat = 0;
        try {
            fwVersionFloat = Double.parseDouble(fwVersion) * factor;
        } catch (NumberFormatException e) {
            LOGGER.log(Level.SEVERE, "firmwareVersion: \'\'{0}\'\', swVersion: \'\'{1}\'\'",
                    new Object[] {firmwareVersion, fwVersion});
        }

        return (int) Math.round(fwVersionFloat);
    }

    protected String determineStoredFw(final long agentId) {
        final MibVariable fwGroupVariable = agentHandler.getSnmpVal(agentId, hmSysGroupSwVersion.name, "1");
        final String groupSwVersionStr = fwGroupVariable.getValue();
        // Instance "1" of hmSysGroupSwVersion holds both versions. Only the part before the
        // running tag belongs to the stored version.
        int x = groupSwVersionStr.indexOf(RUNNING_VERSION_TAG);

        String stored = "";
        if (x != -1) {
            stored = groupSwVersionStr.substring(0, x).trim();
        }

        // Placeholder text such as "not available" or anything containing "<" gives "". Otherwise
        // the first word is returned, so "2.0.1 foo RAM: ..." gives "2.0.1". If the tag is
        // missing, stored stays "" and "" is returned.
        if (!stored.contains("not available") && !stored.contains("<")) {
            final int y = stored.indexOf(' ');
            if (y != -1) {
                return stored.substring(0, y);
            } else {
                return stored;
            }
        }

        return "";
    }

    protected String determineBackupFw(final long agentId) {
        final MibVariable fwGroupVariable = agentHandler.getSnmpVal(agentId, hmSysGroupSwVersion.name, "1");
        final String groupSwVersionStr = fwGroupVariable.getValue();
        final int x = groupSwVersionStr.indexOf(BACKUP_VERSION_TAG);

        String backup = "";
        if (x != -1) {
            // Everything after the backup tag is taken, trimmed, and then cut to its first word by
            // the same placeholder rules as the stored version.
            backup = groupSwVersionStr.substring(x + BACKUP_VERSION_TAG.length()).trim();
        }

        if (!backup.contains("not available") && !backup.contains("<")) {
            final int y = backup.indexOf(' ');
            if (y != -1) {
                return backup.substring(0, y);
            } else {
                return backup;
            }
        }

        return "";
    }

    protected String determineBootCodeFw(final long agentId) {
        final MibVariable bootConfigVar = agentHandler.getSnmpVal(agentId, hmSysBootVersion.name, "0");
        // If the boot version variable cannot be read, the result is "".
        if (bootConfigVar != null) {
            return bootConfigVar.getPatternMatch(
                            FIRMWARE_VERSION_PATTERN);
        }
        return "";
    }
}
