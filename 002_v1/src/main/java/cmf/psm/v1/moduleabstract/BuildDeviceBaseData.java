package cmf.psm.v1.moduleabstract;

import cmf.psm.v1.moduleif.dto.ModelContainer;

public class BuildDeviceBaseData {

    public long agentId;
    public long deviceId;
    public String sysObjectID;
    public ModelContainer device;

    public String nameSpaces = "";

    public int portsPerModule = 0;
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
    public boolean generateFixedModules = false;

    public String moduleIfIndexMapping = "";
}
