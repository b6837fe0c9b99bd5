// Stand-in for the host program's module API: how the PSM spec wants ports (and modules) generated.
package cmf.psm.v1.moduleif.dto;

import java.util.List;

public class PortGeneration {

    private final boolean generatePorts;
    private final boolean generateModules;
    private final int portsPerModule;
    private final int maxIfIndex;
    private final List<PortMapping> portMappingList;

    public PortGeneration(boolean generatePorts, boolean generateModules, int portsPerModule, int maxIfIndex, List<PortMapping> portMappingList) {
        this.generatePorts = generatePorts;
        this.generateModules = generateModules;
        this.portsPerModule = portsPerModule;
        this.maxIfIndex = maxIfIndex;
        this.portMappingList = portMappingList;
    }

    public boolean isGeneratePorts() {
        return generatePorts;
    }

    public boolean isGenerateModules() {
        return generateModules;
    }

    public int getPortsPerModule() {
        return portsPerModule;
    }

    public int getMaxIfIndex() {
        return maxIfIndex;
    }

    public List<PortMapping> getPortMappingList() {
        return portMappingList;
    }
}
