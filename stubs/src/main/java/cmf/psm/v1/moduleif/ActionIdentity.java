// Stand-in for the host program's module API: the key (action type and protocol) under which an action handler is found.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ActionProtocol;

import java.util.Objects;

public final class ActionIdentity {

    private final ActionType type;
    private final ActionProtocol protocol;

    public ActionIdentity(ActionType type, ActionProtocol protocol) {
        this.type = type;
        this.protocol = protocol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActionIdentity)) {
            return false;
        }
        ActionIdentity other = (ActionIdentity) o;
        return type == other.type && protocol == other.protocol;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, protocol);
    }
}
