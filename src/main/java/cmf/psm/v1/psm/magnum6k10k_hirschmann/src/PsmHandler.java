/*
 * Extends the shared Magnum6K10K handler to name the product from SNMP sysDescr and give a fixed
 * icon.
 */
package cmf.psm.v1.psm.magnum6k10k_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.magnum6k10k.src_deps.PsmHandlerMagnum6K10K;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibVariable;

public class PsmHandler extends PsmHandlerMagnum6K10K {

  public PsmHandler(IClientModuleContext clientModuleContext) {
    super(clientModuleContext);
  }


  @Override
  protected void initDeviceData(BuildDeviceBaseData deviceData) {
    // Base setup runs first, so the productName set below replaces anything it left.
    super.initDeviceData(deviceData);

    // query the device type from sysDescr
    MibVariable sysDescr = this.agentHandler.getSnmpVal(deviceData.agentId, "sysDescr", "0");
    // Uses the part of sysDescr matching one or more letters or digits as the product name.
    deviceData.productName = sysDescr.getPatternMatch("\\p{Alnum}+");
  }


  @Override
  public String getDefaultDeviceIconName() {
    return "mar.png";
  }

}
