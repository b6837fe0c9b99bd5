/*
 * Adapts the generic PSM handler to LioN-P devices. initDeviceData fills names and port-generation
 * flags from SNMP, buildDevice adds the agent MAC after the base build, and getDeviceIconName maps
 * the chassis name to an icon file. Port creation skips interface 1, whose physical address is the
 * one stored as the agent MAC.
 */
package cmf.psm.v1.psm.lionp.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Oid;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData>
{

    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }

    // no port is created for interface index 1
    @Override
    protected boolean checkCreatePortForInterface(int ifIndex, int portType, BuildDeviceBaseData deviceData)
    {
        // Interface 1 never becomes a port; every other index falls through to the base rule.
        if (ifIndex == 1) return false;

        return super.checkCreatePortForInterface(ifIndex, portType, deviceData);
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
      
        initVendorName(deviceData);
  
        deviceData.productName = "LioN-P";

        // Instance "0" of bdDevMgmtProductId holds an OID, which is resolved to a name and
        // upper-cased; a null OID gives "Unknown".
        Oid productId = ((agentHandler.getSnmpVal(deviceData.agentId, "bdDevMgmtProductId", "0")).getOidValue());
        if (productId != null) {
            deviceData.chassisName = agentHandler.resolveOidStr(deviceData.agentId, productId.toString());
            deviceData.chassisName = deviceData.chassisName.toUpperCase();
        } else {
            deviceData.chassisName = "Unknown";
        }
    
        // This overwrites whatever vendor name initVendorName set above.
        deviceData.vendorName = "Belden Deutschland";
        deviceData.addPortDescription = true;
  
        deviceData.createPortInstanceFromIfxName = true;
        deviceData.createSerialPortNumbers = true;
        deviceData.generatePortsFromDot1dPortTable = true;
    }

    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData)
    {
        super.buildDevice(deviceData);
        // add agent mac to device system container
        ModelContainer deviceAgentContainer =  deviceData.device.getProperty("Agent");
        // Containers the base build already made are reused, so repeated builds add no duplicate
        // containers.
        if (deviceAgentContainer == null) {
            deviceAgentContainer = deviceData.device.addContainer("Agent");
        }
        ModelContainer agentIfContainer = deviceAgentContainer.getProperty("Interface");
        if (agentIfContainer == null) {
            agentIfContainer = deviceAgentContainer.addContainer("Interface");
        }
        //Mac-Address (Agent), taken from interface 1
        agentIfContainer.addPropertyWithValue("MacAddress",
                 agentHandler.getSnmpVal(deviceData.agentId, "ifPhysAddress", "1").getValue());        
    }
    
    
    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId)
    {
        if (chassisName != null) {
            // Lower-casing makes the match case-insensitive; "-esl-109-" is checked before
            // "-esl-3", and null or unmatched names fall back to the 1xx icon.
            String baseName = chassisName.toLowerCase();
            if (baseName.contains("-esl-109-")) return "esl-1xx-121.png";
            if (baseName.contains("-esl-3")) return "esl-3xx-121.png";
        }
        return "esl-1xx-121.png";
    }

}
