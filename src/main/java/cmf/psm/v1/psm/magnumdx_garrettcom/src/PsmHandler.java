/*
 * Recognises GarrettCom Magnum DX agents and builds their device model. The constructor registers
 * the firmware, power supply and system property handlers, and handlesAgent decides by
 * sysObjectID. initDeviceData fills the chassis, product and vendor names, buildPorts adds
 * Ethernet and serial port containers from ifType, and the icon lookup maps the chassis name to an
 * image file.
 */
package cmf.psm.v1.psm.magnumdx_garrettcom.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.logging.Logger;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
	
	private static final Logger LOGGER = Logger.getLogger(PsmHandler.class.getName());
	
	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
		
		addPropertyHandler(new PropertyHandlerFirmwareVersion(agentHandler, deviceHandler));
		addPropertyHandler(new PropertyHandlerPowerSupplyDX(agentHandler, deviceHandler));
		addPropertyHandler(new PropertyHandlerSystemDX(agentHandler, deviceHandler));
		
	}
	
	@Override
	public boolean handlesAgent(long agentId, String sysObjectID) {
		if(sysObjectID==null || sysObjectID.isEmpty()) return false; //Unknown agent
		
		if(sysObjectID.startsWith("1.3.6.1.4.1.553.14.")) return true;
		if(sysObjectID.equals("1.3.6.1.4.1.553")) return true;
		// An agent reporting 0.0 as its sysObjectID is matched instead by model names found
		// anywhere in its sysDescr text.
		if(sysObjectID.equals("0.0")) {
			String sysDescr = agentHandler.getSnmpVal(agentId, "sysDescr", "0").getValue();
			if(sysDescr.contains("DX40") || sysDescr.contains("DX800") || sysDescr.contains("DX900") ||
			   sysDescr.contains("DX1000") || sysDescr.contains("DX940") || sysDescr.contains("10ETS")) return true;
		}
		
		return false;
	}
	

	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		
		deviceData.chassisName = agentHandler.getSnmpVal(deviceData.agentId, "gcDxHwModelNumber", "0").getValue();
		MibVariable sysDescr = agentHandler.getSnmpVal(deviceData.agentId, "sysDescr", "0");
		// The regex asks for optional alphanumerics followed by at least one letter. A result that
		// does not start with Magnum gets that word prepended, and only in that case is
		// maxPortNumber set to -1.
		deviceData.productName = sysDescr.getPatternMatch("\\p{Alnum}*\\p{Alpha}+");
		if (!deviceData.productName.startsWith("Magnum") ) {
			deviceData.productName = ("Magnum "+ deviceData.productName);
			deviceData.maxPortNumber = -1;
		}
		deviceData.vendorName = "GarrettCom";
		
	}
	
	
	@Override
	protected void buildPorts(BuildDeviceBaseData deviceData) {
	
		
		MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId,	"ifType");
		for (MibVariableList ifRow : ifTable.getMibVarLists()) {
			// The last OID component of each row is its ifIndex. Indexes 1 to 100 become Ethernet
			// ports when ifType is 6, indexes 101 to 200 become serial ports when ifType is 1, and
			// higher indexes are ignored.
			int ifIndex = Integer.parseInt(ifRow.getOidFromEnd(0, 1));
			int ifType = ifRow.getIntValue(0);
			if(ifIndex <= 100) {
				if (ifType == 6) { //6 Type is Ethernet-csmacd
					ModelContainer p = deviceData.device.addContainerWithInstance("Port", ifIndex + "");
					p.addPropertyWithValue("PortIfIndex", ifIndex + "");
					p.addPropertyWithValue("PortDot1dPortNumber", ifIndex + "");
					p.addProperty("PortDuplex");
					p.addProperty("PortMediaType");
					p.addProperty("PortFlowControl");
					p.addProperty("PortFEFI");
					
					p.addProperty("PortName");
				}
			}else if(ifIndex <= 200) {
				if (ifType == 1) { //Other type is RS232 port
				// Serial ports are numbered by ifIndex minus 100, so ifIndex 103 becomes
				// SerialPort instance 3, and that same 3 is stored as PortIfIndex.
				ModelContainer ps = deviceData.device.addContainerWithInstance("SerialPort", getSerialPortNumber(ifIndex).toString());
				ps.addPropertyWithValue("PortIfIndex", getSerialPortNumber(ifIndex).toString());
				ps.addProperty("SerialPortProfile");
				ps.addProperty("SerialPortAdmin");
				ps.addProperty("SerialPortDCD");
				ps.addProperty("SerialPortCTS");
				ps.addProperty("SerialPortDSR");
				ps.addProperty("SerialPortLink");
				}
			}
		}
		deviceData.device.getProperty("Agent").addProperty("NumberOfUsers");
		
	}
	
	
	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		
		// Prefixes are tested in this order and the first match picks the image; a null or
		// unlisted chassis name falls through to the default.
		if (chassisName != null) {
			if (chassisName.startsWith("DX1000")) {
				return "Magnum DX1000.png";
				
			} else if (chassisName.startsWith("DX40")) {
				return "Magnum DX40.png";
				
			} else if (chassisName.startsWith("DX800")) {
				return "Magnum DX800.png";
				
			} else if (chassisName.startsWith("DX900")) {
				return "Magnum DX900.png";
			
			} else if (chassisName.startsWith("DX940")) {
				return "Magnum DX940.png";
			} else if (chassisName.startsWith("10ETS")) {
				return "Magnum 10ETS.png";
			}
			
		}
		return null; //null results default device icon
	}
	@Override
	public String getDefaultDeviceIconName() {
		return "garrettcom.png";
	}
	/**
	 * Returns a boxed Integer, so callers can call toString on the result directly.
	 */
	private Object getSerialPortNumber(int ifIndex) {
		return ifIndex-100;
	}

	
	
}
