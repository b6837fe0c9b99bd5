// Stand-in for the host program's module API: a spec entry that runs a handler's build at a step of buildDevice.
package cmf.psm.v1.moduleif.dto;

public class BuildDevice {

    public enum Step {
        First, Start, PortsGenerated
    }

    private final Step step;
    private final String handlerClass;
    private final String param;

    public BuildDevice(Step step, String handlerClass, String param) {
        this.step = step;
        this.handlerClass = handlerClass;
        this.param = param;
    }

    public Step getStep() {
        return step;
    }

    /** The simple class name of the handler. */
    public String getHandlerClass() {
        return handlerClass;
    }

    public String getParam() {
        return param;
    }
}
