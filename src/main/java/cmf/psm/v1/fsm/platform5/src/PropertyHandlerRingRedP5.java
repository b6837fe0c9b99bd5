/*
 * Detects a device's ring-redundancy roles over SNMP and exposes their state as model properties.
 * build reads the MRP, ring-coupling, redundant-coupling and sub-ring tables and adds the matching
 * properties or containers to the device. getValue later reads the same MIB objects again on each
 * call and turns the numeric states into text keys, and setValue writes three sub-ring fields.
 * handleTrap maps reconfiguration traps to messages and to the containers to reload. Sub-ring
 * properties find their ring through the SubRing container's instance, which build sets from the
 * ring ID.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.Iterator;
import java.util.List;

/**
 * Implements Ring Redundancy for Platform5 Devices
 *
 */
public class PropertyHandlerRingRedP5 extends AbstractPropertyHandler implements Exportable {

	/**
	 * build attaches these property-type strings to the device, and getValue and setValue compare
	 * incoming types against them with equals.
	 */
	private static final String RingManager = declarePropertyType("RingManager");
	private static final String RingCoupling = declarePropertyType(
			"RingCoupling");
	private static final String RcpRedundancy = declarePropertyType(
			"RcpRedundancy");
	private static final String RcpRole = declarePropertyType("RcpRole");
	
	// Trap declaration
	private static final TrapDeclaration hm2MrpReconfig = declareTrap(
			"hm2MrpReconfig");
	/**
	 * handleTrap compares these trap declarations with incoming traps by resolving their names to
	 * OIDs for the given agent.
	 */
	private static final TrapDeclaration hm2RingCplReconfig = declareTrap(
			"hm2RingCplReconfig");
	private static final TrapDeclaration hm2RedundantCplReconfig = declareTrap(
			"hm2RedundantCplReconfig");
	
	/**
	 * The name field of each declaration is what gets passed to getSnmpTable, getSnmpVal and
	 * setSnmpVal.
	 */
	private static final MibVariableDeclaration hm2MrpRoleOperState = declareMibVariable(
			"hm2MrpRoleOperState");
	private static final MibVariableDeclaration hm2RingCplOperState = declareMibVariable(
			"hm2RingCplOperState");
	private static final MibVariableDeclaration hm2RingCplRedOperState = declareMibVariable(
			"hm2RingCplRedOperState");
	private static final MibVariableDeclaration hm2RingCplRowStatus = declareMibVariable(
			"hm2RingCplRowStatus");
	private static final MibVariableDeclaration hm2RedundantCplAdminState = declareMibVariable(
			"hm2RedundantCplAdminState");
	private static final MibVariableDeclaration hm2RedundantCplRedundancyState = declareMibVariable(
			"hm2RedundantCplRedundancyState");
	private static final MibVariableDeclaration hm2RedundantCplCurrentRole = declareMibVariable(
			"hm2RedundantCplCurrentRole");
	
	//Subring Manager
	private static final MibVariableDeclaration hm2SrmMaxInstances = declareMibVariable(
			"hm2SrmMaxInstances");
	/**
	 * The global sub-ring objects are read at instance "0", while the per-ring objects further
	 * down are read with the ring ID as index.
	 */
	private static final MibVariableDeclaration hm2SrmGlobalAdminState = declareMibVariable(
			"hm2SrmGlobalAdminState");
	private static final MibVariableDeclaration hm2SrmRowStatus = declareMibVariable(
			"hm2SrmRowStatus");
	private static final MibVariableDeclaration hm2SrmRingID = declareMibVariable(
			"hm2SrmRingID");	
	private static final MibVariableDeclaration hm2SrmSubRingName = declareMibVariable(
			"hm2SrmSubRingName");
	private static final MibVariableDeclaration hm2SrmAdminState = declareMibVariable(
			"hm2SrmAdminState");
	private static final MibVariableDeclaration hm2SrmOperState = declareMibVariable(
			"hm2SrmOperState");
	private static final MibVariableDeclaration hm2SrmSubRingOperState = declareMibVariable(
			"hm2SrmSubRingOperState");
	private static final MibVariableDeclaration  hm2SrmRedundancyOperState = declareMibVariable(
			"hm2SrmRedundancyOperState");
	private static final MibVariableDeclaration hm2SrmConfigOperState = declareMibVariable(
			"hm2SrmConfigOperState");
	private static final MibVariableDeclaration hm2SrmSubRingPortIfIndex = declareMibVariable(
			"hm2SrmSubRingPortIfIndex");
	private static final MibVariableDeclaration hm2SrmSubRingPortOperState = declareMibVariable(
			"hm2SrmSubRingPortOperState");
	private static final MibVariableDeclaration hm2SrmSubRingProtocol = declareMibVariable(
			"hm2SrmSubRingProtocol");
	private static final MibVariableDeclaration hm2SrmVlanID = declareMibVariable(
			"hm2SrmVlanID");
	private static final MibVariableDeclaration hm2SrmPartnerMAC = declareMibVariable(
			"hm2SrmPartnerMAC");
	
