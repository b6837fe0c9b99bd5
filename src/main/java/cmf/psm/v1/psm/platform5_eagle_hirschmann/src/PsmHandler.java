/*
 * Adapts the Platform5 Eagle handler to EAGLE 20/30/40 devices: a fixed product name, an icon
 * chosen from the chassis name, and inherited behavior otherwise.
 */
package cmf.psm.v1.psm.platform5_eagle_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform5_eagle.src_deps.PsmHandlerPlatform5Eagle;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;

public class PsmHandler extends PsmHandlerPlatform5Eagle {

	public PsmHandler(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}
	
	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		// Inherited setup runs first, so this product name is the last value written.
		super.initDeviceData(deviceData);
		deviceData.productName = "EAGLE 20/30/40";
	}

	@Override
	public String getDeviceIconName (String chassisName, String deviceProductName, long mcId) {
		String iconName = null;
		
		// override default icon naming for Eagles
		if (chassisName != null) {
			String baseName = chassisName.toLowerCase();
			// The prefix test is on the lowercased name, and eagle40 is checked first, so
			// "EAGLE40-07" gives eagle40.png and "Eagle30" the ruggedized icon.
			if (baseName.startsWith("eagle40")) {
				iconName = "eagle40.png";
			} else if (baseName.startsWith("eagle")) {
				iconName = "eagle_ruggedized.png";
			}
		}
		
		// A null chassis name or any other prefix falls back to the inherited icon.
		if (iconName == null) {
			iconName = super.getDeviceIconName(chassisName, deviceProductName, mcId);
		}
		
		return iconName;
	}

}
