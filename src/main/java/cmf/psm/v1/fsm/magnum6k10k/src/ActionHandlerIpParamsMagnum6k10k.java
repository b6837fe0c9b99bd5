/*
 * Reads or writes a device's IP settings over SNMP, depending on the request's command. A Get
 * reads address, mask, gateway, name, description, object ID and MAC into one result. A Set writes
 * only the changed fields in the order mask, gateway, name, address, then re-reads each one with
 * bounded one-second retries before deciding success. Every read and write goes through the
 * inherited agent handler with instance "0".
 */
package cmf.psm.v1.fsm.magnum6k10k.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.ActionHandlerIpParamsBase;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsIpParams;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsIpParams;

public class ActionHandlerIpParamsMagnum6k10k extends ActionHandlerIpParamsBase implements Exportable {

    public ActionHandlerIpParamsMagnum6k10k(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler, ActionProtocol.SNMP);
    }

    @Override
    public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {

        // Any other parameter type yields null, not a failed result.
        if (!(params instanceof ActionParamsIpParams)) return null;

        ActionParamsIpParams p = (ActionParamsIpParams) params;
        // All error flags start false and success stays false until the end, so a Set that stops
        // early reports just the flag of the step that failed.
        ActionRetValsIpParams ret = new ActionRetValsIpParams();
        ret.setUsedProtocol(getActionProtocol());
        ret.setSuccess(false);
        ret.setErrorIpAddress(false);
        ret.setErrorNetMask(false);
        ret.setErrorStationName(false);
        ret.setErrorGatewayIpAddress(false);
        ret.setRouterMode(false);
        ret.setRouterModeEagle(false);

        if( p.getCommand()== ActionParamsIpParams.Command.GetIpParams){
            ret.setIpAddress(agentHandler.getSnmpVal(agentId,"sysIpAddress","0").getValue());
            ret.setNetMask(agentHandler.getSnmpVal(agentId,"sysSubnet","0").getValue());
            ret.setGatewayIpAddress(agentHandler.getSnmpVal(agentId,"sysGateway","0").getValue());
            ret.setStationName(agentHandler.getSnmpVal(agentId,"sysName","0").getValue());
            ret.setProductName(agentHandler.getSnmpVal(agentId,"sysDescr","0").getValue());
            String sysOid = agentHandler.getSnmpVal(agentId,"sysObjectID","0").getValue();
            // The vendor label comes from the enterprise prefix of sysObjectID; the trailing dot
            // stops a prefix such as ...553. from matching a longer number like ...5530.
            if (sysOid.startsWith("1.3.6.1.4.1.553.")) {
                ret.setVendorName("GarrettCom");
            } else  if (sysOid.startsWith("1.3.6.1.4.1.248.")) {
                ret.setVendorName("Hirschmann");
            } else if (sysOid.startsWith("1.3.6.1.4.1.13248.")) {
                ret.setVendorName("General Electric");
            } else {
                ret.setVendorName("Unknown");
            }
            String mac = agentHandler.getSnmpVal(agentId,"systemMacAddress","0").getValue();
            // The MAC is upper-cased only when the read returned a value; otherwise it is left
            // unset.
            if( mac!=null) ret.setMacAddress(mac.toUpperCase());
            ret.setWritabe(true);

            ret.setSuccess(true);
        }else if( p.getCommand()== ActionParamsIpParams.Command.SetIpParams){
            // A field is written only when the request gives a non-null value that differs from
            // the current one; null leaves that field alone.
            String ipAddrOld = agentHandler.getSnmpVal(agentId,"sysIpAddress","0").getValue();
            String netMaskOld = agentHandler.getSnmpVal(agentId,"sysSubnet","0").getValue();
            String gatewayOld = agentHandler.getSnmpVal(agentId,"sysGateway","0").getValue();
            String nameOld = agentHandler.getSnmpVal(agentId,"sysName","0").getValue();

            boolean ipAddrDirty = p.getIpAddress()!=null && !p.getIpAddress().equals(ipAddrOld);
            boolean netMaskDirty = p.getNetMask()!=null && !p.getNetMask().equals(netMaskOld);
            boolean gatewayDirty = p.getGatewayIpAddress()!=null && !p.getGatewayIpAddress().equals(gatewayOld);
            boolean nameDirty = p.getStationName()!=null && !p.getStationName().equals(nameOld);

            //Workaround for Magnum6k10k device: set netmask first
            if( netMaskDirty){
                // A failed write returns at once, so the later fields are never attempted. If a
                // one-second pause is interrupted, the flag is restored, and every later sleep in
                // this call then throws at once and skips its wait.
                if( !agentHandler.setSnmpVal(agentId,"sysSubnet","0",p.getNetMask())){
                    ret.setErrorNetMask(true);
                    ret.setSuccess(false); return ret;
                }else try{Thread.sleep(1000);}catch (InterruptedException ignored){Thread.currentThread().interrupt();}
            }

            if( gatewayDirty){
                if( !agentHandler.setSnmpVal(agentId,"sysGateway","0",p.getGatewayIpAddress())){
                    ret.setErrorGatewayIpAddress(true);
                    ret.setSuccess(false); return ret;
                }else try{Thread.sleep(1000);}catch (InterruptedException ignored){Thread.currentThread().interrupt();}
            }

            // Unlike the mask and gateway writes, the name write is not followed by a pause.
            if( nameDirty) {
                if (!agentHandler.setSnmpVal(agentId, "sysName", "0", p.getStationName())) {
                    ret.setErrorStationName(true);
                    ret.setSuccess(false); return ret;
                }
            }

            //Kontrolldurchgang
            String netMaskNew = "", gatewayNew = "", nameNew="";
            // Each field is re-read up to 10 times, one second apart, until it equals the request;
            // a null request passes on the first read. A value that shows up after 3 seconds costs
            // four reads. The last read is kept for the final evaluation.
            for( int i=0;i<10;i++){
                netMaskNew = agentHandler.getSnmpVal(agentId,"sysSubnet","0").getValue();
                boolean netMaskSuccess = p.getNetMask()==null || p.getNetMask().equals(netMaskNew);
                if(netMaskSuccess) break;
                else try{Thread.sleep(1000);}catch (InterruptedException ignored){Thread.currentThread().interrupt();}
            }
            for( int i=0;i<10;i++){
                gatewayNew = agentHandler.getSnmpVal(agentId,"sysGateway","0").getValue();
                boolean gatewaySuccess = p.getGatewayIpAddress()==null || p.getGatewayIpAddress().equals(gatewayNew);
                if(gatewaySuccess) break;
                else try{Thread.sleep(1000);}catch (InterruptedException ignored){Thread.currentThread().interrupt();}
            }
            for( int i=0;i<10;i++){
                nameNew = agentHandler.getSnmpVal(agentId,"sysName","0").getValue();
                boolean nameSuccess = p.getStationName()==null || p.getStationName().equals(nameNew);
                if(nameSuccess) break;
                else try{Thread.sleep(1000);}catch (InterruptedException ignored){Thread.currentThread().interrupt();}
            }

            // A read-back that is null, empty or equal to the request counts as success; 10 other
            // reads leave it false.
            boolean ipAddrSuccess = false;
            if( ipAddrDirty){
                if( !agentHandler.setSnmpVal(agentId,"sysIpAddress","0",p.getIpAddress())){
                    ret.setErrorIpAddress(true);
                    ret.setSuccess(false); return ret;
                }else{
                    for( int i=0;i<10;i++){
                        String ipAddrNew = agentHandler.getSnmpVal(agentId,"sysIpAddress","0").getValue();
                        ipAddrSuccess = ipAddrNew==null || ipAddrNew.equals("") || ipAddrNew.equals(p.getIpAddress());
                        if(ipAddrSuccess) break;
                        else try{Thread.sleep(1000);}catch (InterruptedException ignored){Thread.currentThread().interrupt();}
                    }
                }
            }else ipAddrSuccess = true;

            //Endauswertung
            boolean ipAddrChanged = ipAddrDirty && ipAddrSuccess;
            // Taken from the last values read, not from the dirty flags, so even an unwritten
            // field fails if the device shows something other than the request.
            boolean netMaskSuccess = p.getNetMask()==null || p.getNetMask().equals(netMaskNew);
            boolean gatewaySuccess = p.getGatewayIpAddress()==null || p.getGatewayIpAddress().equals(gatewayNew);
            boolean nameSuccess = p.getStationName()==null || p.getStationName().equals(nameNew);

            // Reported only when an address was both written and confirmed.
            if(ipAddrChanged){
                ret.setIpAddrChanged(true);
            }

            // A verification failure leaves success false with no error flag set, which tells it
            // apart from a rejected write.
            if(ipAddrSuccess && netMaskSuccess && gatewaySuccess && nameSuccess) ret.setSuccess(true);
        }
        // Commands other than Get and Set return the initial result with success false.
        return ret;
    }
}
