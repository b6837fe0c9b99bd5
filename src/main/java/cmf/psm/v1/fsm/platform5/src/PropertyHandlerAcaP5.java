/*
 * Models the ACA slots of a device as containers and fills their properties from SNMP. build reads
 * only the index column of the hm2ExtNvm table and adds one Aca container per row, holding the
 * slot number, a type derived from that number, and empty status, serial-number and product-name
 * properties. getValue later walks those containers from the model root, reads per-slot SNMP
 * values for the requested property type, writes them into the existing property contents and
 * appends each to addValueList. The AcaNumber value stored by build is the link: getValue reads it
 * back and uses it as the SNMP instance. getAcaType maps that number to a type in both passes.
 */
package cmf.psm.v1.fsm.platform5.src;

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

public class PropertyHandlerAcaP5 extends AbstractPropertyHandler implements Exportable{
	private static final MibVariableDeclaration hm2ExtNvmStatus = declareMibVariable("hm2ExtNvmStatus");
	private static final MibVariableDeclaration hm2FMEnvmState = declareMibVariable("hm2FMEnvmState");
	private static final MibVariableDeclaration hm2ExtNvmChooseActive = declareMibVariable("hm2ExtNvmChooseActive");
	private static final MibVariableDeclaration hm2ExtNvmTableIndex = declareMibVariable("hm2ExtNvmTableIndex");
	private static final MibVariableDeclaration hm2ExtNvmSerialNum = declareMibVariable("hm2ExtNvmSerialNum");
	private static final MibVariableDeclaration hm2ExtNvmProductName = declareMibVariable("hm2ExtNvmProductName");

	/**
	 * Container type name for one slot; every property below hangs off such a container.
	 */
	public static final String Aca = "Aca";
	private static final String AcaStatus = "AcaStatus";
	private static final String AcaNumber = "AcaNumber";
	private static final String AcaSerialNumber = "AcaSerialNumber";
	private static final String AcaProductName = "AcaProductName";
	private static final String AcaType = "AcaType";

	/**
	 * Type labels chosen by getAcaType; ACA_TYPE_SD also selects the icon in build and takes part
	 * in the not-in-sync check.
	 */
	private static final String ACA_TYPE_SD = "SD";
	private static final String ACA_TYPE_USB = "USB";
	private static final String ACA_TYPE_SERIAL = "Serial";


	public PropertyHandlerAcaP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("ACA of Platform5 device");

