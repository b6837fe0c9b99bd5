// Stand-in for the host program's module API: the service a PSM registers with the host.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.AggregateInfo;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.OfflineBuildInfoBase;
import cmf.psm.v1.moduleif.dto.Psm;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public interface PsmHandlerIf {

    Psm getPsm();

    boolean handlesAgent(long agentId, String sysObjectID);

    int getMaxHandlesNumber();

    ModelContainer buildDevice(long agentId, long deviceId);

    ModelContainer buildDeviceOffline(long deviceId, OfflineBuildInfoBase buildInfo);

    String getDeviceIconName(String chassisName, String productName, long deviceMcId);

    String getDefaultDeviceIconName();

    String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList);

    void setValue(long agentId, long modelContainerID, String propertyType, String value);

    Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap);

    ActionRetValsBase performAction(long agentId, long deviceId, ActionParamsBase params);

    AggregateInfo getAggregateInfo(long agentId, long deviceId);

    void getMacIpAddrList(long agentId, long deviceId, ModelContainer device);
}
