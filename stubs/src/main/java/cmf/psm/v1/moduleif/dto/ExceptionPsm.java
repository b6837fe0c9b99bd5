// Stand-in for the host program's module API: the checked exception the host's agent handler throws.
package cmf.psm.v1.moduleif.dto;

public class ExceptionPsm extends Exception {

    public ExceptionPsm() {
    }

    public ExceptionPsm(String message) {
        super(message);
    }
}
