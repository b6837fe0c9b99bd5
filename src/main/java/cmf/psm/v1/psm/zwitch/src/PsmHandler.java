/*
 * Describes switch devices to the shared PSM handler base: it accepts agents reporting a
 * sysObjectID, fills device build data with switch names and port options, and reports a handle
 * limit and icon.
 */
package cmf.psm.v1.psm.zwitch.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }

    @Override
    public boolean handlesAgent(long agentId, String sysObjectID) {
        // Only a null or empty sysObjectID is rejected; any other value is accepted, whatever its
        // prefix.
        if (sysObjectID == null || sysObjectID.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public int getMaxHandlesNumber() {
        return MAX_HANDLES_NUMBER_SWITCH;
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {

        initVendorName(deviceData);
        deviceData.productName = "SWITCH";
        deviceData.chassisName = "Switch";

        deviceData.addPortDescription = true;
        deviceData.createPortInstanceFromIfxName = true;
        deviceData.createSerialPortNumbers = true;

        // Dot1d port generation is off under these two enterprise prefixes and on otherwise, so
        // "1.3.6.1.4.1.9.1.5" disables it.
        if (deviceData.sysObjectID.startsWith("1.3.6.1.4.1.9.")) { // CISCO
            deviceData.generatePortsFromDot1dPortTable = false;

        } else if (deviceData.sysObjectID.startsWith("1.3.6.1.4.1.11.")) { // HP
            deviceData.generatePortsFromDot1dPortTable = false;

        } else {
            deviceData.generatePortsFromDot1dPortTable = true;
        }

    }

    @Override
    public String getDefaultDeviceIconName() {
        return "switch.png";
    }

}
