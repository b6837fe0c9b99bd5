package cmf.psm.v1.psm.smartlion.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;

/**
 * PSM Handler for SmartLion devices<br>
 * <p>
 * This handler will build up the inventory of this kind of device and
 * it's containing properties. It also registers the property handlers
 * for firmware version and PortRedundancy.<br>
 * </p>
 *
 * @see PropertyHandlerPortRedundancy
 */
public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
        // Both property handlers are registered in the constructor, before any device is built.
        addPropertyHandler(new PropertyHandlerFirmwareVersion(agentHandler, deviceHandler));
        addPropertyHandler(new PropertyHandlerPortRedundancy(agentHandler, deviceHandler));
    }

    @Override
    protected BuildDeviceBaseData createDeviceData() {
        return new BuildDeviceBaseData();
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
        initVendorName(deviceData);
        // Product and chassis are fixed names, and nothing is read from the device for them.
        deviceData.productName = "SMARTLION";
        deviceData.chassisName = "SMARTLION";
    }

    // the device has at most 26 ports
    @Override
    protected void buildPorts(BuildDeviceBaseData deviceData) {
        // The limit is set before the base port build runs, so that build sees 26.
        deviceData.maxPortNumber = 26;
        super.buildPorts(deviceData);
    }

    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData) {
        // add container for fans
        ModelContainer fan = deviceData.device.addContainerWithInstance("Fan", "1");
        fan.addPropertyWithValue("FanNumber", "1");
        fan.addProperty("FanStatus");
        fan = deviceData.device.addContainerWithInstance("Fan", "2");
        fan.addPropertyWithValue("FanNumber", "2");
        fan.addProperty("FanStatus");
        // add container for powersupply
        int powerstatus = agentHandler.getSnmpVal(deviceData.agentId, "swPowerStatus", "0").getIntValue();
        ModelContainer ps = deviceData.device.addContainerWithInstance("Powersupply", "1");
        ps.addPropertyWithValue("PowersupplyNumber", "1");
        ps.addProperty("PowersupplyStatus");
        if (powerstatus == 2 || powerstatus == 3) {
            ps = deviceData.device.addContainerWithInstance("Powersupply", "2");
            ps.addPropertyWithValue("PowersupplyNumber", "2");
            ps.addProperty("PowersupplyStatus");
        }
    }

    @Override
    protected void postProcessPort(ModelContainer port, BuildDeviceBaseData deviceData) {
        // super is not called, so only PortDuplex is added here and any base post-processing is
        // skipped.
        port.addProperty("PortDuplex");
    }

}
