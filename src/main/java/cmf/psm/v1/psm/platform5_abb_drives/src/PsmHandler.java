/*
 * Extends the platform handler only to change device icons: types starting with srbx, in any
 * letter case, get srbx.png, and all others keep the inherited choice.
 */
package cmf.psm.v1.psm.platform5_abb_drives.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform5.src_deps.PsmHandlerPlatform5;

public class PsmHandler extends PsmHandlerPlatform5 {

    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }

    // Override to change icon according to type
    @Override
    public String getDeviceIconName(String type, String productName, long deviceMcId) {
        if (type != null) {
            String typeLower = type.toLowerCase();
            if (typeLower.startsWith("srbx")) {
                return "srbx.png";
            }
        }
        // A null type, or one such as "Drive" that does not match, falls through to the inherited
        // icon choice.
        return super.getDeviceIconName(type, productName, deviceMcId);
    }

}
