package cmf.psm.v1.fsm.eagle20.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractHmPrivatePsmHandler;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PsmHandlerEagle20 extends AbstractHmPrivatePsmHandler<BuildDeviceData> {
	
	public PsmHandlerEagle20(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}
	
	@Override
	protected BuildDeviceData createDeviceData() {
		return new BuildDeviceData();
	}
	
	
	@Override
	protected void initDeviceData(BuildDeviceData deviceData) {
		initVendorName(deviceData);
		MibVariable hmSysProduct = agentHandler.getSnmpVal(deviceData.agentId, "hmSysProduct", "0");
		deviceData.chassisName = hmSysProduct.getEnumStrValue().toUpperCase();
	}
	
	@Override
	protected void buildDevice(BuildDeviceData deviceData) {
		super.buildDevice(deviceData);
		String macAddr = agentHandler.getSnmpVal(deviceData.agentId, "dot1dBaseBridgeAddress", "0").getValue();
		if (macAddr.isEmpty())
			macAddr = agentHandler.getSnmpVal(deviceData.agentId, "hmSec2LocalPhysAddr", "0").getValue();
		if (!macAddr.isEmpty())
			agentHandler.setMacAddr(deviceData.agentId, macAddr.toUpperCase());
	}
	
	@Override
	protected void buildPorts(BuildDeviceData deviceData) {
		deviceData.portsPerModule = 0;
		deviceData.maxPortNumber = -1;
		super.buildPorts(deviceData);
	}
	
	@Override
	protected boolean checkCreatePortForInterface(int ifIndex, int portType, BuildDeviceData deviceData) {
		if (ifIndex == 1) {
			deviceData.portRole = "Internal/Secure";
		} else if (ifIndex == 2) {
			deviceData.portRole = "External/Unsecure";
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	protected void postProcessPort(ModelContainer port, BuildDeviceData deviceData) {
		port.addPropertyWithValue("PortRole", deviceData.portRole);
	}
	
	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
	    if (chassisName == null)
	        return null;
	    
	    String baseName = chassisName.toLowerCase();
	    
	    return baseName.equals("unknown") ? null : baseName + ".png";
	}
	
	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList) {
		
		if (propertyType.equals("DefaultGateway")) {

			switch (agentHandler.getSnmpVal(agentId, "hmSec2NetworkMode", "0").getIntValue()) {
			case 1:
				return agentHandler.getSnmpVal(agentId, "hmSec2GatewayIPAddr", "0").getValue();
			case 2:
				return agentHandler.getSnmpVal(agentId, "hmSec2NetRtrExternalGateway", "0").getValue();
			case 3:
				// the external gateway applies when the management address is the interface address
				String MgmtIpAddr = agentHandler.getIpAddr(agentId);
				String hmSec2NetIPIfAode = agentHandler.getSnmpVal(agentId, "hmSec2NetIPIfAddr", "1").getValue();
				if( MgmtIpAddr.equals(hmSec2NetIPIfAode) )
					return agentHandler.getSnmpVal(agentId, "hmSec2NetRtrExternalGateway", "0").getValue();
				else
					return agentHandler.getSnmpVal(agentId, "hmSec2PPPoEGateway", "0").getValue();
			}
			
		} else if (propertyType.equals("IpAddress")) {
			
			switch (agentHandler.getSnmpVal(agentId, "hmSec2NetworkMode", "0").getIntValue()) {
			case 1:
				return agentHandler.getSnmpVal(agentId, "hmSec2LocalIPAddr", "0").getValue();
			}
			
		}
				
		return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList);
	}
	


	@Override
	public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
		Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
		if (ret != null)
			return ret;

		trap.setComponentId(deviceModelContainerId);
		if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSec2LoginSuccessTrap"))) {
			trap.setMessage("${PSM_TRAP_HM_LOGIN}: " + trap.getValue(0));
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSec2LoginFailedTrap"))) {
			trap.setMessage("${PSM_TRAP_ERROR_LOGIN}: " + trap.getValue(0));
		} else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmSec2RedundSwitchTrap"))) {
			String msg = "${PSM_TRAP_ROUTERRED_STATUS_CHANGE} ${PSM_SRM_REDOPERSTATE}: ";
			switch (trap.getIntValue(0)) {
			case 1:
				msg += "${PSM_RR_ACTIVE}";
				break;
			case 2:
				msg += "${PSM_RR_STANDBY}";
				break;
			case 3:
				msg += "${PSM_RR_OUT_OF_SERVICE}";
				break;
			default:
				msg += "${PSM_NOT_AVAILABLE}";
				break;
			}
			trap.setMessage(msg);

			trap.addReloadMc(deviceModelContainerId);
		} else {
			return null;
		}

		return trap;
	}

}
