/*
 * Overrides the platform-4 handler's icon choice so chassis names starting with mag get one fixed
 * icon, while all other devices keep the inherited icon.
 */
package cmf.psm.v1.psm.platform4_garrettcom.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform4.src_deps.PsmHandlerPlatform4;

public class PsmHandler extends PsmHandlerPlatform4 {
	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

        @Override
        public String getDeviceIconName(final String chassisName, final String productName,
                long deviceMcId)
        {
            if (chassisName != null)
            {
                // Lower-casing makes the prefix test case-insensitive, so a chassis name such as
                // MAG1000 also matches.
                String baseName = chassisName.toLowerCase();
                if (baseName.startsWith("mag"))
                {
                    return "magnum12kx.png";
                }
            }
            // A null chassis name, or one without the mag prefix, falls through to here.
            return super.getDeviceIconName(chassisName, productName, deviceMcId);
        }
	
	
}