	/**
	 * SubRings is the container that holds one SubRing per active ring, and every Srm property
	 * below is attached to each SubRing.
	 */
	private static final String SubRings = declarePropertyType(
			"SubRings");
	private static final String SubRing = declarePropertyType(
			"SubRing");
	private static final String SrmRingName = declarePropertyType(
			"SrmRingName");
	private static final String SrmRowStatus = declarePropertyType(
			"SrmRowStatus");
	private static final String SrmAdminState = declarePropertyType(
			"SrmAdminState");
	private static final String SrmOperState = declarePropertyType(
			"SrmOperState");
	private static final String SrmRingOperState = declarePropertyType(
			"SrmRingOperState");
	private static final String SrmRedundancyOperState = declarePropertyType(
			"SrmRedundancyOperState");
	private static final String SrmConfigOperState = declarePropertyType(
			"SrmConfigOperState");
	private static final String SrmRingport = declarePropertyType(
			"SrmRingport");
	private static final String SrmRingportOperState = declarePropertyType(
			"SrmRingportOperState");
	private static final String SrmRingProtocol = declarePropertyType(
			"SrmRingProtocol");
	private static final String SrmVlanID = declarePropertyType(
			"SrmVlanID");
	private static final String SrmPartnerMAC = declarePropertyType(
			"SrmPartnerMAC");

	static {
		// Registers the MIB file that defines the object names declared above.
		addMib("HM2-L2REDUNDANCY-MIB.mib");
	}

	public PropertyHandlerRingRedP5(AgentHandlerIf agentHandler, 
			     					DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Ring Redundancy of Platform5 device");
		setStep("PortsGenerated");
	}

