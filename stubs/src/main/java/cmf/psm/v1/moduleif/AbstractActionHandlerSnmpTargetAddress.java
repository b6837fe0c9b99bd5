// Stand-in for the host program's module API: trap destinations kept as rows of the SNMP-TARGET-MIB snmpTargetAddrTable.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsTrapDest;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsTrapDest;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements IsTrapDest, SetTrapDest and RemoveTrapDest on the snmpTargetAddrTable.
 * A destination is a row whose snmpTargetAddrTAddress holds its IP address; it is active when
 * snmpTargetAddrRowStatus is active(1). A new row is named after the IP address: the row
 * instance is the IMPLIED index of the name, one sub-id per character ("10.0.0.5" ->
 * "49.48.46.48.46.48.46.53"). Its snmpTargetAddrParams is the params name and its
 * snmpTargetAddrTagList the tag list given to the constructor.
 */
public abstract class AbstractActionHandlerSnmpTargetAddress extends ActionHandlerTrapDestBase {

    private static final String ROW_STATUS = "snmpTargetAddrRowStatus";
    private static final String ACTIVE = "1";
    private static final String NOT_IN_SERVICE = "2";
    private static final String CREATE_AND_WAIT = "5";
    private static final String DESTROY = "6";
    private static final int TRAP_PORT = 162;

    private final String targetParamsName;
    private final String tagList;
    private final boolean destroyOnRemove;
    private final boolean addressWithPort;
    private final boolean noTrapReceptionCheck;

    /**
     * @param destroyOnRemove      true: RemoveTrapDest destroys the row (RowStatus destroy(6)); false: it sets the
     *                             row notInService(2), and SetTrapDest reuses such a row carrying our params name
     *                             before it creates a new one
     * @param addressWithPort      true: snmpTargetAddrTAddress is written as the 6-octet TAddress (IP address and
     *                             UDP port 162) in hex ("C0 A8 01 0A 00 A2"); false: as the dotted IP address.
     *                             Both forms are read.
     * @param noTrapReceptionCheck true: the device's trap reception cannot be checked, so checkTrapReception is
     *                             returned false; false: it is returned true
     */
    protected AbstractActionHandlerSnmpTargetAddress(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler,
            String targetParamsName, String tagList, boolean destroyOnRemove, boolean addressWithPort,
            boolean noTrapReceptionCheck) {
        super(agentHandler, deviceHandler);
        this.targetParamsName = targetParamsName;
        this.tagList = tagList;
        this.destroyOnRemove = destroyOnRemove;
        this.addressWithPort = addressWithPort;
        this.noTrapReceptionCheck = noTrapReceptionCheck;
    }

    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
        if (!(params instanceof ActionParamsTrapDest)) {
            return null;
        }
        ActionParamsTrapDest p = (ActionParamsTrapDest) params;
        ActionRetValsTrapDest ret = new ActionRetValsTrapDest();
        ret.setSuccess(false);
        ret.setCheckTrapReception(!noTrapReceptionCheck);

        List<Row> rows;
        try {
            rows = readRows(agentId);
        } catch (RuntimeException e) {
            return ret;
        }

