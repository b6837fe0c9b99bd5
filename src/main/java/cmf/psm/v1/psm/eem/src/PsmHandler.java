/*
 * Adapts the generic device-model handler to one family of SNMP-managed switches, reading agent
 * values through agentHandler. The base class drives the steps: createDeviceData supplies the
 * record, initDeviceData fills names and groupType, and buildDevice, buildPorts and
 * postProcessPort extend the model. groupType is shared state set during initialization and later
 * read to choose product names and the port layout, so initDeviceData must run before buildPorts.
 * handleTrap adds one trap type on top of the base trap handling.
 */
package cmf.psm.v1.psm.eem.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.logging.Logger;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceData>
{
    private static final Logger LOGGER = Logger.getLogger(PsmHandler.class.getName());

    public PsmHandler(IClientModuleContext clientModuleContext)
    {
        super(clientModuleContext);
    }

    @Override
    protected void buildDevice(BuildDeviceData deviceData)
    {
        // get Agent container
        ModelContainer agent = deviceData.device.getProperty("Agent");

        // Add Info items
        agent.addProperty("FirmwareVersion");
        agent.addProperty("FirmwareVersionNumber");
        agent.addProperty("NumberOfUsers");

        // Add Interface items
        ModelContainer agentInterface = agent.getProperty("Interface");
        // Scalar reads use instance suffix "0"; the bridge address is stored as the interface's
        // MAC address value, while the other items are added without values.
        agentInterface.addPropertyWithValue("MacAddress", agentHandler.getSnmpVal(deviceData.agentId, "dot1dBaseBridgeAddress", "0").getValue());
    }

    @Override
    protected BuildDeviceData createDeviceData()
    {
        // Returning the subclass lets the base code carry the added groupType field through every
        // step.
        return new BuildDeviceData();
    }

    @Override
    protected void initDeviceData(BuildDeviceData deviceData)
    {
        this.initVendorName(deviceData);

        MibVariable hmSysProduct = agentHandler.getSnmpVal(deviceData.agentId, "hmSysProduct", "0");
        // The chassis name is the uppercased enum label of the product value and only changes
        // again in the AFS-to-AFR swap below.
        deviceData.chassisName = hmSysProduct.getEnumStrValue().toUpperCase();

        // Read the product name before the group type. It will be overwritten below when needed.
        deviceData.productName = agentHandler.resolveOidStr(deviceData.agentId, deviceData.sysObjectID).toUpperCase();
        // Unknown platform 4 device
        if (deviceData.productName == null || deviceData.productName.length() == 0)
            deviceData.productName = "Platform 4 (Unknown)";

        String[] nodes = deviceData.sysObjectID.split("\\.");
        // The last dotted component of sysObjectID picks the path; an ID ending in .100 skips the
        // group table and leaves groupType at 0.
        String lastNode = nodes[nodes.length - 1];
        // If this is not the special Platform 4 ID, try to resolve the actual product name
        // Eventually overwrites any value set above
        if (!lastNode.equals("100"))
        {
            String groupMap = agentHandler.getSnmpVal(deviceData.agentId, "hmSysGroupMap", "0").getValue();
            MibTable groupTable = agentHandler.getSnmpTable(deviceData.agentId, "hmSysGroupType");

            // go through all records in the Group table
            for (MibVariableList groupEntry : groupTable.getMibVarLists())
            {
                // get the groupID
                int grpIndex = Integer.parseInt(groupEntry.getOidFromEnd(0, 1));

                // if this group is present in this agent
                if (groupMap.charAt(grpIndex - 1) == '1')
                {
                    // Each row's last OID component is its group index, a 1-based position in the
                    // group map string, so index 3 counts as present when the map's third
                    // character is '1'.
                    deviceData.groupType = groupEntry.getIntValue(0);

                    // For GroupType = 0 or 1 (unknown), we can't set the device name
                    if (deviceData.groupType > 1)
                    {
                        deviceData.productName = groupEntry.getEnumStrValue(0).toUpperCase();
                    }
                    // Stopping here means the first present group in table order decides
                    // groupType, even a type of 0 or 1 that sets no name.
                    break;
                }
            }
        }

        // For this vendor, these group types replace whatever product name was resolved; other
        // types, including 0, keep it.
        if (deviceData.vendorName.equals("Hirschmann"))
        {
            if (deviceData.groupType == 23)
            {
                deviceData.productName = "PowerMICE";
            } else if (deviceData.groupType == 50)
            {
                deviceData.productName = "MACH4000";
            } else if (deviceData.groupType == 70 || deviceData.groupType == 71)
            {
                deviceData.productName = "MACH4000 24G";
            } else if (deviceData.groupType == 75 || deviceData.groupType == 76)
            {
                deviceData.productName = "MACH4000 48G";
            }
        }

        // The check ignores case, but the replacement only swaps uppercase "AFS", which the
        // resolved names carry because they were uppercased above.
        if(deviceData.productName.toLowerCase().startsWith("afs"))
        {
            String version = agentHandler.getSnmpVal(deviceData.agentId, "hmSysVersion", "0").getValue();

            if(version.contains("AL3"))
            {
                deviceData.productName = deviceData.productName.replace("AFS", "AFR");
                deviceData.chassisName = deviceData.chassisName.replace("AFS", "AFR");
            }
        }
    }

    @Override
    protected void buildPorts(BuildDeviceData deviceData)
    {
        // Both capacities are parsed from agent strings, so a non-numeric value throws
        // NumberFormatException and the port build stops.
        int maxModules = Integer.valueOf(agentHandler.getSnmpVal(deviceData.agentId, "hmSysGroupModuleCapacity", "0").getValue());
        int portsPerModule = Integer.valueOf(agentHandler.getSnmpVal(deviceData.agentId, "hmSysModulePortCapacity", "0").getValue());
        int maxPortNumber;

        // Group type 60 with modules is flattened: 4 modules of 8 ports become 32 ports per module
        // and 0 modules, which the next branch turns into maxPortNumber 32 and portsPerModule 0.
        if (deviceData.groupType == 60 && maxModules > 0)
        {
            portsPerModule *= maxModules;
            maxModules = 0;
        }

        if (maxModules == 0)
        {
            maxPortNumber = portsPerModule;
            portsPerModule = 0;
        }
        else
        {
            // Modular case: 4 modules of 8 ports give maxPortNumber 32 while portsPerModule stays
            // 8.
            maxPortNumber = maxModules * portsPerModule;
        }

        if (maxPortNumber == 0)
        {
            // no port information available
            maxPortNumber = -1;
        }

        deviceData.maxPortNumber = maxPortNumber;
        deviceData.portsPerModule = portsPerModule;
        // The counts are set on deviceData before delegating, so the base port builder gets them,
        // with -1 for an unknown port count.
        super.buildPorts(deviceData);
    }

    @Override
    protected void postProcessPort(ModelContainer port, BuildDeviceData deviceData)
    {
        // Each port gets three extra properties before the base post-processing runs.
        port.addProperty("PortName");
        port.addProperty("PortUser");
        port.addProperty("PortNumberOfUsers");
        super.postProcessPort(port, deviceData);
    }

    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap)
    {
        Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);

        // A trap the base class already handled is returned unchanged, so base handling takes
        // precedence.
        if (ret != null)
        {
            return ret;
        }
        else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "multipleUsersTrap")))
        {
            // The message is a placeholder key, and the device container is marked for reload.
            trap.setMessage("${PSM_TRAP_HM_MULTIPLE_USER_TRAP}");
            trap.addReloadMc(deviceModelContainerId);
            return trap;
        }

        // Any other trap is left unhandled by returning null.
        return null;
    }
}
