/*
 * Exposes a RefConf property whose value is the device configuration downloaded over HTTP and
 * passed through removeEncryptions, and refreshes it when configuration traps arrive. build
 * creates the property with an empty value, and getValue downloads and filters the configuration
 * on demand. handleTrap first lets the base class handle the trap. It then labels the two declared
 * configuration traps and reloads RefConf through reloadMc.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.HttpOperation;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.List;

public class PropertyHandlerReferenceConfigEagle20 extends AbstractPropertyHandler implements Exportable {
    
    private static final String RefConf = declarePropertyType("RefConf");
    
    private static final TrapDeclaration hmConfigurationChangedTrap = declareTrap("hmConfigurationChangedTrap");
    private static final TrapDeclaration hmConfigurationSavedTrap   = declareTrap("hmConfigurationSavedTrap");
    
    public PropertyHandlerReferenceConfigEagle20(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        
        super(agentHandler, deviceHandler);
        setDescription("Reference configuration of a device");
        setStep("Start");
    }
    
    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser,
        String deviceTypeName) {
        
        // The property starts empty; its content comes from getValue.
        return device.addPropertyWithValue(RefConf, "");
    }
    
    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        
        if (propertyType.equals(RefConf)) {
            // Read in Config
            String configFile = agentHandler.httpOperation(agentId, new HttpOperation(HttpOperation.Type.Download));
            return removeEncryptions(configFile);
        }
        
        return null;
    }
    
    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
        
        // A non-null result from the base class is returned unchanged; the two traps below are
        // checked only when it returns null.
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
        if (ret != null) {
            return ret;
        }
        
        // Trap OIDs are resolved from the declared MIB names for this agent before matching.
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmConfigurationChangedTrap.name))) {
            
            // The first trap value selects the message: 1 gives the OK key, 2 the changed key, and
            // any other value leaves the message as it was. RefConf is reloaded in every case.
            if (trap.getIntValue(0) == 1) {
                trap.setMessage("PSM_TRAP_HM_CONFIGURATION_OK");
            } else if (trap.getIntValue(0) == 2) {
                trap.setMessage("PSM_TRAP_HM_CONFIGURATION_CHANGED");
            }
            reloadMc(deviceModelContainerId, trap, RefConf);
            
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hmConfigurationSavedTrap.name))) {
            
            trap.setMessage("PSM_TRAP_HM_CONFIGURATION_SAVED");
            reloadMc(deviceModelContainerId, trap, RefConf);
            
        } else {
            // Traps that match neither declaration return null from this handler.
            return null;
        }
        
        return trap;
    }
}
