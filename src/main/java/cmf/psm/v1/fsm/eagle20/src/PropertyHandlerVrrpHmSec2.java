/*
 * Publishes a VirtualIpAddresses property only while the redundancy admin and oper state scalars
 * both read "1". build adds the property under the device's "Agent" container. getValue returns
 * the entries of the virtual address column as a comma-separated list of quoted strings. Both
 * methods call isVrrpMaster on every call, so state is read fresh from the device each time.
 */
package cmf.psm.v1.fsm.eagle20.src;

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

import java.util.List;

public class PropertyHandlerVrrpHmSec2 extends AbstractPropertyHandler implements Exportable {

	private static final MibVariableDeclaration hmSec2RedAdminState = declareMibVariable("hmSec2RedAdminState");
	private static final MibVariableDeclaration hmSec2RedOperState = declareMibVariable("hmSec2RedOperState");
	private static final MibVariableDeclaration hmSec2RedVirtualAddr = declareMibVariable("hmSec2RedVirtualAddr");

	/**
	 * The property type name is compared with the propertyType argument in getValue.
	 */
	private static final String VirtualIpAddresses = declarePropertyType("VirtualIpAddresses");

	public PropertyHandlerVrrpHmSec2(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		this.setDescription("FSM_DESCR_VRRP_HMSEC2");
		this.setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		
		// When the state check fails, build returns null and no property is added.
		if( isVrrpMaster(agentId) ){
			// Assumes the device container has an "Agent" property, since its result is used
			// without a null check.
			ModelContainer agent = device.getProperty("Agent");
			return agent.addProperty(VirtualIpAddresses);
		}else{
			return null;
		}
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {

		// Any other property type, or a failed state check, falls through to return null.
		if ( propertyType.equals(VirtualIpAddresses) && isVrrpMaster(agentId) ) {
			MibTable virtualIfTable = agentHandler.getSnmpTable(agentId, new String[]{hmSec2RedVirtualAddr.name});
			StringBuilder sb = new StringBuilder();
			for(MibVariableList virtualIf : virtualIfTable.getMibVarLists()){
				// Index 0 is the only column requested, the virtual address.
				String virtualIp = virtualIf.getValue(0);
				// The comma is added only before the second and later entries. Values A and B give
				// "A","B", and an empty table gives an empty string rather than null.
				if( sb.length() > 0 ){
					sb.append(",");
				}
				sb.append("\"");
				sb.append(virtualIp);
				sb.append("\"");
			}
			
			return sb.toString();
		}

		return null;
	}
	
	
	private boolean isVrrpMaster(long agentId){
		// The values are compared as strings, and "1".equals(...) returns false rather than
		// throwing when a value is null.
		String adminStatus = agentHandler.getSnmpVal(agentId, hmSec2RedAdminState.name, "0").getValue();
		String operStatus = agentHandler.getSnmpVal(agentId, hmSec2RedOperState.name, "0").getValue();
		
		return "1".equals(adminStatus) && "1".equals(operStatus);
	}
	
}
