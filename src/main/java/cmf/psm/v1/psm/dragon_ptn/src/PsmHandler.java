/*
 * Builds the inventory model of one Dragon PTN device from SNMP reads. initDeviceData sets vendor,
 * product and a chassis name derived from the backplane type; buildDevice reads the card, extended
 * card, CSM, power supply and DCN tables and adds a container per populated entry; buildPorts then
 * walks the Module containers and adds Port containers whose interface indexes come from
 * DeviceHelper. The chassis name and the ModuleNumber and PortsPerModule properties are the state
 * that carries data from one step to the next.
 */
package cmf.psm.v1.psm.dragon_ptn.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;

/**
 * PSM handler for Dragon PTN devices
 */
public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

    /**
     * Shared by buildDevice, which writes these names, and buildPorts, which reads them back;
     * changing one in only one place makes buildPorts skip every module.
     */
    private final static String MODULE = "Module";
    private final static String MODULE_NUMBER = "ModuleNumber";
    private final static String MODULE_TYPE = "ModuleType";
    private final static String PORTS_PER_MODULE = "PortsPerModule";
    private final static String PORT = "Port";
    private final static String PORT_IF_INDEX = "PortIfIndex";
    private final static String PORT_NUMBER = "PortNumber";



    public PsmHandler(IClientModuleContext clientModuleContext) {

        super(clientModuleContext);
    }


    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData) {

        // The MAC is taken from interface index 1.
        String mac = agentHandler.getSnmpVal(deviceData.agentId, "IF-MIB::ifPhysAddress", "1").getValue();


        // Agent Properties
        // MAC Address
        deviceData.device.getProperty("Agent").getProperty("Interface").addPropertyWithValue("MacAddress", mac);

        //Extended Modules
        int extCardSlot = -1;
        int extCardType = -1;
        MibTable extCardTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
            "ifm9l3ExtMgrSlotNrStatus",
            "ifm9l3ExtMgrDetectedCardType"
        });

        for (MibVariableList extCardEntry : extCardTable.getMibVarLists()) {
            int cardIndex = extCardEntry.getIntValue(0);
            int cardType = extCardEntry.getIntValue(1);
            // Only type 2 counts; if several rows qualify the last one wins, and its index is
            // translated to a slot, so index 2 becomes slot 0.
            if(cardType == 2) { // valid
               extCardType = cardType;
               extCardSlot = DeviceHelper.getExtendedModuleSlotNumber(cardIndex);
            }
        }


        MibTable cardTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
            "ifcMgrSlotNrConfig",
            "ifcMgrCardType",
        });

        for (MibVariableList cardEntry : cardTable.getMibVarLists()) {
            int cardIndex = cardEntry.getIntValue(0);
            int cardType = cardEntry.getIntValue(1);
            // A type 1 slot gets a container only when it is the slot found for the extended card,
            // and then type and ports come from the extended table, so code 2 gives PTN-9-L3EA-L
            // with 8 ports.
            if(cardType == 1) { // offered

                if(extCardSlot ==  cardIndex) { // already detected
                    // Instance names are 1-based while ModuleNumber keeps the 0-based index; index
                    // 0 gives instance "1" and ModuleNumber "0".
                    ModelContainer mod = deviceData.device.addContainerWithInstance(MODULE, Integer.toString(cardIndex+1));
                    mod.addPropertyWithValue(MODULE_NUMBER, Integer.toString(cardIndex));
                    mod.addPropertyWithValue(MODULE_TYPE, DeviceHelper.getModuleName(true, extCardType));
                    mod.addPropertyWithValue(PORTS_PER_MODULE, Integer.toString(DeviceHelper.getPortsPerModule(true, extCardType)));
                }

            } else {
                // Every other type, unknown codes included, gets a container; an unknown code
                // yields "Unknown" with 0 ports.
                ModelContainer mod = deviceData.device.addContainerWithInstance(MODULE, Integer.toString(cardIndex+1));
                mod.addPropertyWithValue(MODULE_NUMBER, Integer.toString(cardIndex));
                mod.addPropertyWithValue(MODULE_TYPE, DeviceHelper.getModuleName(false, cardType));
                mod.addPropertyWithValue(PORTS_PER_MODULE, Integer.toString(DeviceHelper.getPortsPerModule(false, cardType)));
            }
        }

        //CMS
        MibTable cmsTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
            "ccCardIndex",
            "ccCurrentStatus",
            "ccDlCardName",
        });

        for (MibVariableList cmsEntry : cmsTable.getMibVarLists()) {
            int cmsIndex = cmsEntry.getIntValue(0);
            int cmsStatus = cmsEntry.getIntValue(1);
            String cmsName = cmsEntry.getValue(2);

            // Status 4 is treated as empty; other slots are numbered like modules, and CsmVersion
            // is added without a value.
            if(cmsStatus != 4) { // not empty
                ModelContainer csm = deviceData.device.addContainerWithInstance("CSM", Integer.toString(cmsIndex+1));
                csm.addPropertyWithValue("CsmNumber", Integer.toString(cmsIndex));
                csm.addPropertyWithValue("CsmType", cmsName);
                csm.addProperty("CsmVersion");
            }
        }


        // Powersupplies
        boolean ps1Present = false;
        String ps1Type = "";
        boolean ps2Present = false;
        String ps2Type = "";
        MibTable nmsTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
            "nsmPowerSupply1Present",
            "nsmPowerSupply1Type",
            "nsmPowerSupply2Present",
            "nsmPowerSupply2Type"
        });

        // Each row overwrites all four values, so only the last row counts; present means a value
        // of 1.
        for (MibVariableList nmsEntry : nmsTable.getMibVarLists()) {
            ps1Present = (nmsEntry.getIntValue(0) == 1);
            ps1Type = DeviceHelper.getPsType(nmsEntry.getIntValue(1));
            ps2Present = (nmsEntry.getIntValue(2) == 1);
            ps2Type = DeviceHelper.getPsType(nmsEntry.getIntValue(3));
        }

        MibTable psTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
            "nsmPowersupplyTableIndex",
        });

        // Only indexes 1 and 2 are handled, each only when its present flag is set, and here
        // instance and number are the index itself, not index+1.
        for (MibVariableList psEntry : psTable.getMibVarLists()) {
            int psIndex = psEntry.getIntValue(0);

            if(psIndex == 1 && ps1Present) {
                ModelContainer ps = deviceData.device.addContainerWithInstance("Powersupply", Integer.toString(psIndex));
                ps.addPropertyWithValue("PowersupplyNumber", Integer.toString(psIndex));
                ps.addPropertyWithValue("PowersupplyType", ps1Type);
                ps.addProperty("PowersupplyTemperature");
                ps.addProperty("PowersupplyStatus");
            }
            if(psIndex == 2 && ps2Present) {
                ModelContainer ps = deviceData.device.addContainerWithInstance("Powersupply", Integer.toString(psIndex));
                ps.addPropertyWithValue("PowersupplyNumber", Integer.toString(psIndex));
                ps.addPropertyWithValue("PowersupplyType", ps2Type);
                ps.addProperty("PowersupplyTemperature");
                ps.addProperty("PowersupplyStatus");
            }
        }

        // DCN interface
        MibTable dcnTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{
            "dcnFrontPortTableIndex",
            "dcnIPv4Address",
            "dcnFrontPortMacAddress",
        });

        for (MibVariableList dcnEntry : dcnTable.getMibVarLists()) {
            int dcnIndex = dcnEntry.getIntValue(0);
            dcnEntry.getValue(1);
            dcnEntry.getValue(2);

            // Every row gets a container at index+1, with the IP and MAC properties added without
            // values.
            ModelContainer dcn = deviceData.device.addContainerWithInstance("DCN", Integer.toString(dcnIndex+1));
            dcn.addPropertyWithValue("DcnNumber", Integer.toString(dcnIndex));
            dcn.addProperty("DcnIpAddress");
            dcn.addProperty("DcnMacAddress");
        }
    }

    @Override
    protected void buildPorts(BuildDeviceBaseData deviceData) {

        // The generic "Dragon PTN" name from an unknown backplane maps to Chassis10Slot.
        DeviceHelper.ChassisType chassisType = DeviceHelper.getBackplaneType(deviceData.chassisName);

        for(ModelContainer module: deviceData.device.getContainerList(MODULE)) {

            ModelContainer moduleNumber = module.getProperty(MODULE_NUMBER);
            ModelContainer portsPerModule = module.getProperty(PORTS_PER_MODULE);

            // A module lacking either property gets no ports.
            if(moduleNumber == null || portsPerModule == null){
                continue; // module properties missing
            }

            // Example: ModuleNumber 0 on a Chassis10Slot device becomes module 1, giving ports
            // "1.1" to "1.4" with ifIndex 8 to 11.
            int moduleNo = moduleNumber.getIntValue()+1; // stored module number is 0-based
            int ppm = portsPerModule.getIntValue();

            for (int i = 1; i <= ppm; i++) {
                ModelContainer port = module.addContainerWithInstance(PORT, ""+moduleNo+"."+i);
                // A port with no row in the chassis table still gets a container, with ifIndex
                // "-1", as with ports 5 and 6 of a 6-port card in module 1 of a 10-slot chassis.
                port.addPropertyWithValue(PORT_IF_INDEX, Integer.toString(DeviceHelper.getIfIndex(chassisType, moduleNo, i)));
                port.addPropertyWithValue(PORT_NUMBER, ""+i);
            }
        }
    }

    @Override
    protected BuildDeviceBaseData createDeviceData() {
        BuildDeviceBaseData ret = new BuildDeviceBaseData();
        // Clears the flag for building ports from the dot1d port table; ports here come from
        // module data in buildPorts.
        ret.generatePortsFromDot1dPortTable = false;
        return ret;
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {

        deviceData.vendorName = "Hirschmann";
        deviceData.productName = "Dragon PTN";


        // Reads the scalar at instance 0 and stores its name, which buildPorts and
        // getDeviceIconName both use; id 4 gives "Dragon PTN2215".
        MibVariable nsmBackplaneType = agentHandler.getSnmpVal(deviceData.agentId, "nsmBackplaneType", "0");
        deviceData.chassisName = DeviceHelper.getBackplaneTypeStr(nsmBackplaneType.getIntValue());
    }

    /**
     * For example "Dragon PTN2209.png"; an unknown backplane gives "Dragon PTN.png".
     */
    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
        return chassisName + ".png";
    }
}
