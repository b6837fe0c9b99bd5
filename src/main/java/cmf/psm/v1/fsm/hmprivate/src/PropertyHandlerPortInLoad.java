/*
 * Adds an inbound load property to ports and computes its display value on request. build attaches
 * PortInLoad to each Port, PortInterface or MobilePort container that has a PortDot1dPortNumber
 * property. getValue then reads hmIfaceUtilization for that port, scales it by 0.01 and formats it
 * with the shared formatter.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PropertyHandlerPortInLoad
	extends AbstractPropertyHandler
	implements Exportable
{

	/* ====================================================================================================================
	 * private MIB variables
	 * ==================================================================================================================== */
	private static final MibVariableDeclaration hmIfaceUtilization = declareMibVariable( "hmIfaceUtilization" );

	/* ====================================================================================================================
	 * private PSMC Property Types
	 * ==================================================================================================================== */
	private static final String PortInLoad = declarePropertyType( "PortInLoad" );

	/* ====================================================================================================================
	 * private constants
	 * ==================================================================================================================== */
    private static final String portInLoadInstance = "{/BoardNumber:1}.{../PortDot1dPortNumber}";
	/**
	 * Parsed with Double.valueOf on every getValue call; a raw 1234 becomes 12.34.
	 */
	private static final String FACTOR = "0.01";
	/**
	 * Static, so every instance shares one formatter and each constructor call reconfigures the
	 * same object.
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
	public PropertyHandlerPortInLoad( AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler )
	{
		super( agentHandler, deviceHandler );
		this.setDescription( "Port InLoad of HmPrivate device" );
		this.setStep( "PortsGenerated" );

        // Output keeps one to two fraction digits: 1.0 shows as "1.0", and 12.346 shows as "12.35"
        // under DecimalFormat's default half-even rounding.
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(1);
		// English symbols keep the decimal separator a dot whatever the JVM's default locale is.
		formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/* ====================================================================================================================
	 * public API
	 * ==================================================================================================================== */
	@Override
	public ModelContainer build( long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, cmf.psm.v1.moduleif.PropertyTypeBrowser typeBrowser, String params )
	{
		ModelContainer ret = null;
		
		for ( ModelContainer port : device.getContainerLists( "Port,PortInterface,MobilePort" ) )
		{
            // Only ports with a PortDot1dPortNumber get the property, because getValue's instance
            // template reads that number from the parent port.
            if ( port.getProperty( "PortDot1dPortNumber" ) != null ) {
                ret = port.addProperty(PortInLoad);
            }
		}
		
		// Returns the last port that received the property, or null when none qualified.
		return ret;
	}	

	@Override
	public String getValue( long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl )
	{
		if ( propertyType.equals( PortInLoad ) )
		{
			String instance = getInstance( portInLoadInstance, modelContainerID );
			String value = agentHandler.getSnmpVal( agentId, hmIfaceUtilization.name, instance ).getValue();

			double inLoadValueRaw = 0.0;
			// A null or empty SNMP value yields 0.0, shown as "0.0"; non-numeric text makes
			// Double.parseDouble throw NumberFormatException.
			if ( value != null && !value.isEmpty() )
			inLoadValueRaw = Double.parseDouble( value ) * Double.valueOf( FACTOR );

			// A raw "5" gives 0.05, shown as "0.05"; a raw "100" gives 1.0, shown as "1.0".
			return formatter.format( inLoadValueRaw );
		}
		// Any property type other than PortInLoad gets null.
		return null;
	}
}
