/*
 * Classifies SNMP devices for this module. initDeviceData fills a BuildDeviceBaseData with vendor,
 * product and chassis names chosen by the device's sysObjectID, and sets fixed port-creation
 * flags. getDeviceIconName turns the resulting chassis name into an icon file name.
 */
package cmf.psm.v1.psm.netsnmp.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

  // Variables...
  private static final String PRODUCT_NAME_AIX = "AIX";
  private static final String PRODUCT_NAME_FREEBSD = "FreeBSD";
  private static final String PRODUCT_NAME_HPUX = "HP-UX";
  private static final String PRODUCT_NAME_LINUX = "Linux";
  private static final String PRODUCT_NAME_MACOSX = "Mac OS X";
  private static final String PRODUCT_NAME_NETBSD = "NetBSD";
  private static final String PRODUCT_NAME_NETSNMP = "Net-SNMP";
  private static final String PRODUCT_NAME_OPENBSD = "OpenBSD";
  private static final String PRODUCT_NAME_SOLARIS = "Solaris";
  private static final String PRODUCT_NAME_WINDOWS = "Windows";
  private static final String PRODUCT_NAME_PLC = "PLC";
  private static final String PRODUCT_NAME_ROBOT = "Robot";

  public PsmHandler(IClientModuleContext clientModuleContext) {
    super(clientModuleContext);
  }

  /**
   * initVendorName runs first, so its vendor stays unless a case below overwrites it; only the
   * HP-UX, Solaris, Windows, AIX and Mac OS X cases set a vendor.
   */
  @Override
  protected void initDeviceData(BuildDeviceBaseData deviceData) {
    // Add vendor/OUI information...
    initVendorName(deviceData);

    // Always derived to NETSNMP...
    deviceData.productName = "NETSNMP";
    deviceData.createSerialPortNumbersSortedByPortMacAddress = true;

    // Derive special vendors and products...
    switch (deviceData.sysObjectID) {
    // The match is on the exact string, so sysObjectID must be non-null or the switch throws
    // NullPointerException. An OID that merely extends a listed one falls to the default.
    case "1.3.6.1.4.1.8072.3.2.1":
    case "1.3.6.1.4.1.8072.3.2.6":
    case "1.3.6.1.4.1.8072.3.2.14":
      deviceData.chassisName = PRODUCT_NAME_HPUX;
      deviceData.vendorName = "Hewlett-Packard";
      break;
    case "1.3.6.1.4.1.8072.3.2.2":
    case "1.3.6.1.4.1.8072.3.2.3":
      deviceData.chassisName = PRODUCT_NAME_SOLARIS;
      deviceData.vendorName = "Oracle";
      break;
    case "1.3.6.1.4.1.8072.3.2.10":
      deviceData.chassisName = PRODUCT_NAME_LINUX;
      break;
    case "1.3.6.1.4.1.8072.3.2.7":
      deviceData.chassisName = PRODUCT_NAME_NETBSD;
      break;
    case "1.3.6.1.4.1.8072.3.2.8":
      deviceData.chassisName = PRODUCT_NAME_FREEBSD;
      break;
    case "1.3.6.1.4.1.8072.3.2.12":
      deviceData.chassisName = PRODUCT_NAME_OPENBSD;
      break;
    case "1.3.6.1.4.1.8072.3.2.13":
      deviceData.chassisName = PRODUCT_NAME_WINDOWS;
      deviceData.vendorName = "Microsoft";
      break;
    case "1.3.6.1.4.1.8072.3.2.15":
      deviceData.chassisName = PRODUCT_NAME_AIX;
      deviceData.vendorName = "IBM";
      break;
    case "1.3.6.1.4.1.8072.3.2.16":
      deviceData.chassisName = PRODUCT_NAME_MACOSX;
      deviceData.vendorName = "Apple";
      break;
    case "1.3.6.1.4.1.8072.3.2.4711":
      deviceData.chassisName = PRODUCT_NAME_PLC;
      break;
    case "1.3.6.1.4.1.8072.3.2.4712":
      deviceData.chassisName = PRODUCT_NAME_ROBOT;
      break;
    // Default...
    default:
      // An unlisted OID keeps Net-SNMP as the chassis, which gives the icon "netsnmp.png".
      deviceData.chassisName = PRODUCT_NAME_NETSNMP;
    }

    // These flags are set the same way for every device, whatever its OID.
    deviceData.addPortDescription = true;
    deviceData.createPortInstanceFromIfxName = true;
    deviceData.createSerialPortNumbers = true;

    // Cisco and HP enterprise OIDs don't generate ports from the dot1d port table
    if (deviceData.sysObjectID.startsWith("1.3.6.1.4.1.9.")) {
      deviceData.generatePortsFromDot1dPortTable = false;
    } else if (deviceData.sysObjectID.startsWith("1.3.6.1.4.1.11.")) {
      deviceData.generatePortsFromDot1dPortTable = false;
    } else {
      // Every other OID keeps dot1d port generation on, including all the OIDs listed in the
      // switch. The trailing dot in each prefix stops, e.g., 1.3.6.1.4.1.90 from matching.
      deviceData.generatePortsFromDot1dPortTable = true;
    }
  }

  /**
   * Gets the device icon name.
   *
   * @param chassisName the chassis name
   * @param productName unused
   * @param deviceMcId unused
   *
   * @return the device icon name
   */
  @Override
  public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
    // Sanity...
    if (chassisName != null) {
      // Get the device icon...
      String iconName = chassisName.toLowerCase();
      // replaceAll takes a regex, but space, hyphen and underscore are literal there, so every one
      // is stripped: "Mac OS X" becomes "macosx.png".
      iconName = iconName.replaceAll(" ", "");
      iconName = iconName.replaceAll("-", "");
      iconName = iconName.replaceAll("_", "");
      iconName += ".png";
      return iconName;
    }
    // A null chassis name gives null rather than a default icon name.
    return null;
  }


}
