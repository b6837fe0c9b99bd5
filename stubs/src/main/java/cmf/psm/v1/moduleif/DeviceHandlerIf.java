// Stand-in for the host program's module API: the host's store of built device models.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;

import java.util.List;

public interface DeviceHandlerIf {

    ModelContainerContents searchModelContainerContents(long mcId, String path);

    long searchModelContainerId(long mcId, String path);

    ModelContainer searchModelContainer(long mcId, String path);

    ModelContainer getModelContainer(long mcId);

    List<ModelContainerContents> getPropertyList(long mcId, String propertyType);

    List<Long> getPropertyIdList(long mcId, String propertyType);

    void setModelContainerDict(ModelContainerContents contents);

    void removeAllDictValues(long deviceId);

    void setSnmpNameSpaces(long deviceId, String nameSpaces);

    long getDeviceId(long deviceMcId);

    long getAgentId(long deviceId);

    void addIpMacAddrEntry(long deviceId, String ipAddr, String macAddr, boolean isPrimary, int ifIndex, String netMask, boolean isAgent);
}
