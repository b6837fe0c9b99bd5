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
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

public class PropertyHandlerExtPowersupply extends AbstractPropertyHandler implements Exportable {

    static {
        // This runs before the field initializers below because it comes first in the file, so the
        // MIB is added before any declareMibVariable call.
        addMib("hmpriv.mib");
    }

    // MIB names
    private final static MibVariableDeclaration hmPSState = declareMibVariable("hmPSState");
    // + 'hmPSType'
    private final static MibVariableDeclaration hmPSType= declareMibVariable("hmPSType");
    // + 'hmPSVersion'
    private final static MibVariableDeclaration hmPSVersion = declareMibVariable("hmPSVersion");
    // + 'hmPSDescription'
    private final static MibVariableDeclaration hmPSDescription = declareMibVariable("hmPSDescription");
    // + 'hmPSSerialNumber'
    private final static MibVariableDeclaration hmPSSerialNumber = declareMibVariable("hmPSSerialNumber");
    // + 'hmPSProductCode'
    private final static MibVariableDeclaration hmPSProductCode = declareMibVariable("hmPSProductCode");
    // + 'hmPSPowerBudget'
    private final static MibVariableDeclaration hmPSPowerBudget = declareMibVariable("hmPSPowerBudget");

    // property name
    private final static String Powersupply = declarePropertyType("Powersupply");
    // + 'Number'
    private final static String PowersupplyNumber = declarePropertyType("PowersupplyNumber");
    // + 'Status'
    private final static String PowersupplyStatus = declarePropertyType("PowersupplyStatus");
    // + 'Descr'
    private final static String PowersupplyDescr = declarePropertyType("PowersupplyDescr");
    // + 'SerNum'
    private final static String PowersupplySerNum = declarePropertyType("PowersupplySerNum");
    // + 'ProdCode'
    private final static String PowersupplyProdCode = declarePropertyType("PowersupplyProdCode");
    // + 'Version'
    private final static String PowersupplyVersion = declarePropertyType("PowersupplyVersion");
    // + 'PowerBudget'
    private final static String PowersupplyPowerBudget = declarePropertyType("PowersupplyPowerBudget");

    // trap names
    private final static TrapDeclaration hmPowerSupply = declareTrap("hmPowerSupply");

    public PropertyHandlerExtPowersupply(final AgentHandlerIf agentHandler, final DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);

