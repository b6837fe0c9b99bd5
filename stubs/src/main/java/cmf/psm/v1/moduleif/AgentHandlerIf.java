// Stand-in for the host program's module API: the host's access to a device agent (SNMP, Modbus/TCP, HiDiscovery, HTTP, TCP).
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ExceptionPsm;
import cmf.psm.v1.moduleif.dto.HiDiscoveryParams;
import cmf.psm.v1.moduleif.dto.HttpOperation;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModbusDeviceIdentity;

public interface AgentHandlerIf {

    MibVariable getSnmpVal(long agentId, String mibVariable, String instance);

    MibVariable getSnmpValWithOid(long agentId, String oidWithInstance);

    MibVariableList getSnmpVals(long agentId, String[] mibVariablesWithInstance);

    MibTable getSnmpTable(long agentId, String... mibVariables);

    boolean setSnmpVal(long agentId, String mibVariable, String instance, String value);

    String getSnmpIpAddress(long agentId, String addrMib, String addrTypeMib, String instance) throws InterruptedException, ExceptionPsm;

    void setSnmpIpAddress(long agentId, String addrMib, String addrTypeMib, String instance, String value) throws ExceptionPsm;

    String resolveMibName(long agentId, String mibName);

    String resolveOidStr(long agentId, String oid);

    String getIpAddr(long agentId);

    String getMacAddr(long agentId);

    void setMacAddr(long agentId, String macAddr);

    void setSnmpNameSpaces(long agentId, String nameSpaces);

    ModbusDeviceIdentity modbusTcpReadDeviceIdentity(long agentId, boolean basicOnly);

    boolean checkAcceptOnTcpPort(long agentId, int tcpPort);

    String httpOperation(long agentId, HttpOperation operation);

    String oidStrToMacAddrStr(String oidSuffix);

    String getMauType(String mauTypeValue);

    String getMauDuplex(String mauTypeValue);

    String getMauMediaType(String mauTypeValue);

    String getAssociatedStationInterface(long agentId);

    boolean testAccessWithDefaultSnmpParams(long agentId, boolean readAccess, boolean writeAccess);

    String hiDiscoveryGetMacAddr(long agentId, int timeoutMs);

    HiDiscoveryParams hiDiscoveryGetAllParams(long agentId);
}
