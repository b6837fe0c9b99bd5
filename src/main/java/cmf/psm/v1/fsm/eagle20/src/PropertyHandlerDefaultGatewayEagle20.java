/*
 * Supplies a DefaultGateway property under the device's Agent and Interface containers and works
 * out its value from the network mode. build only adds the property, in the PortsGenerated step.
 * getValue reads hmSec2NetworkMode and picks which gateway variable to read.
 */
package cmf.psm.v1.fsm.eagle20.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerDefaultGatewayEagle20 extends AbstractPropertyHandler implements Exportable {

    private static final MibVariableDeclaration hmSec2NetworkMode = declareMibVariable("hmSec2NetworkMode");
    private static final MibVariableDeclaration hmSec2GatewayIPAddr = declareMibVariable("hmSec2GatewayIPAddr");
    private static final MibVariableDeclaration hmSec2NetRtrExternalGateway = declareMibVariable("hmSec2NetRtrExternalGateway");
    private static final MibVariableDeclaration hmSec2NetIPIfAddr = declareMibVariable("hmSec2NetIPIfAddr");
    private static final MibVariableDeclaration hmSec2PPPoEGateway = declareMibVariable("hmSec2PPPoEGateway");
    
    private static final String DefaultGateway = declarePropertyType("DefaultGateway");

    static {
        addMib("hmsecurity2.mib");
    }
    
    public PropertyHandlerDefaultGatewayEagle20(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {

        super(agentHandler, deviceHandler);
        
        setDescription("Default Gateway of Eagle");
        setStep("PortsGenerated");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser,
            String deviceTypeName) {

        // Agent and Interface are looked up without null checks, so both must already exist when
        // this runs.
        return device.getProperty("Agent").getProperty("Interface").addProperty(DefaultGateway);
    }
    
    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        
        // Only DefaultGateway is answered; any other property type gets null.
        if (propertyType.equals(DefaultGateway)) {
            // Mode 1 reads hmSec2GatewayIPAddr and mode 2 reads the external router gateway. Mode
            // 3 depends on the address used to reach the agent. Any other mode falls out of the
            // switch and returns null.
            switch (agentHandler.getSnmpVal(agentId, hmSec2NetworkMode.name, "0").getIntValue()) {
                case 1:
                    return agentHandler.getSnmpVal(agentId, hmSec2GatewayIPAddr.name, "0").getValue();
                case 2:
                    return agentHandler.getSnmpVal(agentId, hmSec2NetRtrExternalGateway.name, "0").getValue();
                case 3:
                    if (agentHandler.getIpAddr(agentId).equals(agentHandler.getSnmpVal(agentId, hmSec2NetIPIfAddr.name, "1").getValue())) {
                        return agentHandler.getSnmpVal(agentId, hmSec2NetRtrExternalGateway.name, "0").getValue(); 
                    } else {
                        return agentHandler.getSnmpVal(agentId, hmSec2PPPoEGateway.name, "0").getValue();
                    }
            }
        }
        return null;
    }
}