	/**
	 * Adds properties to the passed device in place and always returns null. Each check reads its
	 * own table, so a check that finds nothing has no effect on the others; only the sub-ring
	 * section is guarded against exceptions.
	 */
	@Override
	public ModelContainer build(long agentId, ModelContainer device, 
								PropertyImplementation impl,
								PropertyType type, 
								PropertyTypeBrowser typeBrowser, 
								String params) {
		
		// check if device is Ring Manager (only the first entry is evaluated)
		MibTable mrpRoleTable = agentHandler.getSnmpTable(agentId, 
														  hm2MrpRoleOperState.name);
		// Only the first row is examined, and a value of 2 adds RingManager. An empty table adds
		// nothing.
		Iterator iterator = mrpRoleTable.getMibVarLists().iterator();
		if (iterator.hasNext()) {
			MibVariableList mrpRole = (MibVariableList) iterator.next();
			if (mrpRole.getIntValue(0) == 2)
				device.addProperty(RingManager);
		}
		
		//check if device is ring coupling switch
		MibTable hmRingCouplingTable = agentHandler.getSnmpTable(agentId, new String[]{hm2RingCplOperState.name,
																					   hm2RingCplRowStatus.name});
		// A row adds RingCoupling only when its row status is 1 and its oper state is 2 to 4. For
		// example, status 1 with state 3 adds it, while state 1 or 5 does not. Each matching row
		// calls addProperty again.
		for (MibVariableList ringCpl : hmRingCouplingTable.getMibVarLists()) {
			int operState = ringCpl.getIntValue(0);
			int rowStatus = ringCpl.getIntValue(1);
			if(rowStatus == 1){
				if((operState > 1) && (operState <= 4))
					device.addProperty(RingCoupling);
			}
		}
		
		//check if rcp device and which role
		MibTable hm2RedundantCplConfigMibGroup = agentHandler.getSnmpTable(agentId, hm2RedundantCplAdminState.name);
		// Any row with admin state 1 adds RcpRedundancy.
		for (MibVariableList rcpConfig : hm2RedundantCplConfigMibGroup.getMibVarLists()) {
			int cplAdminState = rcpConfig.getIntValue(0);
			if (cplAdminState == 1) {
				device.addProperty(RcpRedundancy);
			}
		}
		MibTable hm2RedundantCplCurrentRoleTable = agentHandler.getSnmpTable(agentId, hm2RedundantCplCurrentRole.name);
		// Any row whose current role is not 5 adds RcpRole; getValue reports role 5 as the
		// disabled text.
		for (MibVariableList rcpRole : hm2RedundantCplCurrentRoleTable.getMibVarLists()) {
			int cplCurrentRole = rcpRole.getIntValue(0);
			if(cplCurrentRole != 5){
				device.addProperty(RcpRole);
			}
		}
		
		// A RuntimeException from the sub-ring reads is caught and logged to stderr, and the
		// properties added earlier in build are kept. If the failure comes after addContainer, the
		// SubRings container stays with whatever sub-rings were added before it.
		try{
			//check if device is Subring Manager
			int globalAdminState = agentHandler.getSnmpVal(agentId, hm2SrmGlobalAdminState.name, "0").getIntValue();
			int hmSrmMaxInst = agentHandler.getSnmpVal(agentId, hm2SrmMaxInstances.name, "0").getIntValue();
			//AdminState enabled and at least one instance supported
			if(globalAdminState == 1 && hmSrmMaxInst > 0){
				ModelContainer SubRingsContainer = device.addContainer(SubRings);
				//search for configured SRM container in hm2SrmRingTable
				MibTable hmSrmTable = agentHandler.getSnmpTable(agentId, new String[]{hm2SrmRowStatus.name,
																					  hm2SrmRingID.name});
				for (MibVariableList hmSrmEntry : hmSrmTable.getMibVarLists()) {
					int hmSrmRowStat = hmSrmEntry.getIntValue(0);
					// Only rows with status 1 are used. The ring ID text becomes the SubRing
					// instance, which getValue and setValue read back through "..".
					if(hmSrmRowStat == 1){
						String hmSrmRingIDVal = hmSrmEntry.getValue(1);
						
						//Subring Container with Ringnumber
						ModelContainer subRing = SubRingsContainer.addContainerWithInstance(SubRing, hmSrmRingIDVal);
						
						//Subring Container Properties
						subRing.addProperty(SrmRingName);
						subRing.addProperty(SrmRowStatus);
						subRing.addProperty(SrmAdminState);
						subRing.addProperty(SrmOperState);
						subRing.addProperty(SrmRingOperState);
						subRing.addProperty(SrmRedundancyOperState);
						subRing.addProperty(SrmConfigOperState);
						subRing.addProperty(SrmRingport);
						subRing.addProperty(SrmRingportOperState);
						subRing.addProperty(SrmRingProtocol);
						subRing.addProperty(SrmVlanID);
						subRing.addProperty(SrmPartnerMAC);
						
					}
				}
			}
		}
		catch(RuntimeException e){
			System.err.println("Device " + agentHandler.getIpAddr(agentId) + " doesn't support Sub Rings");
			System.err.println("RuntimeException: cause: " + e.getCause());
		}
		return null;
	}

