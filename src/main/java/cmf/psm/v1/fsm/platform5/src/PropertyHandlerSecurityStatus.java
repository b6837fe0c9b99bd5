package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerSecurityStatus;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;

/**
 * Evaluation of device security status for Platform5 devices. 
 *
 */
public class PropertyHandlerSecurityStatus extends AbstractPropertyHandlerSecurityStatus implements Exportable {

    /**
     * Each declaration registers one MIB variable name. The evaluators read them through .name,
     * mostly at instance "0".
     */
    private static final MibVariableDeclaration httpSecurityStatusMib = declareMibVariable("hm2WebHttpAdminStatus");
    private static final MibVariableDeclaration telnetSecurityStatusMib = declareMibVariable("hm2TelnetServerAdminStatus");
    private static final MibVariableDeclaration SnmpV1_SecurityStatusMib = declareMibVariable("hm2SnmpV1AdminStatus");
    private static final MibVariableDeclaration SnmpV2_SecurityStatusMib = declareMibVariable("hm2SnmpV2AdminStatus");
    private static final MibVariableDeclaration hm2NetHiDiscoveryOperation = declareMibVariable("hm2NetHiDiscoveryOperation");
    private static final MibVariableDeclaration iec61850SecurityStatusMib = declareMibVariable("hm2Iec61850MmsServerAdminStatus");
    private static final MibVariableDeclaration portAccessControlStatus = declareMibVariable("dot1xPaeSystemAuthControl");
    private static final MibVariableDeclaration profinetIOSecurityStatusMib = declareMibVariable("hm2PNIOAdminStatus");
    private static final MibVariableDeclaration ethernetIPSecurityStatusMib = declareMibVariable("hm2EtherNetIPAdminStatus");
    private static final MibVariableDeclaration hm2L3SourceAddress = declareMibVariable("hm2L3SourceAddress");
    private static final MibVariableDeclaration hm2DefaultPolicy = declareMibVariable("hm2DefaultPolicy");
    private static final MibVariableDeclaration hm2L3TargetAddress = declareMibVariable("hm2L3TargetAddress");
    private static final MibVariableDeclaration hm2L3SourcePort = declareMibVariable("hm2L3SourcePort");
    private static final MibVariableDeclaration hm2L3TargetPort = declareMibVariable("hm2L3TargetPort");
    private static final MibVariableDeclaration hm2L3Proto = declareMibVariable("hm2L3Proto");
    private static final MibVariableDeclaration hm2L3Action = declareMibVariable("hm2L3Action");
    private static final MibVariableDeclaration hm2L3RowStatus = declareMibVariable("hm2L3RowStatus");
    private static final MibVariableDeclaration hm2PwdMgmtDefaultPwdActive = declareMibVariable("hm2PwdMgmtDefaultPwdActive");
    private static final MibVariableDeclaration hm2SntpClientAdminState = declareMibVariable("hm2SntpClientAdminState");
    private static final MibVariableDeclaration hm2SntpClientStatus = declareMibVariable("hm2SntpClientStatus");
    private static final MibVariableDeclaration hm2SntpClientOperatingMode = declareMibVariable("hm2SntpClientOperatingMode");
    
    private static final MibVariableDeclaration hm2NtpClientAdminState = declareMibVariable("hm2NtpClientAdminState");
    private static final MibVariableDeclaration hm2NtpOperatingState = declareMibVariable("hm2NtpOperatingState");
    private static final MibVariableDeclaration hm2NtpClientOperatingMode = declareMibVariable("hm2NtpClientOperatingMode");
    
    private static final MibVariableDeclaration hm2PtpEnable = declareMibVariable("hm2PtpEnable");
    private static final MibVariableDeclaration hm2PtpIsSynchronized = declareMibVariable("hm2PtpIsSynchronized");
    
    private static final MibVariableDeclaration hm2RmaOperation = declareMibVariable("hm2RmaOperation");
    
