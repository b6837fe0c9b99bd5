/*
 * Registers this module's handlers and decides which agents it serves and how their devices are
 * named. The constructor adds one action handler and two property handlers, all sharing the
 * inherited agent and device handlers. handlesAgent screens by sysObjectID. initDeviceData fills
 * the chassis, vendor and product names. getDeviceIconName maps the chassis name to an image file.
 */
package cmf.psm.v1.psm.meinberg_m600mrs.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

import java.util.logging.Logger;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
    private static final java.util.logging.Logger LOGGER = Logger.getLogger(PsmHandler.class.getName());

    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
        addActionHandler(new ActionHandlerTrapDestMeinberg_m600mrs(agentHandler, deviceHandler));

        addPropertyHandler(new PropertyHandlerFirmwareVersion(agentHandler, deviceHandler));
        addPropertyHandler(new PropertyHandlerGPSSatellites(agentHandler, deviceHandler));
    }

    @Override
    public boolean handlesAgent(long agentId, String sysObjectID) {
        if(sysObjectID == null || sysObjectID.isEmpty()){
            return false;
        }
        // Check if variables to the handled device are available
        if (sysObjectID.startsWith("1.3.6.1.4.1.8072.3.2.10")){
            // For this prefix the agent is claimed only if the NTP current state variable answers
            // with a non-empty value. Other IDs fall through to the inherited check.
            String currState = agentHandler.getSnmpVal(agentId,"mbgLtNtpCurrentState", "0").getValue();
            return !currState.isEmpty();
        }
        return super.handlesAgent(agentId, sysObjectID);
    }

    @SuppressWarnings("Duplicates")
    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
        initVendorName(deviceData);
        // Under this prefix, sysDescr picks between two chassis names: text containing "M6x" gives
        // one, anything else the other.
        if (deviceData.sysObjectID.startsWith("1.3.6.1.4.1.5597.")){

            String sysDescr =
                    agentHandler.getSnmpVal(deviceData.agentId, "sysDescr", "0").getValue();
            if (sysDescr.indexOf("M6x") != -1) {
                deviceData.chassisName = "M600/MRS";
            } else {
                deviceData.chassisName = "M300";
            }
        }else if(deviceData.sysObjectID.startsWith("1.3.6.1.4.1.8072.3.2.10")){
            deviceData.chassisName = "GPS";
            // This branch overrides the vendor name set by initVendorName above, which is why that
            // call comes first.
            deviceData.vendorName = "Meinberg";
        }

        // The product name is the same whichever branch ran, including when neither prefix
        // matched.
        deviceData.productName = "Lantime";
    }

    @SuppressWarnings("Duplicates")
    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
        // A null or unlisted chassis name, including the name given when sysDescr lacks "M6x",
        // gets the default icon.
        if(chassisName != null) {
            switch (chassisName) {
                case "GPS":
                    return "lantime-gps.png";
                case "M600/MRS":
                    return "lantime-m600-mrs.png";
            }
        }

        return "lantime-m300.png";
    }

}
