/*
 * Translates raw numbers that a Dragon PTN device reports over SNMP into inventory data: module
 * type codes into names and port counts, power supply codes into names, backplane ids into chassis
 * names and layouts, and a layout plus module and port into an interface index. Each lookup scans
 * a fixed static table, returns the first match, and falls back to a fixed default when nothing
 * matches. Backplane names link two steps: getBackplaneTypeStr turns an id into a name, and
 * getBackplaneType turns that name back into the ChassisType that picks the ifIndex table.
 */
package cmf.psm.v1.psm.dragon_ptn.src;

public class DeviceHelper {
    /**
     * Chassis layouts that choose the ifIndex table; several backplanes share one layout, since
     * PTN1104, PTN2206 and PTN2210 all map to Chassis10Slot.
     */
    public enum ChassisType {
        Chassis9Slot,
        Chassis10Slot,
        Chassis15Slot
    }

    /**
     * Rows are {ifIndex, module, port} with 1-based module numbers; getIfIndex matches columns 1
     * and 2 and returns column 0. Example: module 10 port 4 gives 24.
     */
    private static final int[][] IFINDEX_MODULE_PORT_MAPPING_10SLOTS_LIST = {
        // IfIndex, Modul, Port
        {1, 10, 1},
        {2, 10, 2},
        {3, 10, 3},

        {4, 9, 1},
        {5, 9, 2},
        {6, 9, 3},
        {7, 9, 4},

        {8, 1, 1},
        {9, 1, 2},
        {10, 1, 3},
        {11, 1, 4},

        {12, 2, 1},
        {13, 2, 2},
        {14, 2, 3},
        {15, 2, 4},

        {16, 3, 1},
        {17, 3, 2},
        {18, 3, 3},
        {19, 3, 4},

        {20, 4, 1},
        {21, 4, 2},
        {22, 4, 3},
        {23, 4, 4},

        {24, 10, 4},

        {25, 8, 1},
        {26, 7, 1},
        {27, 6, 1},
        {28, 5, 1},
    };

    /**
     * Same row layout as the 10-slot table; here module 1 has ports 1 to 8, module 8 takes ifIndex
     * 20 to 23, and module 3 port 5 gives 25.
     */
    private static final int[][] IFINDEX_MODULE_PORT_MAPPING_9SLOTS_LIST = {
        // IfIndex, Modul, Port
        {1, 10, 1},
        {2, 10, 2},
        {3, 10, 3},

        {4, 9, 1},
        {5, 9, 2},
        {6, 9, 3},
        {7, 9, 4},

        {8, 1, 1},
        {9, 1, 2},
        {10, 1, 3},
        {11, 1, 4},
        {12, 1, 5},
        {13, 1, 6},
        {14, 1, 7},
        {15, 1, 8},

        {12, 2, 5},
        {13, 2, 6},
        {14, 2, 7},
        {15, 2, 8},

        {16, 3, 1},
        {17, 3, 2},
        {18, 3, 3},
        {19, 3, 4},

        {20, 8, 1},
        {21, 8, 2},
        {22, 8, 3},
        {23, 8, 4},

        {24, 10, 4},

        {25, 3, 5},

        {26, 7, 1},
        {27, 6, 1},
        {28, 5, 1},
    };

    /**
     * Mostly four ports per module in module order from ifIndex 1; module 5 port 6 gives 26 and
     * module 16 port 1 gives 69.
     */
    private static final int[][] IFINDEX_MODULE_PORT_MAPPING_15SLOTS_LIST = {
        // IfIndex, Modul, Port
        {1,1,1},
        {2,1,2},
        {3,1,3},
        {4,1,4},

        {5,2,1},
        {6,2,2},
        {7,2,3},
        {8,2,4},

        {9,3,1},
        {10,3,2},
        {11,3,3},
        {12,3,4},

        {13,4,1},
        {14,4,2},
        {15,4,3},
        {16,4,4},

        {17,5,1},
        {18,5,2},
        {19,5,3},
        {20,5,4},
        {25,5,5},
        {26,5,6},
        {27,5,7},
        {28,5,8},

        {21,6,1},
        {22,6,2},
        {23,6,3},
        {24,6,4},

        {25,7,1},
        {26,7,2},
        {27,7,3},
        {28,7,4},

        {29,8,1},
        {30,8,2},
        {31,8,3},
        {32,8,4},

        {33,9,1},
        {34,9,2},
        {35,9,3},
        {36,9,4},

        {37,10,1},
        {38,10,2},
        {39,10,3},
        {40,10,4},

        {41,11,1},
        {42,11,2},
        {43,11,3},
        {44,11,4},

        {45,12,1},
        {46,12,2},
        {47,12,3},
        {48,12,4},

        {49,13,1},
        {50,13,2},
        {51,13,3},
        {52,13,4},

        {53,14,1},
        {54,14,2},
        {55,14,3},
        {56,14,4},

        {57,15,1},
        {58,15,2},
        {59,15,3},
        {60,15,4},

        {61,4,5},

        {65,5,5},

        {69,16,1},
    };


