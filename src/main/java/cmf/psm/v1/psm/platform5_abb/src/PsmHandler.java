package cmf.psm.v1.psm.platform5_abb.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform5.src_deps.PsmHandlerPlatform5;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;

public class PsmHandler extends PsmHandlerPlatform5 {
    /** Prefix of product name. */
    private static final String PRODUCT_NAME_PREFIX = "AFS66X";

    /**
     * @param ctx The client context
     */
    public PsmHandler(IClientModuleContext ctx) {
        super(ctx);
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {
        super.initDeviceData(deviceData);

        // Insert '-' after the product name prefix
        if (deviceData.productName.startsWith(PRODUCT_NAME_PREFIX)) {
            // Example: "AFS66X5" becomes "AFS66X-5". replace() changes every occurrence of the
            // prefix, not only the leading one.
            deviceData.productName = deviceData.productName.replace(PRODUCT_NAME_PREFIX, PRODUCT_NAME_PREFIX + "-");
        }
    }

    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
        if (chassisName != null) {
            // Lower-casing makes the prefix checks case-insensitive. Null or unmatched chassis
            // names fall back to the base icon.
            String chassisNameLc = chassisName.toLowerCase();
            if (chassisNameLc.startsWith("afs660")) {
                return "AFS660.png";
            } else if (chassisNameLc.startsWith("afs665")) {
                return "AFS665.png";
            } else if (chassisNameLc.startsWith("afs670-v20")) {
                return "AFS670-V20.png";
            }
        }
        return super.getDeviceIconName(chassisName, productName, deviceMcId);
    }

    @Override
    protected void buildModules(BuildDeviceBaseData deviceData) {
        // The base class builds the module children first. The loop below only overrides their
        // icon names.
        super.buildModules(deviceData);

        // Set device specific icon name for modules
        String moduleIconName = getModuleIconName(deviceData);
        // An empty name means there is no device-specific module icon, so the base icons are kept.
        if (!moduleIconName.isEmpty()) {
            for (ModelContainer moduleContainer : deviceData.device.getChildren()) {
                // Only "Module" children are changed. Other child types keep their icons.
                if (moduleContainer.getModelContainerContents().getPropertyType().equals("Module")) {
                    moduleContainer.getModelContainerContents().setIconName(moduleIconName);
                }
            }
        }
    }

    /**
     * Get the device specific icon name for the module.
     * @param deviceData The device data
     * @return The icon name or an empty string if it doesn't use a specific icon
     */
    private static String getModuleIconName(BuildDeviceBaseData deviceData) {
        // Devices with this sysObjectID suffix use a custom module image
        if (deviceData.sysObjectID.endsWith("11.2.1.10")) {
            return "module-670.png";
        }
        return "";
    }
}
