// Stand-in for the host program's module API: what a device answers over HiDiscovery.
package cmf.psm.v1.moduleif.dto;

import java.util.Map;

public class HiDiscoveryParams {

    private final Map<String, String> fields;

    /** The fields by name: StationName, ProductName, VendorName, IpAddress, NetMask, GatewayIpAddress. */
    public HiDiscoveryParams(Map<String, String> fields) {
        this.fields = fields;
    }

    public String getStationName() {
        return fields.get("StationName");
    }

    public String getProductName() {
        return fields.get("ProductName");
    }

    public String getVendorName() {
        return fields.get("VendorName");
    }

    public String getIpAddress() {
        return fields.get("IpAddress");
    }

    public String getNetMask() {
        return fields.get("NetMask");
    }

    public String getGatewayIpAddress() {
        return fields.get("GatewayIpAddress");
    }
}
