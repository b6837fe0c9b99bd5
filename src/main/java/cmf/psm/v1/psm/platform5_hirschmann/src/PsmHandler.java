/*
 * Adapts the Platform 5 PSM handler to one device family by adding device-specific names, port
 * counts and icons. After base initialization it renames DRAGON chassis and product names to
 * DRAGON-MACH, the spelling the icon lookup tests for. It also fixes the port count of Octopus
 * devices at 28. Icon lookup maps lowercased chassis-name prefixes and substrings to image file
 * names and falls back to the superclass when nothing matches. After the base module build, every
 * child of type "Module" gets one shared icon chosen by the sysObjectID suffix.
 */
package cmf.psm.v1.psm.platform5_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform5.src_deps.PsmHandlerPlatform5;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;

public class PsmHandler extends PsmHandlerPlatform5
{

    public PsmHandler(IClientModuleContext clientModuleContext)
    {
        super(clientModuleContext);
    }

    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData)
    {
        // The base initialization runs first, so the checks below work on the names it leaves in
        // deviceData.
        super.initDeviceData(deviceData);

        if (deviceData.chassisName.startsWith("DRAGON"))
        {
            // replaceAll swaps every occurrence, so a chassis name such as "DRAGON-00484" becomes
            // "DRAGON-MACH-00484".
            deviceData.chassisName = deviceData.chassisName.replaceAll("DRAGON", "DRAGON-MACH");
        }
        // Unlike the chassis name, the product name is renamed only on an exact match.
        if (deviceData.productName.equals("DRAGON"))
        {
            deviceData.productName = "DRAGON-MACH";
        }

        // The prefix test ignores case, so it matches "OS..." as well as "os...", and it overrides
        // whatever port count the base initialization set.
        if (deviceData.chassisName.toLowerCase().startsWith("os"))
        {
            // fixed port count for all octopus devices
            deviceData.maxPortNumber = 28;
        }

    }

    @Override
    public String getDeviceIconName(String chassisName, String productName, long deviceMcId)
    {
        // A null chassis name skips all the checks below and goes straight to the superclass.
        if (chassisName != null)
        {
            // Lowercasing once makes every test below case-insensitive. Within each family the
            // more specific prefix is tested first, for example "eesx" before the plain "ees"
            // result.
            String baseName = chassisName.toLowerCase();

            if (baseName.startsWith("ees"))
            {
                // ees.png
                if (baseName.startsWith("eesx"))
                {
                    return "eesx.png";
                }
                return "ees.png";
            }
            else if (baseName.startsWith("rsp"))
            {
                // rsp.png
                if (baseName.startsWith("rspe"))
                {
                    // "rspe" and "rsps" get their own icons, and any other "rsp" name falls back
                    // to the generic rsp.png.
                    return "rspe.png";
                }
                else if (baseName.startsWith("rsps"))
                {
                    return "rsps.png";
                }
                return "rsp.png";
            }
            else if (baseName.startsWith("msp"))
            {
                // msp.png
                if (baseName.contains("-08") || baseName.contains("-12") || baseName.contains("-0012"))
                    return "msp3.png";
                else if (baseName.contains("-16") || baseName.contains("-20") || baseName.contains("-0020"))
                    return "msp5.png";
                else if (baseName.contains("-24") || baseName.contains("-28") || baseName.contains("-0028"))
                    return "msp7.png";
            }
            else if (baseName.startsWith("grs"))
            {
                // greyhound.png
                if (baseName.startsWith("grs20") || baseName.startsWith("grs21"))
                    return "grs2000.png";
                // Only names starting with "grs20" or "grs21" get grs2000.png, and all other "grs"
                // names get greyhound.png.
                return "greyhound.png";
            }
            else if (baseName.startsWith("red"))
            {
                // red.png
                return "red.png";
            }
            else if (baseName.startsWith("os"))
            {
                // octopus3small.png
                // octopus3medium.png
                // octopus3wide.png
                // octopus2small.png
                // octopus2wide.png
                if (baseName.startsWith("os3-"))
                {
                    // Names whose port count cannot be parsed yield 0 and so get the small icon.
                    // With a third part of "bbbbbb0804cc", the count is 8+4=12, which selects
                    // octopus3medium.png.
                    if (calcOctopusPorts(baseName) <= 8)
                        return "octopus3small.png";
                    else if (calcOctopusPorts(baseName) <= 16)
                        return "octopus3medium.png";
                    return "octopus3wide.png";
                }
                else
                {
                    // Octopus names without the "os3-" prefix use a single threshold of 20 ports.
                    if (calcOctopusPorts(baseName) <= 20)
                        return "octopus2small.png";
                    return "octopus2wide.png";
                }
            }
            else if (baseName.startsWith("brs"))
            {
                // brs-1.png
                // brs-2.png
                // brs-3.png
                // brs.png

                if (baseName.contains("-0400") || baseName.contains("-0500") || baseName.contains("-0600"))
                {
                    // The substring groups are tested in order, so a name that matches more than
                    // one group takes the first group's icon.
                    return "brs-1.png";
                }
                else if (baseName.contains("-0800") || baseName.contains("-0900") || baseName.contains("-1000") || baseName.contains("-1100") || baseName.contains("-1200")
                        || baseName.contains("-0804") || baseName.contains("-0012") || baseName.contains("-0008"))
                {
                    return "brs-2.png";
                }
                else if (baseName.contains("-1600") || baseName.contains("-1700") || baseName.contains("-1800") || baseName.contains("-1900") || baseName.contains("-2000")
                        || baseName.contains("-2400") || baseName.contains("-2004") || baseName.contains("-0020"))

                {
                    return "brs-3.png";
                }

                return "brs.png";
            }
            else if (baseName.startsWith("bxs"))
            {
                // bxs.png
                return "bxs.png";
            }

            else if (baseName.startsWith("bxp"))
            {
                // bxp-20.png
                // bxp-28.png
                // bxp.png
                if (baseName.contains("-140006"))
                {
                    return "bxp-20.png";
                }
                else if (baseName.contains("-220006"))
                {
                    return "bxp-28.png";
                }
                return "bxp.png";
            }

            else if (baseName.startsWith("dragon-mach"))
            {
                // mach.png
                // mach4000.png
                // mach4500.png

                if (baseName.contains("-00484"))
                {
                    // "-00484" and "-00520" both map to mach4000.png, and only "-00808" maps to
                    // mach4500.png.
                    return "mach4000.png";
                }
                else if (baseName.contains("-00808"))
                {
                    return "mach4500.png";
                }
                else if (baseName.contains("-00520"))
                {
                    return "mach4000.png";
                }
                return "mach.png";
            }
            else if (baseName.startsWith("octopus-8tx"))
            {
                // octopus8txeec.png
                return "octopus8txeec.png";
            }
            else if (baseName.startsWith("raildatadiode"))
            {
                // rdd.png
                // rdd-in.png
                // rdd-out.png
                if (baseName.contains("input"))
                {
                    // "input" is tested before "output", so a name containing both gets
                    // rdd-in.png.
                    return "rdd-in.png";
                }
                else if (baseName.contains("output"))
                {
                    return "rdd-out.png";
                }
                return "rdd.png";
            }
        }
        // Null names, unknown prefixes and "msp" names matching none of the size substrings all
        // end up here.
        return super.getDeviceIconName(chassisName, productName, deviceMcId);
    }

    /**
     * Returns 0 in three cases: the name does not split into exactly three parts, the third part
     * is not 12 characters, or the digits do not parse. The callers then treat 0 as the smallest
     * size.
     */
    private int calcOctopusPorts(String baseName)
    {
        // the third '-'-separated part of the name must have 12 characters;
        // the two port counts are read from positions 6..8 and 8..10 and added up

        String[] parts = baseName.split("-");
        if (parts.length == 3)
        {
            String portSection = parts[2];
            if (portSection.length() == 12)
            {
                try
                {
                    String ports1 = portSection.substring(6, 8);
                    String ports2 = portSection.substring(8, 10);
                    // Integer.valueOf accepts leading zeros, so "08" becomes 8.
                    return Integer.valueOf(ports1) + Integer.valueOf(ports2);
                }
                catch (NumberFormatException e)
                {
                    // The parse failure is only logged, and returning 0 lets icon selection go on
                    // with the small icon.
                    System.err.println("Exception: " + e + ", portSection: " + portSection);
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    protected void buildModules(BuildDeviceBaseData deviceData)
    {
        // The base build runs first so the module children exist before their icons are replaced.
        super.buildModules(deviceData);
        String moduleIconName = getModuleIconName(deviceData);
        // An empty name means this device has no specific module icon, and the icons set by the
        // base build stay as they are.
        if (!moduleIconName.isEmpty())
        {
            for (ModelContainer child : deviceData.device.getChildren())
            {
                // Only children whose property type is exactly "Module" are changed, and all other
                // children keep their icons.
                if (child.getModelContainerContents().getPropertyType().equals("Module"))
                {
                    child.getModelContainerContents().setIconName(moduleIconName);
                }
            }
        }
    }


    private static String getModuleIconName(BuildDeviceBaseData deviceData)
    {
        // The match is on the end of the sysObjectID string, so the full OID prefix is not
        // checked.
        if (deviceData.sysObjectID.endsWith("11.2.1.4"))
        {
            return "module-msp.png";
        }
        if (deviceData.sysObjectID.endsWith("11.2.1.8"))
        {
            return "module-rspe.png";
        }
        if (deviceData.sysObjectID.endsWith("11.2.1.10"))
        {
            return "module-gh.png";
        }
        // The empty string is the "no override" value that buildModules checks for.
        return "";
    }

}
