/*
 * Builds one Relay container per signal-contact row and ties relay change traps to the matching
 * relay's status. build reads the signal-contact table and caps the row count by
 * hmSysMaxSignalContacts when that value is positive and smaller. For each kept row it adds a
 * Relay container holding its number and a status property. RelayStatus values come from the
 * EnumString implementation registered in the constructor. handleTrap takes the relay number from
 * the trap OID and finds the relay whose RelayNumber equals it.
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

public class PropertyHandlerRelayHmPrivate
	extends AbstractPropertyHandler
	implements Exportable
{

	/* ====================================================================================================================
	 * private MIB variables
	 * ==================================================================================================================== */
	private static final MibVariableDeclaration hmSigConID = declareMibVariable( "hmSigConID" );
	private static final MibVariableDeclaration hmSigConTrapEnable = declareMibVariable( "hmSigConTrapEnable" );
	private static final MibVariableDeclaration hmSigConOperState = declareMibVariable( "hmSigConOperState" );
	private static final MibVariableDeclaration hmSysMaxSignalContacts = declareMibVariable( "hmSysMaxSignalContacts" );

	/* ====================================================================================================================
	 * private PSMC Property Types
	 * ==================================================================================================================== */
	private static final String Relay = declarePropertyType( "Relay" );
	private static final String RelayNumber =  declarePropertyType( "RelayNumber" );
	private static final String RelayStatus =  declarePropertyType( "RelayStatus" );

    /* ====================================================================================================================
     * private trap declarations
     * ==================================================================================================================== */
    private static final cmf.psm.v1.moduleif.TrapDeclaration hmSigConRelayChange = declareTrap("hmSigConRelayChange");

	/* ====================================================================================================================
	 * public constructor
	 * ==================================================================================================================== */
	public PropertyHandlerRelayHmPrivate( AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler )
	{
		super( agentHandler, deviceHandler );
		this.setDescription( "Relay of HmPrivate device" );

		// The instance is the relay's RelayNumber one level up, so relay "2" reads
		// hmSigConOperState at instance "2"; raw 1 shows "Open", 2 shows "Close", and anything
		// else shows "Unavailable".
		this.addPropertyImplementation( new PropertyImplementation( PropertyImplementation.Type.EnumString, RelayStatus, hmSigConOperState.name, "{../" + RelayNumber + "}", "1=Open,2=Close,default=Unavailable", null, null, null ) );
	}

	/* ====================================================================================================================
	 * public API
	 * ==================================================================================================================== */
	@Override
	public ModelContainer build( long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, cmf.psm.v1.moduleif.PropertyTypeBrowser typeBrowser, String params )
	{
		// Only column 0, the contact id, is read below; it becomes both the container instance and
		// the RelayNumber value.
		MibTable hm2SigConConfigTable = agentHandler.getSnmpTable( agentId, new String[] { hmSigConID.name, hmSigConTrapEnable.name } );

		// Starts as the table's row count, which bounds the loop so that get(i) stays inside the
		// list.
		int maxNumberRelays = hm2SigConConfigTable.getMibVarLists().size();
		
		try
		{
			// The scalar is read at instance "0"; with 3 rows, a value of 2 gives 2 relays, while
			// 0 or 5 keep all 3.
			int maxSignalContacts = agentHandler.getSnmpVal( agentId, hmSysMaxSignalContacts.name, "0" ).getIntValue();
			// limit the relays to the number the device reports, never beyond the table rows
			if ( maxSignalContacts > 0 && maxSignalContacts < maxNumberRelays )
                maxNumberRelays = maxSignalContacts;
		}
		catch ( Exception e )
		{
			// keep the table size if the value can't be read
		}
		
		// Rows are taken in table order, so a cap keeps the first rows.
		for ( int i = 0; i < maxNumberRelays; i++ )
		{
			MibVariableList hmSigConConfigEntry = hm2SigConConfigTable.getMibVarLists().get( i );

			String idStr = hmSigConConfigEntry.getValue( 0 );

			ModelContainer rel = device.addContainerWithInstance( Relay, idStr );
			rel.addPropertyWithValue( RelayNumber, idStr );
			rel.addProperty( RelayStatus );
		}
		
		// Returns the device container itself, even when no relay was added.
		return device;
	}

    @Override
    public Trap handleTrap( long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition )
    {
        // The base class gets the first chance; its non-null result is returned unchanged.
        Trap ret = super.handleTrap( agentId, deviceId, deviceModelContainerId, trap, trapDefinition );
        if ( ret != null )
        {
            return ret;
        }

        if ( trap.matchesTrapOid( agentHandler.resolveMibName( agentId, hmSigConRelayChange.name )))
        {
            trap.setMessage( "${PSM_TRAP_HM_RELAY}" );

            // RelayNumber index of row
            String relayNo = trap.getOidFromEnd( 0, 1 );

            // search for the matching relay
            for ( ModelContainerContents relay : deviceHandler.getPropertyList( deviceModelContainerId, Relay ) )
            {
                // try to find the same relay
                long relayNumberId = deviceHandler.searchModelContainerId( relay.getModelContainerId(), RelayNumber );
                // The relay is skipped when no RelayNumber container is found for it.
                ModelContainer mcRn = deviceHandler.getModelContainer( relayNumberId );
                // The comparison is on strings, so the stored number must equal the OID suffix
                // exactly.
                if ( mcRn != null && mcRn.getValue().equals( relayNo ) )
                {

                    // get status property --> set this as component
                    long relayStatusId = deviceHandler.searchModelContainerId( relay.getModelContainerId(), RelayStatus );

                    // add component to trap
                    trap.addReloadMc( relayStatusId );
                    trap.setComponentId( relayStatusId );

                    // Stops at the first relay with the matching number; later relays with the
                    // same number are not examined.
                    break;
                }
            }
        }
        else
        {
            // Null for any trap other than the relay change trap.
            return null;
        }

        // Returned with the message set even when no relay matched; in that case no component id
        // is set.
        return trap;
    }
}
