/*
 * Adapts the inherited private-MIB handler to a two-interface SNMP device. initDeviceData sets the
 * vendor and an uppercased chassis name, and buildDevice records the bridge MAC address, falling
 * back to a second address. Only interfaces 1 and 2 become ports; checkCreatePortForInterface
 * stores each port's role in the shared deviceData and postProcessPort reads it, so the check must
 * run right before post-processing of the same port. getValue derives the IP address and default
 * gateway from the network mode. handleTrap builds messages for login and redundancy traps the
 * superclass leaves unhandled and returns null for any other trap.
 */
package cmf.psm.v1.fsm.eagle20.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractHmPrivatePsmHandler;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * The {@code PsmHandlerEagle20} class is the base psm handler for EAGLE20 devices.
 */
public class PsmHandlerEagle20 extends AbstractHmPrivatePsmHandler<BuildDeviceData> {

  /**
   * PsmHandlerEagle20 constructor.
   *
   * @param clientModuleContext Client module context.
   */
  public PsmHandlerEagle20(IClientModuleContext clientModuleContext) {
    super(clientModuleContext);
  }

  @Override
  protected BuildDeviceData createDeviceData() {
    return new BuildDeviceData();
  }

  @Override
  protected void initDeviceData(BuildDeviceData deviceData) {

    initVendorName(deviceData);

    // Get and set chassis name.
    MibVariable hmSysProduct = agentHandler.getSnmpVal(deviceData.agentId, "hmSysProduct", "0");
    // The chassis name is the uppercased enum text of hmSysProduct; getDeviceIconName lowercases
    // it again to build the icon file name.
    deviceData.chassisName = hmSysProduct.getEnumStrValue().toUpperCase();
  }

  @Override
  protected void buildDevice(BuildDeviceData deviceData) {
    super.buildDevice(deviceData);
    
    // get MacAddr
    String macAddr = agentHandler.getSnmpVal(deviceData.agentId, "dot1dBaseBridgeAddress", "0").getValue();
    // An empty bridge address triggers the fallback read; if both reads are empty, no MAC address
    // is set.
    if (macAddr.isEmpty()) {
      // try second MacAddr
      macAddr = agentHandler.getSnmpVal(deviceData.agentId, "hmSec2LocalPhysAddr", "0").getValue();
    }
    if (!macAddr.isEmpty()) {
      agentHandler.setMacAddr(deviceData.agentId, macAddr.toUpperCase());
    }
  }
  
  @Override
  protected void buildPorts(BuildDeviceData deviceData) {
    // Both fields are set before delegating, so the inherited port build starts from zero ports
    // per module and a maximum port number of -1.
    deviceData.portsPerModule = 0;
    deviceData.maxPortNumber = -1;
    super.buildPorts(deviceData);
  }

  @Override
  protected boolean checkCreatePortForInterface(int ifIndex, int portType, BuildDeviceData deviceData) {

    // Returning false for every other ifIndex skips those interfaces; the role written here stays
    // in deviceData until the next accepted interface overwrites it.
    if (ifIndex == 1) {
      deviceData.portRole = "Internal/Secure";
    }
    else if (ifIndex == 2) {
      deviceData.portRole = "External/Unsecure";
    }
    else {
      return false;
    }
    return true;
  }

  @Override
  protected void postProcessPort(ModelContainer port, BuildDeviceData deviceData) {
    port.addPropertyWithValue("PortRole", deviceData.portRole);
  }


  /**
   * Gets icon to display the EAGLE device with.
   *
   * @param chassisName Chassis name.
   * @param productName Product name.
   * @param deviceMcId Device model container id.
   *
   * @return Device icon name (lowercase chassis name with .png) or null if unknown.
   */
  @Override
  public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {

    if (chassisName == null) {
      return null;
    }

    // Example: chassis "EAGLE20" gives "eagle20.png", and "UNKNOWN" gives null.
    String baseName = chassisName.toLowerCase();

    // If chassis type is unknown use default (null).
    return baseName.equals("unknown") ? null : baseName + ".png";
  }


  @Override
  public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList) {

    // In network mode 1 the IP address comes from hmSec2LocalIPAddr and bypasses the inherited
    // lookup.
    if (propertyType.equals("IpAddress") && agentHandler.getSnmpVal(agentId, "hmSec2NetworkMode", "0").getIntValue() == 1) {
      return agentHandler.getSnmpVal(agentId, "hmSec2LocalIPAddr", "0").getValue();
    }

    // A non-null inherited value wins; only DefaultGateway is resolved below, and any other
    // property returns null.
    String ret = super.getValue(agentId, modelContainerID, propertyType, trap, addValueList);
    if (ret != null) {
      return ret;
    }

    if (propertyType.equals("DefaultGateway")) {

      String gateway = "";

      // Mode 1 uses the gateway address and mode 2 the external router gateway; mode 3 uses the
      // external gateway when the agent's IP equals interface 1's address, otherwise the PPPoE
      // gateway; any other mode returns an empty string.
      int ipMode = agentHandler.getSnmpVal(agentId, "hmSec2NetworkMode", "0").getIntValue();
      switch (ipMode) {
        case 1:
          gateway = agentHandler.getSnmpVal(agentId, "hmSec2GatewayIPAddr", "0").getValue();
          break;
        case 2:
          gateway = agentHandler.getSnmpVal(agentId, "hmSec2NetRtrExternalGateway", "0").getValue();
          break;
        case 3:
          if (agentHandler.getIpAddr(agentId).equals(agentHandler.getSnmpVal(agentId, "hmSec2NetIPIfAddr", "1").getValue())) {
            gateway = agentHandler.getSnmpVal(agentId, "hmSec2NetRtrExternalGateway", "0").getValue();
          }
          else {
            gateway = agentHandler.getSnmpVal(agentId, "hmSec2PPPoEGateway", "0").getValue();
          }
          break;
      }

      return gateway;
    }

    return null;
  }

  /**
   * {@inheritDoc}
   *
   * @return the handled trap, or null if the trap is unknown.
   */
  @Override
  public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {

    // The superclass handles the trap first; only traps it returns null for reach the checks
    // below.
    Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
    if (ret != null) {
      return ret;
    }

    // The component id is set before matching, so a trap that ends up unknown still carries it.
    trap.setComponentId(deviceModelContainerId);
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSec2LoginSuccessTrap"))) {
      // The message is a placeholder key followed by the trap's first value.
      trap.setMessage("${PSM_TRAP_HM_LOGIN}: " + trap.getValue(0));
    }
    else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSec2LoginFailedTrap"))) {
      trap.setMessage("${PSM_TRAP_ERROR_LOGIN}: " + trap.getValue(0));
    }
    else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSec2RedundSwitchTrap"))) {
      String msg = "${PSM_TRAP_ROUTERRED_STATUS_CHANGE} ${PSM_SRM_REDOPERSTATE}: ";

      // The first value selects the state: 1 active, 2 standby, 3 out of service, anything else
      // not available.
      switch (trap.getIntValue(0)) {
      case 1:
        msg += "${PSM_RR_ACTIVE}";
        break;
      case 2:
        msg += "${PSM_RR_STANDBY}";
        break;
      case 3:
        msg += "${PSM_RR_OUT_OF_SERVICE}";
        break;
      default:
        msg += "${PSM_NOT_AVAILABLE}";
      }

      trap.setMessage(msg);
      // A redundancy change also marks the device container for reload.
      trap.addReloadMc(deviceModelContainerId);

    }
    else {
      return null; // Unknown trap
    }

    return trap;

  }

}
