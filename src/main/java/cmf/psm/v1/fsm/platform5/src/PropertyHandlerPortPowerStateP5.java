/*
 * Reports whether each port is powered, as On or Off, from hm2IfacePowerState indexed by the
 * port's ifIndex. The constructor registers an EnumString implementation mapping 1 to On and
 * anything else to Off. At the PortsGenerated step, build runs the parent build and then adds a
 * PortPowerState property to every Port container. getValue answers queries for that property
 * using the same mapping.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerPortPowerStateP5 extends AbstractPropertyHandler implements Exportable {
    protected static final String PortPowerState = declarePropertyType("PortPowerState");
    private static final MibVariableDeclaration hm2IfacePowerState = declareMibVariable("hm2IfacePowerState");

    static {
        addMib("HM2-DEVMGMT-MIB.mib");
    }

    public PropertyHandlerPortPowerStateP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString, PortPowerState, hm2IfacePowerState.name, "{../PortIfIndex}", "1=On,default=Off", null, null, null));
        setDescription("Port Power State of Platform V device");
        setStep("PortsGenerated");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = null;
        // The parent build's result is discarded. The method returns the last port's new property,
        // or null if there are no ports.
        super.build(agentId, device, impl, type, typeBrowser, params);

        for (ModelContainer port : device.getContainerLists("Port")) {
            ret = port.addProperty("PortPowerState");
        }

        return ret;
    }

    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        String result = null;

        if (propertyType.equals(PortPowerState)) {
            // The port's PortIfIndex, found relative to the property's container, serves as the
            // SNMP instance.
            String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex").getValue();
            MibVariable powerState = agentHandler.getSnmpVal(agentId, hm2IfacePowerState.name, ifIndex);
            // Only 1 means On. Every other value, such as 2, is reported as Off, matching the
            // registered mapping's default.
            result = (powerState.getIntValue() == 1) ? "On" : "Off"; 
        }
        // Any other property type gets null.
        return result;
    }

}