    private static final MibVariableDeclaration hm2L3IfmDirection = declareMibVariable("hm2L3IfmDirection");
    private static final MibVariableDeclaration hm2L3IfmRuleIndex = declareMibVariable("hm2L3IfmRuleIndex");
    private static final MibVariableDeclaration hm2L3IfmRowStatus = declareMibVariable("hm2L3IfmRowStatus");

    /**
     * Protocol value a firewall rule must carry to match the "any" protocol in the secure-rule
     * test.
     */
    private static final String ANY_PROTOCOL = "9";

    public PropertyHandlerSecurityStatus(AgentHandlerIf agentHandler,
            DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Security Status of Platform5 Security device");
    }
    
    /**
     * Shared rule for enable-style admin variables: 1 means enabled and gives "unsecure", and any
     * other value gives "secure". Any exception from the read or the int conversion also gives
     * "secure", so an unsupported variable never flags a protocol.
     */
    private String evaluateProtocolSecurityStatus(long agentId, String protocolStatusMibVar){
        try{
        int protocolStatus = agentHandler.getSnmpVal(agentId, protocolStatusMibVar, "0").getIntValue();
        return (protocolStatus==1)?"unsecure":"secure";
        }
        catch(Exception e){
            return "secure";
        }

    }

    /**
     * Default passwords are unsecure.
     * Checks if default passwords are set by evaluating mib variable hm2PwdMgmtDefaultPwdActive 
     * @param agentId
     * @return UNSECURE if either of the mib variable for password is default else SECURE.    
     */
    @Override
    protected String evaluateDefaultPasswords(long agentId) {
        // get value from mib variable hm2PwdMgmtDefaultPwdActive
        int defaultPwdStatus = agentHandler.getSnmpVal(agentId, hm2PwdMgmtDefaultPwdActive.name, "0").getIntValue();
        // Only 1 marks a default password. Unlike the shared protocol helper, a failed read is not
        // caught here and propagates to the caller.
        return (defaultPwdStatus == 1) ? "unsecure" : "secure";
    }

    /**
     * Http protocol is unsecure.
     * Checks if Http protocol is enabled by evaluating mib variable hm2WebHttpAdminStatus
     * @param agentId
     * @return UNSECURE if either of the mib variable for http is enable else SECURE.    
     */
    @Override
    protected String evaluateProtocolStatusHttp(long agentId) {
        return evaluateProtocolSecurityStatus(agentId, httpSecurityStatusMib.name);
    }

    /**
     * Telnet protocol is unsecure.
     * Checks if telnet protocol is enabled by evaluating mib variable hm2TelnetServerAdminStatus
     * @param agentId
     * @return UNSECURE if either of the mib variable for telnet is enable else SECURE.    
     */
    @Override
    protected String evaluateProtocolStatusTelnet(long agentId) {
        return evaluateProtocolSecurityStatus(agentId, telnetSecurityStatusMib.name);
    }

