/*
 * Gives every built device a ChassisName string property. The constructor binds the property type
 * to the hmSysChassisName MIB variable at instance "0" and registers the handler under step
 * "First". build then attaches the property to the device container without checking anything.
 */
package cmf.psm.v1.psm.level7_mach.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerChassisName extends AbstractPropertyHandler {
  private static final MibVariableDeclaration hmSysChassisName = declareMibVariable("hmSysChassisName");

  private static final String ChassisName = declarePropertyType("ChassisName");

  public PropertyHandlerChassisName(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
    this.setStep("First");

    this.addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.String, ChassisName, hmSysChassisName.name, "0"));
  }

  @Override
  public ModelContainer build(long agentId, ModelContainer device,
      PropertyImplementation impl, PropertyType type,
      PropertyTypeBrowser typeBrowser, String params) {
    // No SNMP query is made here, so the property is added even if the agent does not answer for
    // the chassis name.
    return device.addProperty(ChassisName);
  }

}
