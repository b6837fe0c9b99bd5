/*
 * Describes single-port SNMP devices by filling in device data and icon names on top of the
 * inherited handler. The constructor registers a security-status property handler. initDeviceData
 * maps the agent's sysObjectID to a product name, sets the MIB namespaces and chassis name, and
 * limits the device to one port. buildDevice adds the agent's MAC address to the inherited model.
 * getDeviceIconName picks an icon from the product name, matching names that initDeviceData
 * assigns as well as some others.
 */
package cmf.psm.v1.psm.schneider_singleport.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.logging.Logger;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData>
{
    private static final Logger LOGGER = Logger.getLogger(PsmHandler.class.getName());

    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
        // This runs after super so that the property handler is built from the inherited
        // agentHandler and deviceHandler.
        addPropertyHandler(new PropertyHandlerSecurityStatus(agentHandler, deviceHandler));
    }   
    
    @Override
    public ModelContainer buildDevice(long agentId, long deviceId) {
        ModelContainer ret = super.buildDevice(agentId, deviceId);
        
        // Set the mac address of the agent to the one in Agent.Interface
        String macAdd = agentHandler.getSnmpVal(agentId,  "ifPhysAddress", "1").getValue();
        agentHandler.setMacAddr(agentId, macAdd);
        ret.getProperty("Agent").getProperty("Interface").addPropertyWithValue("MacAddress", macAdd);
        
        return ret;
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {

        // The vendor name is set before the product name, independent of which OID case matches.
        initVendorName(deviceData);
        
        switch (deviceData.sysObjectID) {
        case "1.3.6.1.4.1.3833.1.7.255.11":
            deviceData.productName = "140CPU65XXX";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.20":
            deviceData.productName = "BMX M340 CPU";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.2":
            deviceData.productName = "140NOE771XX";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.23":
            deviceData.productName = "BMX NOE";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.14":
            // This OID is used for different products in one network we therefore use the Product name from sysDesc
            deviceData.productName = agentHandler.getSnmpVal(deviceData.agentId, "sysDescr", "0").getValue().replaceAll("Schneider Electric - ", "");
            break;
        case "1.3.6.1.4.1.3833.1.7.255.26":
            deviceData.productName = "140NOC7710X";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.7":
            deviceData.productName = "STBNIP2212";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.27":
            deviceData.productName = "STBNIC2212";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.24":
            deviceData.productName = "LTMR0xExx";
            break;
        case "1.3.6.1.4.1.3833.1.7.255.6":
            deviceData.productName = "VW3A3E31X";
            break;
        case "1.3.6.1.4.1.3833.1.100.3.1":
            deviceData.productName = "se-171cbu98090";
            break;
        case "1.3.6.1.4.1.3833.1.100.3.2":
            deviceData.productName = "se-171cbu98091";
            break;
        case "1.3.6.1.4.1.3833.1.100.1.1":
            deviceData.productName = "se-bmkc8020310";
            break;
        case "1.3.6.1.4.1.3833.1.100.1.2":
            deviceData.productName = "se-bmkc8030310";
            break;
        case "1.3.6.1.4.1.3833.1.100.4.1":
            deviceData.productName = "se-atv-600-range";
            break;
        default:
            // An unmatched OID gives "Unknown", which fits none of the icon rules, so
            // getDeviceIconName returns null for it.
            deviceData.productName = "Unknown";
            break;
        }    	
        
    	
        // The MIB namespaces are passed as one comma-separated string.
        setSnmpNameSpaces(deviceData, "TFPRIVATE-MIB,TFPRIVATE-PRODUCTS-MIB,EtherLike-MIB");

        // The chassis name is the sysObjectID resolved to a name and upper-cased.
        deviceData.chassisName = agentHandler.resolveOidStr(deviceData.agentId, deviceData.sysObjectID).toUpperCase();
        deviceData.addPortDescription = true;
        deviceData.createSerialPortNumbers = true;
        // The port limit of 1 keeps the device to a single port.
        deviceData.maxPortNumber = 1;
    }

    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
        // A null product name skips all checks and returns null.
        if(productName!=null){
	    	if(productName.startsWith("140CPU")) {
				return "140CPU.png";
			}else  if(productName.equals("BMX M340 CPU")) {
				return "BMXCPU.png";
			}else  if(productName.startsWith("140NO")) {
				return "140NOE_C.png";
			}else  if(productName.equals("BMX NOE")) {
				return "BMXNOE.png";
			}else  if(productName.startsWith("LTMR")) {
				return "LTMR0.png";
			}else  if(productName.startsWith("VW3A3")) {
				return "VW3A3.png";
			}else  if(productName.startsWith("STBN")) {
				return "STBNI.png";
			}else  if(productName.equals("se-atv-600-range")) {
				return "ATV.png";
			}else  if(productName.equals("TSXETG100")) {
				return "TSXETG100.png";
			}else  if(productName.equals("EGX300")) {
				return "EGX300.png";
			}
    	} 
    	// A non-null name that matches no rule also returns null, for example the se-171cbu and
    	// se-bmkc names.
    	return null;
    }
    

    @Override
    public String getDefaultDeviceIconName() {
    	return "schneider.png";
	}}
