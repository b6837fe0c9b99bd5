/*
 * Discovers the digital inputs and outputs of IO modules and ties their change traps to them.
 * build reads one SNMP table of input values and one of output values. For each row whose module
 * index matches an existing Module container, it adds an input or output container named
 * "module.port" that holds the port number and a status property. Status values come from the
 * EnumString implementations registered in the constructor. handleTrap first defers to the base
 * class, then matches the two change traps and points the trap at the status property whose
 * container instance equals the trap's OID suffix.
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
import cmf.psm.v1.moduleif.dto.TrapDefinition;

public class PropertyHandlerIoModules
	extends AbstractPropertyHandler
	implements Exportable
{

	/* ====================================================================================================================
	 * private MIB variables
	 * ==================================================================================================================== */
	private static final MibVariableDeclaration hmIOModValueDigInputValue = declareMibVariable( "hmIOModValueDigInputValue" );
	private static final MibVariableDeclaration hmIOModValueDigOutputValue = declareMibVariable( "hmIOModValueDigOutputValue" );

	/* ====================================================================================================================
	 * private PSMC Property Types
	 * ==================================================================================================================== */
	private static final String IoModuleInput = declarePropertyType( "IoModuleInput" );
	private static final String IoModuleInputNumber = declarePropertyType( "IoModuleInputNumber" );
	private static final String IOInputStatus = declarePropertyType( "IOInputStatus" );
	private static final String IoModuleOutput = declarePropertyType( "IoModuleOutput" );
	private static final String IoModuleOutputNumber = declarePropertyType( "IoModuleOutputNumber" );
	private static final String IOOutputStatus = declarePropertyType( "IOOutputStatus" );

    /* ====================================================================================================================
     * private trap declarations
     * ==================================================================================================================== */
	private static final cmf.psm.v1.moduleif.TrapDeclaration hmIOModDigInputChangeTrap = declareTrap("hmIOModDigInputChangeTrap");
	private static final cmf.psm.v1.moduleif.TrapDeclaration hmIOModDigOutputChangeTrap = declareTrap("hmIOModDigOutputChangeTrap");

	/* ====================================================================================================================
	 * register required MIBs
	 * ==================================================================================================================== */
	static
	{
		// The static block runs once when the class loads, so the MIB file is registered before
		// any instance builds or reads values.
		addMib( "HMIOMODULE-SNMP-MIB.mib" );
	}

	/* ====================================================================================================================
	 * public constructor
	 * ==================================================================================================================== */
	public PropertyHandlerIoModules( AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler )
	{
		super( agentHandler, deviceHandler );
		this.setDescription( "IO Modules of HmPrivate device" );
		// build looks up Module containers that must already exist in the device model, and it
		// drops rows whose module is not found.
		this.setStep( "PortsGenerated" );

		// The instance template takes ModuleNumber two levels up and IoModuleInputNumber one level
		// up, which matches the Module, IoModuleInput, IOInputStatus nesting that build creates; a
		// raw 1 shows "high", 2 shows "low", and 0 or an unlisted value such as 5 shows
		// "not-available".
		this.addPropertyImplementation( new PropertyImplementation( PropertyImplementation.Type.EnumString, IOInputStatus, hmIOModValueDigInputValue.name, "{../../ModuleNumber}.{../IoModuleInputNumber}", "0=not-available,1=high,2=low,default=not-available", null, null, null ) );
		// Outputs map two more raw values than inputs: 3 is "invalid" and 4 is "not-configured".
		this.addPropertyImplementation( new PropertyImplementation( PropertyImplementation.Type.EnumString, IOOutputStatus, hmIOModValueDigOutputValue.name, "{../../ModuleNumber}.{../IoModuleOutputNumber}", "0=not-available,1=high,2=low,3=invalid,4=not-configured,default=not-available", null, null, null ) );
	}

	/* ====================================================================================================================
	 *  public API
	 * ==================================================================================================================== */
	@Override
	public ModelContainer build( long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, cmf.psm.v1.moduleif.PropertyTypeBrowser typeBrowser, String params )
	{
		// Only the last container added is returned; it stays null when neither table yields a row
		// with a known module.
		ModelContainer ret = null;
		MibTable ioModInputTable = agentHandler.getSnmpTable( agentId, new String[] {
		    hmIOModValueDigInputValue.name
		} );
		for ( MibVariableList ioInputEntry : ioModInputTable.getMibVarLists() )
		{
			// The module index and port index both come from the row's OID suffix; together they
			// form the instance used for the container and for the later trap lookup.
			String ioModule = ioInputEntry.getOidFromEnd( 0, 2, 1 );
			String ioPort = ioInputEntry.getOidFromEnd( 0, 1 );

			ModelContainer module = device.getContainerWithInstance( "Module", ioModule );

			if ( module != null )
			{
				// For module "2" and port "3" the instance is "2.3", the same form that handleTrap
				// compares against the trap OID.
				ret = module.addContainerWithInstance( IoModuleInput, ioModule + "." + ioPort );
				ret.addPropertyWithValue( IoModuleInputNumber, ioPort );
				ret.addProperty( IOInputStatus );
			}
		}

		MibTable ioModOutputTable = agentHandler.getSnmpTable( agentId, new String[] {
		    hmIOModValueDigOutputValue.name
		} );
		// Same steps as the input loop; ret is overwritten, so any matching output row makes the
		// result the last output container.
		for ( MibVariableList ioOutputEntry : ioModOutputTable.getMibVarLists() )
		{
			String ioModule = ioOutputEntry.getOidFromEnd( 0, 2, 1 );
			String ioPort = ioOutputEntry.getOidFromEnd( 0, 1 );

			ModelContainer module = device.getContainerWithInstance( "Module", ioModule );

			if ( module != null )
			{
				ret = module.addContainerWithInstance( IoModuleOutput, ioModule + "." + ioPort );
				ret.addPropertyWithValue( IoModuleOutputNumber, ioPort );
				ret.addProperty( IOOutputStatus );
			}
		}
		return ret;
	}

	@Override
	public Trap handleTrap( long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition )
	{
		// The base class gets the first chance; a non-null result from it is returned unchanged
		// and the checks below are skipped.
		Trap ret = super.handleTrap( agentId, deviceId, deviceModelContainerId, trap, trapDefinition );
		if ( ret != null )
		{
			return ret;
		}

		if ( trap.matchesTrapOid( agentHandler.resolveMibName(agentId, hmIOModDigInputChangeTrap.name)))
		{
			trap.setMessage( "${PSM_TRAP_IO_INPUT_CHANGE}" );

			// This suffix must equal a "module.port" instance built by build, for example "2.3",
			// for a component to be set.
			String instance = trap.getOidFromEnd( 0, 2 );

			// search for the matching IO input
			for ( ModelContainerContents io : deviceHandler.getPropertyList( deviceModelContainerId, IoModuleInput ) )
			{
				// There is no break, so every input whose instance matches sets the component, and
				// the last match wins.
				if ( io.getInstance().equals( instance ) )
				{
					// get status property --> set this as component
					long ioStatusId = deviceHandler.searchModelContainerId( io.getModelContainerId(), "./" + IOInputStatus );

					// add component to trap
					trap.addReloadMc( ioStatusId );
					trap.setComponentId( ioStatusId );
				}
			}
		}
		else if ( trap.matchesTrapOid( agentHandler.resolveMibName(agentId, hmIOModDigOutputChangeTrap.name)))
		{
			// Output traps follow the same path against IoModuleOutput containers and their
			// IOOutputStatus property.
			trap.setMessage( "${PSM_TRAP_IO_OUTPUT_CHANGE}" );

			String instance = trap.getOidFromEnd( 0, 2 );

			// search for the matching IO output
			for ( ModelContainerContents io : deviceHandler.getPropertyList( deviceModelContainerId, IoModuleOutput ) )
			{
				if ( io.getInstance().equals( instance ) )
				{
					// get status property --> set this as component
					long ioStatusId = deviceHandler.searchModelContainerId( io.getModelContainerId(), "./" + IOOutputStatus );

					// add component to trap
					trap.addReloadMc( ioStatusId );
					trap.setComponentId( ioStatusId );
				}
			}
		}
		else
		{
			// Null means the trap is neither of the two IO traps handled here.
			return null;
		}

		// The trap is returned with its message set even when no input or output matched; in that
		// case no component or reload id is added.
		return trap;
	}
}
