/*
 * Adjusts device data for one device family on top of the shared platform handler, and picks
 * device and module icon files. initDeviceData lets the superclass fill the data, then rewrites
 * chassis and product names. getDeviceIconName maps the lowercased chassis name to an icon, checks
 * the chassis description, and otherwise defers to the superclass. buildModules puts one shared
 * icon on module children when the sysObjectID suffix matches.
 */
package cmf.psm.v1.psm.platform4_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform4.src_deps.BuildDeviceData;
import cmf.psm.v1.fsm.platform4.src_deps.PsmHandlerPlatform4;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;

public class PsmHandler extends PsmHandlerPlatform4 {

    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }

    @Override
    protected void initDeviceData(final BuildDeviceData deviceData) {
        // The superclass must run first so chassisName and groupType hold values to rewrite. The
        // two renamed chassis names later land in the "os32-" icon branch: "OS32-080802"
        // lowercases, contains "080802" and gives "octopus-os32-080802.png".
        super.initDeviceData(deviceData);
        if (deviceData.chassisName.equals("OCTOPUS-8M-2G")) {
            deviceData.chassisName = "OS32-080802";
        } else if (deviceData.chassisName.equals("OCTOPUS-16M-2G")) {
            deviceData.chassisName = "OS32-081602";
        } else if (deviceData.chassisName.matches("RSR\\d0-.+")) {
            deviceData.productName = "RAILSWITCHRUGGED";
        }

        // Runs after the chassis checks, so a matching group type overrides any product name set
        // above; other group types leave it unchanged.
        if (deviceData.groupType == 23) {
            deviceData.productName = "PowerMICE"; //$NON-NLS-1$
        } else if (deviceData.groupType == 50) {
            deviceData.productName = "MACH4000"; //$NON-NLS-1$
        } else if (deviceData.groupType == 70 || deviceData.groupType == 71) {
            deviceData.productName = "MACH4000 24G"; //$NON-NLS-1$
        } else if (deviceData.groupType == 75 || deviceData.groupType == 76) {
            deviceData.productName = "MACH4000 48G";//$NON-NLS-1$
        }
    }

    @Override
    public String getDeviceIconName(final String chassisName, final String productName, long deviceMcId) {
        // A null chassis name skips every name rule and goes straight to the chassis description
        // lookup.
        if (chassisName != null) {
            final String baseName = chassisName.toLowerCase();
            // Order matters: "-08" is tested before "-24". A name in this branch that matches
            // neither returns nothing here and falls through to the description lookup below.
            if (baseName.startsWith("ms20-") || baseName.startsWith("ms30-")) {
                if (baseName.contains("-08")) {
                    if (baseName.startsWith("ms20")) {
                        return "ms20-08.png";
                    } else if (baseName.startsWith("ms30")) {
                        return "ms30-08.png";
                    } else {
                        return "mice2108.png";
                    }
                }
                if (baseName.contains("-24")) {
                    if (baseName.startsWith("ms20")) {
                        return "ms20-24.png";
                    } else if (baseName.startsWith("ms30")) {
                        return "ms30-24.png";
                    } else {
                        return "mice3124.png";
                    }
                }
            } else if (baseName.startsWith("ms4128")) {
                return "ms4128-5.png";
            } else if (baseName.startsWith("rs20-") || baseName.startsWith("rs30-")) {
                // The same fall-through applies here: "rs30-1602" contains "-16" and yields
                // "rs-16.png", while a size outside the listed pairs reaches the description
                // check.
                if (baseName.contains("-04") || baseName.contains("-05")) {
                    return "rs-04.png";
                } else if (baseName.contains("-08") || baseName.contains("-09")) {
                    return "rs-08.png";
                } else if (baseName.contains("-16") || baseName.contains("-17")) {
                    return "rs-16.png";
                } else if (baseName.contains("-24") || baseName.contains("-25")) {
                    return "rs-24.png";
                }
            } else if (baseName.startsWith("rs40-")) {
                return "rs-08.png";
            } else if (baseName.startsWith("cs30-")) {
                return "rs-04.png";
            } else if (baseName.equals("rsb20-8tx")) {
                return "rsb-08.png";
            } else if (baseName.startsWith("rsb20-")) {
                return "rsb-10.png";
            } else if (baseName.startsWith("mach4002-")) {
                return "mach4002-48-4g.png";
            } else if (baseName.startsWith("mach10")) {
                return "mach100.png";
            } else if (baseName.startsWith("rsr20-") || baseName.startsWith("rsr30-")) {
                return "rs-rugged.png";
            } else if (baseName.startsWith("mar")) {
                return "mar.png";
            } else if (baseName.startsWith("octopus-")) {
                // Only these three exact names map to an icon named after themselves, such as
                // "octopus-16m.png"; other names with this prefix share the generic icon.
                if (baseName.equals("octopus-8m") || baseName.equals("octopus-16m") || baseName.equals("octopus-24m")) {
                    return baseName + ".png";
                }
                return "octopus.png";
            } else if (baseName.startsWith("osb20-")) {
                return "octopus-osb20.png";
            } else if (baseName.startsWith("osb24-")) {
                return "octopus-osb24.png";
            } else if (baseName.startsWith("os-")) {
                if (baseName.startsWith("os-0008") || baseName.startsWith("os-0010")) {
                    return "octopus-8m.png";
                }
                return "octopus.png";
            } else if (baseName.startsWith("os32-")) {
                if (baseName.contains("080802")) {
                    return "octopus-os32-080802.png";
                } else if (baseName.contains("081602")) {
                    return "octopus-os32-081602.png";
                }
                return "octopus.png";
            }
        }

        // Stays empty when the description container is absent, so the prefix test fails and the
        // superclass decides.
        String chassisDescr="";
        final ModelContainer mcCd = deviceHandler.searchModelContainer(deviceMcId, "/ChassisDescription"); //$NON-NLS-1$
        if (mcCd != null) {
            chassisDescr = mcCd.getValue().toLowerCase();
        }
        if (chassisDescr.startsWith("rs32")) {
            return "rs-32.png";
        }

        return super.getDeviceIconName(chassisName, productName, deviceMcId);
    }

    @Override
    protected void buildModules(final BuildDeviceData deviceData) {
        // Modules must exist first, because the loop only updates children the superclass has
        // built.
        super.buildModules(deviceData);
        final String moduleIconName = getModuleIconName(deviceData);
        // An empty name means no listed suffix matched, and the module icons stay as the
        // superclass set them.
        if (!moduleIconName.isEmpty()) {
            deviceData.device.getChildren().forEach(moduleMc -> {
                if (moduleMc.getModelContainerContents().getPropertyType().equals("Module")) {
                    moduleMc.getModelContainerContents().setIconName(moduleIconName);
                }
            });
        }
    }

    /**
     * Matches on the sysObjectID suffix only. Each listed ending selects the same module icon, and
     * anything else returns an empty string.
     */
    private static String getModuleIconName(final BuildDeviceBaseData deviceData) {
        if (deviceData.sysObjectID.endsWith("14.10.50") || deviceData.sysObjectID.endsWith("14.10.70")
                || deviceData.sysObjectID.endsWith("14.10.71") || deviceData.sysObjectID.endsWith("14.10.75")
                || deviceData.sysObjectID.endsWith("14.10.76") || deviceData.sysObjectID.endsWith("14.10.110")) {
            return "module-m4.png";
        }
        return "";
    }
}