    /**
     * SNTP or NTP Client is unsecure.
     * Checks if SNTP/NTP Client/PTP with any usable Server is enabled by evaluating mib variable hm2SntpClientAdminState and hm2NtpClientAdminState and hm2PtpEnable
     * 
     * Evaluation criteria for SNTP protocol to be secure,(logical combination of and operations)
     * 1. SNTP client is activated
     * 2. SNTP client operation mode is SNTP
     * 3. synchronization status is synchronizedStratum5
     *   
     * Evaluation criteria for NTP protocol to be secure, (logical combination of and operations)
     * 1. NTP client is activated
     * 2. NTP client operation mode is accept broadcast option
     * 3. NTP clients synchronization status is synchronizedStratum3 when accepting messages via unicast/broadcasts
     *   or NTP clients synchronization status is synchronizedStratum4 when accepting messages via unicast 
     *   or NTP clients synchronization status is synchronizedStratum5                     
     * 
     * Evaluation criteria for PTP protocol to be secure, (logical combination of and operations) 
     * 1. PTP should be enabled
     * 2. deviceIsSynchronized mode is true
     *  
     * @param agentId
     * @return SECURE if any of the SNTP, NTP or PTP criteria is met else UNSECURE.    
     */
    @Override
    protected String evaluateSntpOrNtpStatus(long agentId) {
        // An empty value marks the variable as absent, and that protocol's check is then skipped.
        // The checks run NTP, then SNTP, then PTP, and the first one that passes returns at once,
        // so later variables are not read.
        MibVariable hm2SntpClientAdminStateVar = agentHandler.getSnmpVal(agentId, hm2SntpClientAdminState.name, "0");
        MibVariable hm2NtpClientAdminStateVar = agentHandler.getSnmpVal(agentId, hm2NtpClientAdminState.name, "0");
        
        if (!"".equals(hm2NtpClientAdminStateVar.getValue())) 
        {
            // If NTP supported, evaluates Ntp Admin status. 
            int ntpStatus = hm2NtpClientAdminStateVar.getIntValue(); // get value from mib variable hm2NtpClientAdminState
            int ntpAcceptBroadcasts = agentHandler.getSnmpVal(agentId, hm2NtpClientOperatingMode.name, "0").getIntValue(); // get value from mib variable hm2NtpClientOperatingMode
            int ntpOperState = agentHandler.getSnmpVal(agentId, hm2NtpOperatingState.name, "0").getIntValue(); // get value from mib variable hm2NtpOperatingState
            
            // NTP passes only with admin state 1, operating mode 1 and operating state 3, 4 or 5.
            // For example, admin 1, mode 1, state 2 falls through to the SNTP check.
            if (ntpStatus == 1 && ntpAcceptBroadcasts == 1 && (ntpOperState == 3 || ntpOperState == 4 || ntpOperState == 5)) { 
                return "secure"; 
            }
        }

        if (!"".equals(hm2SntpClientAdminStateVar.getValue())) {

            int sntpClientAdminStatus = hm2SntpClientAdminStateVar.getIntValue();
            int sntpClientOperMode = agentHandler.getSnmpVal(agentId, hm2SntpClientOperatingMode.name, "0").getIntValue();
            int sntpClientStatus = agentHandler.getSnmpVal(agentId, hm2SntpClientStatus.name, "0").getIntValue();
            // SNTP passes only with admin state 1, operating mode 1 and client status exactly 5.
            if (sntpClientAdminStatus == 1 && sntpClientOperMode == 1 && sntpClientStatus == 5) {
                return "secure";
            }
        }

        // PTP is read only after both NTP and SNTP have failed or are absent.
        MibVariable hm2PtpEnableStateVar = agentHandler.getSnmpVal(agentId, hm2PtpEnable.name, "0");
        if (!"".equals(hm2PtpEnableStateVar.getValue())) 
        {
            int ptp = hm2PtpEnableStateVar.getIntValue();
            int ptpIsSync = agentHandler.getSnmpVal(agentId, hm2PtpIsSynchronized.name, "0").getIntValue(); // get value from mib variable hm2PtpIsSynchronized
            if (ptp == 1 && ptpIsSync == 1) 
            { // if ptp status is 'sync' then return synchronized
                return "secure";
            }
        }
        // Reached when no time protocol is supported or none meets its criteria.
        return "unsecure";
    }

    @Override
    protected String evaluateRestrictManagementAccessStatus(long agentId) {
        int restrictManagementAccessValue = agentHandler.getSnmpVal(agentId, hm2RmaOperation.name, "0").getIntValue();
        agentHandler.getAssociatedStationInterface(agentId);
        MibTable rmaTable = agentHandler.getSnmpTable(agentId, new String[]{"hm2RmaIpAddr", "hm2RmaPrefixLength", "hm2RmaRowStatus"});
        // Both conditions are required: operation must be 1 and the management access table must
        // pass managementAccessEntriesAreValid. Either failing gives "unsecure".
        if ((restrictManagementAccessValue == 1) && managementAccessEntriesAreValid(rmaTable)) {
            return "secure";
        } else {
            return "unsecure";
        }
    }