    /**
     * Returned for any ChassisType without its own table, so getIfIndex then yields -1 for every
     * module and port.
     */
    private static final int[][] IFINDEX_MODULE_PORT_MAPPING_EMPTY_LIST = {// IfIndex, Modul, Port
        };

    private static int[][] getIfIndexModulPortMappingList(ChassisType chassisType)
    {
        switch(chassisType) {
            case Chassis9Slot: return IFINDEX_MODULE_PORT_MAPPING_9SLOTS_LIST;
            case Chassis10Slot: return IFINDEX_MODULE_PORT_MAPPING_10SLOTS_LIST;
            case Chassis15Slot: return IFINDEX_MODULE_PORT_MAPPING_15SLOTS_LIST;
            default: return IFINDEX_MODULE_PORT_MAPPING_EMPTY_LIST;
        }
    }

    /**
     * One row of a module type table; id is matched against the card type code read from the
     * device, and numberOfPorts becomes the PortsPerModule value from which ports are built.
     */
    private static class ModuleEntry {
        final int id;                // Modultyp
        final String name;           // Name
        final int numberOfPorts;     // Anzahl Ports

        ModuleEntry(int id, String name, int numberOfPorts) {
            this.id = id;
            this.name = name;
            this.numberOfPorts = numberOfPorts;
        }
    }

    /**
     * Type codes for regular cards; a code not listed, such as 21, resolves to "Unknown" with 0
     * ports.
     */
    private static final ModuleEntry[] MODULE_ENTRY_LIST = {
            new ModuleEntry ( 1,  "Empty",         0 ),
            new ModuleEntry ( 2,  "4-E1-LAN",      0 ),
            new ModuleEntry ( 3,  "PTN-4-GC-LW",   4 ),
            new ModuleEntry ( 4,  "PTN-1-10G-LW",  1 ),
            new ModuleEntry ( 5,  "PTN-4-DSL-LW",  4 ),
            new ModuleEntry ( 6,  "4-T1-LAN",      0 ),
            new ModuleEntry ( 7,  "C37.94-E1",     0 ),
            new ModuleEntry ( 8,  "C37.94-T1",     0 ),
            new ModuleEntry ( 9,  "7-Serial",      0 ),
            new ModuleEntry ( 10, "4-2W4WEM",      0 ),
            new ModuleEntry ( 11, "2-OLS",         0 ),
            new ModuleEntry ( 12, "G703 codir",    0 ),
            new ModuleEntry ( 13, "PTN-4-GO-LW",   4 ),
            new ModuleEntry ( 14, "LAN/WAN 1G",    1 ),
            new ModuleEntry ( 15, "8-FXS",         0 ),
            new ModuleEntry ( 16, "16-E1-LAN",     0 ),
            new ModuleEntry ( 17, "16-T1-LAN",     0 ),
            new ModuleEntry ( 18, "PTN-9-L3A-L",   8 ),
            new ModuleEntry ( 19, "PTN-6-GE-L",    6 ),
            new ModuleEntry ( 20, "4-10G-LW",      4 ),
            new ModuleEntry ( 22, "1-40G-LW",      1 ),
            new ModuleEntry ( 23, "16-GE-L",      16 ),
            new ModuleEntry ( 24, "6-XT-L3",       0 ),
            new ModuleEntry ( 25, "2-XT-SERIAL",   0 ),
            new ModuleEntry ( 26, "2-XT-GC-LW",    2 ),
            new ModuleEntry ( 27, "2-XT-10G-LW",   2 ),

    };

    /**
     * Separate code space used when extended is true: code 2 here is "PTN-9-L3EA-L" with 8 ports,
     * while code 2 in the regular table is "4-E1-LAN" with 0.
     */
    private static final ModuleEntry[] EXTENDED_MODULE_ENTRY_LIST = {
            new ModuleEntry ( 1,  "Empty",         0 ),
            new ModuleEntry ( 2,  "PTN-9-L3EA-L",  8 ),
    };


    private static class BackplaneEntry {
        final int id;
        final String name;
        final int numberOfSlots;     // Anzahl Slots
        final ChassisType chassisType;

