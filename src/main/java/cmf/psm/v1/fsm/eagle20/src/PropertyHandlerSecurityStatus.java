/*
 * Rates a device's security settings as "secure" or "unsecure", one verdict per check, by reading
 * SNMP values through the inherited agentHandler for a given agent id. Scalar checks compare
 * single values: SNMP v1/v2, HiDiscovery, and SNTP or NTP. The firewall checks build a
 * FirewallRulesTester over the layer-3 and layer-2 packet filter tables for each direction, and
 * any hit gives "unsecure". Several protocol checks return "secure" without reading anything from
 * the device. The constructor sets a description and passes the 802.1X port access property to
 * setSuppressedSecurityProperties.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerSecurityStatus;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;

public class PropertyHandlerSecurityStatus extends AbstractPropertyHandlerSecurityStatus implements Exportable {

	/**
	 * Each declaration's name field is the key that the checks below pass to
	 * agentHandler.getSnmpVal or getSnmpTable.
	 */
	private static final MibVariableDeclaration hmNetHiDiscoveryStatus = declareMibVariable("hmNetHiDiscoveryStatus");
	private static final MibVariableDeclaration SnmpV1_SecurityStatusMib = declareMibVariable("hmNetSNMPv1Status");
	private static final MibVariableDeclaration SnmpV2_SecurityStatusMib = declareMibVariable("hmNetSNMPv2Status");
	
	/**
	 * Columns of the inbound layer-3 filter table; the inbound L3 check registers a test on seven
	 * of them.
	 */
	private static final MibVariableDeclaration hmSec2FwL3PfInTable = declareMibVariable("hmSec2FwL3PfInTable");
	private static final MibVariableDeclaration hmSec2FwL3PfInSrcNet = declareMibVariable("hmSec2FwL3PfInSrcNet");
	private static final MibVariableDeclaration hmSec2FwL3PfInDstNet = declareMibVariable("hmSec2FwL3PfInDstNet");
	private static final MibVariableDeclaration hmSec2FwL3PfInSrcPort = declareMibVariable("hmSec2FwL3PfInSrcPort");
	private static final MibVariableDeclaration hmSec2FwL3PfInDstPort = declareMibVariable("hmSec2FwL3PfInDstPort");
	private static final MibVariableDeclaration hmSec2FwL3PfInProto = declareMibVariable("hmSec2FwL3PfInProto");
	private static final MibVariableDeclaration hmSec2FwL3PfInAction = declareMibVariable("hmSec2FwL3PfInAction");
	private static final MibVariableDeclaration hmSec2FwL3PfInRowStatus = declareMibVariable("hmSec2FwL3PfInRowStatus");
	
	/**
	 * Outbound counterpart of the inbound layer-3 columns, used the same way by the outbound L3
	 * check.
	 */
	private static final MibVariableDeclaration hmSec2FwL3PfOutTable = declareMibVariable("hmSec2FwL3PfOutTable");
	private static final MibVariableDeclaration hmSec2FwL3PfOutSrcNet = declareMibVariable("hmSec2FwL3PfOutSrcNet");
	private static final MibVariableDeclaration hmSec2FwL3PfOutDstNet = declareMibVariable("hmSec2FwL3PfOutDstNet");
	private static final MibVariableDeclaration hmSec2FwL3PfOutSrcPort = declareMibVariable("hmSec2FwL3PfOutSrcPort");
	private static final MibVariableDeclaration hmSec2FwL3PfOutDstPort = declareMibVariable("hmSec2FwL3PfOutDstPort");
	private static final MibVariableDeclaration hmSec2FwL3PfOutProto = declareMibVariable("hmSec2FwL3PfOutProto");
	private static final MibVariableDeclaration hmSec2FwL3PfOutAction = declareMibVariable("hmSec2FwL3PfOutAction");
	private static final MibVariableDeclaration hmSec2FwL3PfOutRowStatus = declareMibVariable("hmSec2FwL3PfOutRowStatus");

	/**
	 * Layer-2 filter columns carry addresses but no ports, so the L2 checks register five tests
	 * rather than seven.
	 */
	private static final MibVariableDeclaration hmSec2FwL2PfInTable = declareMibVariable("hmSec2FwL2PfInTable");
	private static final MibVariableDeclaration hmSec2FwL2PfInSrcAddr = declareMibVariable("hmSec2FwL2PfInSrcAddr");
	private static final MibVariableDeclaration hmSec2FwL2PfInDstAddr = declareMibVariable("hmSec2FwL2PfInDstAddr");
	private static final MibVariableDeclaration hmSec2FwL2PfInProto = declareMibVariable("hmSec2FwL2PfInProto");
	private static final MibVariableDeclaration hmSec2FwL2PfInAction = declareMibVariable("hmSec2FwL2PfInAction");
	private static final MibVariableDeclaration hmSec2FwL2PfInRowStatus = declareMibVariable("hmSec2FwL2PfInRowStatus");
	
	private static final MibVariableDeclaration hmSec2FwL2PfOutTable = declareMibVariable("hmSec2FwL2PfOutTable");
	private static final MibVariableDeclaration hmSec2FwL2PfOutSrcAddr = declareMibVariable("hmSec2FwL2PfOutSrcAddr");
	private static final MibVariableDeclaration hmSec2FwL2PfOutDstAddr = declareMibVariable("hmSec2FwL2PfOutDstAddr");
	private static final MibVariableDeclaration hmSec2FwL2PfOutProto = declareMibVariable("hmSec2FwL2PfOutProto");
	private static final MibVariableDeclaration hmSec2FwL2PfOutAction = declareMibVariable("hmSec2FwL2PfOutAction");
	private static final MibVariableDeclaration hmSec2FwL2PfOutRowStatus = declareMibVariable("hmSec2FwL2PfOutRowStatus");

	/**
	 * Read together by evaluateSntpOrNtpStatus, where either SNTP or NTP can make the time setting
	 * "secure".
	 */
	private static final MibVariableDeclaration hmNetSNTPStatus = declareMibVariable("hmNetSNTPStatus");
	private static final MibVariableDeclaration hmNetSNTPOperStatus = declareMibVariable("hmNetSNTPOperStatus");
	private static final MibVariableDeclaration hmNetSNTPAcceptBroadcasts = declareMibVariable("hmNetSNTPAcceptBroadcasts");
	private static final MibVariableDeclaration hmNetNTPOperation = declareMibVariable("hmNetNTPOperation");
	private static final MibVariableDeclaration hmNetNTPStatusCode = declareMibVariable("hmNetNTPStatusCode");
	
	public PropertyHandlerSecurityStatus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		this.setDescription("Security Status of Platform5 Security device");
		// The 802.1X port access property is handed to setSuppressedSecurityProperties, so no
		// verdict for it is computed here.
		this.setSuppressedSecurityProperties(new String[]{PortAccessControlStatus_802_1X});
	}
	
	
	/**
	 * Reads the v1 and v2 status scalars and returns "unsecure" if either equals 1. Any other
	 * value, including 0, counts as secure. For example, v1=2 and v2=1 gives "unsecure", while
	 * v1=2 and v2=2 gives "secure".
	 */
	private String evaluateSnmpSecurityStatus(long agentId){
		int snmpV1Status = agentHandler.getSnmpVal(agentId, SnmpV1_SecurityStatusMib.name, "0").getIntValue();
		int snmpV2Status = agentHandler.getSnmpVal(agentId, SnmpV2_SecurityStatusMib.name, "0").getIntValue();
		
		if( snmpV1Status == 1 || snmpV2Status == 1 ){
			return "unsecure";
		}else{
			return "secure";
		}
	}
	
	@Override
	protected String evaluateProtocolStatusHttp(long agentId) {
		// Always reported as secure
		return "secure";
	}
	
	@Override
	protected String evaluateProtocolStatusTelnet(long agentId) {
		// Always reported as secure
		return "secure";
	}
	
	@Override
	protected String evaluateHiDiscoveryStatus(long agentId) {
		int hiDiscoveryStatus = agentHandler.getSnmpVal(agentId, hmNetHiDiscoveryStatus.name, "0").getIntValue();
		// Only the value 2 is accepted; 1, 0 or any other reading gives "unsecure".
		return (hiDiscoveryStatus == 2)?"secure":"unsecure";
	}
	
	@Override
	protected String evaluateProtocolStatusSnmpV1V2(long agentId) {
		// Delegates, so the SNMP v1/v2 rule lives in a single private method.
		return evaluateSnmpSecurityStatus(agentId);
	}
	
	@Override
	protected String evaluateProtocolStatusTftp(long agentId) {
		// Always reported as secure
		return "secure";
	}
	
	@Override
	protected String evaluateProtocolStatusIEC61850(long agentId) {
		// Always reported as secure
		return "secure";
	}

	@Override
	protected String evaluateProtocolStatusProfinet(long agentId) {
		// Always reported as secure
		return "secure";
	}
	
	@Override
	protected String evaluateProtocolStatusEthernetIP(long agentId) {
		// Always reported as secure
		return "secure";
	}
	
	@Override
	protected String evaluateSntpOrNtpStatus(long agentId){
		// All five values are fetched up front, even when the SNTP branch alone decides the
		// result.
		int sntpStatus = agentHandler.getSnmpVal(agentId, hmNetSNTPStatus.name, "0").getIntValue();
		int sntpAcceptBroadcasts = agentHandler.getSnmpVal(agentId, hmNetSNTPAcceptBroadcasts.name, "0").getIntValue();
		int sntpOperStatus = agentHandler.getSnmpVal(agentId, hmNetSNTPOperStatus.name, "0").getIntValue();
		
		int ntpOperation = agentHandler.getSnmpVal(agentId, hmNetNTPOperation.name, "0").getIntValue();
		int ntpStatusCode = agentHandler.getSnmpVal(agentId, hmNetNTPStatusCode.name, "0").getIntValue();
				
		// SNTP passes only with all three conditions: status 1, accept broadcasts 2 and oper
		// status 1. Otherwise NTP is tried, needing an operation of 2, 3, 4 or 6 together with
		// status code 1. For example, sntpStatus=1 with acceptBroadcasts=1 fails SNTP;
		// ntpOperation=3 with code 1 then yields "secure", while ntpOperation=5 yields "unsecure".
		if( sntpStatus == 1 && sntpAcceptBroadcasts == 2 && sntpOperStatus == 1 ){
			return "secure";
		}else if( (ntpOperation == 2 || ntpOperation == 3 || ntpOperation == 4 || ntpOperation == 6) && (ntpStatusCode == 1) ){
			return "secure";
		}else{
			return "unsecure";
		}
	}
	
	/*
	 * Returns TRUE if no unsecure rule is found.
	 */
	private boolean evaluateInboundL3RulesStatus(long agentId){
		// Only one column is fetched, to learn whether the table has any rows. An empty table
		// skips the tester and the method returns true.
		MibTable snmpIncomingTable = agentHandler.getSnmpTable(agentId, new String[]{hmSec2FwL3PfInSrcNet.name});
		
		if( snmpIncomingTable.size() > 0 ){
			// The tester receives this handler and the agent id, then one expected value per
			// column. Wildcard "any" is expected on the address, port and protocol columns, and
			// "1" on action and row status.
			FirewallRulesTester rulesTester = new FirewallRulesTester(this, agentId);
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfInSrcNet.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfInDstNet.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfInSrcPort.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfInDstPort.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfInProto.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfInAction.name, "1");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfInRowStatus.name, "1");
			// A true result from seachForUnsecureRules means a matching rule was found, so the
			// direction is reported as not secure.
			if( rulesTester.seachForUnsecureRules() ){
				return false;
			}
		}
		
		return true;
	}
	
	/*
	 * Returns TRUE if no unsecure rule is found.
	 */
	private boolean evaluateOutboundL3RulesStatus(long agentId){
		// Same pattern as the inbound L3 check, applied to the outbound table columns.
		MibTable snmpOutgoingTable = agentHandler.getSnmpTable(agentId, new String[]{hmSec2FwL3PfOutSrcNet.name});
		
		if( snmpOutgoingTable.size() > 0 ){
			FirewallRulesTester rulesTester = new FirewallRulesTester(this, agentId);
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfOutSrcNet.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfOutDstNet.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfOutSrcPort.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfOutDstPort.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfOutProto.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfOutAction.name, "1");
			rulesTester.addMibVarEqualsTest(hmSec2FwL3PfOutRowStatus.name, "1");
			if( rulesTester.seachForUnsecureRules() ){
				return false;
			}
		}
		
		return true;
	}
	
	/*
	 * Returns TRUE if no unsecure rule is found.
	 */
	private boolean evaluateInboundL2RulesStatus(long agentId){
		// Layer-2 inbound check. The row count comes from the source address column, and an empty
		// table returns true.
		MibTable snmpIncomingTable = agentHandler.getSnmpTable(agentId, new String[]{hmSec2FwL2PfInSrcAddr.name});
		
		if( snmpIncomingTable.size() > 0 ){
			// Five tests are registered: source and destination address and protocol expect "any",
			// while action and row status expect "1".
			FirewallRulesTester rulesTester = new FirewallRulesTester(this, agentId);
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfInSrcAddr.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfInDstAddr.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfInProto.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfInAction.name, "1");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfInRowStatus.name, "1");
			if( rulesTester.seachForUnsecureRules() ){
				return false;
			}
		}
		
		return true;
	}
	
	/*
	 * Returns TRUE if no unsecure rule is found.
	 */
	private boolean evaluateOutboundL2RulesStatus(long agentId){
		// Layer-2 outbound check, mirroring the inbound L2 check on the outbound columns.
		MibTable snmpOutgoingTable = agentHandler.getSnmpTable(agentId, new String[]{hmSec2FwL2PfOutSrcAddr.name});
		
		if( snmpOutgoingTable.size() > 0 ){
			FirewallRulesTester rulesTester = new FirewallRulesTester(this, agentId);
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfOutSrcAddr.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfOutDstAddr.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfOutProto.name, "any");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfOutAction.name, "1");
			rulesTester.addMibVarEqualsTest(hmSec2FwL2PfOutRowStatus.name, "1");
			if( rulesTester.seachForUnsecureRules() ){
				return false;
			}
		}
		
		return true;
	}
	
	
	@Override
	protected String evaluateInboundRulesStatus(long agentId) {
		// The && short-circuits, so the L2 table is not queried once L3 has already failed. For
		// example, L3 false gives result false, L2 is skipped, and the method returns "unsecure".
		boolean result = true;
		
		result = result && this.evaluateInboundL3RulesStatus(agentId);
		result = result && this.evaluateInboundL2RulesStatus(agentId);
		
		return (result)? "secure" : "unsecure";
	}
	
	@Override
	protected String evaluateOutboundRulesStatus(long agentId) {
		boolean result = true;
		
		// Same short-circuit order as the inbound check: outbound L3 first, then L2 only if L3
		// passed.
		result = result && this.evaluateOutboundL3RulesStatus(agentId);
		result = result && this.evaluateOutboundL2RulesStatus(agentId);
		
		return (result)? "secure" : "unsecure";
	}


	@Override
	protected String evaluateProtocolStatusSshV1(long agentId) {
		// Always reported as secure
		return "secure";
	}
	
}