	/**
	 * Reads live SNMP values on every call and dispatches on the property type. It returns null
	 * for types it does not handle.
	 */
	public String getValue(long agentId, 
						   long modelContainerID, 
						   String propertyType,
						   Trap trap, 
						   List<ModelContainerContents> addValueList, 
						   PropertyImplementation impl) {
		
		if (propertyType.equals(RingManager)) {
			MibTable mprRingStateTable = agentHandler.getSnmpTable(agentId, 
					                                               new String[] {"hm2MrpRingOperState"});
			// The first row with state 1 or 2 decides the result, and any other values are
			// skipped. With no match or an empty table the result is "rmInactive". The object name
			// here is given as a literal, not through a declaration.
			for (MibVariableList mprRingStateEntry : mprRingStateTable
													.getMibVarLists()) {
				int mprRingState = mprRingStateEntry.getIntValue(0);
				switch (mprRingState) {
					case 1: 
						return "rmNoRed"; 
					case 2: 
						return "rmRedOk"; 
				}
			}
			return "rmInactive";
		}
		if (propertyType.equals(RingCoupling)) {
			MibTable hmRingCouplingTable = agentHandler.getSnmpTable(agentId, new String[]{hm2RingCplRedOperState.name, 
																						   hm2RingCplRowStatus.name});
			// Only rows with row status 1 count, and the first one with red state 1 or 2 decides.
			// Otherwise the result falls back to "cplInactive".
			for (MibVariableList ringCplEntry : hmRingCouplingTable.getMibVarLists()) {
				int redState = ringCplEntry.getIntValue(0);
				int rowStatus = ringCplEntry.getIntValue(1);
				if(rowStatus == 1){
					if(redState == 1) return "cplRedOk";
					else if(redState == 2) return "cplNoRed";
				}
			}
			return "cplInactive";
		}
		if (propertyType.equals(RcpRedundancy)) {
			MibTable hm2RedundantCplConfigMibGroup = agentHandler.getSnmpTable(agentId, new String[]{hm2RedundantCplAdminState.name, 
					   																				 hm2RedundantCplRedundancyState.name});
			// Uses the same text keys as ring coupling, but admin state 1 gates the row instead of
			// row status.
			for (MibVariableList rcpConfig : hm2RedundantCplConfigMibGroup.getMibVarLists()) {
				int cplAdminState = rcpConfig.getIntValue(0);
				int redState = rcpConfig.getIntValue(1);
				if(cplAdminState == 1){
					if(redState == 1) return "cplRedOk";
					else if(redState == 2) return "cplNoRed";
				}
			}
			return "cplInactive";
		}
		if (propertyType.equals(RcpRole)) {
			MibTable hm2RedundantCplCurrentRoleTable = agentHandler.getSnmpTable(agentId, hm2RedundantCplCurrentRole.name);
			// Only the first row decides, since every switch branch returns. Role 4 and any
			// unlisted value give "rcpError". An empty table skips to the final return null.
			for (MibVariableList rcpRole : hm2RedundantCplCurrentRoleTable.getMibVarLists()) {
				int cplCurrentRole = rcpRole.getIntValue(0);
				switch (cplCurrentRole) {
					case 1: 
						return "rcpMaster"; 
					case 2: 
						return "rcpSlave"; 
					case 3: 
						return "rcpListening";
					case 5:
						return "rcpDiabled";
					default:
						return "rcpError";
				}
			}
		}
		else if(propertyType.startsWith("Srm")){
			// The ring ID is the instance of the container found at ".." from the given id, which
			// is the SubRing instance that build set.
			String hmSrmRingIDVal = deviceHandler.searchModelContainerContents(modelContainerID, "..").getInstance();
			if(propertyType.equals(SrmRingName))
				return agentHandler.getSnmpVal(agentId, hm2SrmSubRingName.name, hmSrmRingIDVal).getValue();
			if(propertyType.equals(SrmRowStatus)){
				// Row status 1 becomes "active"; any other value becomes "inactive".
				int i = agentHandler.getSnmpVal(agentId, hm2SrmRowStatus.name, hmSrmRingIDVal).getIntValue();
				String value = "inactive";
				if(i == 1) value = "active";
				return value;
			}
			// Enumerated objects are returned through getEnumStrValue, while name, port ifIndex,
			// VLAN and partner MAC use the raw getValue.
			if(propertyType.equals(SrmAdminState))
				return agentHandler.getSnmpVal(agentId, hm2SrmAdminState.name, hmSrmRingIDVal).getEnumStrValue();
			if(propertyType.equals(SrmOperState))
				return agentHandler.getSnmpVal(agentId, hm2SrmOperState.name, hmSrmRingIDVal).getEnumStrValue();
			if(propertyType.equals(SrmRingOperState))
				return agentHandler.getSnmpVal(agentId, hm2SrmSubRingOperState.name, hmSrmRingIDVal).getEnumStrValue();
			if(propertyType.equals(SrmRedundancyOperState))
				return agentHandler.getSnmpVal(agentId, hm2SrmRedundancyOperState.name, hmSrmRingIDVal).getEnumStrValue();
			if(propertyType.equals(SrmConfigOperState))
				return agentHandler.getSnmpVal(agentId, hm2SrmConfigOperState.name, hmSrmRingIDVal).getEnumStrValue();
			if(propertyType.equals(SrmRingport))
				return agentHandler.getSnmpVal(agentId, hm2SrmSubRingPortIfIndex.name, hmSrmRingIDVal).getValue();
			if(propertyType.equals(SrmRingportOperState))
				return agentHandler.getSnmpVal(agentId, hm2SrmSubRingPortOperState.name, hmSrmRingIDVal).getEnumStrValue();
			if(propertyType.equals(SrmRingProtocol))
				return agentHandler.getSnmpVal(agentId, hm2SrmSubRingProtocol.name, hmSrmRingIDVal).getEnumStrValue();
			if(propertyType.equals(SrmVlanID))
				return agentHandler.getSnmpVal(agentId, hm2SrmVlanID.name, hmSrmRingIDVal).getValue();
			if(propertyType.equals(SrmPartnerMAC))
				return agentHandler.getSnmpVal(agentId, hm2SrmPartnerMAC.name, hmSrmRingIDVal).getValue();
			
		}
		// Reached for unhandled types, for RcpRole with an empty table, and for Srm-prefixed types
		// that match no branch.
		return null;
	}
	