        BackplaneEntry(int id, String name, int numberOfSlots, ChassisType chassisType) {
            this.id = id;
            this.name = name;
            this.numberOfSlots = numberOfSlots;
            this.chassisType = chassisType;
        }
    }

    /**
     * Names must stay distinct because getBackplaneType maps a name back to its layout; id 3 gives
     * "Dragon PTN2209", and that name gives Chassis9Slot.
     */
    private static final BackplaneEntry[] BACKPLANE_ENTRY_LIST = {
            new BackplaneEntry ( 0,  "Dragon PTN2210", 10, ChassisType.Chassis10Slot ),
            new BackplaneEntry ( 1,  "Dragon PTN1104", 4, ChassisType.Chassis10Slot ),
            new BackplaneEntry ( 2,  "Dragon PTN2206", 6, ChassisType.Chassis10Slot ),
            new BackplaneEntry ( 3,  "Dragon PTN2209", 9, ChassisType.Chassis9Slot ),
            new BackplaneEntry ( 4,  "Dragon PTN2215",  15, ChassisType.Chassis15Slot ),
    };

    /**
     * Rows are {slot, extended slot}: slot 2 maps to 0 and slot 0 maps to 2.
     */
    private static final int[][] MODULE_EXT_MODULE_SLOT_MAPPING_LIST = {
        {2, 0},
        {0, 2},
    };

    /**
     * Returns the ifIndex of the first row whose module and port both match, else -1. Example:
     * Chassis10Slot, module 1, port 1 gives 8, while port 5 on that module has no row and gives
     * -1.
     */
    public static int getIfIndex(ChassisType chassisType, int moduleNumber, int portNumber){
        final int[][] ifindexModulePortMappingList = getIfIndexModulPortMappingList(chassisType);
        for(int[] mapping:ifindexModulePortMappingList){
            if(mapping[1] == moduleNumber && mapping[2] == portNumber){
                return mapping[0];
            }
        }
        return -1;
    }

    public static String getModuleName(boolean extended, int moduleType){
        ModuleEntry[] moduleList = MODULE_ENTRY_LIST;
        if(extended) {
            moduleList = EXTENDED_MODULE_ENTRY_LIST;
        }

        for(ModuleEntry moduleEntry:moduleList){
            if(moduleEntry.id == moduleType){
                return moduleEntry.name;
            }
        }
        return "Unknown";
    }

    /**
     * Same table choice and search as getModuleName, but returns the port count, so an
     * unrecognised card gets 0 and no ports are built for it.
     */
    public static int getPortsPerModule(boolean extended, int moduleType){
        ModuleEntry[] moduleList = MODULE_ENTRY_LIST;
        if(extended) {
            moduleList = EXTENDED_MODULE_ENTRY_LIST;
        }

        for(ModuleEntry moduleEntry:moduleList){
            if(moduleEntry.id == moduleType){
                return moduleEntry.numberOfPorts;
            }
        }
        return 0;
    }

    /**
     * Codes 0 to 5 have names; any other code, negatives included, gives "Unknown".
     */
    static String getPsType(int psType) {
        switch(psType) {
        case 0: return "ACP-A";
        case 1: return "DCP-A";
        case 2: return "DCP-B";
        case 3: return "ACP-B";
        case 4: return "DCP-C";
        case 5: return "DCP-D";
        default: return "Unknown";
        }
    }

    /**
     * An unlisted id gives the generic "Dragon PTN", which matches no table name, so
     * getBackplaneType later falls back to Chassis10Slot for it.
     */
    static String getBackplaneTypeStr(int backplaneType) {
        for(BackplaneEntry backplaneEntry:BACKPLANE_ENTRY_LIST){
            if(backplaneEntry.id == backplaneType){
                return backplaneEntry.name;
            }
        }
        return "Dragon PTN";
    }

    /**
     * Exact, case-sensitive name match; null or any unlisted name returns Chassis10Slot.
     */
    static ChassisType getBackplaneType(String backplaneTypeStr) {
        for(BackplaneEntry backplaneEntry:BACKPLANE_ENTRY_LIST){
            if(backplaneEntry.name.equals(backplaneTypeStr)){
                return backplaneEntry.chassisType;
            }
        }
        return ChassisType.Chassis10Slot;
    }

    /**
     * Any slot other than 0 or 2 gives -1.
     */
    static int getExtendedModuleSlotNumber(int slotNumber){
        for(int[] mapping: MODULE_EXT_MODULE_SLOT_MAPPING_LIST) {
            if(mapping[0] == slotNumber){
                return mapping[1];
            }
        }
        return -1;
    }
}