		// All six property types are declared here, in the constructor, rather than in static
		// field initializers.
		declarePropertyType(Aca);
		declarePropertyType(AcaStatus);
		declarePropertyType(AcaNumber);
		declarePropertyType(AcaSerialNumber);
		declarePropertyType(AcaProductName);
		declarePropertyType(AcaType);
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// Only the index column is requested, so each row holds a single value at position 0, the
		// slot instance string such as "1".
		MibTable entries = agentHandler.getSnmpTable(agentId, new String[] {hm2ExtNvmTableIndex.name});
		String acaType;
		for (MibVariableList row : entries.getMibVarLists()) {
			String instance = row.getValue(0);
			acaType = getAcaType(instance);
			// The container is keyed by the instance, and AcaNumber stores the same string so
			// getValue can address SNMP for this slot later.
			ModelContainer aca = device.addContainerWithInstance(Aca, instance);
			aca.addPropertyWithValue(AcaNumber, instance);
			aca.addPropertyWithValue(AcaType, acaType);
			// These three are added without values; getValue fills them on each refresh.
			aca.addProperty(AcaStatus);
			aca.addProperty(AcaSerialNumber);
			aca.addProperty(AcaProductName);
			// Only instance "1" maps to SD, so only that slot gets aca31.png; the others keep the
			// default icon.
			if(acaType.equals(ACA_TYPE_SD)) {
				aca.getModelContainerContents().setIconName("aca31.png");
			}
		}
		return device;
	}	

	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		String value;
		switch(propertyType) {
		case AcaStatus:
			// The container at path "/" from modelContainerID is searched, and all its Aca entries
			// are refreshed, so one call updates every slot, not just the one asked about.
			long rootMcStatusId = deviceHandler.searchModelContainerId(modelContainerID, "/");			
			List<ModelContainerContents> acas = deviceHandler.getPropertyList(rootMcStatusId, Aca);
			String idStr;
			for(ModelContainerContents aca : acas) {
				// get(0) relies on build having added AcaNumber to each Aca container; an empty
				// list throws IndexOutOfBoundsException.
				ModelContainerContents acaNumber = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaNumber).get(0);
				idStr = acaNumber.getValue();
				// The status is per slot (instance idStr), while the two values below are scalars
				// at instance "0".
				int status = agentHandler.getSnmpVal(agentId, hm2ExtNvmStatus.name, idStr).getIntValue();
				int hmFMEnvmState = agentHandler.getSnmpVal(agentId, hm2FMEnvmState.name, "0").getIntValue();
				int chooseActive = agentHandler.getSnmpVal(agentId, hm2ExtNvmChooseActive.name, "0").getIntValue();
				// Codes 1 to 5 have texts; any other code, for example 0 or 6, yields
				// "Unavailable".
				switch(status) {
				case 1: 
					value = "Not present";
					break;
				case 2:
					value = "Removed";
					break;
				case 3:
					value = "Ok";
					break;
				case 4:
					value = "Out of memory";
					break;
				case 5:
					value = "Generic Error";
					break;
				default: value = "Unavailable";
				}
				//If hmFMEnvmState is "notInSync" (2), the values of hm2FMEnvmState and hmChooseActive will result into a state information in the FM
				if(hmFMEnvmState == 2) {
					String acaType = getAcaType(idStr);
					// Example: hm2FMEnvmState 2 and chooseActive 2 turn slot "2" (USB) into "Not
					// in sync", replacing its status text, while slot "1" keeps the text from its
					// status code.
					if((chooseActive == 1 && acaType.equals(ACA_TYPE_SD)) ||
							(chooseActive == 2 && acaType.equals(ACA_TYPE_USB)) ||
							(chooseActive == 3 && acaType.equals(ACA_TYPE_SERIAL))) {
							value =  "Not in sync";
						}
				}
				// The value is set on the existing property contents and reported through
				// addValueList, not through the return value.
				ModelContainerContents acaStatus = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaStatus).get(0);
				acaStatus.setValue(value);
				addValueList.add(acaStatus);
			}
			break;
		case AcaSerialNumber:
			long rootMcSerialNumberId = deviceHandler.searchModelContainerId(modelContainerID, "/");			
			List<ModelContainerContents> serialNumberAcas = deviceHandler.getPropertyList(rootMcSerialNumberId, Aca);
			String serialNumberIdStr;
			// Same walk as for the status, but the serial number string is copied as read for each
			// slot.
			for(ModelContainerContents aca : serialNumberAcas) {
				ModelContainerContents acaNumber = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaNumber).get(0);
				serialNumberIdStr = acaNumber.getValue();
				String serialNumber = agentHandler.getSnmpVal(agentId, hm2ExtNvmSerialNum.name, serialNumberIdStr).getValue();
				ModelContainerContents acaSerialNumber = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaSerialNumber).get(0);
				acaSerialNumber.setValue(serialNumber);
				addValueList.add(acaSerialNumber);
			}
			break;
		case AcaProductName:
			long rootMcProductId = deviceHandler.searchModelContainerId(modelContainerID, "/");			
			List<ModelContainerContents> productNameAcas = deviceHandler.getPropertyList(rootMcProductId, Aca);
			String productNameIdStr;
			// Same walk again, copying the product name read for each slot.
			for(ModelContainerContents aca : productNameAcas) {
				ModelContainerContents acaNumber = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaNumber).get(0);
				productNameIdStr = acaNumber.getValue();
				String productName = agentHandler.getSnmpVal(agentId, hm2ExtNvmProductName.name, productNameIdStr).getValue();
				ModelContainerContents acaProductName = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaProductName).get(0);
				acaProductName.setValue(productName);
				addValueList.add(acaProductName);
			}
			break;
		case AcaType:
			long rootMcTypeId = deviceHandler.searchModelContainerId(modelContainerID, "/");			
			List<ModelContainerContents> typeAcas = deviceHandler.getPropertyList(rootMcTypeId, Aca);
			String typeIdStr;
			for(ModelContainerContents aca : typeAcas) {
				ModelContainerContents acaNumber = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaNumber).get(0);
				typeIdStr = acaNumber.getValue();
				// The stored type comes from getAcaType on the slot number, not from the SNMP read
				// on the next line.
				String acaType = getAcaType(typeIdStr);
				agentHandler.getSnmpVal(agentId, hm2ExtNvmTableIndex.name, typeIdStr).getValue();
				ModelContainerContents acaTypeContents = deviceHandler.getPropertyList(aca.getModelContainerId(), AcaType).get(0);
				acaTypeContents.setValue(acaType);
				addValueList.add(acaTypeContents);
			}
			break;
		}
		// Results reach the caller only through addValueList; an unknown property type adds
		// nothing.
		return null;
	}

	/**
	 * "1" gives SD, "2" USB, "3" Serial; "0" and any other string give "none". A null instance
	 * throws NullPointerException in the String switch.
	 */
	private String getAcaType(String instance) {
		String acaType;
		switch(instance) {
		case "1":
			acaType = ACA_TYPE_SD;
			break;
		case "2": 
			acaType = ACA_TYPE_USB;
			break;
		case "3":
			acaType = ACA_TYPE_SERIAL;
			break;
		case "0":
		default:
			acaType = "none";
		}
		return acaType;
	}
}
