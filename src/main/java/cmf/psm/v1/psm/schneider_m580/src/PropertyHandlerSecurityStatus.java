/*
 * Rates the security of single-port Schneider devices protocol by protocol, for the inherited
 * security status property. HTTP, Telnet, Profinet and EtherNet/IP are rated "unsecure" when the
 * agent accepts a TCP connection on their port (80, 23, 34962, 44818) and "secure" otherwise.
 * Every other protocol check returns "secure" without contacting the device.
 */
package cmf.psm.v1.psm.schneider_m580.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerSecurityStatus;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;

public class PropertyHandlerSecurityStatus extends AbstractPropertyHandlerSecurityStatus {
	public PropertyHandlerSecurityStatus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Security Status of Schneider Single Port device");

		// Leaves 802.1X port access control out of the evaluated security properties.
		setSuppressedSecurityProperties(new String[]{PortAccessControlStatus_802_1X});
	}

	protected String evaluateProtocolStatusHttp(long agentId) {
		// Any false result from the probe yields "secure", whatever the reason the connection was
		// not accepted.
		boolean supportsService = agentHandler.checkAcceptOnTcpPort(agentId, 80);
		return supportsService ? "unsecure" : "secure";
	}

	protected String evaluateProtocolStatusTelnet(long agentId) {
		boolean supportsService = agentHandler.checkAcceptOnTcpPort(agentId, 23);
		return supportsService ? "unsecure" : "secure";
	}

	protected String evaluateProtocolStatusSnmpV1V2(long agentId) {
		return "secure";
	}

	protected String evaluateProtocolStatusTftp(long agentId) {
		return "secure";
	}

	protected String evaluateProtocolStatusIEC61850(long agentId) {
		return "secure";
	}

	protected String evaluateHiDiscoveryStatus(long agentId) {
		return "secure";
	}

	protected String evaluateProtocolStatusProfinet(long agentId) {
		boolean supportsService = agentHandler.checkAcceptOnTcpPort(agentId, 34962);
		return supportsService ? "unsecure" : "secure";
	}

	protected String evaluateProtocolStatusEthernetIP(long agentId) {
		boolean supportsService = agentHandler.checkAcceptOnTcpPort(agentId, 44818);
		return supportsService ? "unsecure" : "secure";
	}

	protected String evaluateInboundRulesStatus(long agentId) {
		return "secure";
	}

	protected String evaluateOutboundRulesStatus(long agentId) {
		return "secure";
	}

	protected String evaluateProtocolStatusSshV1(long agentId) {
		return "secure";
	}
}
