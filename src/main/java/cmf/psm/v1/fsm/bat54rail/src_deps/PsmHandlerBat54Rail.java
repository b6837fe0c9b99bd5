/*
 * Builds this device family's management model from SNMP reads and computes a few wireless and
 * gateway properties when they are requested. initDeviceData reads the product variant, product
 * name and active firmware version, and sets maxPortNumber, which buildPorts later uses to limit
 * wired ports. buildPorts creates the Agent and Interface containers, the wired Port containers,
 * and the WlanPortContainer parents with nested WlanPort children. addMoreProperties and
 * postProcessing attach the properties that wireless ports share. getValue handles
 * signal-to-noise, SSID, radio channel and default gateway with live SNMP reads, and passes every
 * other property type to the superclass.
 */
package cmf.psm.v1.fsm.bat54rail.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractHmUnifiedLcosPsmHandler;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The superclass is parameterized by BuildDeviceData, and createDeviceData supplies instances of
 * that type; agentHandler, deviceHandler and LOGGER are inherited members.
 */
public class PsmHandlerBat54Rail extends
    AbstractHmUnifiedLcosPsmHandler<BuildDeviceData> {

  public PsmHandlerBat54Rail(final IClientModuleContext clientModuleContext) {
    super(clientModuleContext);
  }

  /**
   * Runs in stages: capability probes for dot1q and GVRP, then agent and interface properties,
   * then wired ports from ifTable, then port names from the LAN status table, then wireless
   * containers from several WLAN status tables. Later stages read maps and flags filled by earlier
   * ones, so the stages must stay in this order.
   */
  @Override
  protected void buildPorts(final BuildDeviceData deviceData) {
    ModelContainer device = deviceData.device;
    long agentId = deviceData.agentId;
    boolean lldpNeighbourListSupport = false;
    ModelContainer agent = device.addContainer("Agent");
    String MACAddress = "";
    boolean supportsDot1qVlans = false;
    boolean supportsDot1qPortGvrp = false;
    String dot1qVlanVersion = agentHandler.getSnmpVal(agentId, "dot1qVlanVersionNumber", "0")
        .getValue();
    // Any non-empty VLAN version value counts as dot1q support; only an empty string counts as no
    // support.
    if (!dot1qVlanVersion.equals("")) {
      supportsDot1qVlans = true;
    }

    if (supportsDot1qVlans) {
      String dot1qGvrpStatus = agentHandler.getSnmpVal(agentId, "dot1qGvrpStatus", "0").getValue();
      // When the GVRP status object answers, the agent gets the fixed value "Off" rather than the
      // value that was read.
      if (!dot1qGvrpStatus.equals("")) {
        agent.addPropertyWithValue("GvrpStatus", "Off");
      }
      MibTable dot1qPortGvrpTable =
          agentHandler.getSnmpTable(agentId, new String[]{"dot1qPortGvrpStatus"});
      // Per-port GVRP counts as supported when the table has at least one row, and it is probed
      // only when dot1q is supported.
      if (dot1qPortGvrpTable.getMibVarLists().size() > 0) {
        supportsDot1qPortGvrp = true;
      }
    }

    String serialNumber =
        agentHandler.getSnmpVal(agentId, "hmStatusHardwareInfoSerialNumber", "0").getValue();
    // The serial number property is added only when the read returns a non-null, non-empty string.
    if (serialNumber != null && !serialNumber.isEmpty()) {
      device.addPropertyWithValue("ChassisSerialNumber", serialNumber);
    }
    String wlanCountry =
        agentHandler.getSnmpVal(agentId, "hmSetupWlanCountry", "0").getEnumStrValue();

    device.addPropertyWithValue("WlanCountry", wlanCountry);
    // Defaults to instance "1". The loop picks the firmware row whose status equals "1"; if
    // several rows match, the last one wins.
    String swInstance = "1";

    MibTable firmWareActiveTable =
        agentHandler.getSnmpTable(agentId, "hmFirmwareTableFirmsafeEntryStatus");

    for (MibVariableList firmWareActiveEntry : firmWareActiveTable.getMibVarLists()) {
      if (firmWareActiveEntry.getValue(0).equals("1")) {
        swInstance = firmWareActiveEntry.getInstance(0);
      }
    }
    String swVersion = agentHandler.getSnmpVal(agentId,
        "hmFirmwareTableFirmsafeEntryVersion", swInstance).getValue();

    int factor = 100;
    int swVersionInt;

    String swVersionNumber = swVersion;
    // Drops the second dot and scales the result, for example "7.54.0100" gives "7.540100", which
    // times 1000 is 7540. A single-dot value such as "8.00" uses factor 100 and gives 800.
    int pos = swVersion.indexOf(".");
    if (pos != -1) {
      pos = swVersion.indexOf(".", pos + 1);
      if (pos != -1) {
        swVersionNumber = swVersion.substring(0, pos)
            + swVersion.substring(pos + 1, swVersion.length());
        factor = 1000;
      }
    }
    try {
      swVersionInt =
          (int) (Float.parseFloat(swVersionNumber) * factor);
    } catch (Exception e) {
      // An unparseable version falls back to 700, so it counts as new software at the check below.
      swVersionInt = 700;
    }

    boolean newSoftware = true;
    if (swVersionInt < 700) {
      newSoftware = false;
    }
    int maxPortNumber = deviceData.maxPortNumber;
    agent.addPropertyWithValue("FirmwareVersionNumber", swVersionInt + "");
    agent.addPropertyWithValue("FirmwareVersion", swVersion);
    // Adds the Vlans property only if it is absent, because addMoreProperties later makes every
    // wireless port depend on it.
    if (agent.getProperty("Vlans") == null) {
      agent.addProperty("Vlans");
    }
    ModelContainer interfaceContainer = agent.addContainer("Interface");
    interfaceContainer.addPropertyWithValue("IpAddress", agentHandler.getIpAddr(agentId));
    // ipAdEntNetMask rows are indexed by IP address, so the agent's own address selects its mask.
    String netMask = agentHandler
        .getSnmpVal(agentId, "ipAdEntNetMask", agentHandler.getIpAddr(agentId)).getValue();
    interfaceContainer.addPropertyWithValue("NetMask", netMask);
    interfaceContainer.addProperty("DefaultGateway");
    // get the MAC addresses of the agent
    String macAddr;
    // The isRailBat300 flag chooses interface index 2 instead of 1 for the agent MAC. The value is
    // also stored with the agent handler.
    if (deviceData.isRailBat300) {
      macAddr = agentHandler.getSnmpVal(agentId, "ifPhysAddress", "2").getValue();
    } else {
      macAddr = agentHandler.getSnmpVal(agentId, "ifPhysAddress", "1").getValue();
    }
    interfaceContainer.addPropertyWithValue("MacAddress", macAddr);
    agentHandler.setMacAddr(agentId, macAddr);

    // build first the lan ports
    boolean supportsDot1d           = false;
    // Maps each ifIndex to the bridge port number taken from the last OID component of its row.
    // For a duplicate ifIndex the first mapping is kept. supportsDot1d becomes true only if the
    // table has at least one row, so the map is empty exactly when supportsDot1d is false.
    Map<Integer, Integer> dictDot1d = new HashMap<Integer, Integer>();
    MibTable dot1dTable = agentHandler.getSnmpTable(agentId, "dot1dBasePortIfIndex");
    for (MibVariableList portIfIndex : dot1dTable.getMibVarLists()) {
      int keyIfIndex = portIfIndex.getIntValue(0);
      if (!dictDot1d.containsKey(keyIfIndex)) {
        dictDot1d.put(keyIfIndex, Integer.valueOf(portIfIndex.getOidFromEnd(0, 1)));
      }
      supportsDot1d = true;
    }

    MibTable lldpLocPortIdList = agentHandler.getSnmpTable(agentId, "lldpLocPortId");

    MibTable ifTable =
        agentHandler.getSnmpTable(agentId, new String[]{"ifType", "ifPhysAddress", "ifDescr"});

    device.addPropertyWithValue("PortsPerModule", "0");
    boolean portsIgnoreWlanInterfaces = true;
    int portNumber = 0;
    int staticPortNumber = 0;
    // The listed interface types are skipped before the port-limit check, so they never end the
    // loop. Type 71 is skipped because portsIgnoreWlanInterfaces is fixed to true here.
    for (MibVariableList type : ifTable.getMibVarLists()) {
      int ifIndex = Integer.valueOf(type.getOidFromEnd(0, 1));
      int portType = type.getIntValue(0);
      if (portType == 23 || portType == 24
          || portType == 131 || portType == 135
          || portType == 210
          || (portsIgnoreWlanInterfaces && portType == 71)) {
        continue;
      }
      // Once an ifIndex exceeds maxPortNumber, all later rows are ignored. A negative
      // maxPortNumber disables the limit. Type 1 is tested only after this point, so a type-1 row
      // past the limit still ends the loop.
      if (ifIndex > maxPortNumber && maxPortNumber >= 0) {
        break;
      }
      if (portType == 1) {
        continue;
      }
      // With a bridge table, the bridge port number becomes the container instance, and interfaces
      // missing from the map get no Port at all. Without a bridge table, ports are numbered 1, 2,
      // 3 in row order.
      portNumber = 1;
      if (supportsDot1d) {
        if (dictDot1d.containsKey(ifIndex)) {
          portNumber = dictDot1d.get(ifIndex);
        } else {
          continue;
        }
      } else {
        staticPortNumber++;
        portNumber = staticPortNumber;
      }

      ModelContainer p =
          device.addContainerWithInstance("Port", portNumber + "");
      p.addPropertyWithValue("PortNumber", portNumber + "");
      p.addPropertyWithValue("PortIfIndex", ifIndex + "");
      if (dictDot1d.containsKey(ifIndex)) {
        p.addPropertyWithValue("PortDot1dPortNumber", dictDot1d.get(ifIndex).toString());
      }
      p.addPropertyWithValue("PortMacAddress", type.getValue(1));
      // Ends up holding the MAC of the last wired port built. addMoreProperties copies it onto
      // every wireless port.
      MACAddress = type.getValue(1);

      if (supportsDot1qVlans) {
        p.addPropertyWithValue("PortVlanId", "1");
        p.addPropertyWithValue("PortVlanIngressFiltering", "Off");
        if (supportsDot1qPortGvrp) {
          p.addPropertyWithValue("PortVlanGvrpStatus", "Off");
        }
      }

      // Uses the last OID component of each LLDP row as its local port index. With a bridge map,
      // the index must equal the bridge port number. With an empty map, supportsDot1d is false, so
      // pNumber is the ifIndex: for example ifIndex 3 matches the LLDP row ending in 3.
      for (MibVariableList lldpPortId : lldpLocPortIdList.getMibVarLists()) {
        int lldpPortIndex = Integer.valueOf(lldpPortId.getOidFromEnd(0, 1));
        int pNumber;
        if (supportsDot1d) {
          pNumber = portNumber;
        } else {
          pNumber = ifIndex;
        }
        if ((dictDot1d.containsKey(ifIndex)
             && (lldpPortIndex == dictDot1d.get(ifIndex)))
            || (dictDot1d.isEmpty() && lldpPortIndex == pNumber)) {
          String portId = lldpPortId.getValue(0);
          p.addPropertyWithValue("PortLldpPortId", portId);
          p.addPropertyWithValue("PortLldpPortIndex", lldpPortIndex + "");
          if (lldpNeighbourListSupport) {
            p.addContainer("PortLldpNeighbourList");
          }
        }
      }

      // Only bridge-mapped ports get a PortRedundancy container.
      if (dictDot1d.containsKey(ifIndex)) {
        p.addContainer("PortRedundancy");
      }

    }

    // Pairs LAN status rows with Port containers by position: the nth status row names the nth
    // Port in list order. Status rows left over after the ports run out are ignored.
    Iterator<ModelContainer> propListPortIter =
        device.getContainerList("Port").iterator();
    MibTable staLanInterfacesTable =
        agentHandler.getSnmpTable(agentId,
            new String[]{"hmStatusLanInterfacesEntryIfc", "hmStatusLanInterfacesEntryLinkActive"});
    for (MibVariableList staLanInterfacesEntry : staLanInterfacesTable.getMibVarLists()) {
      if (propListPortIter.hasNext()) {
        ModelContainer p = propListPortIter.next();
        if (p != null) {
          p.addPropertyWithValue("PortName", staLanInterfacesEntry.getValue(0));
          p.addContainerWithInstance("LanPortInstance", staLanInterfacesEntry.getInstance(0));
        }
      }
    }
    // -------------- wlan handling ------------------

    Map<String, Integer> dictMacIf   = new HashMap<String, Integer>();
    // Two lookups for later ifIndex resolution. New software keys interfaces by a "a-b"
    // logical-network label parsed from ifDescr; old software keys them by MAC address.
    Map<String, Integer> dictLogNetIf = new HashMap<String, Integer>();
    // Re-reads ifTable with different columns. The ifType column is at position 2 only in the
    // new-software layout, and the point-to-point loop further down relies on that.
    if (newSoftware) {
      ifTable =
          agentHandler.getSnmpTable(agentId, new String[]{"ifIndex", "ifDescr", "ifType"});
    } else {
      ifTable =
          agentHandler.getSnmpTable(agentId, new String[]{"ifIndex", "ifPhysAddress"});
    }
    if (newSoftware) {
      for (MibVariableList logNetIfEntry : ifTable.getMibVarLists()) {
        if (logNetIfEntry.getIntValue(2) != 71) {
          continue;
        }

        String ifDescr = logNetIfEntry.getValue(1);
        // Only type-71 rows whose description contains "Logical Network" are mapped.
        if (!ifDescr.contains("Logical Network")) {
          continue;
        }
        String logNet = "";
        // With "#", the last character is the network id, and the first number not yet used is
        // placed before it: "…#2" gives "1-2", or "2-2" if "1-2" is already taken. Otherwise the
        // first digits-hyphen-digits pair is taken, so "Logical Network 1-3" gives "1-3". In that
        // branch m.group() throws IllegalStateException when the description has no such pair.
        if (ifDescr.contains("#")) {
          char netId = ifDescr.charAt(ifDescr.length() - 1);
          int netNo = 1;
          do {
            logNet = netNo + "-" + netId;
            netNo++;
          } while (dictLogNetIf.containsKey(logNet));
        } else {
          Matcher m = Pattern.compile("\\d+-\\d+").matcher(ifDescr);
          m.find();
          logNet = m.group();
        }
        int ifIndex = logNetIfEntry.getIntValue(0);
        dictLogNetIf.put(logNet, ifIndex);
      } // for (MibVariableList logNetIfEntry : ifTable.getMibVarLists())
    } else {
      // Maps each MAC to its ifIndex; for a repeated MAC the later row overwrites the earlier one.
      for (MibVariableList macAddrEntry : ifTable.getMibVarLists()) {
        int ifIndex = macAddrEntry.getIntValue(0);
        macAddr = macAddrEntry.getValue(1);
        dictMacIf.put(macAddr, ifIndex);
      }
    }
    Map<String, String> dictWlanMacAddr = new HashMap<String, String>();
    Map<String, String> dictWlanOperStatus = new HashMap<String, String>();
    Map<String, String> dictWlanRadioBand = new HashMap<String, String>();
    Map<String, String> dictWlanRadioChannel = new HashMap<String, String>();

    MibTable wlanTable = agentHandler.getSnmpTable(
        agentId,
        new String[]{"hmStatusWlanIfcsEntryIfc",
                     "hmStatusWlanIfcsEntryMacAddress",
                     "hmStatusWlanIfcsEntryOperating"
        }
    );
    // An interface name present in dictWlanMacAddr is treated later as a physical radio; a network
    // name absent from it is treated as a virtual network.
    for (MibVariableList wlanEntry : wlanTable.getMibVarLists()) {
      String wlanInterface = wlanEntry.getValue(0);
      String wlanMacAddr = wlanEntry.getValue(1);
      String wlanOper = wlanEntry.getValue(2);
      dictWlanMacAddr.put(wlanInterface, wlanMacAddr);
      dictWlanOperStatus.put(wlanInterface, wlanOper);
    }

    List<String> wlansList = new ArrayList<String>();
    wlanTable = agentHandler.getSnmpTable(
        agentId,
        new String[]{"hmStatusWlanWlanParameterEntryIfc",
                     "hmStatusWlanWlanParameterEntryRadioBand",
                     "hmStatusWlanWlanParameterEntryRadioChannel"
        }
    );
    // wlansList keeps the row order of the parameter table so that the error table can be matched
    // to it by position.
    for (MibVariableList wlanEntry : wlanTable.getMibVarLists()) {
      String wlanInterface = wlanEntry.getValue(0);
      String wlanRadioBand = wlanEntry.getValue(1);
      String wlanRadioChannel = wlanEntry.getValue(2);
      wlansList.add(wlanInterface);
      dictWlanRadioBand.put(wlanInterface, wlanRadioBand);
      dictWlanRadioChannel.put(wlanInterface, wlanRadioChannel);
    }
    Map<String, String> dictWlanAccessPointErrorsInstance = new HashMap<String, String>();
    MibTable accesPointTableErrors = agentHandler.getSnmpTable(
        agentId,
        new String[]{"hmStatusWlanErrorsEntryIfc"});

    // The kth error-table row's instance is stored under the kth interface name from wlansList.
    for (int k = 0; k < accesPointTableErrors.getMibVarLists().size(); k++) {
      dictWlanAccessPointErrorsInstance.put(wlansList.get(k),
          accesPointTableErrors.getMibVarLists().get(k).getInstance(0));
    }
    int wlanPortNumber = 0;
    wlanTable = agentHandler.getSnmpTable(
        agentId,
        new String[]{"hmStatusWlanNetworksEntryIfc",
                     "hmStatusWlanNetworksEntryOperating",
                     "hmStatusWlanNetworksEntryNetworkName",
                     "hmStatusWlanNetworksEntryNumStations"
        }
    );

    // wlanPortNumber counts every row, including skipped ones, so radio container instances follow
    // row position. Column 1's instance becomes WlanPortInstance, which getValue later uses for
    // SSID and channel reads.
    for (MibVariableList wlanEntry : wlanTable.getMibVarLists()) {
      wlanPortNumber++;
      String wlanInterface = wlanEntry.getValue(0);
      String instance = wlanEntry.getInstance(1);
      ModelContainer wlanPort = null;
      ModelContainer vWlanPort;
      String logNet;
      if (!dictWlanMacAddr.containsKey(wlanInterface)) {
        // Virtual network: the third-to-last character of the name selects the parent radio and
        // the last character is the network id. A name ending in "1-3" gives parent "1", child
        // "1.3" and label "1-3". If no earlier row created that parent, the row is skipped.
        String parentPort = wlanInterface.charAt(wlanInterface.length() - 3) + "";
        ModelContainer parentWlanPort =
            device.getContainerWithInstance("WlanPortContainer", parentPort);
        if (parentWlanPort == null) {
          continue;
        }
        String id = wlanInterface.charAt(wlanInterface.length() - 3) + "."
            + wlanInterface.charAt(wlanInterface.length() - 1);
        vWlanPort = parentWlanPort.addContainerWithInstance("WlanPort", id);
        vWlanPort.addPropertyWithValue("WlanPortNetworkId",
            wlanInterface.charAt(wlanInterface.length() - 1) + "");
        vWlanPort.addPropertyWithValue("PortMediaType", "Wireless");
        logNet = wlanInterface.substring(wlanInterface.length() - 3, wlanInterface.length());
      } else {
        // Physical radio: creates the WlanPortContainer with the row counter as instance, plus a
        // first child "N.1" with network id 1. Its label is the name's last character followed by
        // "-1", so a name ending in "2" gives "2-1".
        wlanPort = device.addContainerWithInstance("WlanPortContainer", wlanPortNumber + "");
        wlanPort.addPropertyWithValue("StaWlanErrorsIfcInstance",
            dictWlanAccessPointErrorsInstance.get(wlanInterface));
        wlanPort.addPropertyWithValue("WlanPortName", wlanInterface);
        wlanPort.addPropertyWithValue("WlanPortInstance", instance);

        String value = agentHandler.getSnmpVal(
            agentId, "hmStatusWlanWlanParameterEntryRadioBand", instance).getEnumStrValue();

        wlanPort.addPropertyWithValue("WlanPortRadioBand", value);

        wlanPort.addProperty("WlanPortRadioChannel");
        value =
            agentHandler.getSnmpVal(agentId, "hmStatusWlanWlanParameterEntryWepSupport",
                instance).getEnumStrValue();
        wlanPort.addPropertyWithValue("WlanPortEncryption", value);
        wlanPort.addPropertyWithValue("PortMediaType", "Wireless");
        vWlanPort = wlanPort.addContainerWithInstance("WlanPort", wlanPortNumber + ".1");
        vWlanPort.addPropertyWithValue("WlanPortNetworkId", "1");
        vWlanPort.addPropertyWithValue("PortMediaType", "Wireless");
        logNet = wlanInterface.charAt(wlanInterface.length() - 1) + "-1";
      }
      vWlanPort.addPropertyWithValue("WlanPortInstance", instance);
      vWlanPort.addProperty("WlanPortSSID");
      vWlanPort.addProperty("WlanPortStations");
      addMoreProperties(vWlanPort, MACAddress, agent.getProperty("Vlans"));
      // An ifIndex of zero means no match was found. Such ports keep their containers but get no
      // ifIndex or post-processing.
      int ifIndex = 0;
      if (newSoftware) {
        if (dictLogNetIf.containsKey(logNet)) {
          ifIndex = dictLogNetIf.get(logNet);
        }
      } else if (dictWlanMacAddr.containsKey(wlanInterface)
          && dictMacIf.containsKey(dictWlanMacAddr.get(wlanInterface))) {
        ifIndex = dictMacIf.get(dictWlanMacAddr.get(wlanInterface));
      }
      if (ifIndex <= 0) {
        continue;
      }
      // New software puts the ifIndex on the network child. Old software puts PortNumber and
      // ifIndex on the radio container only, so virtual networks under old software leave p null
      // and are skipped.
      if (newSoftware) {
        vWlanPort.addPropertyWithValue("PortIfIndex", ifIndex + "");
      } else if (wlanPort != null) {
        wlanPort.addPropertyWithValue("PortNumber", wlanPortNumber + "");
        wlanPort.addPropertyWithValue("PortIfIndex", ifIndex + "");
      }

      ModelContainer p = newSoftware  ? vWlanPort : wlanPort;
      if (p == null) {
        continue;
      }

      postProcessing(dictDot1d, ifIndex, p, supportsDot1qVlans, supportsDot1qPortGvrp,
          lldpLocPortIdList, supportsDot1d, portNumber, lldpNeighbourListSupport);
    }

    // Old software gets a fixed grid: for each existing parent "1" and "2", six link children
    // "p.9" to "p.14". The P2P id is (parent−1)×6+link, so parent 2, link 3 gives child "2.11"
    // with id 9.
    if (!newSoftware) {
      int p2pIfNumber = 0;
      while (p2pIfNumber < 2) {
        p2pIfNumber++;
        String parentPort = p2pIfNumber + "";
        ModelContainer parentWlanPort =
            device.getContainerWithInstance("WlanPortContainer", parentPort);
        if (parentWlanPort == null) {
          continue;
        }

        int p2pNetwork = 0;
        while (p2pNetwork < 6) {
          p2pNetwork++;
          int subId = p2pNetwork + 8;
          String id = parentPort + "." + subId;
          ModelContainer vWlanPort = parentWlanPort.addContainerWithInstance("WlanPort", id);
          vWlanPort.addPropertyWithValue("WlanPortNetworkId", p2pNetwork + "");
          vWlanPort.addPropertyWithValue("WlanP2PName", "Point-2-Point Link " + p2pIfNumber
              + "-" + p2pNetwork);
          vWlanPort.addProperty("WlanPortAccessPoints");
          vWlanPort.addPropertyWithValue("WlanPortP2PId", ((p2pIfNumber - 1) * 6)
              + p2pNetwork + "");
          vWlanPort.addProperty("WlanPortSignalNoiseRatio");
          vWlanPort.addPropertyWithValue("PortMediaType", "Wireless");
        }
      }
    }
    // dictP2PLogNetIf holds the labels already assigned in the "#" case. Under old software the
    // loop stops at its first row, so this block only builds ports for new software.
    List<String> dictP2PLogNetIf = new ArrayList<String>();
    for (MibVariableList logNetIfEntry : ifTable.getMibVarLists()) {
      try {
        if (newSoftware) {
          if (logNetIfEntry.getIntValue(2) != 71) {
            continue;
          }
          String ifDescr = logNetIfEntry.getValue(1);
          if (!ifDescr.contains("Point-2-Point Link")) {
            continue;
          }
          String logNet = "";
          // The label is built the same way as for logical networks, but against this list: "…#3"
          // first gives "1-3", and the next "…#3" gives "2-3".
          if (ifDescr.contains("#")) {
            char p2pId = ifDescr.charAt(ifDescr.length() - 1);
            int netNo = 1;
            do {
              logNet = netNo + "-" + p2pId;
              netNo++;
            } while (dictP2PLogNetIf.contains(logNet));
            dictP2PLogNetIf.add(logNet);
          } else {
            Matcher m = Pattern.compile("\\d+-\\d+").matcher(ifDescr);
            m.find();
            logNet = m.group();
          }
          // The first label part selects the parent radio and the second is the link id. For
          // example "1-4" gives child "1.12" and P2P id 4.
          String[] logNetParts = logNet.split("-");
          String parentPort = logNetParts[0];
          ModelContainer parentWlanPort =
              device.getContainerWithInstance("WlanPortContainer", parentPort);
          if (parentWlanPort == null) {
            continue;
          }
          // A non-numeric part throws NumberFormatException. Like a failed regex match, the catch
          // below logs it and moves on to the next row.
          int p2pId = Integer.valueOf(logNetParts[1]);

          ModelContainer vWlanPort = parentWlanPort.addContainerWithInstance("WlanPort",
              parentPort + "." + (p2pId + 8));
          vWlanPort.addPropertyWithValue("WlanPortNetworkId", logNetParts[1]);
          vWlanPort.addPropertyWithValue("WlanP2PName", ifDescr);
          vWlanPort.addProperty("WlanPortAccessPoints");
          vWlanPort.addPropertyWithValue("WlanPortP2PId",
              (Integer.valueOf(parentPort) - 1) * 6 + p2pId + "");
          vWlanPort.addProperty("WlanPortSignalNoiseRatio");
          vWlanPort.addPropertyWithValue("PortMediaType", "Wireless");
          int ifIndex = logNetIfEntry.getIntValue(0);
          vWlanPort.addPropertyWithValue("PortIfIndex", ifIndex + "");
          addMoreProperties(vWlanPort, MACAddress, agent.getProperty("Vlans"));
          postProcessing(dictDot1d, ifIndex, vWlanPort, supportsDot1qVlans, supportsDot1qPortGvrp,
              lldpLocPortIdList, supportsDot1d, portNumber, lldpNeighbourListSupport);

        } else { // (newSoftware)
          break;
        }

      } catch (Exception e) {
        LOGGER.warning(e.toString());
      }
    }

  }

  /**
   * Fills the BuildDeviceData fields that buildPorts and the display use. maxPortNumber must be
   * set here before buildPorts applies its port limit.
   */
  @Override
  protected void initDeviceData(final BuildDeviceData deviceData) {
    // retrieve values which are needed for GUI and for buildPorts
    initVendorName(deviceData);
    MibVariable hmStatusHardwareInfoProductVariant =
        agentHandler.getSnmpVal(deviceData.agentId,
            "hmStatusHardwareInfoProductVariant", "0");
    // The product variant is read as an enum string and upper-cased to form the chassis name.
    deviceData.chassisName = hmStatusHardwareInfoProductVariant.getEnumStrValue().toUpperCase();

    deviceData.productName = agentHandler.resolveOidStr(deviceData.agentId, deviceData.sysObjectID)
        .toUpperCase();
    // Falls back to a fixed name when OID resolution yields an empty string.
    if (deviceData.productName == null || deviceData.productName.length() == 0) {
      // fallback to a fixed product name
      deviceData.productName = "Bat54-Rail (Unknown)";
    }
    // Same active-firmware selection and version scaling as buildPorts, except that swVersion
    // itself is overwritten. A result below 700 gives 2 ports, otherwise 4; an unparseable version
    // gives 700 and therefore 4.
    String swInstance = "1";
    MibTable firmWareActiveTable =
        agentHandler.getSnmpTable(deviceData.agentId, "hmFirmwareTableFirmsafeEntryStatus");

    for (MibVariableList firmWareActiveEntry : firmWareActiveTable.getMibVarLists()) {
      if (firmWareActiveEntry.getValue(0).equals("1")) {
        swInstance = firmWareActiveEntry.getInstance(0);
      }
    }
    String swVersion =
        agentHandler.getSnmpVal(deviceData.agentId,
            "hmFirmwareTableFirmsafeEntryVersion", swInstance).getValue();
    int factor = 100;
    int pos;
    int swVersionInt;

    pos = swVersion.indexOf(".");
    if (pos != -1) {
      pos = swVersion.indexOf(".", pos + 1);
      if (pos != -1) {
        swVersion = swVersion.substring(0, pos)
            + swVersion.substring(pos + 1, swVersion.length());
        factor = 1000;
      }
    }
    try {
      swVersionInt =
          (int) (Float.parseFloat(swVersion) * factor);
    } catch (Exception e) {
      swVersionInt = 700;
    }

    if (swVersionInt < 700) {
      deviceData.maxPortNumber = 2;
    } else {
      deviceData.maxPortNumber = 4;
    }
    deviceData.portsPerModule = 0;
  }

  @Override
  public Trap handleTrap(final long agentId,
      final long deviceId,
      final long deviceModelContainerId,
      final Trap trap) {
    // Delegates unchanged to the superclass.
    return super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
  }

  @Override
  protected BuildDeviceData createDeviceData() {
    // Returns a new, empty BuildDeviceData on every call.
    return new BuildDeviceData();
  }

  /**
   * Applies the bridge-number, VLAN, LLDP and redundancy rules of the wired-port loop to a
   * wireless port, using the capability flags and bridge map computed in buildPorts.
   */
  private void postProcessing(final Map<Integer, Integer> dictDot1d,
      final int ifIndex, final ModelContainer p,
      final boolean supportsDot1qVlans,
      final boolean supportsDot1qPortGvrp,
      final MibTable lldpLocPortIdList,
      final boolean supportsDot1d,
      final int portNumber,
      final boolean lldpNeighbourListSupport) throws NumberFormatException {
    if (dictDot1d.containsKey(ifIndex)) {
      p.addPropertyWithValue("PortDot1dPortNumber", dictDot1d.get(ifIndex)
          .toString());
    }

    if (supportsDot1qVlans) {
      p.addPropertyWithValue("PortVlanId", "1");
      p.addPropertyWithValue("PortVlanIngressFiltering", "Off");
      if (supportsDot1qPortGvrp) {
        p.addPropertyWithValue("PortVlanGvrpStatus", "Off");
      }
    }

    for (MibVariableList lldpPortId : lldpLocPortIdList
        .getMibVarLists()) {
      int lldpPortIndex = Integer.valueOf(lldpPortId
          .getOidFromEnd(0, 1));
      int pNumber;
      if (supportsDot1d) {
        pNumber = portNumber;
      } else {
        pNumber = ifIndex;
      }

      // As in the wired loop, an empty map implies supportsDot1d is false, so the fallback
      // comparison uses the given ifIndex.
      if ((dictDot1d.containsKey(ifIndex) && lldpPortIndex == dictDot1d
              .get(ifIndex))
          || (dictDot1d.isEmpty() && lldpPortIndex == pNumber)) {
        String portId = lldpPortId.getValue(0);
        p.addPropertyWithValue("PortLldpPortId", portId);
        p.addPropertyWithValue("PortLldpPortIndex", lldpPortIndex
            + "");
        if (lldpNeighbourListSupport) {
          p.addContainer("PortLldpNeighbourList");
        }
      }
    }

    if (dictDot1d.containsKey(ifIndex)) {
      p.addContainer("PortRedundancy");
    }
  }

  /**
   * Declares empty properties that are computed on demand, copies in the last wired port's MAC,
   * and makes PortVlanMembership depend on the agent's Vlans property.
   */
  private void addMoreProperties(final ModelContainer p,
      final String MACAddress,
      final ModelContainer agentVlans) {
    p.addProperty("PortNumberOfUsers");
    p.addProperty("PortUser");
    p.addProperty("PortVlanIngressFiltering");
    p.addProperty("PortDescription");
    p.addPropertyWithValue("PortMacAddress", MACAddress);
    p.addProperty("PortSpeedFloat");
    p.addProperty("PortAdmin");
    p.addProperty("PortLink");
    p.addProperty("PortInLoad");
    p.addProperty("PortOutLoad");
    p.addDependsOnProperty("PortVlanMembership", agentVlans);
  }

  /**
   * @param agentId the id of the agent configured in the nms
   * @param modelContainerID the id of the container that calls this method
   * @param propertyType the type of the property
   * @param trap the trap if one was received, can be {@code null}
   * @param addValueList additional values for calculations
   * @return the value for a certain property type of a model container
   * ({@code propertyType} must be a {@code property.type} set in the FSM
   * or a hardcoded property in the model container tree)
   */
  @Override
  public String getValue(final long agentId,
      final long modelContainerID,
      final String propertyType,
      final Trap trap,
      final List<ModelContainerContents> addValueList) {
    // A null property type returns an empty string without consulting the superclass.
    if (null != propertyType) {
      /*
       * This is a class specific implementation for special calculations
       */
      switch (propertyType) {
        case "WlanPortSignalNoiseRatio":
          // The "../" path reads the sibling WlanPortP2PId, which is used as the index into the
          // signal table. Integer scaling: a signal of 50 gives 50×64/100 = 32. An empty reading
          // gives "0", and a missing sibling gives null.
          ModelContainer p2pId =
              deviceHandler.searchModelContainer(modelContainerID, "../WlanPortP2PId");
          if (p2pId != null) {
            String p2pPortId = p2pId.getValue();
            String signal =
                agentHandler.getSnmpVal(agentId,
                    "hmStatusWlanInterpointsAccesspointListEntryRxPhySignal",
                    p2pPortId).getValue();
            if (!signal.isEmpty()) {
              return String.valueOf((Integer.valueOf(signal) * 64) / 100);
            } else {
              return "0";
            }
          }
          return null;
        case "WlanPortSSID":
          // The network name is read at the sibling WlanPortInstance index; without that sibling
          // the result is an empty string.
          ModelContainer instance =
              deviceHandler.searchModelContainer(modelContainerID, "../WlanPortInstance");
          if (instance != null) {
            return agentHandler.getSnmpVal(agentId, "hmStatusWlanNetworksEntryNetworkName",
                instance.getValue()).getValue();
          }
          return "";
        case "WlanPortRadioChannel":
          // The radio channel is read at the sibling instance index; without that sibling the
          // result is "-1".
          instance = deviceHandler.searchModelContainer(modelContainerID, "../WlanPortInstance");
          if (instance != null) {
            return agentHandler.getSnmpVal(agentId,
                "hmStatusWlanWlanParameterEntryRadioChannel",
                instance.getValue()).getValue();
          }
          return "-1";
        case "DefaultGateway":
          // get the default gateway from the agent
          String defaultGateway = agentHandler.getSnmpVal(agentId,
              "hmSetupIpRouterIpRoutingTableEntryPeerOrIp", "255.255.255.255.0.0.0.0.0").getValue();

          if (defaultGateway != null) {
            return defaultGateway;
          }
          break;
        default:
          break;
      }
      // Every type not handled above, plus a null gateway, is resolved by the superclass.
      return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList);
    }
    return "";
  }

}
