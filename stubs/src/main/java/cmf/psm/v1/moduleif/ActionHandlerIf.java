// Stand-in for the host program's module API: the interface of an action handler.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;

public interface ActionHandlerIf {

    ActionIdentity getActionIdentity();

    ActionRetValsBase performAction(long agentId, long deviceMcId, ActionParamsBase params);
}
