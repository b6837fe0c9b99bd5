/*
 * Specializes the Bat54Rail handler: it maps chassis names to icon files and, during device data
 * initialization, sets a fixed product name and sets isRailBat300 when the object ID matches one
 * value.
 */
package cmf.psm.v1.psm.bat54rail_schneider.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.bat54rail.src_deps.BuildDeviceData;
import cmf.psm.v1.fsm.bat54rail.src_deps.PsmHandlerBat54Rail;

public class PsmHandler extends PsmHandlerBat54Rail{

    public PsmHandler(IClientModuleContext context) {
        super(context);
    }

    // build device data ~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
        // Lower-casing makes the prefix checks case-insensitive; a null name goes straight to the
        // default icon.
        if (chassisName != null) {
            chassisName = chassisName.toLowerCase();
            // Checks run in order, e.g. "TCSGWA24-X" becomes "tcsgwa24-x" and returns
            // tcsgwa24.png.
            if(chassisName.startsWith("tcsgwa24")) return "tcsgwa24.png";
            if(chassisName.startsWith("tcsnwa24")) return "tcsnwa24.png";
            if(chassisName.startsWith("tcsgwa27")) return "tcsgwa27.png";
            if(chassisName.startsWith("tcsgwc24")) return "tcsgwc24.png";
        }
        // Default for null or unmatched names; productName and deviceMcId are never consulted.
        return "tcsnwa27.png";
    }

    @Override
    protected void initDeviceData(BuildDeviceData buildDeviceData){
        // Base initialization runs first, so the values set below take precedence over any it
        // assigned.
        super.initDeviceData(buildDeviceData);
        buildDeviceData.productName = "TCSNWA";
        // Calling equals on sysObjectID requires it to be non-null; any other ID leaves the flag
        // false.
        if(buildDeviceData.sysObjectID.equals("1.3.6.1.4.1.3833.1.10.8.40")){
            buildDeviceData.isRailBat300 = true;
        }
    }
}
