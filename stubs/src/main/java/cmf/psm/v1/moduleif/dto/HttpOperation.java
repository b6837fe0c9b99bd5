// Stand-in for the host program's module API: an HTTP operation the host performs on a device.
package cmf.psm.v1.moduleif.dto;

public class HttpOperation {

    public enum Type {
        Download
    }

    private final Type type;

    public HttpOperation(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
