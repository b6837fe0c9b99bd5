// Stand-in for the host program's module API: the values a TrapDest action returns.
package cmf.psm.v1.moduleif.dto;

public class ActionRetValsTrapDest extends ActionRetValsBase {

    private boolean isTrapDest;
    private String trapDestList;
    private boolean checkTrapReception;

    public ActionRetValsTrapDest() {
    }

    public void setIsTrapDest(boolean isTrapDest) {
        this.isTrapDest = isTrapDest;
    }

    public void setTrapDestList(String trapDestList) {
        this.trapDestList = trapDestList;
    }

    public void setCheckTrapReception(boolean checkTrapReception) {
        this.checkTrapReception = checkTrapReception;
    }
}
