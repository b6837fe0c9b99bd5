/*
 * Reads and writes a device's IP settings over SNMP. A GetIpParams command collects address, mask,
 * gateway, names, vendor and MAC in one pass. A SetIpParams command compares each requested value
 * with the current one and writes only those that changed. It then polls until the mask, gateway
 * and name read back as requested, and writes the IP address last. The two private helpers convert
 * between a prefix length, which the device stores, and the dotted netmask, which the parameter
 * and result objects carry.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.ActionHandlerIpParamsBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsIpParams;
import cmf.psm.v1.moduleif.dto.ExceptionPsm;

public class ActionHandlerIpParamsP5 extends ActionHandlerIpParamsBase implements Exportable {	
										
	public ActionHandlerIpParamsP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP);
	}		
	
	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
				
		// Parameters of any other type give null, not a failed result.
		if (!(params instanceof ActionParamsIpParams)) {
			return null;
		}
		
		ActionParamsIpParams p = (ActionParamsIpParams)params;
		
		ActionRetValsIpParams ret = new ActionRetValsIpParams();
		
		ret.setUsedProtocol(this.getActionProtocol());
		
		// All flags start false, so every early return reports only the one error flag it sets. A
		// command that is neither Get nor Set falls through and returns this unsuccessful result.
		ret.setSuccess(false);		
		ret.setErrorIpAddress(false);		
		ret.setErrorNetMask(false);								
		ret.setErrorStationName(false);
		ret.setErrorGatewayIpAddress(false);
		ret.setRouterMode(false);		
		ret.setRouterModeEagle(false);		
		
		try {		
												
			if (p.getCommand() == ActionParamsIpParams.Command.GetIpParams) {							
								
				ret.setIpAddress(agentHandler.getSnmpIpAddress(agentId, "hm2NetLocalIPAddr", "hm2NetLocalIPAddrType", "0"));
				ret.setNetMask(cidrToNetmask(agentHandler.getSnmpVal(agentId, "hm2NetPrefixLength", "0").getIntValue()));
				ret.setGatewayIpAddress(agentHandler.getSnmpIpAddress(agentId, "hm2NetGatewayIPAddr", "hm2NetGatewayIPAddrType", "0"));		
				ret.setStationName(agentHandler.getSnmpVal(agentId, "sysName", "0").getValue());											
				ret.setProductName(agentHandler.getSnmpVal(agentId, "sysDescr", "0").getValue());
				
				// The vendor name is chosen by the first matching sysObjectID prefix; "Unknown" is
				// used when none matches. The router mode is true only when
				// hm2AgentSwitchIpRoutingMode reads 1.
				String sysoid = agentHandler.getSnmpVal(agentId, "sysObjectID", "0").getValue();				
				ret.setRouterMode((agentHandler.getSnmpVal(agentId, "hm2AgentSwitchIpRoutingMode", "0").getIntValue() == 1));
				
				if (sysoid.startsWith("1.3.6.1.4.1.248.")) {
					ret.setVendorName("Hirschmann");
				}			
				else if (sysoid.startsWith("1.3.6.1.4.1.3833.")) {
					ret.setVendorName("Schneider Electric");
				}
				else if (sysoid.startsWith("1.3.6.1.4.1.31127.")) {
					ret.setVendorName("Emerson");
				}
				else if (sysoid.startsWith("1.3.6.1.4.1.32405.")) {
					ret.setVendorName("Selectron Systems AG");
				}
				else if (sysoid.startsWith("1.3.6.1.4.1.17268.")) {
					ret.setVendorName("ABB Switzerland Ltd.");
				}
				else if (sysoid.startsWith("1.3.6.1.4.1.553.")) {
					ret.setVendorName("GarrettCom");
				}
				else {
					ret.setVendorName("Unknown");
				}
				
				// A null MAC leaves the field unset; otherwise it is upper-cased.
				String mac = agentHandler.getSnmpVal(agentId, "dot1dBaseBridgeAddress", "0").getValue();							
				if (mac != null) {
					ret.setMacAddress(mac.toUpperCase());
				}
				
				ret.setWritabe(true);
								
				ret.setSuccess(true);			
				
				return ret;
			}
			
			if (p.getCommand() == ActionParamsIpParams.Command.SetIpParams) {						
										
				String ipAddrOld = agentHandler.getSnmpIpAddress(agentId, "hm2NetLocalIPAddr", "hm2NetLocalIPAddrType", "0");
				String netMaskOld = cidrToNetmask(agentHandler.getSnmpVal(agentId, "hm2NetPrefixLength", "0").getIntValue());
				String gatewayOld = agentHandler.getSnmpIpAddress(agentId, "hm2NetGatewayIPAddr", "hm2NetGatewayIPAddrType", "0");		
				String nameOld = agentHandler.getSnmpVal(agentId, "sysName", "0").getValue();				
				int oldConfigProtocol = agentHandler.getSnmpVal(agentId, "hm2NetConfigProtocol", "0").getIntValue();
		
				boolean ipAddrDirty = !ipAddrOld.equals(p.getIpAddress());		
				boolean netMaskDirty = !netMaskOld.equals(p.getNetMask());		
				boolean gatewayDirty = !gatewayOld.equals(p.getGatewayIpAddress());
				boolean nameDirty = (!nameOld.equals(p.getStationName()));
						
				// Before any other write, hm2NetConfigProtocol is forced to 1 if it reads anything
				// else. A failed write is reported as an IP address error.
				boolean configProtocolDirty =(oldConfigProtocol != 1);
				
				if (configProtocolDirty) {
					if (agentHandler.setSnmpVal(agentId, "hm2NetConfigProtocol", "0", "1") == false) {
						ret.setErrorIpAddress(true);
						ret.setSuccess(false);
						return ret;
					}		
				}
				
				if (netMaskDirty) {
					if (agentHandler.setSnmpVal(agentId, "hm2NetPrefixLength", "0", "" + netmaskToCidr(p.getNetMask())) == false) {
						ret.setErrorNetMask(true);
						ret.setSuccess(false);
						return ret;
					}	
					Thread.sleep(1000);
				}
				
				// Any exception from the gateway write is turned into a gateway error. For the IP
				// address write below, only ExceptionPsm is handled this way; other exceptions
				// reach the outer catch.
				if (gatewayDirty) {
					try {
						agentHandler.setSnmpIpAddress(agentId, "hm2NetGatewayIPAddr", "hm2NetGatewayIPAddrType", "0", p.getGatewayIpAddress());
					} catch (Exception ex) {						
						ret.setErrorGatewayIpAddress(true);
						ret.setSuccess(false);
						return ret;
					}	
					Thread.sleep(1000);
				}			
									
				if (nameDirty) {
					if (agentHandler.setSnmpVal(agentId, "sysName", "0", p.getStationName()) == false) {
						ret.setErrorStationName(true);
						ret.setSuccess(false);
						return ret;
					}	
				}						
						
				// hm2NetAction is written once when at least one of mask, gateway or name was
				// written. Its own result is not checked.
				if (netMaskDirty|| gatewayDirty || nameDirty) {
					agentHandler.setSnmpVal(agentId, "hm2NetAction", "0", "2");
					Thread.sleep(1000);
				}								
				
				//Check for successfully adoption of parameters
				String netMaskNew = null;
				// netMaskNew can stay null only when the mask is not dirty, and it is read only
				// when it is dirty. Each loop below reads at least once, because elapsed time
				// starts near zero.
				String gatewayNew = "";			
				String nameNew = "";
				
				// Each polling loop rereads its value once a second for up to 10 seconds and keeps
				// the last reading for the success check.
				if (netMaskDirty) {
					long start = System.currentTimeMillis();
					while((System.currentTimeMillis()-start) < 10000) {
						netMaskNew = cidrToNetmask(agentHandler.getSnmpVal(agentId, "hm2NetPrefixLength", "0").getIntValue());
						if (netMaskNew.equals(p.getNetMask()) == true) {
							break;
						}
						else {
							Thread.sleep(1000);
						}
					}
				}
				
				if (gatewayDirty) {
					long start = System.currentTimeMillis();
					while((System.currentTimeMillis()-start) < 10000) {
						// The gateway is read as the first value of a two-variable read, not
						// through getSnmpIpAddress as in the earlier reads.
						gatewayNew = agentHandler.getSnmpVals(agentId, new String[] {"hm2NetGatewayIPAddr", "hm2NetGatewayIPAddrType"}).getList().get(0).getValue();
						if (gatewayNew.equals(p.getGatewayIpAddress()) == true) {									
							break;
						}
						else {
							Thread.sleep(1000);
						}
					}						
				}
				
				
				if (nameDirty) {
					long start = System.currentTimeMillis();
					while((System.currentTimeMillis()-start) < 10000) {
						nameNew = agentHandler.getSnmpVal(agentId, "sysName", "0").getValue();					
						if (nameNew.equals(p.getStationName()) == true) {
							break;
						}
						else {
							Thread.sleep(1000);
						}
					}
				}
				
				//IpAddr is changed at the end
				if (ipAddrDirty) {
					try {
						agentHandler.setSnmpIpAddress(agentId, "hm2NetLocalIPAddr", "hm2NetLocalIPAddrType", "0", p.getIpAddress());								
						agentHandler.setSnmpVal(agentId, "hm2NetAction", "0", "2");
					} catch (ExceptionPsm ex) {
						ret.setErrorIpAddress(true);
						ret.setSuccess(false);
						return ret;
					}								
				}
				
				//Success and error cases
				boolean netMaskSuccess = true; 
				boolean gatewaySuccess = true; 
				boolean nameSuccess = true; 
				
				// A value that was not written counts as successful.
				if (netMaskDirty) {				
					if (netMaskNew.equals(p.getNetMask()) == false) {
						netMaskSuccess = false;
					}
				}
				
				if (gatewayDirty) {				
					if (gatewayNew.equals(p.getGatewayIpAddress()) == false) {								
						gatewaySuccess = false;
					}
				}
										
				if (nameDirty) {				
					if (nameNew.equals(p.getStationName()) == false) {
						nameSuccess = false;
					}
				}
				
				
				// ipAddrChanged is set whenever the address was written, even if the mask, gateway
				// or name check later fails.
				if (ipAddrDirty) {								
					ret.setIpAddrChanged(true);
					Thread.sleep(1000);	
				}
				
				// Any failed check leaves success false and sets the matching error flags. The
				// early return after a name failure gives the same result as falling through.
				if (netMaskSuccess && gatewaySuccess && nameSuccess) {
					ret.setSuccess(true);
					return ret;
				}			
				
				if (netMaskSuccess == false) {
					ret.setErrorNetMask(true);
				}
				
				if (gatewaySuccess == false) {
					ret.setErrorGatewayIpAddress(true);
				}
				
				if (nameSuccess == false) {
					ret.setErrorStationName(true);
					return ret;
				}																
			} 		
			
			return ret;
		} catch (Exception ex) {
			ex.printStackTrace();
			ret.setSuccess(false);
			return ret;
		}
		  
	}		

	private String cidrToNetmask(int mask) {
        String netmask = "";
        for (int t = 0; t<4;t++) {
            if(mask > 7){
                netmask += "255" + ".";
            }
            else { 
                int dec = 255 - (int)(Math.pow(2,(8 - mask)) - 1);
                netmask += dec + ".";
            }
            mask -= 8;
            if(mask < 0){
                mask = 0;
            }
        }
        return netmask.substring(0,netmask.length()-1);
    }	

	private int netmaskToCidr(String netmask) {
		int cidr = 0;
		for (String octet : netmask.split("\\.")) {
			cidr += Integer.bitCount(Integer.parseInt(octet));
		}
		return cidr;
	}
}