    /**
     * SnmpV1/V2 protocol is unsecure.
     * Checks if snmpV1/V2 protocol is enabled by evaluating mib variable hm2SnmpV1AdminStatus and hm2SnmpV2AdminStatus
     * @param agentId
     * @return UNSECURE if either of the mib variable for snmp is enable else SECURE.    
     */
    @Override
    protected String evaluateProtocolStatusSnmpV1V2(long agentId) {
        // get value from mib variable hm2SnmpV1AdminStatus
        int snmpV1Status = agentHandler.getSnmpVal(agentId, SnmpV1_SecurityStatusMib.name, "0").getIntValue();
        // get value from mib variable hm2SnmpV2AdminStatus
        int snmpV2Status = agentHandler.getSnmpVal(agentId, SnmpV2_SecurityStatusMib.name, "0").getIntValue();
        // V1 or V2 enabled on its own is enough for "unsecure". Read failures are not caught here,
        // unlike the shared helper.
        return (snmpV1Status == 1 || snmpV2Status == 1) ? "unsecure" : "secure"; // if either of the mib variables is enabled then return UNSECURE else return SECURE. 
    }

    /**
     * Tftp protocol status.
     * Tftp is always reported as secure on this device.
     * @param agentId
     * @return SECURE.    
     */
    @Override
    protected String evaluateProtocolStatusTftp(long agentId) {

        // Fixed result; no MIB variable is read.
        return "secure";

    }

    /**
     * IEC61850 protocol is unsecure.
     * Checks if iec61850 protocol is enabled by evaluating mib variable hm2Iec61850MmsServerAdminStatus
     * @param agentId
     * @return UNSECURE if either of the mib variable for iec61850 is enable else SECURE.    
     */
    @Override
    protected String evaluateProtocolStatusIEC61850(long agentId) {
        return evaluateProtocolSecurityStatus(agentId, iec61850SecurityStatusMib.name);
    }

    /**
     * Profinet protocol is unsecure.
     * Checks if profinet protocol is enabled by evaluating mib variable hm2PNIOAdminStatus
     * @param agentId
     * @return UNSECURE if either of the mib variable for profinet is enable else SECURE.    
     */
    @Override
    protected String evaluateProtocolStatusProfinet(long agentId) {
        return evaluateProtocolSecurityStatus(agentId, profinetIOSecurityStatusMib.name);
    }

    /**
     * EthernetIP protocol is unsecure.
     * Checks if ethernetIP protocol is enabled by evaluating mib variable hm2EtherNetIPAdminStatus
     * @param agentId
     * @return UNSECURE if either of the mib variable for ethernetip is enable else SECURE.    
     */
    @Override
    protected String evaluateProtocolStatusEthernetIP(long agentId) {
        return evaluateProtocolSecurityStatus(agentId, ethernetIPSecurityStatusMib.name);
    }

    
    /**
     * HiDiscovery feature of the device is unsecure.
     * Checks if hidiscovery feature is enabled by evaluating mib variable hm2NetHiDiscoveryOperation
     * @param agentId
     * @return UNSECURE if either of the mib variable for hidiscovery is enable else SECURE.    
     */
    @Override
    protected String evaluateHiDiscoveryStatus(long agentId) {
        return evaluateProtocolSecurityStatus(agentId, hm2NetHiDiscoveryOperation.name);
    }

