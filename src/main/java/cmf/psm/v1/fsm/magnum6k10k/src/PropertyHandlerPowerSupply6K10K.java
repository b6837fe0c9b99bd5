/*
 * Builds two power-supply containers on a device model, one per supply, after checking that both
 * status variables can be read. The constructor registers enum-string implementations that link
 * each status property type to its MIB variable. The build method attaches those types to the
 * containers.
 */
package cmf.psm.v1.fsm.magnum6k10k.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerPowerSupply6K10K extends AbstractPropertyHandler implements Exportable {

    private static final MibVariableDeclaration PS1State = declareMibVariable("sysPS1Status");
    private static final MibVariableDeclaration PS2State = declareMibVariable("sysPS2Status");
    private static final String Powersupply = declarePropertyType("Powersupply");
    private static final String PowersupplyNumber = declarePropertyType("PowersupplyNumber");
    private static final String PowersupplyStatus = declarePropertyType("PowersupplyStatus");
    private static final String PowersupplyStatusSecondary = declarePropertyType("PowersupplyStatusSecondary");

    public PropertyHandlerPowerSupply6K10K(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        // Raw values 1 to 4 map to the labels in the string; any other value falls to the default,
        // Unavailable.
        addPropertyImplementation(
                new PropertyImplementation(PropertyImplementation.Type.EnumString,PowersupplyStatus,
                        PS1State.name,"0",
                        "1=Unavailable,2=NotInstalled,3=Off,4=On,default=Unavailable",null,null,null));
        addPropertyImplementation(
                new PropertyImplementation(PropertyImplementation.Type.EnumString,PowersupplyStatusSecondary,
                        PS2State.name,"0",
                        "1=Unavailable,2=NotInstalled,3=Off,4=On,default=Unavailable",null,null,null));
        setDescription("Powersupply of Magnum6K10K device");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        // An empty read of either status is treated as a service error, and build returns null
        // before touching the device model, so no half-built containers are left.
        String err = agentHandler.getSnmpVal(agentId,PS1State.name,"0").getValue();
        if( err.isEmpty() ) return null; //Service Error
        err = agentHandler.getSnmpVal(agentId,PS2State.name,"0").getValue();
        if( err.isEmpty() ) return null; //Service Error
        // Supply 1 gets instance "1" with the primary status type, and supply 2 gets instance "2"
        // with the secondary one; the variable ps1 is reused for the second container.
        ModelContainer ps1 = device.addContainerWithInstance(Powersupply, "1");
        ps1.addPropertyWithValue(PowersupplyNumber, "1");
        ps1.addProperty(PowersupplyStatus);
        ps1 = device.addContainerWithInstance(Powersupply, "2");
        ps1.addPropertyWithValue(PowersupplyNumber, "2");
        ps1.addProperty(PowersupplyStatusSecondary);
        return device;
    }
}
