// Stand-in for the host program's module API: the counts from which a device is built offline.
package cmf.psm.v1.moduleif.dto;

public class OfflineBuildInfoBase {

    private final int numPorts;
    private final int numModules;
    private final int numPortsPerModule;

    public OfflineBuildInfoBase(int numPorts, int numModules, int numPortsPerModule) {
        this.numPorts = numPorts;
        this.numModules = numModules;
        this.numPortsPerModule = numPortsPerModule;
    }

    public int getNumPorts() {
        return numPorts;
    }

    public int getNumModules() {
        return numModules;
    }

    public int getNumPortsPerModule() {
        return numPortsPerModule;
    }
}
