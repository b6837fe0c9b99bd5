// Stand-in for the host program: keeps the model trees that buildDevice returned and answers the DeviceHandlerIf calls on them.
package stubs;

import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceModel implements DeviceHandlerIf {

    private final Map<Long, ModelContainer> devices = new HashMap<>();
    private final Map<Long, Long> deviceIdByMcId = new HashMap<>();
    private final Map<Long, Long> agentIdByDeviceId = new HashMap<>();
    private final Map<Long, String> nameSpaces = new HashMap<>();
    private final List<String> ipMacAddrEntries = new ArrayList<>();

    /** Registers a device tree under its device id, read from the agent with that id. */
    public void addDevice(ModelContainer device, long deviceId, long agentId) {
        devices.put(deviceId, device);
        deviceIdByMcId.put(device.getModelContainerContents().getModelContainerId(), deviceId);
        agentIdByDeviceId.put(deviceId, agentId);
    }

    public String getSnmpNameSpaces(long deviceId) {
        return nameSpaces.get(deviceId);
    }

    public List<String> getIpMacAddrEntries() {
        return ipMacAddrEntries;
    }

    @Override
    public ModelContainer getModelContainer(long mcId) {
        for (ModelContainer device : devices.values()) {
            ModelContainer found = find(device, mcId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ModelContainer find(ModelContainer mc, long mcId) {
        if (mc.getModelContainerContents().getModelContainerId() == mcId) {
            return mc;
        }
        for (ModelContainer child : mc.getChildren()) {
            ModelContainer found = find(child, mcId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public ModelContainer searchModelContainer(long mcId, String path) {
        ModelContainer start = getModelContainer(mcId);
        return start == null ? null : start.search(path);
    }

    @Override
    public ModelContainerContents searchModelContainerContents(long mcId, String path) {
        ModelContainer mc = searchModelContainer(mcId, path);
        return mc == null ? null : mc.getModelContainerContents();
    }

    @Override
    public long searchModelContainerId(long mcId, String path) {
        ModelContainer mc = searchModelContainer(mcId, path);
        return mc == null ? -1 : mc.getModelContainerContents().getModelContainerId();
    }

    @Override
    public List<ModelContainerContents> getPropertyList(long mcId, String propertyType) {
        List<ModelContainerContents> ret = new ArrayList<>();
        ModelContainer mc = getModelContainer(mcId);
        if (mc != null) {
            for (ModelContainer found : mc.getContainerList(propertyType)) {
                ret.add(found.getModelContainerContents());
            }
        }
        return ret;
    }

    @Override
    public List<Long> getPropertyIdList(long mcId, String propertyType) {
        List<Long> ret = new ArrayList<>();
        for (ModelContainerContents contents : getPropertyList(mcId, propertyType)) {
            ret.add(contents.getModelContainerId());
        }
        return ret;
    }

    @Override
    public void setModelContainerDict(ModelContainerContents contents) {
        ModelContainer mc = getModelContainer(contents.getModelContainerId());
        if (mc != null && mc.getModelContainerContents() != contents) {
            contents.getDict().forEach(mc.getModelContainerContents()::setDictValue);
        }
    }

    @Override
    public void removeAllDictValues(long deviceId) {
        ModelContainer device = devices.get(deviceId);
        if (device != null) {
            clearDicts(device);
        }
    }

    private static void clearDicts(ModelContainer mc) {
        mc.getModelContainerContents().getDict().clear();
        mc.getChildren().forEach(DeviceModel::clearDicts);
    }

    @Override
    public void setSnmpNameSpaces(long deviceId, String nameSpaces) {
        this.nameSpaces.put(deviceId, nameSpaces);
    }

    @Override
    public long getDeviceId(long deviceMcId) {
        return deviceIdByMcId.getOrDefault(deviceMcId, -1L);
    }

    @Override
    public long getAgentId(long deviceId) {
        return agentIdByDeviceId.getOrDefault(deviceId, -1L);
    }

    @Override
    public void addIpMacAddrEntry(long deviceId, String ipAddr, String macAddr, boolean isPrimary, int ifIndex, String netMask, boolean isAgent) {
        ipMacAddrEntries.add(ipAddr + " " + macAddr + " ifIndex=" + ifIndex + " mask=" + netMask + " primary=" + isPrimary + " agent=" + isAgent);
    }
}
