// Stand-in for the host program's module API: a handler that builds, reads and writes properties.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ContainerImplementation;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.List;

public interface PropertyHandlerIf {

    ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params);

    ModelContainer build(long agentId, ModelContainer device, ContainerImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params);

    String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl);

    void setValue(long agentId, long modelContainerID, String propertyType, String value, PropertyImplementation impl);

    Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition);
}
