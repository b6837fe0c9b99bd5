/*
 * Discovers ring-redundancy features on a device over SNMP and exposes them as model properties.
 * build reads the first row of several ring tables to decide whether to attach RingManager and
 * RingCoupling to the device. When the device reports a positive sub-ring instance limit, build
 * also creates a SubRings container with one SubRing child per active row, keyed by the ring ID.
 * getValue recomputes each property live: the two device-level properties become short status
 * strings, and each Srm property reads its MIB column at the ring ID taken from the parent SubRing
 * container. setValue writes the three editable sub-ring columns through the same parent lookup.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerRingRed extends AbstractPropertyHandler implements Exportable {

	/**
	 * Each declaration supplies, through its name field, the MIB object name used in SNMP reads
	 * and writes; getValue also queries some columns by literal string instead of through these
	 * declarations.
	 */
	private static final MibVariableDeclaration hmRingRedMode = declareMibVariable("hmRingRedMode");
	private static final MibVariableDeclaration hmMrpExpectedRole  = declareMibVariable("hmMrpExpectedRole");
	private static final MibVariableDeclaration hmRpcRingProtocol = declareMibVariable("hmRpcRingProtocol");
	private static final MibVariableDeclaration hmRpcOperState  = declareMibVariable("hmRpcOperState");

	// ring coupling
	private static final MibVariableDeclaration hmRingCplOperState = declareMibVariable("hmRingCplOperState");
	private static final MibVariableDeclaration hmRingCplRowStatus = declareMibVariable("hmRingCplRowStatus");

	// sub rings
	private static final MibVariableDeclaration hmSrmMaxInstances = declareMibVariable("hmSrmMaxInstances");
	private static final MibVariableDeclaration hmSrmRowStatus = declareMibVariable("hmSrmRowStatus");
	private static final MibVariableDeclaration hmSrmRingID = declareMibVariable("hmSrmRingID");
	private static final MibVariableDeclaration hmSrmRingName = declareMibVariable("hmSrmRingName");
	private static final MibVariableDeclaration hmSrmAdminState = declareMibVariable("hmSrmAdminState");
	private static final MibVariableDeclaration hmSrmOperState = declareMibVariable("hmSrmOperState");
	private static final MibVariableDeclaration hmSrmRingOperState = declareMibVariable("hmSrmRingOperState");
	private static final MibVariableDeclaration hmSrmRedundancyOperState = declareMibVariable("hmSrmRedundancyOperState");
	private static final MibVariableDeclaration hmSrmConfigOperState = declareMibVariable("hmSrmConfigOperState");
	private static final MibVariableDeclaration hmSrmRingport1IfIndex = declareMibVariable("hmSrmRingport1IfIndex");
	private static final MibVariableDeclaration hmSrmRingport1OperState = declareMibVariable("hmSrmRingport1OperState");
	private static final MibVariableDeclaration hmSrmRingProtocol = declareMibVariable("hmSrmRingProtocol");
	private static final MibVariableDeclaration hmSrmVlanID = declareMibVariable("hmSrmVlanID");
	private static final MibVariableDeclaration hmSrmNodes = declareMibVariable("hmSrmNodes");
	private static final MibVariableDeclaration hmSrmPartnerMAC = declareMibVariable("hmSrmPartnerMAC");
	private static final MibVariableDeclaration hmSrmMRPDomainID = declareMibVariable("hmSrmMRPDomainID");

	// device level properties
	private static final String RingManager = declarePropertyType("RingManager");
	private static final String RingCoupling =declarePropertyType("RingCoupling");
	private static final String SubRings = declarePropertyType("SubRings");
	private static final String SubRing =declarePropertyType("SubRing");
	
	// sub ring container
	private static final String SrmRingName = declarePropertyType("SrmRingName");
	private static final String SrmRowStatus = declarePropertyType("SrmRowStatus");
	private static final String SrmAdminState = declarePropertyType("SrmAdminState");
	private static final String SrmOperState = declarePropertyType("SrmOperState");
	private static final String SrmRingOperState = declarePropertyType("SrmRingOperState");
	private static final String SrmRedundancyOperState = declarePropertyType("SrmRedundancyOperState");
	private static final String SrmConfigOperState = declarePropertyType("SrmConfigOperState");
	private static final String SrmRingport  = declarePropertyType("SrmRingport");
	private static final String SrmRingportOperState  = declarePropertyType("SrmRingportOperState");
	private static final String SrmRingProtocol = declarePropertyType("SrmRingProtocol");
	private static final String SrmVlanID = declarePropertyType("SrmVlanID");
	private static final String SrmNodes = declarePropertyType("SrmNodes");
	private static final String SrmPartnerMAC = declarePropertyType("SrmPartnerMAC");
	private static final String SrmMRPDomainID = declarePropertyType("SrmMRPDomainID");

	static {
		// Runs once when the class is loaded, before any handler instance is constructed.
		addMib("hmRingRed.mib");
	}

	public PropertyHandlerRingRed(
			AgentHandlerIf agentHandler,
			DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("Ring Redundancy of HmPrivate device");
		setStep("PortsGenerated");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation pi, PropertyType propertyType, PropertyTypeBrowser propertyTypeBrowser, String params) {
		
		// ring manager: only the first row of each table is evaluated
		MibTable rrModeTable = agentHandler.getSnmpTable(agentId,  hmRingRedMode.name);
		// Only the first row matters: the unconditional break ends the loop after one pass, and an
		// empty table adds nothing. The three checks below are independent, so a match in any one
		// of them attaches RingManager.
		for (MibVariableList rrMode : rrModeTable.getMibVarLists()) {
			if (rrMode.getIntValue(0) == 3) {
				device.addProperty(RingManager);
			}
			break;
		}

		MibTable mrpRoleTable = agentHandler.getSnmpTable(agentId,  hmMrpExpectedRole.name);
		for (MibVariableList mrpRole : mrpRoleTable.getMibVarLists()) {
			if (mrpRole.getIntValue(0) == 2) {
				device.addProperty(RingManager);
			}
			break;
		}
		
		// Both columns come back in one row; index 0 is the ring protocol and index 1 the oper
		// state, following the order of the name array.
		MibTable rpcTable = agentHandler.getSnmpTable(agentId,  new String[] { hmRpcRingProtocol.name, hmRpcOperState.name } );
		for (MibVariableList rpc : rpcTable.getMibVarLists()) {
			if (rpc.getIntValue(0) == 3 && rpc.getIntValue(1) == 2) {
				device.addProperty(RingManager);
			}
			break;
		}
		
		// ring coupling
		MibTable hmRingCouplingTable = agentHandler.getSnmpTable(agentId,  new String[] { hmRingCplOperState.name, hmRingCplRowStatus.name } );
		for (MibVariableList hmRingCouplingEntry : hmRingCouplingTable.getMibVarLists()) {
			int operState =  hmRingCouplingEntry.getIntValue(0);
			int rowStatus = hmRingCouplingEntry.getIntValue(1);
			// Only a first row with row status 1 and oper state 2, 3 or 4 counts; for example
			// operState 5 or rowStatus 2 leaves RingCoupling off. getValue repeats the same test,
			// so both places must change together.
			if (rowStatus == 1 && operState > 1 && operState < 5) {
				device.addProperty(RingCoupling);
			}
			break;
		}
		
		
		// sub rings
		// check if hmSrmMaxInstances exists denoting Sub Ring Manager support
		// FIXME why could hmSrmMaxInstances retrieval run into a runtime error?
		
		int hmSrmMaxInst;		
		// A RuntimeException from this read is taken as no sub-ring support: the limit falls back
		// to 0, so the whole sub-ring block is skipped, while properties already added above stay
		// on the device.
		try {
			hmSrmMaxInst = agentHandler.getSnmpVal(agentId, hmSrmMaxInstances.name, "0").getIntValue();
		} catch (RuntimeException e) {
			// no Sub Ring Manager support
			// not a big deal
			System.err.println("Device " + agentHandler.getIpAddr(agentId) + " doesn't support Sub Rings");
			System.err.println("RuntimeException: cause: " + e.getCause());
			hmSrmMaxInst = 0;
		}
					
		// The SubRings container is created whenever the limit is positive, even if no row below
		// turns out to be active.
		if (hmSrmMaxInst > 0) {
			// fetch ring ids
			// TODO only fetch existing rows or do we want to display all with RowStatus - read only
			ModelContainer SubRingsContainer = device.addContainer(SubRings);
			
			MibTable hmSrmTable = agentHandler.getSnmpTable(agentId,  new String[] { hmSrmRowStatus.name, hmSrmRingID.name });
			 for (MibVariableList hmSrmEntry : hmSrmTable.getMibVarLists()){
				 int hmSrmRowStat = hmSrmEntry.getIntValue(0);
				 // Row status 1 is the value getValue reports as "active"; rows with any other
				 // status get no SubRing container.
				 if (hmSrmRowStat == 1) {
					 
					 String hmSrmRingIDVal = hmSrmEntry.getValue(1);
					 // The ring ID string becomes the container instance; getValue and setValue
					 // read it back through the ".." lookup and use it to index every Srm column,
					 // so it must stay the raw ring ID value.
					 ModelContainer subRing = SubRingsContainer.addContainerWithInstance(SubRing, hmSrmRingIDVal);					 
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
					 subRing.addProperty(SrmNodes);
					 subRing.addProperty(SrmPartnerMAC);
									 
				 }
			 }
		}
		return null;
	}

	@Override
	public String getValue(long agentId, long modelContainerId, String propertyType, Trap trap, List<ModelContainerContents> modelContainerContentsList, PropertyImplementation propertyImplementation) {
		// RingManager status comes from three sources in a fixed precedence: the ring redundancy
		// oper state, then the MRP real ring state, then the ring-protocol row whose protocol is
		// 3. A source whose table is empty or has no matching row stays 0 and matches no branch.
		if (propertyType.equals(RingManager)) {

			int rrOperState=0;
			int mprRingState=0;
			int rpcRingStatus = 0;
			
			MibTable rrOperStateTable = agentHandler.getSnmpTable(agentId,  new String[] { "hmRingRedOperState" } );
			for (MibVariableList rrOperStateEntry : rrOperStateTable.getMibVarLists()) {
				rrOperState =  rrOperStateEntry.getIntValue(0);
				break;
			}

			MibTable mprRingStateTable = agentHandler.getSnmpTable(agentId,  new String[] { "hmMrpMRMRealRingState" } );
			for (MibVariableList mprRingStateEntry : mprRingStateTable.getMibVarLists()) {
				mprRingState =  mprRingStateEntry.getIntValue(0);
				break;
			}
			
			// Unlike the first two loops, this one scans until it finds a row with protocol 3 and
			// takes that row's ring oper state.
			MibTable rpcTable = agentHandler.getSnmpTable(agentId,  new String[] { "hmRpcRingProtocol", "hmRpcRingOperState" } );
			for (MibVariableList rpcTableEntry : rpcTable.getMibVarLists()) {
				if (rpcTableEntry.getIntValue(0) == 3) {
					rpcRingStatus = rpcTableEntry.getIntValue(1);
					break;
				}
			}			
						
			// The first source with a recognised value decides the result; for example rrOperState
			// 0 with mprRingState 2 gives "rmRedOk" without looking at rpcRingStatus, and all
			// three at 0 give "rmInactive".
			if (rrOperState == 2) {
				return "rmNoRed";
			}
			if (rrOperState == 3) {
				return "rmRedOk";
			}
			if (mprRingState == 1) {
				return "rmNoRed";
			}
			if (mprRingState == 2) {
				return "rmRedOk";
			}
			if (rpcRingStatus == 2) {
				return "rmNoRed";
			}
			if (rpcRingStatus == 3) {
				return "rmRedOk";
			}
			return "rmInactive";
		} else 
		 if (propertyType.equals(RingCoupling)) {
			int iconnIfIndex=0;
			int iconnState=0;
			int piconnState=0;
			int cplMode=0;
			int confOperState=0;
			int operState=0;
			int rowStatus = 0;
			 
			boolean isActive = false;
			
			// The column order here fixes the indexes read below: 0 interconnect ifIndex, 1 its
			// state, 2 partner state, 3 oper state, 4 mode, 5 row status, 6 config oper state.
			MibTable hmRingCouplingTable = agentHandler.getSnmpTable(agentId,  new String[] { "hmRingCplInterconnIfIndex","hmRingCplInterconnIfOpState","hmRingCplPartnerInterconnIfOpState", "hmRingCplOperState", "hmRingCplMode", "hmRingCplRowStatus", "hmRingCplConfigOperState" } );
			// The loop stops at the first active row and leaves that row's values in the locals;
			// if no row is active, isActive stays false and the locals from the last row are
			// ignored.
			for (MibVariableList hmRingCouplingEntry : hmRingCouplingTable.getMibVarLists()) {
				
				iconnIfIndex = hmRingCouplingEntry.getIntValue(0);
				iconnState	= hmRingCouplingEntry.getIntValue(1);
				piconnState = hmRingCouplingEntry.getIntValue(2);
				operState =  hmRingCouplingEntry.getIntValue(3);
				cplMode = hmRingCouplingEntry.getIntValue(4);
				rowStatus = hmRingCouplingEntry.getIntValue(5);		
				confOperState = hmRingCouplingEntry.getIntValue(6);
				if (rowStatus == 1 && operState > 1 && operState < 5) {
					isActive = true;
					break;
				}
			}			

			String value = "cplInactive";
			if (isActive) {
				boolean redundanceOk = false;
				if (cplMode == 1) {
					/* failback - IconnState should be: forwardingWithBackupLink(2)            PiconnState should be: forwardingWithMainLink(3)*/
					if (iconnState == 2 && piconnState == 3) {
						redundanceOk = true;
					} 
				} else if (cplMode == 2) {
					/* automatic - IconnState should be: forwardingWithMainLink(3)            PiconnState should be: forwardingWithBackupLink(2)*/
					if (piconnState == 2 && iconnState == 3) {
						redundanceOk = true;
					}
				}
				
				// Redundancy needs the mode-specific port states, config oper state 1, and admin
				// status 1 on the interconnect interface. For example, mode 1 with iconnState 2,
				// piconnState 3, confOperState 1 and admin status 1 gives "cplRedOk"; the same
				// values with confOperState 2 give "cplNoRed". A mode other than 1 or 2 always
				// ends as "cplNoRed".
				redundanceOk = redundanceOk && 1 == confOperState;
				// This extra SNMP read uses the interconnect ifIndex as the ifTable instance and
				// is made only when an active coupling row was found.
				int iconnIfAdminStatus = agentHandler.getSnmpVal(agentId, "ifAdminStatus", Integer.toString(iconnIfIndex)).getIntValue();
				boolean isUp = false;
				if (iconnIfAdminStatus == 1) {
					isUp = true;
				}

				redundanceOk = redundanceOk && isUp;
				
				if (redundanceOk) {
					value = "cplRedOk";
				} else {
					value = "cplNoRed";
				}
			}
			return value;
		} else if (propertyType.startsWith("Srm")){

			// The Srm property's container is a child of a SubRing container whose instance is the
			// ring ID set in build; every branch below uses that ID as the SNMP instance suffix.
			String hmSrmRingIDVal = deviceHandler.searchModelContainerContents(modelContainerId, "..").getInstance();
			if (propertyType.equals(SrmRingName)) {
				return agentHandler.getSnmpVal(agentId, hmSrmRingName.name, hmSrmRingIDVal).getValue();
				
			} else if (propertyType.equals(SrmRowStatus)) {
				int status = agentHandler.getSnmpVal(agentId, hmSrmRowStatus.name, hmSrmRingIDVal).getIntValue();
				String value= "inactive";
				if (status == 1) {
					value= "active";
				} 				
				return value;		
				
			} else if (propertyType.equals(SrmAdminState)) {
				return agentHandler.getSnmpVal(agentId, hmSrmAdminState.name, hmSrmRingIDVal).getEnumStrValue();		

			} else if (propertyType.equals(SrmOperState)) {
				return agentHandler.getSnmpVal(agentId, hmSrmOperState.name, hmSrmRingIDVal).getEnumStrValue();		

			} else if (propertyType.equals(SrmRingOperState)) {
				return agentHandler.getSnmpVal(agentId, hmSrmRingOperState.name, hmSrmRingIDVal).getEnumStrValue();		

			} else if (propertyType.equals(SrmRedundancyOperState)) {
				return agentHandler.getSnmpVal(agentId, hmSrmRedundancyOperState.name, hmSrmRingIDVal).getEnumStrValue();		

			} else if (propertyType.equals(SrmConfigOperState)) {
				// Value 2 is reported as the fixed string "ringPortLinkError" instead of its enum
				// name; every other value goes through getEnumStrValue.
				MibVariable configOperState = agentHandler.getSnmpVal(agentId, hmSrmConfigOperState.name, hmSrmRingIDVal);
				if (configOperState.getIntValue() == 2) {
					return "ringPortLinkError";
				}
				return configOperState.getEnumStrValue();		

			} else if (propertyType.equals(SrmRingport)) {
				// Reports the ifIndex of ring port 1 as its raw value string.
				return agentHandler.getSnmpVal(agentId, hmSrmRingport1IfIndex.name, hmSrmRingIDVal).getValue();		

			} else if (propertyType.equals(SrmRingportOperState)) {
				return agentHandler.getSnmpVal(agentId, hmSrmRingport1OperState.name, hmSrmRingIDVal).getEnumStrValue();		

			} else if (propertyType.equals(SrmRingProtocol)) {
				return agentHandler.getSnmpVal(agentId, hmSrmRingProtocol.name, hmSrmRingIDVal).getEnumStrValue();		

			} else if (propertyType.equals(SrmVlanID)) {
				return agentHandler.getSnmpVal(agentId, hmSrmVlanID.name, hmSrmRingIDVal).getValue();		

			} else if (propertyType.equals(SrmNodes)) {
				return agentHandler.getSnmpVal(agentId, hmSrmNodes.name, hmSrmRingIDVal).getValue();		

			} else if (propertyType.equals(SrmPartnerMAC)) {
				return agentHandler.getSnmpVal(agentId, hmSrmPartnerMAC.name, hmSrmRingIDVal).getValue();		

			} else if (propertyType.equals(SrmMRPDomainID)) {
				// The domain ID is returned in hex form rather than as a plain value string.
				return agentHandler.getSnmpVal(agentId, hmSrmMRPDomainID.name, hmSrmRingIDVal).getHexStrValue();		

			}
		}

		
		// Property types not handled above, including an Srm name with no matching branch, yield
		// null.
		return null;
	}

	@Override
	public void setValue(long agentId, long modelContainerId, String propertyType, String requestedValue, PropertyImplementation propertyImplementation) {

		// Only SrmRingName, SrmAdminState and SrmVlanID are written; any other type is ignored
		// without error, and requestedValue is passed to setSnmpVal as given.
		if (propertyType.startsWith("Srm")){

			String hmSrmRingIDVal = deviceHandler.searchModelContainerContents(modelContainerId, "..").getInstance();
			
			if (propertyType.equals(SrmRingName)) {
				agentHandler.setSnmpVal(agentId, hmSrmRingName.name, hmSrmRingIDVal, requestedValue);
			} else if (propertyType.equals(SrmAdminState)){ 
				agentHandler.setSnmpVal(agentId, hmSrmAdminState.name, hmSrmRingIDVal, requestedValue);
			} else if (propertyType.equals(SrmVlanID)){ 
				agentHandler.setSnmpVal(agentId, hmSrmVlanID.name, hmSrmRingIDVal, requestedValue);
			}
		}
		
	}
}
