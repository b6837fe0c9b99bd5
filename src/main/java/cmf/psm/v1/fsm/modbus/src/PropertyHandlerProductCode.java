/*
 * Adds a ProductCode property to the device, with its value taken from the Modbus device identity
 * at build time and reread from the device on each getValue call.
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
 * A handler for the ProductCode property prototype.
 */
public class PropertyHandlerProductCode extends AbstractPropertyHandler implements Exportable {

    private static final String ProductCode = declarePropertyType("ProductCode");

    public PropertyHandlerProductCode(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setStep("First");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
                                PropertyTypeBrowser typeBrowser,
                                String params) {
        ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId,true);
        // No property is created when the identity cannot be read or has no product code; build
        // then returns null.
        if (identity == null || identity.getProductCode() == null) return null;

        // The value is set when the property is created, so it is available before any getValue
        // call.
        return device.addPropertyWithValue(ProductCode, identity.getProductCode());
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        // Any other property type returns null without contacting the device; an identity with no
        // product code also yields null.
        if (propertyType.equals(ProductCode)) {
           ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId, true);
            if (identity != null) {
                return identity.getProductCode();
            }
        }
        return null;
    }
}
