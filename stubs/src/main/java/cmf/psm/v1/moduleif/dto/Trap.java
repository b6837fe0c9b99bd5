// Stand-in for the host program's module API: a received trap and what the PSM makes of it (message, component, models to reload).
package cmf.psm.v1.moduleif.dto;

import java.util.ArrayList;
import java.util.List;

public class Trap {

    private final String trapOid;
    private final int genericId;
    private final int specificId;
    private final Oid enterpriseOid;
    private final List<MibVariable> variables;
    private String message;
    private long componentId = -1;
    private final List<Long> reloadMcList = new ArrayList<>();

    public Trap(String trapOid, int genericId, int specificId, Oid enterpriseOid, List<MibVariable> variables) {
        this.trapOid = trapOid;
        this.genericId = genericId;
        this.specificId = specificId;
        this.enterpriseOid = enterpriseOid;
        this.variables = variables;
    }

    public boolean matchesTrapOid(String oid) {
        return oid != null && !oid.isEmpty() && oid.equals(trapOid);
    }

    public int getGenericId() {
        return genericId;
    }

    public int getSpecificId() {
        return specificId;
    }

    public Oid getEnterpriseOid() {
        return enterpriseOid;
    }

    public int getNumVariables() {
        return variables.size();
    }

    public String getValue(int i) {
        return variables.get(i).getValue();
    }

    public int getIntValue(int i) {
        return variables.get(i).getIntValue();
    }

    public String getHexStrValue(int i) {
        return variables.get(i).getHexStrValue();
    }

    public String getOidFromEnd(int i, int count) {
        return getMibVariableList().getOidFromEnd(i, count);
    }

    /** The variable bindings, null when the trap has none. */
    public MibVariableList getMibVariableList() {
        return variables.isEmpty() ? null : new MibVariableList(variables);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public void addReloadMc(long mcId) {
        reloadMcList.add(mcId);
    }

    public void addReloadMcList(List<Long> mcIds) {
        reloadMcList.addAll(mcIds);
    }

    public List<Long> getReloadMcList() {
        return reloadMcList;
    }
}
