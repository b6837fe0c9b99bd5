/*
 * Creates PortInterface containers for rows of the interface table that no existing port
 * represents. build reads the ifPhysAddress and ifType columns and takes each row's ifIndex from
 * the last OID component. It skips the row when any Port, WlanPort, MobilePort or DslPort already
 * has that PortIfIndex. Otherwise it adds the interface under a single PortInterfaces container
 * that is created on first need. Each new interface gets PortIfIndex and PortInterfaceType; the
 * latter reads ifType as an enum string at that index.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerInterfaces extends AbstractPropertyHandler implements Exportable
{
	private final static MibVariableDeclaration ifPhysAddress = declareMibVariable("ifPhysAddress");
	private final static MibVariableDeclaration ifType = declareMibVariable("ifType");
	private final static String  PortIfIndex = declarePropertyType("PortIfIndex");
	private final static String PortInterfaces = declarePropertyType("PortInterfaces");
	private final static String PortInterface = declarePropertyType("PortInterface");
	private final static String PortInterfaceType = declarePropertyType("PortInterfaceType");

	static{
		addMib("rfc2863.mib");
	}

	public PropertyHandlerInterfaces(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		setDescription("PSM_INTERFACES");
		setStep("PortsGenerated");
		// PortInterfaceType is resolved through the interface's own PortIfIndex.
		addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumMibString, PortInterfaceType, ifType.name, "{../PortIfIndex}"));
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) 
	{
		ModelContainer interFaces = null;

		// Optionally skip interface generation for BAT products
		if(Boolean.parseBoolean(System.getProperty("ihv.psm.device.suppressBatInterfaces", "false")))
			try{		
				// Only the first Product container is checked. When the system property is true
				// and its value contains the marker text, build creates nothing and returns null.
				if(device.getContainerList("Product").get(0).getValue().contains("BAT")){
					return interFaces;
				}
			}
			catch(Exception e)
			{
				// no product information: generate the interfaces anyway
			}

		MibTable ifTable = agentHandler.getSnmpTable(agentId, new String[] {ifPhysAddress.name, ifType.name});

		for (MibVariableList ifTableEntry : ifTable.getMibVarLists())
		{
			// The last OID component is the ifIndex; Integer.parseInt throws on a non-numeric
			// component.
			int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0,1));

			ifTableEntry.getEnumStrValue(1);

			boolean found = false;
			// Linear search per row, so the cost grows with rows times ports.
			for (ModelContainer port : device.getContainerLists("Port,WlanPort,MobilePort,DslPort"))
			{
				ModelContainer portIfIndex = port.getProperty(PortIfIndex);
				if (portIfIndex!=null&&portIfIndex.getIntValue()==ifIndex)
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				// Created lazily, so a device whose interfaces all match ports gets no
				// PortInterfaces container and build returns null.
				if (interFaces==null)
					interFaces = device.addContainer(PortInterfaces);

				// The instance is the ifIndex text, e.g. ifIndex 1001 gives instance "1001".
				ModelContainer interFace = interFaces.addContainerWithInstance(PortInterface, Integer.toString(ifIndex));

				interFace.addPropertyWithValue(PortIfIndex, Integer.toString(ifIndex));
				interFace.addProperty(PortInterfaceType);
			}
		}
		return interFaces;
	}
}
