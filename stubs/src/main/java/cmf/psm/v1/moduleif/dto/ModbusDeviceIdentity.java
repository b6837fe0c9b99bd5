// Stand-in for the host program's module API: the Modbus/TCP device identification of a device (each item may be null).
package cmf.psm.v1.moduleif.dto;

import java.util.Map;

public class ModbusDeviceIdentity {

    private final Map<String, String> fields;

    /** The items by name: VendorName, ProductCode, MajorMinorRevision, VendorUrl, ProductName, ModelName, UserApplicationName. */
    public ModbusDeviceIdentity(Map<String, String> fields) {
        this.fields = fields;
    }

    public String getVendorName() {
        return fields.get("VendorName");
    }

    public String getProductCode() {
        return fields.get("ProductCode");
    }

    public String getMajorMinorRevision() {
        return fields.get("MajorMinorRevision");
    }

    public String getVendorUrl() {
        return fields.get("VendorUrl");
    }

    public String getProductName() {
        return fields.get("ProductName");
    }

    public String getModelName() {
        return fields.get("ModelName");
    }

    public String getUserApplicationName() {
        return fields.get("UserApplicationName");
    }
}
