/*
 * Reads or writes the device's IP settings over SNMP through the agent handler and reports the
 * outcome in an ActionRetValsIpParams. performAction first checks the parameter type. It then sets
 * success and every error flag to false and branches on the command. The get branch reads a series
 * of MIB variables into the result. The set branch writes four variables in a fixed order and
 * stops at the first failure, setting the matching error flag; it then defers to checkSetIpParams
 * and finally writes hmSec2NetAction. Any other command returns the seeded result with success
 * false.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.ActionHandlerIpParamsBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsIpParams;

public class ActionHandlerIpParamsEagle20 extends ActionHandlerIpParamsBase implements Exportable {
    
    public ActionHandlerIpParamsEagle20(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        // Registers SNMP as this handler's protocol with the base class.
        super(agentHandler, deviceHandler, ActionProtocol.SNMP);
    }
    
    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, final ActionParamsBase actionParams) {
        
        //
        // check parameter-object
        //
        if (!(actionParams instanceof ActionParamsIpParams)) {
            // A parameter object of any other type yields null rather than a result object.
            return null;
        }
        ActionParamsIpParams p = (ActionParamsIpParams) actionParams;
        
        //
        // init return-value
        //
        ActionRetValsIpParams ret = new ActionRetValsIpParams();
        // Every flag starts false, so an early return from the set branch carries only the one
        // error flag that stopped it.
        ret.setUsedProtocol(getActionProtocol());
        ret.setSuccess(false);
        ret.setErrorIpAddress(false);
        ret.setErrorNetMask(false);
        ret.setErrorStationName(false);
        ret.setErrorGatewayIpAddress(false);
        ret.setRouterModeEagle(false);
        
        //
        // perform action
        //
        if (p.getCommand() == ActionParamsIpParams.Command.GetIpParams) {
            // Get IP-Params
            String macAddr = agentHandler.getSnmpVal(agentId, "dot1dBaseBridgeAddress", "0").getValue();
            // When the bridge address comes back empty, the MAC is read from the
            // hmSec2LocalPhysAddr scalar instead.
            if (macAddr.isEmpty()){
               macAddr = agentHandler.getSnmpVal(agentId, "hmSec2LocalPhysAddr", "0").getValue();
            }
            if (macAddr != null) {
                // The MAC is stored upper-cased, so aa:bb:cc:dd:ee:ff becomes AA:BB:CC:DD:EE:FF.
                ret.setMacAddress(macAddr.toUpperCase());
            }
            ret.setIpAddress(agentHandler.getSnmpVal(agentId, "hmSec2LocalIPAddr", "0").getValue());
            ret.setNetMask(agentHandler.getSnmpVal(agentId, "hmSec2NetMask", "0").getValue());
            ret.setGatewayIpAddress(agentHandler.getSnmpVal(agentId, "hmSec2GatewayIPAddr", "0").getValue());
            ret.setStationName(agentHandler.getSnmpVal(agentId, "sysName", "0").getValue());
            ret.setProductName(agentHandler.getSnmpVal(agentId, "sysDescr", "0").getValue());
            // The get branch always reports the settings as writable.
            ret.setWritabe(true);
            int networkMode = agentHandler.getSnmpVal(agentId, "hmSec2NetworkMode", "0").getIntValue();
            // Network modes 2 and 3 set the router-mode flag; any other value, such as 1, leaves
            // it false.
            ret.setRouterModeEagle(networkMode == 2 || networkMode == 3);
            String sysOid = agentHandler.getSnmpVal(agentId, "sysObjectID", "0").getValue();
            // The vendor is chosen by the enterprise-number prefix of sysObjectID. The trailing
            // dot keeps a short number from matching a longer one, so the 1.3.6.1.4.1.9. prefix
            // does not match an OID under 1.3.6.1.4.1.95.
            if (sysOid.startsWith("1.3.6.1.4.1.248.")) {
                ret.setVendorName("Hirschmann");
            } else if (sysOid.startsWith("1.3.6.1.4.1.553.")) {
                ret.setVendorName("GarrettCom");
            } else if (sysOid.startsWith("1.3.6.1.4.1.13248.")) {
                ret.setVendorName("General Electric");
            } else if (sysOid.startsWith("1.3.6.1.4.1.3833.")) {
                ret.setVendorName("Schneider Electric");
            } else if (sysOid.startsWith("1.3.6.1.4.1.17268.")) {
                ret.setVendorName("ABB Switzerland Ltd.");
            } else if (sysOid.startsWith("1.3.6.1.4.1.32405.")) {
                ret.setVendorName("Selectron Systems AG");
            } else if (sysOid.startsWith("1.3.6.1.4.1.95.")) {
                ret.setVendorName("Rockwell");
            } else if (sysOid.startsWith("1.3.6.1.4.1.4196.")) {
                ret.setVendorName("Siemens");
            } else if (sysOid.startsWith("1.3.6.1.4.1.31127.")) {
                ret.setVendorName("Emerson");
            } else if (sysOid.startsWith("1.3.6.1.4.1.9.")) {
                ret.setVendorName("Cisco");
            } else if (sysOid.startsWith("1.3.6.1.4.1.34081.")) {
                ret.setVendorName("INSYS");
            } else if (sysOid.startsWith("1.3.6.1.4.1.5597.")) {
                ret.setVendorName("Meinberg");
            } else {
                // An OID with no listed prefix gets the key PSM_UNKNOWN instead of a vendor name.
                ret.setVendorName("PSM_UNKNOWN");
            }
            // Success is set only after every read in the get branch has run.
            ret.setSuccess(true);
            
        } else if (p.getCommand() == ActionParamsIpParams.Command.SetIpParams) {
            // Set IP-Params
            if (agentHandler.setSnmpVal(agentId, "sysName", "0", p.getStationName()) == false) {
                ret.setErrorStationName(true);
                ret.setSuccess(false);
                return ret;
            }
            
            if (agentHandler.setSnmpVal(agentId, "hmSec2LocalIPAddr", "0", p.getIpAddress()) == false) {
                ret.setErrorIpAddress(true);
                ret.setSuccess(false);
                return ret;
            }
            
            if (agentHandler.setSnmpVal(agentId, "hmSec2GatewayIPAddr", "0", p.getGatewayIpAddress()) == false) {
                ret.setErrorGatewayIpAddress(true);
                ret.setSuccess(false);
                return ret;
            }
            
            if (agentHandler.setSnmpVal(agentId, "hmSec2NetMask", "0", p.getNetMask()) == false) {
                ret.setErrorNetMask(true);
                ret.setSuccess(false);
                return ret;
            }
            
            // Success is still false at this point, so the commit below runs only if
            // checkSetIpParams sets it to true in ret.
            checkSetIpParams(agentId, deviceMcId, p, ret);
            if (ret.isSuccess() == false) {
                return ret;
            }
            
            // store values
            if (agentHandler.setSnmpVal(agentId, "hmSec2NetAction", "0", "2") == false) {
                ret.setSuccess(false);
                return ret;
            }
            
            // TODO wait with thread sleep or do a somehow else reachability-check
            try {
                // A fixed one-second pause before returning; the success value set by
                // checkSetIpParams is returned unchanged.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
        return ret;
    }
}
