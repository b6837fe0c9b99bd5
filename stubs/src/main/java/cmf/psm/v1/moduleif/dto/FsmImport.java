// Stand-in for the host program's module API: a handler class that the PSM spec imports.
package cmf.psm.v1.moduleif.dto;

public class FsmImport {

    private final String className;

    public FsmImport(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
