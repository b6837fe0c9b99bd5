package cmf.psm.v1.fsm.level7.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.Iterator;

/**
 * PropertyHandlerRelayLevel7 implements relay related properties.
 */
public class PropertyHandlerRelayLevel7 extends AbstractPropertyHandler implements Exportable {

    // we treat every property as MibVariable for phl operations
    private static final MibVariableDeclaration hmRS2SigRelayState =
            declareMibVariable("hmRS2SigRelayState");
    private static final String Relay = declarePropertyType("Relay");
    private static final String RelayNumber = declarePropertyType("RelayNumber");
    private static final String RelayStatus = declarePropertyType("RelayStatus");
    private static final TrapDeclaration hmSignallingRelay =
            declareTrap("hmSignallingRelay");

    /**
     * This method is a constructor.
     *
     * @param agentHandler reference to AgentHandler implementation
     * @param deviceHandler reference to DeviceHandler implementation
     */
    public PropertyHandlerRelayLevel7(
            final AgentHandlerIf agentHandler,
            final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        this.setDescription("FSM_DESCR_RELAY_LEVEL7");

        // Maps the MIB value 1 to Open and 2 to Close. Any other value shows as Unavailable.
        this.addPropertyImplementation(
                new PropertyImplementation(PropertyImplementation.Type.EnumString, RelayStatus,
                        hmRS2SigRelayState.name, "0", "1=Open,2=Close,default=Unavailable",
                        null, null, null));
    }

    /**
     * This method has to return the property identified by the
     * property name if it contained in the device MC or null if this
     * property handler is not responsibel for the device MC.
     *
     * @param agentId agent ID
     * @param device MC of device
     * @param impl property implementation for properties from AbstractPropertyHandler
     * @param type property type to build
     * @param typeBrowser PropertyTypeBrowser implementation for current action
     * @param params optional params for build because text for module could
     * be different from implementation
     * @return the created relay container
     */
    @Override
    public ModelContainer build(final long agentId, final ModelContainer device,
            final PropertyImplementation impl, final PropertyType type,
            final PropertyTypeBrowser typeBrowser, final String params) {
        // Always builds exactly one relay container with an empty instance and number "1". The
        // impl, type and params arguments are ignored.
        final ModelContainer rel = device.addContainerWithInstance(Relay, "");
        rel.addPropertyWithValue(RelayNumber, "1");
        // The status property is added without a value, unlike the relay number.
        rel.addProperty(RelayStatus);
        return rel;
    }

    /**
     * This method has to handle a trap received from the device.
     *
     * @param agentId agent ID of device
     * @param deviceId device ID of device
     * @param deviceModelContainerId ID of device model container to get trap for
     * @param trap trap from device to check
     * @param trapDefinition trap definition for the given trap, can be null
     * @return trap event to forward to FSM, or null to ignore this trap
     */
    @Override
    public Trap handleTrap(final long agentId, final long deviceId,
            final long deviceModelContainerId, final Trap trap,
            final TrapDefinition trapDefinition) {

        // The base class gets the trap first, and any non-null result from it is returned
        // unchanged.
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap,
                trapDefinition);
        if (ret != null) {
            return ret;
        }

        // The trap OID is resolved per agent on every call.
        if (trap.matchesTrapOid(
                this.agentHandler.resolveMibName(agentId, this.hmSignallingRelay.name))) {
            trap.setMessage("${PSM_TRAP_HM_RELAY}");

            // our possible relays
            Iterator<ModelContainerContents> iterator =
                    deviceHandler.getPropertyList(deviceModelContainerId, this.Relay).iterator();

            // set trap component to first relay found
            ModelContainerContents relay;
            // Only the first relay is used. If the device has none, the trap is still returned
            // with its message but without a component or reload entry.
            if (iterator.hasNext()) {
                relay = iterator.next();
                long relayStatusId = deviceHandler.searchModelContainerId(
                        relay.getModelContainerId(), this.RelayStatus);
                // Both the reload and the component point at the RelayStatus container, not at the
                // Relay container itself.
                trap.addReloadMc(relayStatusId);
                trap.setComponentId(relayStatusId);
            }

            return trap;
        }

        // Traps that are neither handled by the base class nor the relay trap are dropped.
        return null;
    }
}
