/*
 * Reads the SFP inventory of a device over SNMP. performAction fetches one SNMP table with five
 * requested columns and turns each row into an ActionInventorySfpEntry on the returned list. The
 * constructor registers the handler for the SNMP protocol and the Inventory action type.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractActionHandler;
import cmf.psm.v1.moduleif.ActionType;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionInventorySfpEntry;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionParamsInventory;
import cmf.psm.v1.moduleif.dto.ActionProtocol;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsInventory;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;

public class ActionHandlerInventoryP5 extends AbstractActionHandler implements Exportable {	
									
	public ActionHandlerInventoryP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler, ActionProtocol.SNMP, ActionType.Inventory);
	}
	
	@Override
	public ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params) {
		
		// Parameters of any other type give null rather than a failed result, so callers must
		// check for null.
		if (!(params instanceof ActionParamsInventory)) {
			return null;
		}
		
		ActionParamsInventory p = (ActionParamsInventory)params;
		ActionRetValsInventory ret = new ActionRetValsInventory();
				
		// Success stays false for any command other than GetSfpList, and that result carries an
		// empty SFP list.
		ret.setSuccess(false);					
					
		if (p.getCommand() == ActionParamsInventory.Command.GetSfpList){				
			
			MibTable sfpTable = agentHandler.getSnmpTable(agentId, new String[] {"hm2SfpConnector",  "hm2SfpMediaType", "hm2SfpVendorName", "hm2SfpSerialNum", "hm2SfpInfoPartId"});		
			for (MibVariableList sfpEntry : sfpTable.getMibVarLists()) {	
				
				ActionInventorySfpEntry se = new ActionInventorySfpEntry();					
				ret.getSfpList().add(se);
				
				// The module and SFP numbers are read from the row's OID through getOidFromEnd.
				// The vendor, serial number and part ID are columns 2, 3 and 4, in the order
				// requested above, each with surrounding whitespace trimmed.
				se.setModule(sfpEntry.getOidFromEnd(0, 2, 1));					
				se.setSfp(sfpEntry.getOidFromEnd(0, 1));
				se.setVendor(sfpEntry.getValue(2).trim()); 
				se.setSerialNumber(sfpEntry.getValue(3).trim());
				se.setPartId(sfpEntry.getValue(4).trim());						
			}
			
			ret.setSuccess(true);							
		}
		
		return ret;
	}	
}
