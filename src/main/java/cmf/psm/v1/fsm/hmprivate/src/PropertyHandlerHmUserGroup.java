/*
 * Turns traps from HmUserGroup.mib into readable messages and models no properties. The base class
 * sees each trap first. A new-user trap only gets a fixed message. Both port-security traps add a
 * hex string value to the message, then mark as the component the first Port whose PortIfIndex
 * equals the numeric suffix of the trap's OID. Any other trap yields null.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

public class PropertyHandlerHmUserGroup extends AbstractPropertyHandler implements Exportable {

    static {
        addMib("HmUserGroup.mib");
    }

    public PropertyHandlerHmUserGroup(final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("HmUserGroup Traps");
        setStep("Start");
    }

    @Override
    public Trap handleTrap(final long agentId, final long deviceId, final long deviceModelContainerId,
            final Trap trap, final TrapDefinition trapDefinition) {
        final Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
        if (ret != null) {
            return ret;
        }

        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmNewUserTrap"))) {
            trap.setMessage("${PSM_TRAP_HM_NEW_USER}");
            return trap;
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmPortSecurityTrap"))) {
            String msg = "${PSM_TRAP_HM_PORT_SECURITY}: ";

            int trapVarOffset = 0;
            if (trap.getMibVariableList() != null) {
                // If the variable at position 1 is not hmPortSecConnectedUserID, the offset moves
                // the hex read to position 2. Otherwise the value is read from position 1.
                if (!trap.getMibVariableList().getOidString(1).startsWith(agentHandler.resolveMibName(agentId, "hmPortSecConnectedUserID"))) {
                    trapVarOffset = 1;
                }

                msg += trap.getMibVariableList().getHexStrValue(1 + trapVarOffset);
            }

            trap.setMessage(msg);

            // The trap's OID suffix is parsed as an interface index and compared with the integer
            // PortIfIndex of each Port container.
            final int ifIndex = Integer.valueOf(trap.getOidFromEnd(0, 1));
            for (final Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
                final ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "./PortIfIndex");
                // The first matching port wins. If no port matches, the component is left unset
                // and the trap is still returned with its message.
                if (propertyIfIndex != null && propertyIfIndex.getIntValue() == ifIndex) {
                    trap.setComponentId(portId);
                    break;
                }
            }

            return trap;
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmPortSecConfigErrorTrap"))) {
            String msg = "${PSM_TRAP_HM_PORT_SECURITY}: ";

            if (trap.getMibVariableList() != null) {
                // Configuration-error traps always take their value from variable 0 and do no
                // offset check.
                msg += trap.getMibVariableList().getHexStrValue(0);
            }

            trap.setMessage(msg);

            final int ifIndex = Integer.valueOf(trap.getOidFromEnd(0, 1));
            for (final Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
                final ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "./PortIfIndex");
                if (propertyIfIndex != null && propertyIfIndex.getIntValue() == ifIndex) {
                    trap.setComponentId(portId);
                    break;
                }
            }

            return trap;
        }

        // Null tells the caller that none of the three user-group traps matched.
        return null;
    }
}
