/*
 * Builds the device model for switches reached over SNMP, as a subclass of AbstractPsmHandler.
 * initDeviceData picks a MIB namespace and the product and chassis names from sysObjectID.
 * buildDevice fills containers with agent, interface, temperature, power-supply and fan values,
 * and buildPorts adds one Port container per physical interface of the master unit. Both build
 * steps find the master unit through calculateSwUnitIndexAndMaxPortNumber, while the startPort
 * field holds the start of the port range within buildPorts. handleTrap maps power-supply, fan and
 * thermal traps onto those containers, and getDeviceIconName picks an icon from the chassis name.
 */
package cmf.psm.v1.psm.lion.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
	/**
	 * First interface index of the master unit's port range; it is set in buildPorts from the unit
	 * index and read later in the same call to skip lower interfaces.
	 */
	private int startPort;

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);

		// Each handler receives the agentHandler and deviceHandler inherited from the base class,
		// which is why registration follows the super call.
		addActionHandler (new ActionHandlerSaveConfigLion(agentHandler, deviceHandler));
        addActionHandler (new ActionHandlerTrapDestLion(agentHandler, deviceHandler));

        addPropertyHandler (new PropertyHandlerFirmwareVersion(agentHandler, deviceHandler));
        
        addPropertyHandler (new PropertyHandlerPortRedundancyLion(agentHandler, deviceHandler));
	}
	
	@Override
	protected void initDeviceData (BuildDeviceBaseData deviceData) {
		// select the MIB namespace by sysObjectID, falling back to the LION-24TP MIB
		switch (deviceData.sysObjectID) {
			case "1.3.6.1.4.1.248.13.7.5":
				setSnmpNameSpaces(deviceData, "Hirschmann-GIGA-LION-24TP-MIB");
				break;
			case "1.3.6.1.4.1.259.6.10.94":
				setSnmpNameSpaces(deviceData, "Accton-LION-28TP-MIB");
				break;
			default:
				setSnmpNameSpaces(deviceData, "Hirschmann-LION-24TP-MIB");
				break;
		}
		deviceData.productName = "LION";
		deviceData.vendorName = "Hirschmann";
		// This switch is separate from the namespace switch above: sysObjectIDs that get their own
		// chassis name here can still fall into the default namespace there.
		switch (deviceData.sysObjectID) {
		case "1.3.6.1.4.1.248.13.7.5":
			deviceData.chassisName = "GIGALION-24 TP";
			break;
		case "1.3.6.1.4.1.248.13.7.6":
			deviceData.chassisName = "POWERLION-24 TP";
			break;
		case "1.3.6.1.4.1.248.13.7.7":
			deviceData.chassisName =  "LION-28 TP";
			break;
		case "1.3.6.1.4.1.259.6.10.94":
				deviceData.chassisName =  "ES3528M (LION-28 TP)";
				break;
		default:
			deviceData.chassisName = "LION-24 TP";
			break;
		}

	}

	@Override
	protected void buildDevice(BuildDeviceBaseData deviceData) {
		// The Vendor property is added only for this one sysObjectID; other devices get no Vendor
		// property here.
		if (deviceData.sysObjectID.equals("1.3.6.1.4.1.259.6.10.94")) {
			deviceData.device.addPropertyWithValue("Vendor", "Accton");
		}

		deviceData.device.addPropertyWithValue("Structure", "New");
		
        // add agent container for this device
        ModelContainer agentContainer = deviceData.device.addContainer("Agent");
        
        // get lldp Information
        String lldpChassisId = agentHandler.getSnmpVal(deviceData.agentId, "lldpLocChassisId", "0").getValue();
		// The LLDP chassis ID is stored only when the agent returns a non-empty value.
		if (!lldpChassisId.isEmpty()) {
			agentContainer.addPropertyWithValue("LldpChassisId", lldpChassisId);
		}
                		              
        // Only the unit index is used here; buildPorts calls the same method again to get the port
        // count.
        int[] args = calculateSwUnitIndexAndMaxPortNumber(deviceData);
        int swUnitIndex = args [0];
        
        // get sw Information
        String swVersion = agentHandler.getSnmpVal(deviceData.agentId, "swOpCodeVer", swUnitIndex + "").getValue();
		agentContainer.addPropertyWithValue("FirmwareVersion", swVersion);
		agentContainer.addProperty("FirmwareVersionNumber");
				
        ModelContainer interfaceContainer = agentContainer.addContainer("Interface");

        interfaceContainer.addPropertyWithValue("IpAddress", agentHandler.getIpAddr(deviceData.agentId));

        // The netmask table is indexed by the agent's own IP address, so the lookup returns the
        // mask of the management interface.
        String netMask = agentHandler.getSnmpVal(deviceData.agentId, "ipAdEntNetMask", agentHandler.getIpAddr(deviceData.agentId)).getValue();
        interfaceContainer.addPropertyWithValue("NetMask", netMask);
        
        String macAddr = agentHandler.getSnmpVal(deviceData.agentId, "dot1dBaseBridgeAddress", "0").getValue();
        interfaceContainer.addPropertyWithValue("MacAddress", macAddr);
		// The MAC is also stored on the agent handler, in addition to the model property.
		agentHandler.setMacAddr(deviceData.agentId, macAddr);
        
        String netGateway = agentHandler.getSnmpVal(deviceData.agentId, "netDefaultGateway", "0").getValue();
        interfaceContainer.addPropertyWithValue("DefaultGateway", netGateway);
             
        deviceData.portsPerModule = 0;
        
        // get Temperature for GUI
        String value = agentHandler.getSnmpVal(deviceData.agentId, "switchThermalTempValue", "." + swUnitIndex + ".1").getValue();

    	// The temperature was already read at unit.1 (".2.1" for unit 2). The table only decides
    	// whether a Temperature property is added, and the break means it is added at most once,
    	// and only if the table has a row.
    	MibTable tempTable = agentHandler.getSnmpTable(deviceData.agentId, "switchThermalTempValue");
    	
        for (Iterator<MibVariableList> iterator = tempTable.getMibVarLists().iterator(); iterator.hasNext(); ) {
            MibVariableList tempEntry = iterator.next();
            deviceData.device.addPropertyWithValue("Temperature", value);
			break;
        }
        // get Power Supply for GUI
        MibTable psTable = agentHandler.getSnmpTable(deviceData.agentId, "swIndivPowerStatus");
        
        for (MibVariableList psEntry : psTable.getMibVarLists()) {
        	
    		// Only rows whose status column is 2 or 3 get a Powersupply container, with the row's
    		// last OID component as the instance.
    		if(psEntry.getIntValue(0) == 2 || psEntry.getIntValue(0) == 3 ) {
    			
    			String psNumber = psEntry.getOidFromEnd(0, 1);
		        ModelContainer ps = deviceData.device.addContainerWithInstance("Powersupply", psNumber);
	        	ps.addPropertyWithValue("PowersupplyNumber", psNumber);
	        	// The status is read again at unit.supply, for example "1.2" for supply 2 on unit
	        	// 1. It maps 2 to On, 1 and 3 to Off, and anything else to Unavailable.
	        	int status = agentHandler.getSnmpVal(deviceData.agentId, "swIndivPowerStatus", swUnitIndex + "." + psNumber).getIntValue();
	        	 switch (status){
	             case 2:
		             value = "On" ;
		             break;
	             case 3:
		            value = "Off";
		             break;
	             case 1:
	            	 value = "Off";
	            	 break;
	             default:
	            	 value = "Unavailable";
	            	 break;
	             }
		    	 ps.addPropertyWithValue("PowersupplyStatus", value);
        	}
        }
        
        // get Fan for GUI
        MibTable fanTable = agentHandler.getSnmpTable(deviceData.agentId, "switchFanStatus");
        
        // Every fan row gets a container, unlike power supplies. Status 1 is On, 2 is Off and
        // anything else is Unavailable. Speed is read at the same unit.fan index.
        for (MibVariableList fanEntry : fanTable.getMibVarLists()) {
    		String fanNumber = fanEntry.getOidFromEnd(0, 1);
	        
	        ModelContainer fan = deviceData.device.addContainerWithInstance("Fan",
		                fanNumber);
	        int status = agentHandler.getSnmpVal(deviceData.agentId, "switchFanStatus", swUnitIndex + "." + fanNumber).getIntValue();

	        if (status == 1)
	        	value = "On";
	        else
	        	if(status == 2 )
	        	value = "Off";
	        else
	        	value = "Unavailable";
	        fan.addPropertyWithValue("FanNumber", fanNumber);
	        fan.addPropertyWithValue("FanStatus", value);

	        value = agentHandler.getSnmpVal(deviceData.agentId, "switchFanOperSpeed", swUnitIndex + "." +fanNumber).getValue();
	        fan.addPropertyWithValue("FanSpeed", value);
        }
	}

	/*!
	 * returns the unit index of the master switch and its port count
	 */
	private int[] calculateSwUnitIndexAndMaxPortNumber(BuildDeviceBaseData deviceData) {
		// When no row has role 1, the defaults of unit 1 and zero ports are returned; otherwise
		// the first row with role 1 wins. For example, a row indexed 2 with role 1 and port count
		// 28 gives {2, 28}.
		int swUnitIndex = 1;
        int maxPortNumber = 0;
		MibTable switchInfoTable = agentHandler.getSnmpTable(deviceData.agentId, new String[] {"swPortNumber", "swRoleInSystem"});
        for (MibVariableList switchInfoEntry : switchInfoTable.getMibVarLists()) {
        	if (switchInfoEntry.getIntValue(1) == 1) {
        		swUnitIndex = Integer.valueOf(switchInfoEntry.getOidFromEnd(0, 1));
        		maxPortNumber = switchInfoEntry.getIntValue(0);
        		break;
        	}
        }
        return new int[] {swUnitIndex, maxPortNumber};
	}

	@Override
	protected void buildPorts(BuildDeviceBaseData deviceData) {
		int[] args = calculateSwUnitIndexAndMaxPortNumber(deviceData);
        int swUnitIndex = args [0];
        int maxPortNumber = args [1];
        deviceData.device.addPropertyWithValue("BoardNumber", swUnitIndex + "");
        
        // start port of current module
        startPort = ((swUnitIndex - 1) * 56) + 1;
   		
        // max port number of current module
   		maxPortNumber = startPort + maxPortNumber - 1;
   		
   		// For example, unit 2 with 28 ports gives startPort 57 and maxPortNumber 84, and unit 1
   		// with 28 ports gives 1 to 28. When no master row was found, maxPortNumber is 0.
   		deviceData.maxPortNumber = maxPortNumber;

    	//HashMap for ifIndex to dot1d Bridge Port number
    	Map<Integer, Integer> dictDot1d = new HashMap<Integer, Integer>();

    	// get Port number of dot1dBridge
        
        MibTable dot1dTable = agentHandler.getSnmpTable(deviceData.agentId, "dot1dBasePortIfIndex");
        
        for (Iterator<MibVariableList> iterator = dot1dTable.getMibVarLists().iterator(); iterator.hasNext(); ) {
            MibVariableList portIfIndex = iterator.next();
		
    		int keyIfIndex = portIfIndex.getIntValue(0);
	        // If several bridge ports report the same ifIndex, the first one seen is kept.
	        if (!dictDot1d.containsKey(keyIfIndex)) {
	        	dictDot1d.put(keyIfIndex, Integer.valueOf(portIfIndex.getOidFromEnd(0, 1)));
	        }
        }
        
        MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[] {"ifType", "ifPhysAddress", "ifDescr"});
        deviceData.device.addPropertyWithValue("PortsPerModule", "0");
        boolean portsIgnoreWlanInterfaces = true;
    	  
		for (MibVariableList type : ifTable.getMibVarLists()) {

			// get interface index from current entry
			int ifIndex = Integer.valueOf(type.getOidFromEnd(0, 1));
	        int portType = type.getIntValue(0);
	        if (    portType == 23 || // virtual port (trunks, lags etc)
	        		portType == 24 || // ifType software_loop_back
	        		portType == 131 || // ifType tunnel
	        		portType == 135 || // l2Vlan
	                portType == 210 || // Pseudo Port LION devices
	                (portsIgnoreWlanInterfaces && portType == 71 )) // ifType ieee80211
	        {
	            continue;
	        }
	        
	        // The loop stops at the first non-skipped interface above maxPortNumber, so later rows
	        // are never examined. When maxPortNumber is 0, any positive ifIndex ends the loop and
	        // no ports are built. Interfaces below startPort are skipped rather than ending the
	        // loop.
	        if (ifIndex > deviceData.maxPortNumber && deviceData.maxPortNumber >= 0)
	            break;
	        // Ports are not renumbered per unit, so the first port of unit 2 is numbered 57.
	        int portNumber = ifIndex;
			
	        if (ifIndex < startPort)
	            continue;
	        
	        ModelContainer p = deviceData.device.addContainerWithInstance("Port", portNumber + "");
	        p.addPropertyWithValue("PortNumber", portNumber + "");
	        p.addPropertyWithValue("PortIfIndex", ifIndex + "");
	        // PortDot1dPortNumber is set only for interfaces that appear in the bridge port table.
	        if (dictDot1d.containsKey(ifIndex)) {	        	
	        	p.addPropertyWithValue("PortDot1dPortNumber", dictDot1d.get(ifIndex).toString());
	        }
	        // Column 1 is ifPhysAddress, the second of the three requested columns.
	        p.addPropertyWithValue("PortMacAddress", type.getValue(1));
		}
		
	}

	
    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
        // The base class handles generic traps first, and any non-null result it returns is passed
        // on unchanged.
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
        if (ret != null)
            return ret;
        
        // The component starts as the device container and is narrowed to a part's container only
        // when a matching part is found.
        trap.setComponentId(deviceModelContainerId);
        ModelContainer deviceMc = deviceHandler.getModelContainer(deviceModelContainerId);

        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "swPowerStatusChangeTrap"))) {
          trap.setMessage ("${PSM_TRAP_HM_POWERSUPPLY}");
          
          Integer psNo = Integer.valueOf (trap.getOidFromEnd(0, 1));

          boolean partFound = false;
          // The trap's trailing index is compared with each Powersupply's PowersupplyNumber. On a
          // match, every PowersupplyStatus property of the device is queued for reload and the
          // trap points at that supply's status container. With no match, the whole device is
          // reloaded.
          for (ModelContainer ps: deviceMc.getContainerList("Powersupply")) {
              ModelContainer powersupplyNumberProp = ps.getProperty("PowersupplyNumber");
              if (powersupplyNumberProp.getIntValue() != psNo.intValue())
                continue;
              ModelContainer powerSupplyStatus = ps.getProperty("PowersupplyStatus");
              trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "PowersupplyStatus"));
              trap.setComponentId(powerSupplyStatus.getModelContainer().getModelContainerId());
              partFound = true;
              break;
          }
          if (!partFound)
            trap.addReloadMc(deviceId);
          
          return trap;
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "swFanFailureTrap")) ||
          trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "swFanRecoverTrap"))) {
          trap.setMessage ("${PSM_TRAP_HM_FAN}");
          
          Integer fanNo = Integer.valueOf (trap.getOidFromEnd(0, 1));

          boolean partFound = false;
          // Uses the same matching as the power-supply branch, based on FanNumber and FanStatus.
          for (ModelContainer fan: deviceMc.getContainerList("Fan")) {
              ModelContainer fanNumberProp = fan.getProperty("FanNumber");
              if (fanNumberProp.getIntValue() != fanNo.intValue())
                continue;
              ModelContainer fanStatus = fan.getProperty("FanStatus");
              trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "FanStatus"));
              trap.setComponentId(fanStatus.getModelContainer().getModelContainerId());
              partFound = true;
              break;
          }
          if (!partFound)
            trap.addReloadMc(deviceId);

          return trap;
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "swThermalRisingNotification"))) {
          ModelContainer temp = deviceMc.getProperty("Temperature");
          trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "Temperature"));
          trap.setComponentId(temp.getModelContainer().getModelContainerId());
          
          // In the rising notification, variable 0 is the temperature and variable 1 the upper
          // limit. A value equal to the limit counts as OK: 60 against 60 is OK, 61 is not.
          int temperature = trap.getIntValue(0);
          int tempUprLimit = trap.getIntValue(1);
          if (temperature <= tempUprLimit)
            trap.setMessage ("${PSM_TRAP_HM_TEMPERATURE_OK}");
          else
            trap.setMessage ("${PSM_TRAP_HM_TEMPERATURE_NOK}");
          
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "swThermalFallingNotification"))) {
          ModelContainer temp = deviceMc.getProperty("Temperature");
          trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "Temperature"));
          trap.setComponentId(temp.getModelContainer().getModelContainerId());
          
          int temperature = trap.getIntValue(0);
          int tempLwrLimit = trap.getIntValue(1);
          // In the falling notification, the temperature is OK while it is at or above the lower
          // limit: 5 against 5 is OK, 4 is not.
          if (temperature >= tempLwrLimit)
            trap.setMessage ("${PSM_TRAP_HM_TEMPERATURE_OK}");
          else
            trap.setMessage ("${PSM_TRAP_HM_TEMPERATURE_NOK}");
        }
            
        // Thermal traps and unmatched traps reach this point. Unmatched traps keep the device as
        // their component and have no message set by this method.
        return trap;
    }

    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
        if (chassisName != null) {
            // The comparison ignores case. The default chassis name from initDeviceData is the
            // only one that matches the case, so every other chassis name, and null, gets the
            // second icon.
            String baseName = chassisName.toUpperCase();
            switch(baseName) {
                case ("LION-24 TP"): return ("lion24tp.png");
            }
        }
        return ("gigalion24tp.png");
    }

}