    /**
     * Firewall rules status of a device.
     * THis method evaluates the inbound or outbound (based on rule direction received through the parameter)
     * by evaluating mib variables hm2DefaultPolicy, hm2L3IfmDirection, hm2L3IfmRuleIndex, hm2L3IfmRowStatus, hm2L3SourceAddress 
     * @param agentId
     * @return UNSECURE if the default policy is 1 or if any mapped rule does not match criteria else SECURE.    
     */
    private String evaluateRulesStatus(long agentId, int ruleDirection) //i.e. inbound and outbound rules have same logic
    {
        // Compared as a string: only an exact "1" gives "unsecure" at once, before any table is
        // read.
        String hm2DefaultPolicyVal = agentHandler.getSnmpVal(agentId, hm2DefaultPolicy.name, "0").getValue();

        if (hm2DefaultPolicyVal.equals("1")) {
            return "unsecure";
        }

        // These two tables are read only to test for content. If either is empty, no rule is
        // examined and the result is "secure".
        MibTable snmpRuleTable = agentHandler.getSnmpTable(agentId, new String[]{hm2L3SourceAddress.name});
        MibTable ruleIfMappingTable = agentHandler.getSnmpTable(agentId, new String[]{hm2L3IfmRuleIndex.name});

        if (snmpRuleTable.size() > 0 && ruleIfMappingTable.size() > 0) {

            // Evaluate rules in firewall rules table
            FirewallRulesTester rulesTester = new FirewallRulesTester(this, agentId);      
            // tested mib values for a secure rule:
            rulesTester.addMibVarEqualsTest(hm2L3SourceAddress.name, "any");
            rulesTester.addMibVarEqualsTest(hm2L3TargetAddress.name, "any");
            rulesTester.addMibVarEqualsTest(hm2L3SourcePort.name, "any");
            rulesTester.addMibVarEqualsTest(hm2L3TargetPort.name, "any");
            rulesTester.addMibVarEqualsTest(hm2L3Proto.name, ANY_PROTOCOL); 
            rulesTester.addMibVarEqualsTest(hm2L3RowStatus.name, "1"); //rule status 1 corresponds to 'Active'
            rulesTester.addMibVarEqualsTest(hm2L3Action.name, "1"); // action 1 corresponds to ACCEPT

            // evaluate if firewall rules are unsecure according the reference model
            MibTable mappingTable = agentHandler.getSnmpTable(agentId, new String[]{hm2L3IfmRowStatus.name, hm2L3IfmRuleIndex.name, hm2L3IfmDirection.name});
            if (rulesTester.searchForUnsecureMappingRules(mappingTable, ruleDirection, -1)) {
                return "unsecure";
            }
        }

        // Reached when there are no rules or no mappings, or when no mapped rule is found
        // unsecure.
        return "secure";

    }

    /**
     * Port controlled access status of a device.
     * Evaluates the value of  mib variable dot1xPaeSystemAuthControl
     * @param agentId
     * @return UNSECURE if the mib variable is either not configured or if its value is not set to 1 else SECURE.   
     */
    @Override
    protected String evaluatePortAccessControl802_1X(long agentId) {
        // The fallback is the reverse of the shared helper: only 1 is "secure", and a failed read
        // counts as "unsecure".
        try {
            int authControlStatus = agentHandler.getSnmpVal(agentId, portAccessControlStatus.name, "0").getIntValue();
            return (authControlStatus == 1) ? "secure" : "unsecure";
        } catch (Exception e) {
            return "unsecure";
        }
    }


    /**
     * Inbound rules status of a device.
     * @param agentId
     * @return UNSECURE if the value of the following mib variables matches certain criteria else SECURE.  
     * 
     */
        
    @Override
    protected String evaluateInboundRulesStatus(long agentId) {
        // Direction 1 selects the inbound mapping rows.
        return evaluateRulesStatus(agentId, 1);
    }

     /**
     * Outbound rules status of a device.
     * @param agentId
     * @return UNSECURE if the value of the following mib variables matches certain criteria else SECURE.  
     * 
     */
    @Override
    protected String evaluateOutboundRulesStatus(long agentId) {
        // Direction 2 selects the outbound mapping rows.
        return evaluateRulesStatus(agentId, 2);
    }

    /**
     * SSHV1 protocol status i.e SSH Version 1 Server
     * @param agentId
     * @return always SECURE    
     */
    @Override 
    protected String evaluateProtocolStatusSshV1(long agentId) 
    {
        // Fixed result; no MIB variable is read.
        return "secure";
    }

}
