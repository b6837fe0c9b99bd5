/*
 * Registers the MPLS property handler at construction and fills the device base data with fixed
 * vendor and product names. The device and port build steps add nothing, so the device model comes
 * from the property handler's build.
 */
package cmf.psm.v1.psm.hiprovision.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
        addPropertyHandler(new PropertyHandlerMpls(agentHandler, deviceHandler));
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
        deviceData.vendorName = "OTN Systems";
        deviceData.productName = "TXCare";
    }

    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData) {
    }

    @Override
    protected void buildPorts(BuildDeviceBaseData deviceData) {
    }
}
