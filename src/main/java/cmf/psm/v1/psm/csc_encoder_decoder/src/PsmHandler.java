/*
 * Models CSC encoder (EBG) and decoder (DBG) boards over SNMP. initDeviceData chooses the MIB
 * namespaces by sysObjectID prefix and fills in the chassis, product and vendor names. buildDevice
 * adds the MAC address, the default gateway and the board-specific containers to the device tree.
 * getValue answers each container type with a live SNMP read, mapping numeric codes to text, and
 * passes any other type to the base handler.
 */
package cmf.psm.v1.psm.csc_encoder_decoder.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext); 
	}

	@Override
	protected void buildDevice(BuildDeviceBaseData deviceData) {
		
		 // get mac address from agent and set it for interface
		 final String countInterfaces = agentHandler.getSnmpVal(deviceData.agentId, "ifNumber", "0").getValue();
		 // ifNumber is used as the ifPhysAddress index, so an agent reporting 3 interfaces yields
		 // the MAC address of interface index 3.
		 final String macAddress = agentHandler.getSnmpVal(deviceData.agentId, "ifPhysAddress", countInterfaces).getValue();
		 deviceData.device.getProperty("Agent")
         .getProperty("Interface")
         .addPropertyWithValue("MacAddress", macAddress);
		 
		 // This is a prefix match on sysObjectID: EBG boards get the heartbeat and error
		 // containers, DBG boards the alarm and door containers, and any other ID gets neither.
		 if(deviceData.sysObjectID.startsWith("1.3.6.1.4.1.865.1.4.2")) // EBG
		 {
			 deviceData.device.addProperty("NMSHeartbeat");
			 deviceData.device.addProperty("SetErrorContact");
			 deviceData.device.addProperty("SLAError");
		 }
		 else if(deviceData.sysObjectID.startsWith("1.3.6.1.4.1.865.1.4.1")) // DBG
		  {
			 deviceData.device.addProperty("Alarmstream");
			 deviceData.device.addProperty("DoorContact");
			 deviceData.device.addProperty("DoorContactMonitoring");
		 }
		 deviceData.device
         .getProperty("Agent")
         .getProperty("Interface")
         .addPropertyWithValue("DefaultGateway", "0.0.0.0");		
	}
	
	@Override
	public String getValue(final long agentId, final long modelContainerId, final String modelContainerType,
	        final Trap trap, final List<ModelContainerContents> modelContainerContents) {

	    // Stays empty for DefaultGateway when no route row matches.
	    String returnString = "";
	    int mibvalue = 0;

	    switch (modelContainerType) {
        case "NMSHeartbeat":
          mibvalue = agentHandler.getSnmpVal(agentId, "NMSHeartbeat", "0").getIntValue();
          // Any nonzero value, not just 1, reports alive.
          returnString = (mibvalue == 0) ? "resetted" : "alive";
          break;
        case "SetErrorContact":
          mibvalue = agentHandler.getSnmpVal(agentId, "setErrorContact", "0").getIntValue();
          // Values other than 0 or 1 keep this default, so a reading of 2 reports noError.
          returnString = "noError";
          if (mibvalue == 0) {
            returnString = "noError";
          } else if (mibvalue == 1) {
            returnString = "Error";
          }
          break;
        case "SLAError":
          mibvalue = agentHandler.getSnmpVal(agentId, "SLAError", "0").getIntValue();
          returnString = "noError";
          if (mibvalue == 0) {
            returnString = "noError";
          } else if (mibvalue == 1) {
            returnString = "Error";
          }
          break;
        case "Alarmstream":
          // The agent's raw string is passed through with no mapping.
          returnString = agentHandler.getSnmpVal(agentId, "Alarmstream", "0").getValue();
          break;
        case "DoorContact":
          mibvalue = agentHandler.getSnmpVal(agentId, "DoorContact", "0").getIntValue();
          returnString = "closed";
          if (mibvalue == 0) {
            returnString = "closed";
          } else if (mibvalue == 1) {
            returnString = "opened";
          }
          break;
        case "DoorContactMonitoring":
          mibvalue = agentHandler.getSnmpVal(agentId, "DoorContactMonitoring", "0").getIntValue();
          // Codes 0 to 3 map to the four states; anything else, for example 5, reports unused.
          returnString = "unused";
          if (mibvalue == 0) {
            returnString = "unused";
          } else if (mibvalue == 1) {
            returnString = "monitored";
          } else if (mibvalue == 2) {
            returnString = "deactivated";
          } else if (mibvalue == 3) {
            returnString = "triggered";
          }
          break;
        case "DefaultGateway":
          ///// DEFAULT GATEWAY /////
          MibTable defaultGatewayTable = agentHandler.getSnmpTable(agentId, "ipRouteNextHop");
          for (final MibVariableList data : defaultGatewayTable.getMibVarLists()) {
            final String ipNextHop = data.getOidFromEnd(0, 4);
            if (ipNextHop.equals("0.0.0.0")) {
              returnString = agentHandler.getSnmpVal(agentId, "ipRouteNextHop", ipNextHop).getValue();
              break;
            }
          }
          break;

        default:
          // Container types not handled here are resolved by the base handler.
          returnString = super.getValue(agentId, modelContainerId, modelContainerType, trap, modelContainerContents);
          break;
	    }

	    return returnString;
	}
	@Override
	protected int getPortNumber(int ifIndex, int portsPerModule) {		
		// Every interface maps to port 1, whatever ifIndex and portsPerModule are.
		return 1;
	}

    @Override
    protected BuildDeviceBaseData createDeviceData() {
        return new BuildDeviceBaseData();
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
        // Uses the same prefixes as buildDevice; for any other ID no namespaces are set here.
        if(deviceData.sysObjectID.startsWith("1.3.6.1.4.1.865.1.4.2")) // EBG
        {
            agentHandler.setSnmpNameSpaces(deviceData.agentId, "EBG-MIB,RFC1213-IPROUTE-MIB");
        }
        else if(deviceData.sysObjectID.startsWith("1.3.6.1.4.1.865.1.4.1")) // DBG
        {
            agentHandler.setSnmpNameSpaces(deviceData.agentId, "DBG-MIB,RFC1213-IPROUTE-MIB");
        }
        
        // The board type string serves as both the chassis name and the product name.
        deviceData.chassisName = agentHandler.getSnmpVal(deviceData.agentId, "BoardType", "0").getValue();
        deviceData.productName = deviceData.chassisName;
                   
        deviceData.vendorName = "CSC";
    }

    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
        String icon = null;
        if (productName == null) {
            return icon;
        }
        // Matching is case-insensitive: "Decoder-Board X" gives dbg.png and "Encoder-Board" gives
        // ebg.png, while any other name is used lowercased, so "Foo" gives foo.png.
        icon = productName.toLowerCase();

        if (icon.startsWith("decoder-board")) {
            icon = "dbg";
        } else if (icon.startsWith("encoder-board")) {
            icon = "ebg";
        }

        // Checked after the mapping, so only names not already reduced to dbg or ebg can reach it;
        // a name containing unknown yields no icon.
        if (icon.contains("unknown")) {
            return null;
        }

        return icon + ".png";
    }
}