        // The status OID instance is taken from the sibling PowersupplyNumber value, so build must
        // add that property to every power supply container.
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
                PowersupplyStatus,    // property base type (name)
                hmPSState.name,       // mib variable name
                "1.{../PowersupplyNumber}",     // mib variable instance
                "1=On,2=Off,3=Off,4=Unavailable,default=Unavailable",   // value map
                null, // no index map
                null, // no range
                null)); // no preCalcScript
        setDescription("Ext. Powersupply of HmPrivate device");
        setStep("Start");
    }

    public ModelContainer build(final long agentId, final ModelContainer device, final PropertyImplementation impl,
            final PropertyType type, final PropertyTypeBrowser typeBrowser, final String params) {
        // Column order sets the indices read below: 0 state, 1 type, 2 version, 3 description, 4
        // serial number, 5 product code, 6 power budget. Reordering this array means updating
        // every getIntValue/getValue index.
        final MibTable psTable = agentHandler.getSnmpTable(agentId,
                new String[] { hmPSState.name, hmPSType.name, hmPSVersion.name, hmPSDescription.name,
                    hmPSSerialNumber.name, hmPSProductCode.name, hmPSPowerBudget.name });

        // State 1 is always created. State 2 is created only when the type is above 1. Every other
        // state is skipped.
        for (final MibVariableList psEntry : psTable.getMibVarLists()) {
            // get the state and the type of the power supply
            final int psState = psEntry.getIntValue(0);
            final int psType = psEntry.getIntValue(1);
            boolean createPS = false;
            boolean createExtPS = false;

            // do not create any power supplies which are not installed
            if (psState == 1) {
                createPS = true;
            }
            // only extended power supplies have to be forced to be added
            // (if psType > 1)
            if (psType > 1) {
                createExtPS = true;

                // extended power supplies are also created when switched off
                if (psState == 2) {
                    createPS = true;
                }
            }

            // since this mib allows power supply numbering from 0 to 65535 which
            // isn't in any way justifiable, I enforce a hierarchical power supply
            // layout for these cases, where the index cannot be used as a valid identifier
            if (createPS) {
                final String psNumber = psEntry.getOidFromEnd(0, 1);
                final int psID = Integer.parseInt(psNumber);
                String psInst = psNumber;
                // Indices 0 to 4 are used as they are. From 5 up, two indices share one main
                // number: 5 gives "3-1", 6 gives "3-2", 7 gives "4-1".
                if (psID >= 5) {
                    final int main = (psID + 1) / 2;
                    final int sub = ((psID + 1) % 2) + 1;
                    psInst = "" + main + "-" + sub;
                }
                // create the power supply element
                final ModelContainer ps = device.addContainerWithInstance(Powersupply, psInst);
                // Stores the raw index, not psInst. The status instance "1.{../PowersupplyNumber}"
                // and the trap lookup both match against this raw value.
                ps.addPropertyWithValue(PowersupplyNumber, psNumber);
                ps.addProperty(PowersupplyStatus);
                // Only types above 1 get the detail properties. Basic supplies carry just the
                // number and the status.
                if (createExtPS) {
                    ps.addPropertyWithValue(PowersupplyDescr, psEntry.getValue(3));
                    ps.addPropertyWithValue(PowersupplySerNum, psEntry.getValue(4));
                    ps.addPropertyWithValue(PowersupplyProdCode, psEntry.getValue(5));
                    ps.addPropertyWithValue(PowersupplyVersion, psEntry.getValue(2));
                    ps.addPropertyWithValue(PowersupplyPowerBudget, psEntry.getValue(6));
                }
            }
        }

        return null;
    }

    @Override
    public Trap handleTrap(final long agentId, final long deviceId, final long deviceModelContainerId,
            final Trap trap, final TrapDefinition trapDefinition) {
        // The base handler gets the first chance. Any result it returns is passed back unchanged.
        final Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
        if (ret != null) {
            return ret;
        }

        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmPowerSupply.name))) {
            String tmpMsg = "${PSM_TRAP_HM_POWERSUPPLY}";
            String value = "";
            // A trap with no variables gets the bare message, and value stays empty, so an
            // unmatched supply then triggers no reload.
            if (trap.getNumVariables() > 0) {
                switch (trap.getIntValue(0)) {
                case 1:
                    value = "PSM_ON";
                    break;
                case 2:
                    value = "PSM_OFF";
                    break;
                case 3:
                    value = "PSM_NOTINST";
                    break;
                default:
                    value = "PSM_UNAVAILABLE";
                    break;
                }
                // For status 3 the trap shows PSM_NOTINST, while polled status 3 maps to Off in
                // the value map.
                tmpMsg += " (${PSM_STATUS}=${" + value + "})";
            }

            trap.setMessage(tmpMsg);

            // Matched against the stored PowersupplyNumber, which holds the raw index even when
            // the container instance is "main-sub".
            final String psNo = trap.getOidFromEnd(0, 1);
            boolean partFound = false;

            // identify the power supply that is involved in the trap
            for (ModelContainerContents ps : deviceHandler.getPropertyList(deviceModelContainerId, Powersupply)) {
                long psNumberId = deviceHandler.searchModelContainerId(ps.getModelContainerId(), PowersupplyNumber);
                ModelContainer mcPsn = deviceHandler.getModelContainer(psNumberId);
                if (mcPsn != null && mcPsn.getValue().equals(psNo)) {
                    long powerSupplyStatusId = deviceHandler.searchModelContainerId(ps.getModelContainerId(),
                            PowersupplyStatus);
                    trap.addReloadMc(powerSupplyStatusId);
                    // The status container is both reloaded and used as the trap's component.
                    trap.setComponentId(powerSupplyStatusId);

                    partFound = true;
                    break;
                }
            }

            if (!partFound) {
                // if the part of the device that is involved cannot be identified
                // anymore, the complete device will be re-read.
                // Only exception, if the message status was on it will be
                // presumed, that a new Powersupply was added, so a refresh of
                // the possible container list would be necessary. but I will
                // escape the even more costly task of rebuilding the model in
                // the hope, that this case is outstandingly rare.
                if (value.equals("PSM_ON")) {
                    trap.addReloadMc(deviceModelContainerId);
                }
            }

            return trap;
        }

        // Traps that are not hmPowerSupply get null.
        return null;
    }
}
