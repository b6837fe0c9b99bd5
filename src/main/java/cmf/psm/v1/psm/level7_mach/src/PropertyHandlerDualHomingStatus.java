/*
 * Detects active dual homing on a MACH device and reports it as a status string. build reads the
 * dual homing table and adds the DualHomingStatus property only if some row has operational state
 * 3 and redundancy check enable 1. getValue reads the same table again with the check state column
 * added. It maps the highest check state among such rows to dhRedOk, dhNoRed or dhInactive.
 */
package cmf.psm.v1.psm.level7_mach.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerDualHomingStatus extends AbstractPropertyHandler {
  private static final MibVariableDeclaration hmDuHmOperState = declareMibVariable("hmDuHmOperState");
  private static final MibVariableDeclaration hmDuHmRedCheckEnable = declareMibVariable("hmDuHmRedCheckEnable");
  private static final MibVariableDeclaration hmDuHmRedCheckState = declareMibVariable("hmDuHmRedCheckState");

  private static final String DualHomingStatus = declarePropertyType("DualHomingStatus");

  public PropertyHandlerDualHomingStatus(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
    this.setStep("First");
  }

  @Override
  public ModelContainer build(long agentId, ModelContainer device,
      PropertyImplementation impl, PropertyType type,
      PropertyTypeBrowser typeBrowser, String params) {
    ModelContainer ret = device;
    // The order of the column names fixes the indices used below: 0 is the operational state and 1
    // is the check enable flag.
    MibTable dhTable = agentHandler.getSnmpTable(agentId, new String[]{hmDuHmOperState.name, hmDuHmRedCheckEnable.name});
    for (MibVariableList dhEntry : dhTable.getMibVarLists()) {
      if (dhEntry.getIntValue(0) == 3 && dhEntry.getIntValue(1) == 1) {
        ret = device.addProperty(DualHomingStatus);
        // One matching row is enough, and stopping here keeps the property from being added twice.
        break;
      }
    }
    // If the table is empty or no row matches, the device is returned unchanged and has no dual
    // homing property.
    return ret;
  }

  @Override
  public String getValue(long agentId, long modelContainerID, String propertyType,
      Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
    if (propertyType.equals(DualHomingStatus)) {
      // The check state is appended as column 2, so the first two columns keep the indices that
      // the row test relies on.
      MibTable dhTable = agentHandler.getSnmpTable(agentId, new String[]{hmDuHmOperState.name, hmDuHmRedCheckEnable.name, hmDuHmRedCheckState.name});
      int redCheckWorstState = 0;
      for (MibVariableList dhEntry : dhTable.getMibVarLists()) {
        int redCheckState = 0;
        if (dhEntry.getIntValue(0) == 3 && dhEntry.getIntValue(1) == 1) {
          redCheckState = dhEntry.getIntValue(2);
        } else {
          redCheckState = 0;
        }
        // Keep the highest (worst) state over all entries
        if (redCheckWorstState < redCheckState) redCheckWorstState = redCheckState;
      }

      // For example, qualifying rows with states 1 and 2 give a worst state of 2 and so "dhNoRed".
      // No qualifying rows, or a worst value other than 1 or 2, leave "dhInactive".
      String value = "dhInactive";
      if (redCheckWorstState == 1) value = "dhRedOk";
      else if (redCheckWorstState == 2) value = "dhNoRed";
      return value;
    }
    // Other property types are not served by this handler.
    return null;
  }

}
