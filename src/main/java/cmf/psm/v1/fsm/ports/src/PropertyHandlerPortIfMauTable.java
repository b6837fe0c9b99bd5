/*
 * Attaches MAU data from the ifMauTable to port containers and computes two of those properties on
 * demand. build reads the interface index and MAU type columns once and matches each row to ports
 * by their PortIfIndex. It stores the MAU index and port type as fixed values and adds media type,
 * duplex and auto-negotiation as properties read later. getValue joins a port's PortIfIndex and
 * PortMauIndex siblings into an "ifIndex.mauIndex" instance and queries ifMauType, falling back to
 * the ifMauTypeListBits bitmap when the media type is not recognised.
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

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PropertyHandlerPortIfMauTable extends AbstractPropertyHandler implements Exportable {

    private static final MibVariableDeclaration ifMauIfIndex = declareMibVariable("ifMauIfIndex");
    private static final MibVariableDeclaration ifMauType = declareMibVariable("ifMauType");
    private static final MibVariableDeclaration ifMauTypeListBits = declareMibVariable("ifMauTypeListBits");
    private static final MibVariableDeclaration ifMauAutoNegAdminStatus = declareMibVariable("ifMauAutoNegAdminStatus");
    
    private static final String PortMauIndex = declarePropertyType("PortMauIndex");
    private static final String PortType = declarePropertyType("PortType");
    private static final String PortMediaType = declarePropertyType("PortMediaType");
    private static final String PortDuplex = declarePropertyType("PortDuplex");
    private static final String PortAutoNeg = declarePropertyType("PortAutoNeg");
    
    /**
     * getValue compares the looked-up media type against this value to decide whether to consult
     * the bitmap, and getMediaTypeFromCapabilityList returns it when no single type can be chosen.
     */
    public static final String UNKNOWN_RET = "Unknown";

    static {
        // Load the necessary MIBs
        addMib("rfc2668.mib");
    }

    /**
     * Constructor registers description and step and adds property
     * implementations.
     *
     * @param agentHandler
     * @param deviceHandler
     */
    public PropertyHandlerPortIfMauTable(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("FSM_DESCR_IF_MAU_TABLE");
        setStep("PortsGenerated");
        // PortAutoNeg is read from ifMauAutoNegAdminStatus at instance PortIfIndex.PortMauIndex,
        // mapping 1 to On, 2 to Off and anything else to Unavailable, with the reverse pairs On=1
        // and Off=2.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, PortAutoNeg, ifMauAutoNegAdminStatus.name, "{../PortIfIndex}.{../PortMauIndex}","1=On,2=Off,default=Unavailable","On=1,Off=2", null, null));
    }

     /**
     * Builder to add properties to device.
     *
     * @param agentId
     * @param device
     * @param impl
     * @param type
     * @param typeBrowser
     * @param params
     * @return ModelContainer
     */
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = null;

        // Column 0 holds the ifIndex a MAU belongs to and column 1 its MAU type; for example a row
        // at instance 5.2 gives ifIndex 5 and MAU index 2.
        MibTable ifMauTable = agentHandler.getSnmpTable(agentId, new String[]{ifMauIfIndex.name, ifMauType.name});
        for (MibVariableList ifMauTableEntry : ifMauTable.getMibVarLists()) {
            int ifIndex = ifMauTableEntry.getIntValue(0);
            String ifMauIfIndexFromTable = ifMauTableEntry.getOidFromEnd(0, 1);   // we fetch the value from the oid column directly instead of the instance because ifMauIfIndex is a FixedValue and not an IndexValue
            // Throws NumberFormatException if the last OID part is not a decimal integer.
            int ifMauIndex = Integer.parseInt(ifMauIfIndexFromTable);
            // There is no break, so every listed port sharing the ifIndex receives the properties,
            // and a port is visited once per MAU row of its interface.
            for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort")) {
                ModelContainer portIfIndex = port.getProperty("PortIfIndex");
                if (portIfIndex != null && portIfIndex.getIntValue() == ifIndex) {
                    port.addPropertyWithValue(PortMauIndex, Integer.toString(ifMauIndex));
                    port.addPropertyWithValue(PortType, agentHandler.getMauType(ifMauTableEntry.getValue(1)));
                    // These three get no value here; PortMediaType and PortDuplex come from
                    // getValue and PortAutoNeg from the constructor's implementation.
                    port.addProperty(PortMediaType);
                    port.addProperty(PortDuplex);
                    port.addProperty(PortAutoNeg);
                }
            }
        }
        return ret;
    }

    /**
     * Queries the given ModelContainerID and delivers the current value of the
     * ModelContainer.
     *
     * @param agentId
     * @param modelContainerID
     * @param propertyType
     * @param trap
     * @param addValueList
     * @param impl
     * @return value as String
     */
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (propertyType.equals(PortDuplex)) 
        {
            // Both indexes come from sibling properties, so this relies on build having added
            // PortMauIndex to the same port.
            String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex").getValue();
            String ifMauIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortMauIndex).getValue();
            String value = agentHandler.getSnmpVal(agentId, ifMauType.name, ifIndex + "." + ifMauIndex).getValue();
            return agentHandler.getMauDuplex(value);
        }

        if (propertyType.equals(PortMediaType)) 
        {
            try {
            String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex").getValue();
            String ifMauIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortMauIndex).getValue();
            String instance = ifIndex + "." + ifMauIndex;
            // With both sibling values empty the joined instance is just "." and no SNMP request
            // is made.
            if(instance.equals("."))    // we skip this if the device does not have a ifMauTable because the instance parts are missing completely
                return null; 
                String value = agentHandler.getMauMediaType(agentHandler.getSnmpVal(agentId, ifMauType.name,instance).getValue());
                if (value.equals(UNKNOWN_RET)) // Type not known
                {
                    String listBitsStrg = agentHandler.getSnmpVal(agentId, ifMauTypeListBits.name, instance).getValue();
                    List<String> capabilities = getMauMediaCapability(listBitsStrg);
                    value = getMediaTypeFromCapabilityList(capabilities);
                }
                return value;
            } catch (NullPointerException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Turns the space-separated hex octets into the media type of each set bit, counting from 0 at
     * the most significant bit of the first octet. Example: "40 00" becomes "01000000" +
     * "00000000", only bit 1 is set, so the list holds getMauMediaType("1"). Duplicates are kept.
     */
    private List<String> getMauMediaCapability(String listBits) 
    {
        String[] tokens = listBits.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            sb.append(hexToBinString(token));
        }
        List<String> result = new ArrayList<String>();
        char c;
        for (int i = 0; i < sb.length(); i++) {
            c = sb.charAt(i);
            if (c == '1') {
                result.add(agentHandler.getMauMediaType(Integer.toString(i)));
            }
        }
        return result;
    }

    /**
     * Entries equal to UNKNOWN_RET are skipped and the result is the one type all other entries
     * share. Example: ["Unknown", "A", "A"] gives "A"; ["A", "B"] gives "Unknown"; an empty list
     * or only "Unknown" entries also give "Unknown".
     */
    public static String getMediaTypeFromCapabilityList(List<String> list) 
    {
        if (list.isEmpty()) 
        {
            return UNKNOWN_RET;
        }
        String result = "";
        for (String current : list) 
        {
            if (current.equals(UNKNOWN_RET)) 
            {
                continue;
            }
            if (result.isEmpty()) 
            {
                result = current;
            }
            if (!result.equals(current)) 
            {
                return UNKNOWN_RET;
            }
        }
        if (result.isEmpty()) 
        {
            result = UNKNOWN_RET;
        }
        return result;
    }
    
    /**
     * Left-pads the binary form to 8 characters so each octet keeps its bit positions: "0A" is 10,
     * "1010", padded to "00001010". A longer token adds no zeros; an empty token gives ""; a
     * non-hex token makes BigInteger throw NumberFormatException.
     */
    private String hexToBinString(String s) 
    {
        if (s.isEmpty()) 
        {
            return "";
        }
        BigInteger val = new BigInteger(s, 16);
        String result = val.toString(2);
        int resultLengthDiff = 8 - result.length(); //each String in list (hex)+bits has always 8 bits
        if (resultLengthDiff != 0) 
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < resultLengthDiff; i++) 
            {
                sb.append("0");
            }
            sb.append(result);
            return sb.toString();
        } else {
            return result;
        }
    }
}
