// Stand-in for the host program's module API: one SFP module of an Inventory action's result.
package cmf.psm.v1.moduleif.dto;

public class ActionInventorySfpEntry {

    private String module;
    private String sfp;
    private String vendor;
    private String serialNumber;
    private String partId;

    public ActionInventorySfpEntry() {
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setSfp(String sfp) {
        this.sfp = sfp;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    @Override
    public String toString() {
        return "module=" + module + " sfp=" + sfp + " vendor=" + vendor + " serialNumber=" + serialNumber
                + " partId=" + partId;
    }
}
