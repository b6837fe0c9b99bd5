// Stand-in for the host program's module API: the module and port number of one ifIndex in the spec's port generation.
package cmf.psm.v1.moduleif.dto;

public class PortMapping {

    private final int ifIndex;
    private final int moduleNumber;
    private final int portNumber;

    public PortMapping(int ifIndex, int moduleNumber, int portNumber) {
        this.ifIndex = ifIndex;
        this.moduleNumber = moduleNumber;
        this.portNumber = portNumber;
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public int getModuleNumber() {
        return moduleNumber;
    }

    public int getPortNumber() {
        return portNumber;
    }
}
