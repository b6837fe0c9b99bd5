/*
 * Builds the fan part of a device model and turns fan traps into messages. The build method reads
 * the hmFanState table and adds one Fan container per row, with a FanNumber property holding the
 * row's OID suffix and a FanStatus property. The constructor tells the framework how to poll
 * FanStatus: read hmFanState at an instance that refers to the sibling FanNumber value, then map
 * the numeric state to a string. The handleTrap method lets the base class try first. For hmFan
 * traps it writes a status message and uses the FanNumber values stored by build to pick the fan
 * whose status is reloaded.
 */
package cmf.psm.v1.fsm.hmprivate.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

public class PropertyHandlerFan extends AbstractPropertyHandler implements Exportable {

    static {
        addMib("hmpriv.mib");
    }

    // MIB names
    private final static MibVariableDeclaration hmFanState = declareMibVariable("hmFanState");

    // property name
    private final static String Fan = declarePropertyType("Fan");
    // + 'Number'
    private final static String FanNumber = declarePropertyType("FanNumber");
    // + 'Status'
    private final static String FanStatus = declarePropertyType("FanStatus");

    // trap names
    private final static TrapDeclaration hmFan = declareTrap("hmFan");

    public PropertyHandlerFan(final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Fan of HmPrivate device");
        setStep("Start");

        // The value map sends both 2 and 3 to Off and sends every other code to Unavailable. The
        // instance template reads FanNumber from the parent Fan container, so the status poll
        // always follows the number that build stored.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
                FanStatus,    // property base type (name)
                hmFanState.name,   // mib variable name
                "1.{../FanNumber}",   // mib variable instance
                "1=On,2=Off,3=Off,4=Unavailable,default=Unavailable",   // value map
                null, // no index map
                null, // no range
                null)); // no preCalcScript
    }

    public ModelContainer build(final long agentId, final ModelContainer device, final PropertyImplementation impl,
            final PropertyType type, final PropertyTypeBrowser typeBrowser, final String params) {
        // A single column is requested, so each row of the table describes one fan and only its
        // OID is used here.
        final MibTable fanTable = agentHandler.getSnmpTable(agentId, new String[] { hmFanState.name });

        for (final MibVariableList fanEntry : fanTable.getMibVarLists()) {
            // The same OID suffix becomes both the container instance and the FanNumber value.
            // handleTrap later compares this string with the suffix of a trap's OID.
            final String fanNo = fanEntry.getOidFromEnd(0, 1);
            final ModelContainer fan = device.addContainerWithInstance(Fan, fanNo);

            fan.addPropertyWithValue(FanNumber, fanNo);
            fan.addProperty(FanStatus);
        }

        // The fans are attached to the passed device container as a side effect, so nothing is
        // returned.
        return null;
    }

    @Override
    public Trap handleTrap(final long agentId, final long deviceId, final long deviceModelContainerId,
            final Trap trap, final TrapDefinition trapDefinition) {
        // A non-null result from the base class means the trap is already handled, and this
        // handler then adds nothing.
        final Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
        if (ret != null) {
            return ret;
        }

        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmFan.name))) {
            String tmpMsg = "${PSM_TRAP_HM_FAN}";
            // A trap with no variables keeps the bare message with no status part.
            if (trap.getNumVariables() > 0) {
                String value;
                // Codes 2 and 3 both read as off. For example, a code of 4 gives
                // "${PSM_TRAP_HM_FAN} (${PSM_STATUS}=${PSM_UNAVAILABLE})".
                switch (trap.getIntValue(0)) {
                case 1:
                    value = "PSM_ON";
                    break;
                case 2:
                case 3:
                    value = "PSM_OFF";
                    break;
                default:
                    value = "PSM_UNAVAILABLE";
                    break;
                }
                tmpMsg += " (${PSM_STATUS}=${" + value + "})";
            }

            trap.setMessage(tmpMsg);

            final String fanNo = trap.getOidFromEnd(0, 1);
            boolean partFound = false;

            // identify the fan that is involved in the trap
            for (final Long fanMcId : deviceHandler.getPropertyIdList(deviceModelContainerId, Fan)) {
                final long fanNumberMcId = deviceHandler.searchModelContainerId(fanMcId, FanNumber);
                final ModelContainer fanNumberMc = deviceHandler.getModelContainer(fanNumberMcId);
                // The match is a plain string comparison, so the trap suffix must be written
                // exactly as build stored it. A fan with no FanNumber container is skipped.
                if (fanNumberMc != null && fanNumberMc.getValue().equals(fanNo)) {
                    final long fanStatusMcId = deviceHandler.searchModelContainerId(fanMcId, FanStatus);
                    trap.addReloadMc(fanStatusMcId);
                    trap.setComponentId(fanStatusMcId);

                    partFound = true;

                    break;
                }
            }

            // if the part of the device that is involved cannot be identified
            // anymore, the complete device will be re-read.
            if (!partFound) {
                // When no stored fan has the trap's number, the whole device container is reloaded
                // instead of a single status.
                trap.addReloadMc(deviceModelContainerId);
            }

            return trap;
        }

        // Null tells the caller that this handler does not recognise the trap.
        return null;
    }

}
