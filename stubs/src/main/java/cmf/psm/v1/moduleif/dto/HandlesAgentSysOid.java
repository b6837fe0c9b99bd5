// Stand-in for the host program's module API: a sysObjectID (with an optional additional MIB value check) that a PSM handles.
package cmf.psm.v1.moduleif.dto;

public class HandlesAgentSysOid {

    private final String sysOid;
    private final String image;
    private final String vendor;
    private final String addDevIdMibVariable;
    private final String addDevIdInstance;
    private final String addDevIdValue;

    public HandlesAgentSysOid(String sysOid, String image, String vendor, String addDevIdMibVariable, String addDevIdInstance, String addDevIdValue) {
        this.sysOid = sysOid;
        this.image = image;
        this.vendor = vendor;
        this.addDevIdMibVariable = addDevIdMibVariable;
        this.addDevIdInstance = addDevIdInstance;
        this.addDevIdValue = addDevIdValue;
    }

    public String getSysOid() {
        return sysOid;
    }

    public String getImage() {
        return image;
    }

    public String getVendor() {
        return vendor;
    }

    public String getAddDevIdMibVariable() {
        return addDevIdMibVariable;
    }

    public String getAddDevIdInstance() {
        return addDevIdInstance;
    }

    public String getAddDevIdValue() {
        return addDevIdValue;
    }
}
