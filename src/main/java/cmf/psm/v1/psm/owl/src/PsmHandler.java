/*
 * Describes OWL devices to the framework using SNMP. The constructor registers the OWL
 * firmware-version property handler. initDeviceData sets the vendor, the product "OWL" and a
 * chassis name derived from hmWanInfoProduct, which getDeviceIconName later maps to an icon file.
 * buildPorts walks the interface table and creates copper "Port" containers for eth interfaces and
 * cellular "MobilePort" containers, carrying a fixed set of WAN mobile properties, for wan
 * interfaces.
 */
package cmf.psm.v1.psm.owl.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.ArrayList;
import java.util.List;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
  private static final String OWL_3G = "OWL 3G";
  private static final String OWL_LTE = "OWL LTE";
  private static final String OWL_LTE_M12 = "OWL LTE M12";

  public PsmHandler(final IClientModuleContext clientModuleContext) {
    super(clientModuleContext);

    addPropertyHandler(new PropertyHandlerFirmwareVersionOwl(agentHandler, deviceHandler));
  }

  @Override
  protected void buildDevice(final BuildDeviceBaseData deviceData) {
    super.buildDevice(deviceData);
  }

  @Override
  protected void initDeviceData(final BuildDeviceBaseData deviceData) {
    initVendorName(deviceData);
    deviceData.productName = "OWL";

    // The product name read over SNMP is uppercased with hyphens turned into spaces, e.g.
    // "owl-lte" becomes "OWL LTE", the form getDeviceIconName compares against.
    MibVariable productVariable = this.agentHandler.getSnmpVal(deviceData.agentId, "hmWanInfoProduct", "0");
    deviceData.chassisName = productVariable.getValue().toUpperCase().replaceAll("-", " ");
  }

  @Override
  public String getDeviceIconName(final String chassisName, final String productName, final long deviceMcId) {
    // Only exact, case-sensitive matches pick a specific icon; a null or unknown chassis name
    // falls back to the generic icon.
    if (chassisName != null) {
      if (chassisName.equals(OWL_3G)) {
        return "owl-3g.png";
      }
      else if (chassisName.equals(OWL_LTE)) {
        return "owl-lte.png";
      }
      else if (chassisName.equals(OWL_LTE_M12)) {
        return "owl-lte-m12.png";
      }
    }
    return "owl.png";
  }

  @Override
  protected void buildPorts(final BuildDeviceBaseData deviceData) {
    // The column order fixes the value indexes used below: 0 is ifType, 1 is ifPhysAddress and 2
    // is ifDescr.
    MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[] {"ifType", "ifPhysAddress", "ifDescr"});

    int portNumber = 0;
    List<String> processedMacs = new ArrayList<String>();

    int lanPortCount = 0;
    int mobilePortCount = 0;
    for (MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
      // The interface index comes from the row OID; a non-numeric value throws
      // NumberFormatException and stops port building.
      int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
      int ifType = ifTableEntry.getIntValue(0);
      String macString = ifTableEntry.getValue(1);
      String desc = ifTableEntry.getValue(2);

      // Only interfaces whose description starts with "eth" or "wan" become ports; every other
      // interface is skipped.
      if (!desc.startsWith("wan") && !desc.startsWith("eth")) {
        continue;
      }

      if (!checkCreatePortForInterface(ifIndex, ifType, deviceData)) {
        continue;
      }

      // Duplicate-MAC suppression applies only when the flag is set, but MACs are recorded either
      // way; null MACs are never recorded, so they are never treated as duplicates.
      if (deviceData.generatePortsCreateOnlyOnePortPerMacAddress && processedMacs.contains(macString)) {
        continue;
      }
      if (macString != null) {
        processedMacs.add(macString);
      }

      ModelContainer port = null;

      // LAN and mobile ports are numbered by separate counters, so eth0, wan0, eth1 in table order
      // give Port 1, MobilePort 1 and Port 2.
      if (desc.startsWith("eth")) {
        lanPortCount++;
        portNumber = lanPortCount;
        port = deviceData.device.addContainerWithInstance("Port", Integer.toString(portNumber));
        port.addPropertyWithValue("PortMediaType", "Copper");
        port.addPropertyWithValue("PortType", "TP");
      }
      else if (desc.startsWith("wan")) {
        mobilePortCount++;
        portNumber = mobilePortCount;
        port = deviceData.device.addContainerWithInstance("MobilePort", Integer.toString(portNumber));
        port.addPropertyWithValue("PortMediaType", "Cellular");
        port.addPropertyWithValue("PortType", "Cellular");
        port.addProperty("WanMobileChannel");
        port.addProperty("WanMobileSignalStrength");
        port.addProperty("WanMobileSignalQuality");
        port.addProperty("WanMobileUpTime");
        port.addProperty("WanMobileSimCard");
        port.addProperty("WanMobileIPAddress");
        port.addProperty("WanMobileRegistration");
        port.addProperty("WanMobileOperator");
        port.addProperty("WanMobileTechnology");
        port.addProperty("WanMobilePLMN");
        port.addProperty("WanMobileCell");
        port.addProperty("WanMobileLAC");
        port.addProperty("WanMobileCSQ");
        port.addProperty("WanInfoIMEI");
        port.addProperty("WanInfoESN");
        port.addProperty("WanInfoMEID");
        port.addProperty("WanInfoICCID");
      }

      // The shared properties and post-processing apply to both port kinds: PortNumber is the
      // per-kind number and PortIfIndex is the SNMP interface index.
      if (port != null) {
        port.addPropertyWithValue("PortNumber", "" + portNumber);
        port.addPropertyWithValue("PortIfIndex", "" + ifIndex);
        if (deviceData.addPortDescription) {
          port.addProperty("PortDescription");
        }

        postProcessPort(port, deviceData);
      }
    }
  }
}
