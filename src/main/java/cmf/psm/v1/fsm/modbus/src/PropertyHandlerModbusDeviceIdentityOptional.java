/*
 * Publishes the optional Modbus device identity items (vendor URL, product name, model name, user
 * application name) as device properties, one for each item the device reports. build reads the
 * identity once and adds a property for each non-null item. getValue reads the identity again and
 * returns the string for the requested item.
 */
package cmf.psm.v1.fsm.modbus.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModbusDeviceIdentity;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * Modbus DeviceIdentity Optional items.
 */
public class PropertyHandlerModbusDeviceIdentityOptional extends AbstractPropertyHandler implements Exportable {

    private static final String VendorUrl = declarePropertyType("VendorUrl");
    private static final String ProductName = declarePropertyType("ProductName");
    private static final String ModelName = declarePropertyType("ModelName");
    private static final String UserApplicationName = declarePropertyType("UserApplicationName");

    public PropertyHandlerModbusDeviceIdentityOptional(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setStep("First");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        // Passes false as the second argument, unlike the firmware and product code handlers,
        // which pass true.
        ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId, false);
        if (identity == null) {
            return null;
        }

        // Each added property overwrites ret, so build returns the last one added, in the order
        // VendorUrl, ProductName, ModelName, UserApplicationName. If none is reported, ret stays
        // null. Example: with only ProductName and ModelName set, build returns the ModelName
        // container.
        ModelContainer ret = null;
        if (identity.getVendorUrl() != null) {
            ret = device.addProperty(VendorUrl);
        }
        if (identity.getProductName() != null) {
            ret = device.addProperty(ProductName);
        }
        if (identity.getModelName() != null) {
            ret = device.addProperty(ModelName);
        }
        if (identity.getUserApplicationName() != null) {
            ret = device.addProperty(UserApplicationName);
        }

       return ret;
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {

        // Checks the four handled types first, so an unrelated type returns null without reading
        // the device.
        if (propertyType.equals(VendorUrl) || propertyType.equals(ProductName) || propertyType.equals(ModelName)||propertyType.equals(UserApplicationName)) {
            ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId, false);
            if (identity == null) {
                return null;
            }

            // An item can still be null here if the identity read now lacks a value that was
            // present at build time.
            if (propertyType.equals(VendorUrl)) {
                return identity.getVendorUrl();
            }
            if (propertyType.equals(ProductName)) {
                return identity.getProductName();
            }
            if (propertyType.equals(ModelName)) {
                return identity.getModelName();
            }
            if (propertyType.equals(UserApplicationName)) {
                return identity.getUserApplicationName();
            }
        }

        return null;
    }
}
