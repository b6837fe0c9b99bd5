/*
 * Describes Epson printers to the base handler: initDeviceData sets vendor, product and chassis
 * fields from sysObjectID and an SNMP read, buildDevice adds the detected error state as a
 * property, and getDeviceIconName picks an icon by product name.
 */
package cmf.psm.v1.psm.epson_printers.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

import java.util.logging.Logger;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
    private final static Logger LOGGER = Logger.getLogger(PsmHandler.class.getName());
    
    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }
    
    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
        // There is no default case, so an unmatched sysObjectID leaves productName unchanged.
        switch (deviceData.sysObjectID) {
            case "1.3.6.1.4.1.1248.1.1.2.1.3.8.65.76.45.67.49.49.48.48":
                deviceData.productName = "Epson Aculaser C1100N"; 
                break;
            case "1.3.6.1.4.1.1248.1.1.2.1.3.5.69.73.80.69.53":
                deviceData.productName = "Epson FX2190";
                break;
        }
        // Read at index "0" whichever case matched.
        deviceData.chassisName = agentHandler.getSnmpVal(deviceData.agentId, "gcDxHwModelNumber", "0").getValue();
        deviceData.vendorName = "Epson";
        deviceData.maxPortNumber = 0;
        deviceData.portsPerModule = 0;
    }
    
    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData) {
        // Stored as the raw SNMP value string from index "1".
        String errState = agentHandler.getSnmpVal(deviceData.agentId, "hrPrinterDetectedErrorState", "1").getValue();
        deviceData.device.addPropertyWithValue("ErrorState", errState);
        deviceData.device.addPropertyWithValue("Structure", "New");

    }
    
    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId){
        // Any other name, or null, gets the Aculaser icon; for example "Epson FX2190" lowercases
        // to contain "fx2190", while null skips the check.
        if (productName != null) {
                String baseName = productName.toLowerCase();
                if (baseName.contains("fx2190")) {
                    return "epson_fx2190.png";
                }
            }
        return "epson-aculaser-c1100n.png";
    }
}
