package cmf.psm.v1.psm.eagle20_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.eagle20.src_deps.BuildDeviceData;
import cmf.psm.v1.fsm.eagle20.src_deps.PsmHandlerEagle20;

/**
 * The {@code PsmHandler} class is the psm handler for EAGLE20 device.
 */
public class PsmHandler extends PsmHandlerEagle20 {

  /**
   * PsmHandler constructor.
   *
   * @param clientModuleContext Client module context.
   */
  public PsmHandler(IClientModuleContext clientModuleContext) {
    super(clientModuleContext);
  }

  @Override
  protected void initDeviceData(BuildDeviceData deviceData) {
    // Base initialisation runs first so the names below override whatever it set; an unlisted
    // sysObjectID keeps the base product name.
    super.initDeviceData(deviceData);

    // set product name by sysObjectID
    switch (deviceData.sysObjectID) {
      case "1.3.6.1.4.1.248.14.10.23":
        deviceData.productName = "Eagle20";
        break;
      case "1.3.6.1.4.1.248.14.10.24":
        deviceData.productName = "EAGLE One";
        break;
    }
  }

  /**
   * Gets icon to display the EAGLE20 device with.
   *
   * @param chassisName Chassis name.
   * @param productName Product name.
   * @param deviceMcId Device model container id.
   *
   * @return Device icon name or null if unknown.
   */
  @Override
  public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {

    if (chassisName != null) {

      // Lowercased so the prefix test ignores case, e.g. "EAGLE20-0400" still matches "eagle20-".
      String baseName = chassisName.toLowerCase();

      if (baseName.startsWith("eagle20-")) {
        return "eagle20.png";
      }

      if (baseName.startsWith("eagleone-")) {
        return "eagleOne.png";
      }
    }

    // A null chassis name or an unmatched prefix falls back to the base icon lookup.
    return super.getDeviceIconName(chassisName, productName, deviceMcId);
  }

}
