// Stand-in for the host program's module API: the values an action returns.
package cmf.psm.v1.moduleif.dto;

public class ActionRetValsBase {

    private boolean success;

    public ActionRetValsBase() {
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
