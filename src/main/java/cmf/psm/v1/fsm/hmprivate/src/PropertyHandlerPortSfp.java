/*
 * Detects SFP transceivers on ports and exposes their temperature, transmit and receive power, and
 * part id. build reads one SNMP table holding temperature, integer power and part id columns. For
 * each row it finds the port either under its module or directly under the device, then adds only
 * the properties whose raw values look present. The dBm and temperature values are registered in
 * the constructor as direct MIB reads. getValue computes PortSfpPowerTx and PortSfpPowerRx by
 * dividing the integer reading by 10000.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PropertyHandlerPortSfp
	extends AbstractPropertyHandler
	implements Exportable
{

	/* ====================================================================================================================
	 * private MIB variables
	 * ==================================================================================================================== */
	private static final MibVariableDeclaration hmSfpTemperature = declareMibVariable( "hmSfpTemperature" );
	private static final MibVariableDeclaration hmSfpTxPowerInt = declareMibVariable( "hmSfpTxPowerInt" );
	private static final MibVariableDeclaration hmSfpRxPowerInt = declareMibVariable( "hmSfpRxPowerInt" );
	private static final MibVariableDeclaration hmSfpInfoPartId = declareMibVariable( "hmSfpInfoPartId" );
	private static final MibVariableDeclaration hmSfpTxPowerdBm = declareMibVariable( "hmSfpTxPowerdBm" );
	private static final MibVariableDeclaration hmSfpRxPowerdBm = declareMibVariable( "hmSfpRxPowerdBm" );

	/* ====================================================================================================================
	 * private PSMC Property Types
	 * ==================================================================================================================== */
	private static final String PortSfpTemperature = declarePropertyType( "PortSfpTemperature" );
	private static final String PortSfpPowerTx = declarePropertyType( "PortSfpPowerTx" );
	private static final String PortSfpPowerRx = declarePropertyType( "PortSfpPowerRx" );
	private static final String PortSfpPowerTxdBm = declarePropertyType( "PortSfpPowerTxdBm" );
	private static final String PortSfpPowerRxdBm = declarePropertyType( "PortSfpPowerRxdBm" );
	private static final String PortType = declarePropertyType( "PortType" );

	/* ====================================================================================================================
	 * private constants
	 * ==================================================================================================================== */
	private static final String portPowerInstance = "{../../ModuleNumber:1}.{../PortNumber}";
	/**
	 * Static and shared by all instances; each constructor call sets it to at most four fraction
	 * digits with English symbols.
	 */
	private static DecimalFormat formatter = new DecimalFormat();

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
	public PropertyHandlerPortSfp( AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler )
	{
		super( agentHandler, deviceHandler );
		this.setDescription( "Port SFP of HmPrivate device" );
		this.setStep( "PortsGenerated" );

		formatter.setMaximumFractionDigits(4);
		formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));

		// These three types read their MIB variable at the same instance template as
		// portPowerInstance, and getValue's switch does not cover them.
		this.addPropertyImplementation( new PropertyImplementation( PropertyImplementation.Type.Float, PortSfpPowerRxdBm, hmSfpRxPowerdBm.name, "{../../ModuleNumber:1}.{../PortNumber}" ) );
		this.addPropertyImplementation( new PropertyImplementation( PropertyImplementation.Type.Float, PortSfpPowerTxdBm, hmSfpTxPowerdBm.name, "{../../ModuleNumber:1}.{../PortNumber}" ) );
		this.addPropertyImplementation( new PropertyImplementation( PropertyImplementation.Type.Integer, PortSfpTemperature, hmSfpTemperature.name, "{../../ModuleNumber:1}.{../PortNumber}" ) );
	}

	/* ====================================================================================================================
	 * public API
	 * ==================================================================================================================== */
	@Override
	public ModelContainer build( long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, cmf.psm.v1.moduleif.PropertyTypeBrowser typeBrowser, String params )
	{
		// Column order matters: getIntValue(0) to getIntValue(2) and getValue(3) below read
		// temperature, Tx power, Rx power and part id in the order of this array.
		MibTable sfpTable = agentHandler.getSnmpTable( agentId, new String[] { hmSfpTemperature.name, hmSfpTxPowerInt.name, hmSfpRxPowerInt.name, hmSfpInfoPartId.name } );

		for ( MibVariableList sfpEntry : sfpTable.getMibVarLists() )
		{
			ModelContainer port = null;

			String sfpModule = sfpEntry.getOidFromEnd( 0, 2, 1 );
			String sfpPort = sfpEntry.getOidFromEnd( 0, 1 );
			int sfpTemperature = sfpEntry.getIntValue( 0 );
			int sfpTxPower = sfpEntry.getIntValue( 1 );
			int sfpRxPower = sfpEntry.getIntValue( 2 );
			String sfpPartId = sfpEntry.getValue( 3 ).trim();

			ModelContainer module = device.getContainerWithInstance( "Module", sfpModule );

			// The port is first looked up under its module as "module.port". If the module or that
			// port is missing, a device-level Port with the bare port number is tried, and rows
			// that match neither are skipped.
			if ( module != null )
				port = module.getContainerWithInstance( "Port", sfpModule + "." + sfpPort );
			
			if ( port == null )
				port = device.getContainerWithInstance( "Port", sfpPort );

			if ( port != null )
			{
				// Temperatures from -999 to 149 count as present; 45 adds the property, while
				// -1000 or 150 do not.
				if ( sfpTemperature > -1000 && sfpTemperature < 150 )
					port.addProperty( PortSfpTemperature );

				// Either reading above zero adds both power properties; with Tx 0 and Rx 0,
				// neither is added.
				if ( sfpTxPower > 0 || sfpRxPower > 0 )
				{
					port.addProperty( PortSfpPowerTx );
					port.addProperty( PortSfpPowerRx );
					List<ModelContainer> list = device.getContainerList( "FirmwareVersionNumber" );
					// The dBm properties need exactly one FirmwareVersionNumber container whose
					// integer value is at least 7000; with none or several, only the integer power
					// properties are added.
					if ( list.size() == 1 )
					{
						int swVersionInt = list.get( 0 ).getIntValue();
						if ( swVersionInt >= 7000 )
						{
							port.addProperty( PortSfpPowerTxdBm );
							port.addProperty( PortSfpPowerRxdBm );
						}
					}
				}

				// PortType is set on every port that was found, whatever the temperature and power
				// checks decided, using the part id with surrounding whitespace removed.
				port.setPropertyWithValue( PortType, sfpPartId );
			}
		}
		
		// Always returns null; the results exist only as changes to the device containers.
		return null;
	}

	@Override
	public String getValue( long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl )
	{
		ModelContainerContents parentPort = deviceHandler.searchModelContainerContents( modelContainerID, "../" );

		// The parent of the property container must have type "Port"; under any other parent type
		// the result is null.
		if ("Port".equals( parentPort.getPropertyType() ) )
		{
			String instance = getInstance( portPowerInstance, modelContainerID );

			// The case labels are the literal names passed to declarePropertyType rather than the
			// constants, and every other type falls through to null.
			switch ( propertyType )
			{
				case "PortSfpPowerRx":
					return getFormattedPowerVal( agentId, hmSfpRxPowerInt.name, instance );
				case "PortSfpPowerTx":
					return getFormattedPowerVal( agentId, hmSfpTxPowerInt.name, instance );
			}
		}

		return null;
	}

	/* ====================================================================================================================
	 * private functions
	 * ==================================================================================================================== */
	private String getFormattedPowerVal( long agentId, String variableName, String instance )
	{
		// A reading of 5234 becomes 0.5234, and 12345.6 becomes 1.23456, formatted as "1.2346"
		// with four fraction digits.
		double power = agentHandler.getSnmpVal( agentId, variableName, instance ).getFloatValue();

		double value = ( power ) / 10000;
		
		return formatter.format( value );
	}
}
