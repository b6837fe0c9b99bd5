// Stand-in for the host program's module API: base of the firmware handlers that also report stored, backup and boot-code firmware.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

/**
 * Besides "FirmwareVersion" and "FirmwareVersionNumber", builds "FirmwareVersionStored", "FirmwareVersionBackup"
 * and "FirmwareVersionBootCode" under the "Agent" container and answers them through the determine* hooks.
 */
public abstract class AbstractPropertyHandlerMultipleFirmwareVersions extends AbstractPropertyHandlerFirmwareVersion {

    private static final String Agent = declarePropertyType("Agent");
    private static final String FirmwareVersionStored = declarePropertyType("FirmwareVersionStored");
    private static final String FirmwareVersionBackup = declarePropertyType("FirmwareVersionBackup");
    private static final String FirmwareVersionBootCode = declarePropertyType("FirmwareVersionBootCode");

    protected AbstractPropertyHandlerMultipleFirmwareVersions(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    /** The firmware stored to run at the next start; "" when there is none. */
    protected abstract String determineStoredFw(long agentId);

    /** The backup firmware; "" when there is none. */
    protected abstract String determineBackupFw(long agentId);

    /** The boot-code version; "" when there is none. */
    protected abstract String determineBootCodeFw(long agentId);

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = super.build(agentId, device, impl, type, typeBrowser, params);
        if (impl == null) {
            ModelContainer agent = device.getProperty(Agent);
            for (String propertyType : new String[] {FirmwareVersionStored, FirmwareVersionBackup, FirmwareVersionBootCode}) {
                if (agent.getProperty(propertyType) == null) {
                    agent.addProperty(propertyType);
                }
            }
        }
        return ret;
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
            List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (impl != null) {
            return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);
        }
        String ret;
        if (FirmwareVersionStored.equals(propertyType)) {
            ret = determineStoredFw(agentId);
        } else if (FirmwareVersionBackup.equals(propertyType)) {
            ret = determineBackupFw(agentId);
        } else if (FirmwareVersionBootCode.equals(propertyType)) {
            ret = determineBootCodeFw(agentId);
        } else {
            return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);
        }
        return ret == null ? "" : ret;
    }
}
