/*
 * Adds a BaseMacAddress property, filled from the hmSec2LocalPhysAddr MIB variable, under the
 * device's Agent container during model building. The static declarations register the MIB
 * variable, the property type names and the MIB file with the base class when the class loads.
 * build reuses an existing Agent container or creates one, then reads the address once over SNMP.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerBaseMacAddrHmSec2 extends AbstractPropertyHandler implements Exportable {
    
    private static final MibVariableDeclaration hmSec2LocalPhysAddr = declareMibVariable("hmSec2LocalPhysAddr");
    
    private static final String Agent          = declarePropertyType("Agent");
    private static final String BaseMacAddress = declarePropertyType("BaseMacAddress");
    
    static {
        addMib("hmsecurity2.mib");
    }
    
    public PropertyHandlerBaseMacAddrHmSec2(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        
        super(agentHandler, deviceHandler);
        setDescription("FSM_DESCR_BASE_MAC_ADDR_DOT1D");
        // Runs this handler in the Start build step.
        setStep("Start");
    }
    
    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser,
        String deviceTypeName) {
        
        ModelContainer agent = device.getProperty("Agent");
        // Agent is created only when the device has none, so an existing Agent container is
        // reused.
        if (agent == null) {
            agent = device.addContainer(Agent);
        }
        // The returned container is the newly added property, holding the value read at build
        // time.
        return agent.addPropertyWithValue(BaseMacAddress, agentHandler.getSnmpVal(agentId, hmSec2LocalPhysAddr.name, "0").getValue());
    }
}
