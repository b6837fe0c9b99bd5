/*
 * Computes a per-topic security verdict for a Platform4 device by reading SNMP variables and
 * mapping their integer values to "secure", "unsecure" or, for management access, "unsecurable".
 * The base class calls the overridden evaluate methods, and each method reads its own MIB
 * variables through agentHandler. Several protocol checks share one helper that treats a value of
 * 1 as unsecure. TFTP and the inbound and outbound rules always report secure without reading
 * anything.
 */
package cmf.psm.v1.fsm.platform4.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerSecurityStatus;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;

public class PropertyHandlerSecurityStatus extends AbstractPropertyHandlerSecurityStatus implements Exportable {
	/**
	 * Each declaration names a MIB variable whose name is handed to getSnmpVal. Most are read at
	 * instance "0".
	 */
	private static final MibVariableDeclaration httpSecurityStatusMib             = declareMibVariable("hmSysHTTPEnable");
	private static final MibVariableDeclaration telnetSecurityStatusMib          = declareMibVariable("hmSysTelnetEnable");
	private static final MibVariableDeclaration SnmpV1_SecurityStatusMib         = declareMibVariable("hmNetSNMPv1Status");
	private static final MibVariableDeclaration SnmpV2_SecurityStatusMib         = declareMibVariable("hmNetSNMPv2Status");
	private static final MibVariableDeclaration SshV1_SecurityStatusMib          = declareMibVariable("hmAgentSSHProtocolLevel");
	private static final MibVariableDeclaration SshActiveMib                     = declareMibVariable("hmAgentSSHAdminMode");

	private static final MibVariableDeclaration hmNetSNMPSynchronizeV1V3Status   = declareMibVariable("hmNetSNMPSynchronizeV1V3Status");
	private static final MibVariableDeclaration hmNetSNMPSynchronizeV3V1Status   = declareMibVariable("hmNetSNMPSynchronizeV3V1Status");
	private static final MibVariableDeclaration hmNetHiDiscoveryStatus           = declareMibVariable("hmNetHiDiscoveryStatus");


	private static final MibVariableDeclaration iec61850SecurityStatusMib        = declareMibVariable("hmIEC61850MMSServerAdminStatus");
	private static final MibVariableDeclaration profinetIOSecurityStatusMib      = declareMibVariable("hmPNIOAdminStatus");
	private static final MibVariableDeclaration ethernetIPSecurityStatusMib      = declareMibVariable("hmEtherNetIPAdminStatus");

	private static final MibVariableDeclaration portAccessControlStatus          = declareMibVariable("dot1xPaeSystemAuthControl");
	
	private static final MibVariableDeclaration hmAgentUserDefaultPwdActive      = declareMibVariable("hmAgentUserDefaultPwdActive");

	private static final MibVariableDeclaration hmRMAOperation                   = declareMibVariable("hmRMAOperation");
	
	private static final MibVariableDeclaration hmNetSNTPStatus               = declareMibVariable("hmNetSNTPStatus");
	private static final MibVariableDeclaration hmNetSNTPOperStatus           = declareMibVariable("hmNetSNTPOperStatus");
	private static final MibVariableDeclaration hmNetSNTPClientStatus         = declareMibVariable("hmNetSNTPClientStatus");
	private static final MibVariableDeclaration hmNetSNTPAcceptBroadcasts     = declareMibVariable("hmNetSNTPAcceptBroadcasts");

	private static final MibVariableDeclaration hmNetPTPEnable                = declareMibVariable("hmNetPTPEnable");
	private static final MibVariableDeclaration hmNetPTPIsSynchronized        = declareMibVariable("hmNetPTPIsSynchronized");
	private static final MibVariableDeclaration hmSystemTimeSource            = declareMibVariable("hmSystemTimeSource");

