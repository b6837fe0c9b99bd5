package cmf.psm.v1.moduleabstract;

import java.util.Iterator;

import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

/**
 * helper class for asking firmware versions of Devices implementing the Platform 5 MIB
 */
public class Platform5FirmwareVersion
{
    /**
     * These column names are passed to the agent handler as table columns, and the request methods
     * read each returned row by position, so the order in each request array decides which index
     * holds which column.
     */
    public static final String hm2DevMgmtSwFileLocation = "hm2DevMgmtSwFileLocation";
    public static final String hm2DevMgmtSwFileType = "hm2DevMgmtSwFileType";
    public static final String hm2DevMgmtSwVersion = "hm2DevMgmtSwVersion";
    public static final String hm2DevMgmtSwVersBootcode = "hm2DevMgmtSwVersBootcode";
    public static final String hm2DevMgmtSwFileIdx = "hm2DevMgmtSwFileIdx";

    /**
     * pattern for a firmware version like "07.1.04" or "08.2.00"
     */
    public static final String firmVerNumPattern = "\\p{Digit}+\\.\\p{Digit}+\\.\\p{Digit}+";

    /**
     * pattern for any string which contains a firmware version as "07.1.04" or "08.2.00",
     * optionally preceded by non-whitespace text and followed by optional additional text.
     */
    private static final String firmVerPattern = "\\S*\\p{Digit}+\\.\\p{Digit}+\\.\\p{Digit}+-*\\w*";

    /**
     * Set once in the constructor; every request method queries the device through it.
     */
    AgentHandlerIf agentHandler;

    /**
     * @param agentHandler
     *            Agent handler to get SNMP values
     */
    public Platform5FirmwareVersion(AgentHandlerIf agentHandler)
    {
        this.agentHandler = agentHandler;
    }


    /**
     * try by classic table to get version
     * 
     * @param agentId
     *            address to get firmware version from
     * @return firmware version of device<br>
     *         null when version is not defined for agent id
     */
    public MibVariable requestFirmwareVersionVariable(long agentId)
    {
        /**
         * Platform 5 Mib has a table for storing version, which row to used must be guessed
         * 
         * <code>
         * hm2DevMgmtSwFileLocation: "1" =>flash<br />
         * hm2DevMgmtSwFileType: "1" => image<br />
         * hm2DevMgmtSwVersion: version string => version<br />
         * </code>
         */
        MibTable swTable = agentHandler.getSnmpTable(agentId, new String[] { hm2DevMgmtSwFileLocation, hm2DevMgmtSwFileType, hm2DevMgmtSwVersion });

        // Rows are checked in table order and the first match wins; with no matching row, or an
        // empty table, the method returns null.
        Iterator<MibVariableList> swEntryIt = swTable.iterator();
        while (swEntryIt.hasNext())
        {
            MibVariableList swEntry = swEntryIt.next();

            // Positions follow the requested order: 0 is location, 1 is type, 2 is the version.
            int loc = swEntry.getIntValue(0);
            int type = swEntry.getIntValue(1);

            if (loc == 1 && type == 1)
            {
                // return the first found image version
                return swEntry.getMibVariable(2);
            }
        }

        return null;
    }

    /**
     * @param agentId
     *            address to get firmware version from
     * @return firmware version of device<br>
     *         null when version is not defined for agent id
     */
    public MibVariable requestStoredFwVariable(long agentId)
    {
        /**
         * Platform 5 Mib has a table for storing version, which row to used must be guessed
         * 
         * <code>
         * hm2DevMgmtSwFileLocation: "2" => flashbackup<br />
         * hm2DevMgmtSwFileType: "1" => image<br />
         * hm2DevMgmtSwFileIdx: "1"<br />
         * hm2DevMgmtSwVersion: version string => version<br />
         * </code>
         */
        MibTable swTable = agentHandler.getSnmpTable(agentId, new String[] { hm2DevMgmtSwFileLocation, hm2DevMgmtSwFileType, hm2DevMgmtSwFileIdx, hm2DevMgmtSwVersion });

        Iterator<MibVariableList> swEntryIt = swTable.iterator();
        while (swEntryIt.hasNext())
        {
            MibVariableList swEntry = swEntryIt.next();

            // Positions follow the requested order: 0 is location, 1 is type, 2 is file index, and
            // the version is at 3.
            int loc = swEntry.getIntValue(0);
            int type = swEntry.getIntValue(1);
            int index = swEntry.getIntValue(2);

            // File index 1 selects this row; requestBackupFwVariable uses the same location and
            // type with index 2.
            if (loc == 2 && type == 1 && index == 1)
            {
                return swEntry.getMibVariable(3);
            }
        }

        return null;
    }


    /**
     * @param agentId
     *            address to get firmware version from
     * @return firmware version of device<br>
     *         null when version is not defined for agent id
     */
    public MibVariable requestBackupFwVariable(long agentId)
    {
        /**
         * Platform 5 Mib has a table for storing version, which row to used must be guessed
         * 
         * <code>
         * hm2DevMgmtSwFileLocation: "2" => flashbackup<br />
         * hm2DevMgmtSwFileType: "1" => image<br />
         * hm2DevMgmtSwFileIdx: "2"<br />
         * hm2DevMgmtSwVersion: version string => version<br />
         * </code>
         */
        MibTable swTable = agentHandler.getSnmpTable(agentId, new String[] { hm2DevMgmtSwFileLocation, hm2DevMgmtSwFileType, hm2DevMgmtSwFileIdx, hm2DevMgmtSwVersion });

        Iterator<MibVariableList> swEntryIt = swTable.iterator();
        while (swEntryIt.hasNext())
        {
            MibVariableList swEntry = swEntryIt.next();

            int loc = swEntry.getIntValue(0);
            int type = swEntry.getIntValue(1);
            int index = swEntry.getIntValue(2);

            // Same location and type as requestStoredFwVariable; only the file index differs.
            if (loc == 2 && type == 1 && index == 2)
            {
                return swEntry.getMibVariable(3);
            }
        }
        return null;
    }

    /**
     * @param agentId
     *            address to get firmware version from
     * @return firmware version of device<br>
     *         null when version is not defined for agent id
     */
    public MibVariable requestBootCodeFwVariable(long agentId)
    {
        // The boot code version is a scalar, so it is read at instance "0" instead of from the
        // software table.
        return agentHandler.getSnmpVal(agentId, hm2DevMgmtSwVersBootcode, "0");
    }

    /**
     * calculate the version string of MibVariable
     * 
     * @param firmwareVersionVariable
     *            Mib variable containing some firmware version
     * @return version string matching the firmware version pattern<br>
     *         empty version string when no variable is given
     */
    public String calcFirmwareVersion(MibVariable firmwareVersionVariable)
    {
        if (firmwareVersionVariable != null)
        {
            // The looser firmVerPattern is used here, so text before the digits and a dash suffix
            // after them are accepted; e.g. "X-07.1.04-abc" fits it as a whole, while
            // firmVerNumPattern fits only "07.1.04".
            return firmwareVersionVariable.getPatternMatch(firmVerPattern);
        }

        // A missing variable gives an empty string instead of null.
        return "";
    }

}
