/*
 * Maps chassis names starting with tcsesm- or tcsesb- to fixed icon file names, ignoring case;
 * null names and names matching no rule fall through to the inherited platform lookup.
 */
package cmf.psm.v1.psm.platform4_schneider.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform4.src_deps.PsmHandlerPlatform4;

public class PsmHandler extends PsmHandlerPlatform4 {
	
	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}
	
	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		if (chassisName != null) {
			String baseName = chassisName.toLowerCase();
			
			if (baseName.startsWith("tcsesm-")) {
				// Tested first, so tcsesm-e-16 yields the -e- icon, not the 16-port one.
				if (baseName.contains("-e-")) {
					return "tcsesm-e-08.png";
				}
				if (baseName.contains("-04")) {
					return "tcsesm-04.png";
				}
				if (baseName.contains("-08") || baseName.contains("-09")) {
					return "tcsesm-08.png";
				}
				if (baseName.contains("-16") || baseName.contains("-17")) {
					return "tcsesm-16.png";
				}
				if (baseName.contains("-24") || baseName.contains("-25")) {
					return "tcsesm-24.png";
				}
			} else if (baseName.startsWith("tcsesb-")) {
				if (baseName.equals("tcsesb-8tx")) {
					return "tcsesb-08.png";
				} else {
					return "tcsesb-10.png";
				}
				
			}
		}
		return super.getDeviceIconName(chassisName, productName, deviceMcId);
	}
	
}