        switch (p.getCommand()) {
            case IsTrapDest:
                isTrapDest(p.getIpAddress(), rows, ret);
                break;
            case SetTrapDest:
                ret.setSuccess(setTrapDest(agentId, p.getIpAddress(), rows));
                break;
            case RemoveTrapDest:
                ret.setSuccess(removeTrapDest(agentId, p.getIpAddress(), rows));
                break;
            default:
                break;
        }
        return ret;
    }

    private void isTrapDest(String ipAddress, List<Row> rows, ActionRetValsTrapDest ret) {
        Set<String> destinations = new LinkedHashSet<>();
        for (Row row : rows) {
            if (row.status.equals(ACTIVE) && !row.ipAddress.isEmpty()) {
                destinations.add(row.ipAddress);
            }
        }
        ret.setIsTrapDest(destinations.contains(ipAddress));
        ret.setTrapDestList(String.join(",", destinations));
        ret.setSuccess(true);
    }

    private boolean setTrapDest(long agentId, String ipAddress, List<Row> rows) {
        if (!isIpAddress(ipAddress)) {
            return false;
        }
        Row own = null;
        for (Row row : rows) {
            if (row.ipAddress.equals(ipAddress)) {
                own = row;
                break;
            }
        }
        if (own != null) {
            return set(agentId, "snmpTargetAddrParams", own.instance, targetParamsName)
                    && set(agentId, "snmpTargetAddrTagList", own.instance, tagList)
                    && (own.status.equals(ACTIVE) || set(agentId, ROW_STATUS, own.instance, ACTIVE));
        }

        String instance = null;
        if (!destroyOnRemove) {
            for (Row row : rows) {
                if (row.status.equals(NOT_IN_SERVICE) && row.params.equals(targetParamsName)) {
                    instance = row.instance;
                    break;
                }
            }
        }
        if (instance == null) {
            instance = nameToInstance(ipAddress);
            if (!set(agentId, ROW_STATUS, instance, CREATE_AND_WAIT)) {
                return false;
            }
        }
        return set(agentId, "snmpTargetAddrTAddress", instance, formatAddress(ipAddress))
                && set(agentId, "snmpTargetAddrParams", instance, targetParamsName)
                && set(agentId, "snmpTargetAddrTagList", instance, tagList)
                && set(agentId, ROW_STATUS, instance, ACTIVE);
    }

    private boolean removeTrapDest(long agentId, String ipAddress, List<Row> rows) {
        boolean success = true;
        for (Row row : rows) {
            if (row.ipAddress.equals(ipAddress)) {
                if (destroyOnRemove) {
                    success &= set(agentId, ROW_STATUS, row.instance, DESTROY);
                } else if (!row.status.equals(NOT_IN_SERVICE)) {
                    success &= set(agentId, ROW_STATUS, row.instance, NOT_IN_SERVICE);
                }
            }
        }
        return success;
    }

    private List<Row> readRows(long agentId) {
        MibTable table = agentHandler.getSnmpTable(agentId, "snmpTargetAddrTAddress", "snmpTargetAddrParams",
                "snmpTargetAddrTagList", ROW_STATUS);
        List<Row> rows = new ArrayList<>();
        for (MibVariableList entry : table.getMibVarLists()) {
            Row row = new Row();
            row.instance = entry.getInstance(0);
            row.ipAddress = parseAddress(text(entry, 0));
            row.params = text(entry, 1);
            row.status = text(entry, 3).isEmpty() ? "" : Integer.toString(entry.getIntValue(3));
            rows.add(row);
        }
        return rows;
    }

    private static String text(MibVariableList entry, int column) {
        String value = entry.getValue(column);
        return value == null ? "" : value.trim();
    }

    private boolean set(long agentId, String mibVariable, String instance, String value) {
        return agentHandler.setSnmpVal(agentId, mibVariable, instance, value);
    }

    private String formatAddress(String ipAddress) {
        if (!addressWithPort) {
            return ipAddress;
        }
        StringBuilder hex = new StringBuilder();
        for (String octet : ipAddress.split("\\.")) {
            hex.append(String.format("%02X ", Integer.parseInt(octet)));
        }
        hex.append(String.format("%02X %02X", TRAP_PORT >> 8, TRAP_PORT & 0xFF));
        return hex.toString();
    }

    /** Reads "a.b.c.d", "a.b.c.d/port", "a.b.c.d:port" or 4 or 6 hex octets ("C0 A8 01 0A 00 A2", "c0:a8:..."). */
    private static String parseAddress(String text) {
        if (text.matches("\\d{1,3}(\\.\\d{1,3}){3}([/:]\\d+)?")) {
            return text.split("[/:]")[0];
        }
        String hex = text.replaceAll("^0[xX]", "").replaceAll("[\\s:\\-]", "");
        if ((hex.length() == 8 || hex.length() == 12) && hex.matches("[0-9a-fA-F]+")) {
            StringBuilder ip = new StringBuilder();
            for (int i = 0; i < 8; i += 2) {
                if (i > 0) {
                    ip.append('.');
                }
                ip.append(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            return ip.toString();
        }
        return text;
    }

    private static boolean isIpAddress(String text) {
        if (text == null || !text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String octet : text.split("\\.")) {
            if (Integer.parseInt(octet) > 255) {
                return false;
            }
        }
        return true;
    }

    private static String nameToInstance(String name) {
        StringBuilder instance = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (instance.length() > 0) {
                instance.append('.');
            }
            instance.append((int) c);
        }
        return instance.toString();
    }

    private static final class Row {
        private String instance;
        private String ipAddress;
        private String params;
        private String status;
    }
}
