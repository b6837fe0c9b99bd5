/*
 * Holds the settings and results used while building one device model: the target container, the
 * device and agent identifiers, and many flags and strings that steer port and module generation.
 * Every field is public and mutable, so handlers fill and read it directly and no state is hidden.
 * Nested IfPortMapping records fixed triples linking an interface index to a module and port
 * number.
 */
package cmf.psm.v1.moduleabstract;

import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.ArrayList;
import java.util.List;

public class BuildDeviceBaseData {

    public ModelContainer device;
    public long deviceId;
    public long agentId;
    public String sysObjectID;
    public String nameSpaces = "";
    public int portsPerModule = 0;
    /**
     * Starts at -1, unlike the zero defaults of the other counts.
     */
    public int maxPortNumber = -1;
    public boolean addPortDescription = false;
    public boolean generatePortForIfTypeOther = false;
    public boolean generatePortsFromDot1dPortTable = false;
    public boolean generatePortsCreateOnlyOnePortPerMacAddress = false;
    public boolean createPortInstanceFromIfxName = false;
    public boolean createSerialPortNumbers = false;
    public boolean createSerialPortNumbersSortedByPortMacAddress = false;
    public String myBoardDisplayPrefix = "";
    public String vendorName = "";
    public String productName = "";
    public String chassisName = "";
    public boolean hasFixModules = false;
    public int portsPerFixedModule = 0;
    public String moduleIfIndexMapping = "";
    public boolean generateFixedModules = false;
    public boolean psmGen_defaultPortGeneration = true;
    public boolean psmGen_generatePorts = false;
    /**
     * Also starts at -1, like maxPortNumber above.
     */
    public int psmGen_maxIfIndex = -1;
    public boolean psmGen_generateModules = false;
    public int psmGen_portsPerModule = 0;
    /**
     * Starts empty rather than null, so callers can add mappings without creating the list first.
     */
    public List<IfPortMapping> psmGen_portMappingList = new ArrayList<>();

    /**
     * Immutable: all three values are final and set only by the constructor, with getters and no
     * setters.
     */
    static public class IfPortMapping {

        private final int ifIndex;
        private final int moduleNumber;
        private final int portNumber;

        public IfPortMapping(int ifIndex, int moduleNumber, int portNumber) {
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
}
