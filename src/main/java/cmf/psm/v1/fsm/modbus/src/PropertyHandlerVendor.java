/*
 * Adds a Vendor property to the device, valued with the vendor name from the Modbus device
 * identity and fixed at build time.
 */
package cmf.psm.v1.fsm.modbus.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModbusDeviceIdentity;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

/**
 * A handler for the Vendor property prototype.
 */
public class PropertyHandlerVendor extends AbstractPropertyHandler implements Exportable {

    private static final String Vendor = declarePropertyType("Vendor");

    public PropertyHandlerVendor(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setStep("First");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
                                PropertyTypeBrowser typeBrowser,
                                String params) {
        // Modbus vendor is read from ModbusDeviceIdentity
        ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId, false);
        // Falls back to an empty string, so unlike the other handlers, build always adds the
        // property, even when the identity read fails or has no vendor name.
        String vendor = "";
        if (identity != null && identity.getVendorName() != null) {
            vendor = identity.getVendorName();
        }
        return device.addPropertyWithValue("Vendor", vendor);
    }
}
