// Stand-in for the host program's module API: the values an IpParams action returns.
package cmf.psm.v1.moduleif.dto;

public class ActionRetValsIpParams extends ActionRetValsBase {

    private ActionProtocol usedProtocol;
    private boolean errorIpAddress;
    private boolean errorNetMask;
    private boolean errorStationName;
    private boolean errorGatewayIpAddress;
    private boolean routerMode;
    private boolean routerModeEagle;
    private String macAddress;
    private String ipAddress;
    private String netMask;
    private String gatewayIpAddress;
    private String stationName;
    private String productName;
    private String vendorName;
    private boolean writable;
    private boolean ipAddrChanged;

    public ActionRetValsIpParams() {
    }

    public void setUsedProtocol(ActionProtocol usedProtocol) {
        this.usedProtocol = usedProtocol;
    }

    public void setErrorIpAddress(boolean errorIpAddress) {
        this.errorIpAddress = errorIpAddress;
    }

    public void setErrorNetMask(boolean errorNetMask) {
        this.errorNetMask = errorNetMask;
    }

    public void setErrorStationName(boolean errorStationName) {
        this.errorStationName = errorStationName;
    }

    public void setErrorGatewayIpAddress(boolean errorGatewayIpAddress) {
        this.errorGatewayIpAddress = errorGatewayIpAddress;
    }

    public void setRouterMode(boolean routerMode) {
        this.routerMode = routerMode;
    }

    public void setRouterModeEagle(boolean routerModeEagle) {
        this.routerModeEagle = routerModeEagle;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetMask(String netMask) {
        this.netMask = netMask;
    }

    public void setGatewayIpAddress(String gatewayIpAddress) {
        this.gatewayIpAddress = gatewayIpAddress;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setWritabe(boolean writable) {
        this.writable = writable;
    }

    public void setIpAddrChanged(boolean ipAddrChanged) {
        this.ipAddrChanged = ipAddrChanged;
    }
}
