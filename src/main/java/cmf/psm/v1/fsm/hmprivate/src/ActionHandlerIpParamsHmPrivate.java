/*
 * Reads or writes a device's IP settings over SNMP. GetIpParams collects the MAC address, IP
 * address, mask, gateway, station and product names, and routing mode, and picks a vendor name
 * from the sysObjectID prefix. SetIpParams writes the station name, two enable objects, the
 * address, the gateway and the mask in a fixed order. It stops at the first failed write and sets
 * the matching error flag. After all writes succeed, it runs the inherited check, and writes
 * hmNetAction only if that check succeeds.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.ActionHandlerIpParamsBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsIpParams;

/**
 * This class reads and writes the IP parameters of HmPrivate devices via SNMP.
 */
public class ActionHandlerIpParamsHmPrivate extends ActionHandlerIpParamsBase implements Exportable {

	public ActionHandlerIpParamsHmPrivate(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP);
	}

	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		if (!(params instanceof ActionParamsIpParams)) {
			return null;
		}

		ActionParamsIpParams p = (ActionParamsIpParams) params;
		ActionRetValsIpParams ret = new ActionRetValsIpParams();

		// All error flags start false and success stays false until a command path sets it, so an
		// unknown command returns an unsuccessful result.
		ret.setUsedProtocol(getActionProtocol());
		ret.setSuccess(false);
		ret.setErrorIpAddress(false);
		ret.setErrorNetMask(false);
		ret.setErrorStationName(false);
		ret.setErrorGatewayIpAddress(false);
		if (p.getCommand() == ActionParamsIpParams.Command.GetIpParams) {
			String macAddress = agentHandler.getMacAddr(agentId);
			// The agent's own MAC address is used unless it is null, empty or all zeros; in that
			// case the bridge address is read from the device instead. Either value is
			// upper-cased.
			if (null != macAddress && !"".equals(macAddress) && !"00:00:00:00:00:00".equals(macAddress)) {
				ret.setMacAddress(macAddress.toUpperCase());
			} else {
				ret.setMacAddress(agentHandler.getSnmpVal(agentId, "dot1dBaseBridgeAddress", "0").getValue().toUpperCase()); // dot1dBaseBridgeAddress
			}
			ret.setIpAddress(agentHandler.getSnmpVal(agentId, "hmNetLocalIPAddr", "0").getValue());
			ret.setNetMask(agentHandler.getSnmpVal(agentId, "hmNetMask", "0").getValue());
			ret.setGatewayIpAddress(agentHandler.getSnmpVal(agentId, "hmNetGatewayIPAddr", "0").getValue());
			ret.setStationName(agentHandler.getSnmpVal(agentId, "sysName", "0").getValue());
			ret.setProductName(agentHandler.getSnmpVal(agentId, "sysDescr", "0").getValue());
			ret.setWritabe(true);
			// Routing mode is true only when the device reports 1.
			ret.setRouterMode(agentHandler.getSnmpVal(agentId, "hmAgentSwitchIpRoutingMode", "0").getIntValue() == 1 ? true : false); // hmAgentSwitchIpRoutingMode

			String sysOid = agentHandler.getSnmpVal(agentId, "sysObjectID", "0").getValue();
			// Prefixes are tested in order and the first match names the vendor; an unmatched OID
			// gives PSM_UNKNOWN. Each prefix ends in a dot, so one enterprise number cannot match
			// a longer number that starts with the same digits.
			if (sysOid.startsWith("1.3.6.1.4.1.248.")) {
				ret.setVendorName("Hirschmann");
			} else if (sysOid.startsWith("1.3.6.1.4.1.553.")) {
				ret.setVendorName("GarrettCom");
			} else if (sysOid.startsWith("1.3.6.1.4.1.13248.")) {
				ret.setVendorName("General Electric");
			} else if (sysOid.startsWith("1.3.6.1.4.1.3833.")) {
				ret.setVendorName("Schneider Electric");
			} else if (sysOid.startsWith("1.3.6.1.4.1.17268.")) {
				ret.setVendorName("ABB Switzerland Ltd.");
			} else if (sysOid.startsWith("1.3.6.1.4.1.32405.")) {
				ret.setVendorName("Selectron Systems AG");
			} else if (sysOid.startsWith("1.3.6.1.4.1.95.")) {
				ret.setVendorName("Rockwell");
			} else if (sysOid.startsWith("1.3.6.1.4.1.4196.")) {
				ret.setVendorName("Siemens");
			} else if (sysOid.startsWith("1.3.6.1.4.1.31127.")) {
				ret.setVendorName("Emerson");
			} else if (sysOid.startsWith("1.3.6.1.4.1.9.")) {
				ret.setVendorName("Cisco");
			} else if (sysOid.startsWith("1.3.6.1.4.1.34081.")) {
				ret.setVendorName("INSYS");
			} else if (sysOid.startsWith("1.3.6.1.4.1.5597.")) {
				ret.setVendorName("Meinberg");
			} else {
				ret.setVendorName("PSM_UNKNOWN");
			}
			ret.setSuccess(true);
		} else if (p.getCommand() == ActionParamsIpParams.Command.SetIpParams) {
			// Each write returns as soon as it fails; values already written stay on the device.
			if (!agentHandler.setSnmpVal(agentId, "sysName", "0", p.getStationName())) {
				ret.setErrorStationName(true);
				ret.setSuccess(false);
				return ret;
			}

			// A failure writing either enable object is reported through the IP address error
			// flag.
			if (!agentHandler.setSnmpVal(agentId, "hmSysBOOTPEnable", "0", "2")) {
				ret.setErrorIpAddress(true);
				ret.setSuccess(false);
				return ret;
			}

			if (!agentHandler.setSnmpVal(agentId, "hmSysDHCPEnable", "0", "2")) {
				ret.setErrorIpAddress(true);
				ret.setSuccess(false);
				return ret;
			}

			if (!agentHandler.setSnmpVal(agentId, "hmNetLocalIPAddr", "0", p.getIpAddress())) {
				ret.setErrorIpAddress(true);
				ret.setSuccess(false);
				return ret;
			}

			if (!agentHandler.setSnmpVal(agentId, "hmNetGatewayIPAddr", "0", p.getGatewayIpAddress())) {
				ret.setErrorGatewayIpAddress(true);
				ret.setSuccess(false);
				return ret;
			}

			if (!agentHandler.setSnmpVal(agentId, "hmNetMask", "0", p.getNetMask())) {
				ret.setErrorNetMask(true);
				ret.setSuccess(false);
				return ret;
			}

			// Success is still false at this point, so hmNetAction is written only if
			// checkSetIpParams marks the result successful.
			checkSetIpParams(agentId, deviceMcId, p, ret);
		
			if(!ret.isSuccess()) {
				return ret;
			}

			// If this final write fails, the result becomes unsuccessful even though the check
			// passed.
			if (!agentHandler.setSnmpVal(agentId, "hmNetAction", "0", "2")) {
				ret.setSuccess(false);
				return ret;
			}
			try {
				// Pauses one second before returning. An interrupt ends the pause early and
				// restores the interrupt flag for the caller.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return ret;
	}

}
