// Stand-in for the host program's module API: the base class of the IP parameter action handlers.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsIpParams;

public abstract class ActionHandlerIpParamsBase extends AbstractActionHandler {

    protected ActionHandlerIpParamsBase(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler,
            ActionProtocol protocol) {
        super(agentHandler, deviceHandler, protocol, ActionType.IpParams);
    }

    /**
     * Checks the IP parameters after they were written and before they are committed:
     * the address, net mask and gateway must form a usable IPv4 host configuration, and the
     * station name read back from sysName.0 must be the one written. Sets the error flags of
     * what is wrong, ipAddrChanged when the address differs from the agent's current one,
     * and success when nothing is wrong.
     */
    protected void checkSetIpParams(long agentId, long deviceMcId, ActionParamsIpParams params,
            ActionRetValsIpParams ret) {
        long ip = parseIp(params.getIpAddress());
        int prefix = prefixLength(parseIp(params.getNetMask()));
        long mask = prefix < 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;

        boolean errorIpAddress = !isHostAddress(ip, prefix, mask);
        boolean errorNetMask = prefix < 1;
        boolean errorGateway = false;
        String gatewayText = params.getGatewayIpAddress();
        if (gatewayText != null && !gatewayText.isEmpty() && !gatewayText.equals("0.0.0.0")) {
            long gateway = parseIp(gatewayText);
            if (gateway < 0 || gateway == ip) {
                errorGateway = true;
            } else if (!errorIpAddress && !errorNetMask) {
                errorGateway = (gateway & mask) != (ip & mask) || !isHostAddress(gateway, prefix, mask);
            }
        }
        boolean errorStationName = false;
        if (params.getStationName() != null) {
            String readBack = agentHandler.getSnmpVal(agentId, "sysName", "0").getValue();
            errorStationName = !params.getStationName().equals(readBack);
        }

        if (errorIpAddress) {
            ret.setErrorIpAddress(true);
        }
        if (errorNetMask) {
            ret.setErrorNetMask(true);
        }
        if (errorGateway) {
            ret.setErrorGatewayIpAddress(true);
        }
        if (errorStationName) {
            ret.setErrorStationName(true);
        }
        if (!errorIpAddress && !params.getIpAddress().equals(agentHandler.getIpAddr(agentId))) {
            ret.setIpAddrChanged(true);
        }
        ret.setSuccess(!errorIpAddress && !errorNetMask && !errorGateway && !errorStationName);
    }

    /** Returns the dotted IPv4 address as an unsigned 32-bit number, or -1 if it is not one. */
    private static long parseIp(String text) {
        if (text == null) {
            return -1;
        }
        String[] parts = text.trim().split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !part.chars().allMatch(Character::isDigit)) {
                return -1;
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1;
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /** Returns the prefix length of a contiguous net mask, or -1 if it is not one. */
    private static int prefixLength(long mask) {
        if (mask < 0) {
            return -1;
        }
        int prefix = Long.numberOfLeadingZeros(~mask & 0xFFFFFFFFL) - 32;
        long expected = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        return mask == expected ? prefix : -1;
    }

    /** A unicast address outside 0/8 and 127/8 that is not the network or broadcast address of its subnet. */
    private static boolean isHostAddress(long ip, int prefix, long mask) {
        if (ip < 0) {
            return false;
        }
        long first = ip >>> 24;
        if (first == 0 || first == 127 || first >= 224) {
            return false;
        }
        if (prefix >= 1 && prefix <= 30) {
            long host = ip & ~mask & 0xFFFFFFFFL;
            return host != 0 && host != (~mask & 0xFFFFFFFFL);
        }
        return true;
    }
}