    public PropertyHandlerSecurityStatus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
        setDescription("Security Status of Platform4 Security device");
    }

	/**
	 * A value of 1 reports unsecure and any other value reports secure. If the SNMP read throws,
	 * the result also falls back to secure.
	 */
	private String evaluateProtocolSecurityStatus(long agentId, String protocolStatusMibVar) {
		try {
			int hm2SecOperStat = agentHandler.getSnmpVal(agentId, protocolStatusMibVar, "0").getIntValue();
			return (hm2SecOperStat == 1) ? "unsecure" : "secure";
		} catch (Exception e) {
		}
		return "secure";
	}
    
    /**
     * A positive MIB value decides directly: 1 gives unsecure and 2 or more gives secure. A value
     * of 0, a negative value or a failed read falls through to an actual access test with default
     * SNMP parameters.
     */
    @Override
    protected String evaluateDefaultPasswords(long agentId)
    {
		boolean accessibleWithDefaults;
		try {
			int defaultPwdStatus = agentHandler.getSnmpVal(agentId, hmAgentUserDefaultPwdActive.name, "0").getIntValue();
			if (defaultPwdStatus > 0) {
				return (defaultPwdStatus == 1) ? "unsecure" : "secure";
			}
		} catch (Exception e) {

		}

		accessibleWithDefaults = agentHandler.testAccessWithDefaultSnmpParams(agentId, true, true);
		return accessibleWithDefaults ? "unsecure" : "secure";
    }
    
    @Override
    protected String evaluateProtocolStatusHttp(long agentId)
    {
	    return evaluateProtocolSecurityStatus(agentId, httpSecurityStatusMib.name);
    }
    @Override
    protected String evaluateProtocolStatusTelnet(long agentId)
    {
	    return evaluateProtocolSecurityStatus(agentId, telnetSecurityStatusMib.name);
    }
    /**
     * This returns secure only if none of the four variables equals 1. For example, v1=2, v2=2,
     * V1V3 sync=1 and V3V1 sync=2 gives unsecure. There is no exception handling here, so read
     * failures propagate to the caller.
     */
    @Override
    protected String evaluateProtocolStatusSnmpV1V2(long agentId)
    {
		int snmpV1Status = agentHandler.getSnmpVal(agentId, SnmpV1_SecurityStatusMib.name, "0").getIntValue();
		int snmpV2Status = agentHandler.getSnmpVal(agentId, SnmpV2_SecurityStatusMib.name, "0").getIntValue();

		int snmpSynchronizeV1V3Status = agentHandler.getSnmpVal(agentId, hmNetSNMPSynchronizeV1V3Status.name, "0").getIntValue();
		int snmpSynchronizeV3V1Status = agentHandler.getSnmpVal(agentId, hmNetSNMPSynchronizeV3V1Status.name, "0").getIntValue();

		return (snmpV1Status != 1 && snmpV2Status != 1 && snmpSynchronizeV1V3Status != 1 && snmpSynchronizeV3V1Status != 1)
						? "secure"
						: "unsecure";
    }
    @Override
    protected String evaluateProtocolStatusTftp(long agentId)
    {
	    return "secure";
    }
    
    @Override
    protected String evaluateProtocolStatusIEC61850(long agentId)
    {
	    return evaluateProtocolSecurityStatus(agentId, iec61850SecurityStatusMib.name);
    }
    @Override
    protected String evaluateProtocolStatusProfinet(long agentId)
    {
	    return evaluateProtocolSecurityStatus(agentId, profinetIOSecurityStatusMib.name);
    }
    @Override
    protected String evaluateProtocolStatusEthernetIP(long agentId)
    {
	    return evaluateProtocolSecurityStatus(agentId, ethernetIPSecurityStatusMib.name);
    }

	/**
	 * Only the value 2 counts as secure. Every other value, including 0, is unsecure.
	 */
	@Override
	protected String evaluateHiDiscoveryStatus(long agentId)
	{
		int hiDiscoveryStatus = agentHandler.getSnmpVal(agentId, hmNetHiDiscoveryStatus.name, "0").getIntValue();
		return (hiDiscoveryStatus == 2 ? "secure" : "unsecure");
	}

    /**
     * The mapping is the reverse of the shared helper: 1 is secure, and both other values and read
     * failures are unsecure.
     */
    @Override
    protected String evaluatePortAccessControl802_1X(long agentId)
    {
		try {
			int hm2SecOperStat = agentHandler.getSnmpVal(agentId, portAccessControlStatus.name, "0").getIntValue();
			return (hm2SecOperStat == 1) ? "secure" : "unsecure";
		} catch (Exception e) {
		}
		return "unsecure";
    }
    
    /**
     * SNTP counts as secure only when all four conditions hold in order: status 1, client status
     * 1, accept-broadcasts 2 and oper status 1. The later variables are read only if the earlier
     * conditions pass.
     */
    @Override
    protected String evaluateSntpOrNtpStatus(long agentId)
    {
		int sntpStatus = agentHandler.getSnmpVal(agentId,hmNetSNTPStatus.name,"0").getIntValue();
		if (sntpStatus == 1)
		{
			int sntpClientStatus = agentHandler.getSnmpVal(agentId,hmNetSNTPClientStatus.name,"0").getIntValue();
			if (sntpClientStatus == 1)
			{
				int sntpAcceptBroadcasts = agentHandler.getSnmpVal(agentId,hmNetSNTPAcceptBroadcasts.name,"0").getIntValue();
				if (sntpAcceptBroadcasts == 2)
				{
					int sntpOperStatus = agentHandler.getSnmpVal(agentId,hmNetSNTPOperStatus.name,"0").getIntValue();
					if (sntpOperStatus == 1)
					{
						return "secure";
					}
				}
			}
		}

		// If the SNTP chain fails, PTP is checked next. It must be enabled (value 1), and then
		// either be synchronized (1) or have a system time source of 3. When PTP is disabled the
		// result is unsecure without further reads.
		int ptpStatus = agentHandler.getSnmpVal(agentId,hmNetPTPEnable.name,"0").getIntValue();
		if (ptpStatus == 1)
		{
			int ptpIsSync = agentHandler.getSnmpVal(agentId,hmNetPTPIsSynchronized.name,"0").getIntValue();
			if (ptpIsSync == 1)
			{
				return "secure";
			}

			int timeSource = agentHandler.getSnmpVal(agentId,hmSystemTimeSource.name,"0").getIntValue();
			if (timeSource == 3)
			{
				return "secure";
			}
		}
		 return "unsecure";

    }

	@Override
	protected String evaluateRestrictManagementAccessStatus(long agentId) {

		// An operation value of 0 short-circuits to "unsecurable" before the table is fetched.
		int rmaOperation = agentHandler.getSnmpVal(agentId, hmRMAOperation.name, "0").getIntValue();
		if(rmaOperation == 0){
			return "unsecurable";
		}

		// The table and the station interface address are fetched for every nonzero value.
		// However, only operation value 1 can lead to secure.
		MibTable rmaTable = agentHandler.getSnmpTable(agentId, new String[] { "hmRMAIpAddr", "hmRMANetMask", "hmRMARowStatus" });
		String localAddress = agentHandler.getAssociatedStationInterface(agentId);
		// Secure also requires that the station's own address is covered by an entry and that
		// every entry passes the validity check. Either failure gives unsecure.
		if(rmaOperation == 1 &&
				managementAccesContainsStationIp(localAddress, rmaTable) &&
				managementAccessEntriesAreValid(rmaTable)){
			return "secure";
		}
		return "unsecure";
	}

	@Override
	protected String evaluateInboundRulesStatus(long agentId) {
		return "secure";
	}

	@Override
	protected String evaluateOutboundRulesStatus(long agentId) {
		return "secure";
	}

	@Override
	protected String evaluateProtocolStatusSshV1(long agentId) {
		int sshVersionStatus = agentHandler.getSnmpVal(agentId, SshV1_SecurityStatusMib.name, "0").getIntValue();
		int sshActive = agentHandler.getSnmpVal(agentId, SshActiveMib.name, "0").getIntValue();

		// An admin mode of 2 returns secure regardless of the protocol level. Otherwise only
		// protocol level 2 is secure.
		if (sshActive == 2) {
			return "secure";
		}

		return  (sshVersionStatus == 2) ? "secure" : "unsecure";
	}
}
