package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

/**
 * Adds PortName to the ports listed in the hmIfaceName table. The value itself is read through the
 * property implementation registered in the constructor.
 */
public class PropertyHandlerPortName
	extends AbstractPropertyHandler
	implements Exportable
{

	/* ====================================================================================================================
	 * private MIB variables
	 * ==================================================================================================================== */
	private static final MibVariableDeclaration hmIfaceName = declareMibVariable( "hmIfaceName" );

	/* ====================================================================================================================
	 * private PSMC Property Types
	 * ==================================================================================================================== */
	private static final String PortName = declarePropertyType( "PortName" );

	/* ====================================================================================================================
	 * register required MIBs
	 * ==================================================================================================================== */
	static
	{
		addMib( "hmpriv.mib" );
	}

	/* ====================================================================================================================
	 * public constructor
	 * ==================================================================================================================== */
	public PropertyHandlerPortName( AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler )
	{
		super( agentHandler, deviceHandler );
		this.setDescription( "Port Name of HmPrivate device" );
		this.setStep( "PortsGenerated" );

		// The instance is the board number followed by the port's PortDot1dPortNumber, the same
		// template the other port handlers use.
		this.addPropertyImplementation( new PropertyImplementation( PropertyImplementation.Type.String, PortName, hmIfaceName.name, "{/BoardNumber:1}.{../PortDot1dPortNumber}" ) );
	}

	/* ====================================================================================================================
	 * public API
	 * ==================================================================================================================== */
	@Override
	public ModelContainer build( long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, cmf.psm.v1.moduleif.PropertyTypeBrowser typeBrowser, String params )
	{
		// Stays null when no row matched any port. Otherwise it holds the last matched port.
		ModelContainer ret = null;
		
		MibTable ifTable = agentHandler.getSnmpTable( agentId, new String[] {hmIfaceName.name} );

		for ( MibVariableList ifTableEntry : ifTable.getMibVarLists() ) {
			
			// The last OID index of the row is the port number. A non-numeric index throws
			// NumberFormatException.
			int dot1dPortNumber = Integer.parseInt( ifTableEntry.getOidFromEnd( 0, 1 ) );

			// Every port is checked against every row, so a port with no matching row gets no
			// PortName.
			for ( ModelContainer port : device.getContainerLists( "Port,PortInterface,MobilePort" ) )
			{
				ModelContainer portDot1dPortNumber = port.getProperty( "PortDot1dPortNumber" );
				if ( portDot1dPortNumber != null && portDot1dPortNumber.getIntValue() == dot1dPortNumber ) {
					ret = port.addProperty( PortName );	
				}
			}
		}
		return ret;
	}
}