	/**
	 * Only SrmRingName, SrmAdminState and SrmVlanID are written, with the value passed unchanged
	 * to setSnmpVal at the ring's index. Any other type is ignored without error.
	 */
	public void setValue(long agentId, long modelContainerID, String propertyType,
            			 String value, PropertyImplementation impl){
		if(propertyType.startsWith("Srm")){	
			String hmSrmRingIDVal = deviceHandler.searchModelContainerContents(modelContainerID, "..").getInstance();
			if(propertyType.equals(SrmRingName)) agentHandler.setSnmpVal(agentId, hm2SrmSubRingName.name, hmSrmRingIDVal, value);
			else if(propertyType.equals(SrmAdminState)) agentHandler.setSnmpVal(agentId, hm2SrmAdminState.name, hmSrmRingIDVal, value);
			else if(propertyType.equals(SrmVlanID)) agentHandler.setSnmpVal(agentId, hm2SrmVlanID.name, hmSrmRingIDVal, value);
		}
		// ignore setting attempts of other properties
	}

	/**
	 * The base handler gets the first chance, and a non-null result from it is returned unchanged.
	 */
	@Override
	public Trap handleTrap(long agentId, 
			               long deviceId, 
			               long componentId,
			               Trap trap, 
			               TrapDefinition trapDef) {
		Trap ret = super.handleTrap(agentId, deviceId, componentId, trap, 
				trapDef);
		if (ret != null) // trap was already handled
			return ret;

		if (trap.matchesTrapOid(
				agentHandler.resolveMibName(agentId, hm2MrpReconfig.name))) {
			trap.setMessage("${PSM_TRAP_HM_MRP_RECONFIG}");
			// A negative id means no RingManager container was found, so the whole component is
			// reloaded instead.
			long ringManagerMcId = deviceHandler.searchModelContainerId(
					componentId,
					RingManager);
			if (ringManagerMcId >= 0) {
				trap.addReloadMc(ringManagerMcId);
			} else {
				trap.addReloadMc(componentId);
			}
			// The component's PortRedundancy containers are reloaded as well.
			trap.addReloadMcList(deviceHandler.getPropertyIdList(
					componentId, 
					"PortRedundancy"));
			return trap;
		} 
		if (trap.matchesTrapOid(
				agentHandler.resolveMibName(agentId, hm2RingCplReconfig.name))
				|| trap.matchesTrapOid(
				agentHandler.resolveMibName(agentId, hm2RedundantCplReconfig.name))) {
			trap.setMessage("${PSM_TRAP_HM_RING_COUPLING_RECONFIG}");
			// The coupling message is set first and replaced when the trap is the
			// redundant-coupling one, so one branch serves both OIDs.
			if(trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2RedundantCplReconfig.name))) trap.setMessage("${PSM_TRAP_HM_RCP_RECONFIG}");
			// Each RingCoupling container is reloaded. Because setComponentId runs for every id,
			// the trap ends up pointing at the last one, and an empty list leaves the component
			// unchanged.
			for (Long ringCoupling : deviceHandler.getPropertyIdList(
					componentId, RingCoupling)) {
				trap.addReloadMc(ringCoupling);
				trap.setComponentId(ringCoupling);
			}
			trap.addReloadMcList(deviceHandler.getPropertyIdList(
					componentId, 
					"PortRedundancy"));
			return trap;
		} 
		// A trap that matches none of the three declarations returns null.
		return null;
	}
}
