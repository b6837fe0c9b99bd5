/*
 * Finds which device ports have an IEEE 802.1Qbv gate parameter entry on the agent and gives each
 * such port TSN status and configuration properties, whose values are then read over SNMP. build
 * reads the gate table once and compares each row's instance with the string
 * "board.dot1dPortNumber" built for every port container. getValue finds the port number through
 * the sibling PortDot1dPortNumber property and uses the same instance string for its SNMP reads.
 * For configuration, the cycle time and the hex gate control list are turned into an XML fragment
 * of gates with per-priority open/closed states.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyHandlerPortTsn extends AbstractPropertyHandler implements Exportable {

    //Mibs
    private static final MibVariableDeclaration MIB_HM2_ST_PORT_STATUS = declareMibVariable("hm2STPortStatus");
    /**
     * Only its name is used, as the table that build fetches; which ports get TSN properties
     * depends on the rows of this table.
     */
    private static final MibVariableDeclaration MIB_8021ST_PARAMETERS_ENTITY = declareMibVariable("ieee8021STGateEnabled");
    private static final MibVariableDeclaration MIB_OPER_CONTROL_LIST = declareMibVariable("ieee8021STOperControlList");
    private static final MibVariableDeclaration MIB_OPER_CYCLE_TIME_NUMERATOR = declareMibVariable("ieee8021STOperCycleTimeNumerator");
    private static final MibVariableDeclaration MIB_OPER_CYCLE_TIME_DENOMINATOR = declareMibVariable("ieee8021STOperCycleTimeDenominator");

    //PropertyTypes
    private static final String PORT_TSN_STATUS = declarePropertyType("PortTsnStatus");
    private static final String PORT_TSN_CONFIGURATION = declarePropertyType("PortTsnConfiguration");

    static {
        addMib("IEEE8021-ST-MIB.mib");
    }

    /**
     * @brief Constructor
     *
     * @param[in] agentHandler Reference to the agent handler
     * @param[in] deviceHandler Reference to the device handler
     */
    public PropertyHandlerPortTsn(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("FSM_DESCR_TSN_PORT");
        setStep("PortsGenerated");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {

        // Stays null when the table is missing, empty or matches no port; after a match it holds
        // the configuration property added last.
        ModelContainer ret = null; // assume unsupported

        MibTable stParameterTable = null;
        //get the gate parameter table for all Ports
        try {
            // A failed read is logged and leaves the table null, so build returns null instead of
            // throwing.
            stParameterTable = agentHandler.getSnmpTable(agentId, MIB_8021ST_PARAMETERS_ENTITY.name);
        } catch (Exception ex) {
            Logger.getLogger(PropertyHandlerPortTsn.class.getName()).log(Level.WARNING, "8021STParameters error: {0}",
                    ex.getMessage());
        }

        if (stParameterTable != null && stParameterTable.size() > 0) {
            //pick corresponding table entry for each port
            //this is direct access to the mib instance array of the table, and
            //not the instance of the variable
            for (MibVariableList tableEntry : stParameterTable.getMibVarLists()) {
                // The whole instance string is compared, so a row for board 1, port 5 must read
                // "1.5" to match.
                String mibInstance = tableEntry.getInstance(0);
                //compare the table instance with the board and dot1d port number of the port
                for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort")) {
                    ModelContainer pnMc = port.getProperty("PortDot1dPortNumber");
                    if (pnMc != null) {
                        // The concatenation always yields a string, so only the equality test
                        // below decides the match.
                        String portInstance = getBoardNumber() + "." + pnMc.getValue();
                        if (portInstance != null && portInstance.equalsIgnoreCase(mibInstance)) {
                            ret = port.addProperty(PORT_TSN_STATUS);
                            // ret is overwritten on purpose, so the configuration property is what
                            // build returns. The break stops scanning ports for this row once one
                            // port matches.
                            ret = port.addProperty(PORT_TSN_CONFIGURATION);
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public String getValue(long agentId, long modelContainerID, final String propertyType, Trap trap,
            List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        //read the port number
        if (propertyType.equals(PORT_TSN_STATUS)) {
            // The "../" path reads the port number from the parent of the property's container,
            // which is the port that build added it to.
            String portNumber = deviceHandler.searchModelContainerContents(modelContainerID,
                    "../PortDot1dPortNumber").getValue();
            Integer tsnStatus = agentHandler
                    .getSnmpVal(agentId, MIB_HM2_ST_PORT_STATUS.name, getBoardNumber() + "." + portNumber)
                    .getIntValue();
            // Status codes 1 to 4 map to fixed names; any other code gives "Error".
            switch (tsnStatus) {
                case 1:
                    return "Running";
                case 2:
                    return "WaitingForTimeSync";
                case 3:
                    return "Pending";
                case 4:
                    return "Disabled";
                default:
                    //if incorrect Status occure
                    return "Error";
            }
        } else if (propertyType.equals(PORT_TSN_CONFIGURATION)) {
            String portNumber = deviceHandler.searchModelContainerContents(modelContainerID,
                    "../PortDot1dPortNumber").getValue();
            String numerator = agentHandler
                    .getSnmpVal(agentId, MIB_OPER_CYCLE_TIME_NUMERATOR.name, getBoardNumber() + "." + portNumber).getValue();
            String denominator = agentHandler
                    .getSnmpVal(agentId, MIB_OPER_CYCLE_TIME_DENOMINATOR.name, getBoardNumber() + "." + portNumber).getValue();
            // Both strings must parse as decimal integers or Integer.valueOf throws. If the
            // denominator is zero, the double division gives infinity, and the int cast turns that
            // into Integer.MAX_VALUE.
            Integer cycleTime = calculateCycleTime(Integer.valueOf(numerator), Integer.valueOf(denominator));
            String controlList = agentHandler.getSnmpVal(agentId, MIB_OPER_CONTROL_LIST.name, getBoardNumber() + "." + portNumber).getValue();
            // Generate XML from cycle time and control list
            return generateXml(cycleTime, controlList);
        }
        // Any other property type has no value here.
        return null;
    }

    /**
     * @brief Generates the boardNumber
     *
     * @return Returns the boardNumber
     */
    private String getBoardNumber() {
        // The board number is fixed, so every instance built in this class starts with "1.".
        return "1";
    }

    private Integer calculateCycleTime(Integer numerator, Integer denominator) {
        // Seconds become nanoseconds. For example, 1/1000 gives 0.001 × 1e9 = 1000000. The result
        // is truncated toward zero.
        return (int) ((numerator.doubleValue() / denominator.doubleValue()) * 1000000000);
    }

    private String generateXml(long cycleTime, String gateControlListString) {
        byte[] gateControlList = parseHex(gateControlListString);
        StringBuilder sb = new StringBuilder();
        sb.append("<tsn>");
        sb.append("<cycle time=\"").append(cycleTime).append("\"/>");
        sb.append("<gates>");
        int id = 0;

        // Each entry is a command byte, a length byte and then that many payload bytes, so the
        // next entry starts at idx + 2 + len. Only command 0 is rendered, with a state byte and a
        // 4-byte interval. The id counts every entry, so ids can skip numbers. For example, "00 05
        // 81 00 00 03 E8" is gate 0 with interval 1000 and priorities 0 and 7 open.
        for (int idx = 0; idx < gateControlList.length; ) {
            byte cmd = gateControlList[idx];
            byte len = gateControlList[idx + 1];
            if (cmd == 0) {
                byte state = gateControlList[idx + 2];
                long interval = readInt(gateControlList, idx + 3);
                sb.append("<gate id=\"").append(id).append("\" interval=\"").append(interval).append("\">");
                for (int bit = 0; bit < 8; bit++) {
                    boolean ps = testBit(state, bit);
                    sb.append("<prio id=\"").append(bit).append("\" state=\"").append(ps ? "open" : "closed").
                            append("\"/>");
                }
                sb.append("</gate>");
            }
            idx += 2 + len;
            id++;
        }
        sb.append("</gates>");
        sb.append("</tsn>");
        return sb.toString();
    }

    private boolean testBit(byte b, int idx) {
        // Masking drops the sign extension of the byte; bit 0 is the lowest bit and maps to
        // priority 0.
        long lb = b & 0xff;
        return (lb & (1L << idx)) != 0;
    }

    private static long readInt(byte[] gateControlList, int idx) {
        long val = 0;
        // read big endian
        for (int i = 0; i < 4; i++) {
            long bv = (gateControlList[idx + i] & 0xffL);
            // Big-endian accumulation: 00 00 03 E8 gives ((0·256+0)·256+3)·256+232 = 1000.
            val = val * 256 + bv;
        }

        return val;
    }

    private static byte[] parseHex(String hex) {
        List<Byte> byteList = new ArrayList<>();
        hex = hex.trim();
        // A blank string gives an empty array, so the XML has no gate elements.
        if (!hex.isEmpty()) {
            // Tokens are split on single spaces and read as hex. Only the low 8 bits are kept, so
            // "1FF" becomes 0xFF.
            String[] digits = hex.split(" ");
            for (String digit : digits) {
                long l = Long.parseLong(digit, 16);
                byteList.add((byte) (l & 0xffL));
            }
        }

        // The boxed list is copied into a primitive array for indexed access in generateXml.
        byte[] bytes = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            bytes[i] = byteList.get(i);
        }

        return bytes;
    }
}
