// Stand-in for the host program's module API: a container that the PSM spec adds to the device.
package cmf.psm.v1.moduleif.dto;

public class ContainerImplementation {

    private final String propertyName;

    public ContainerImplementation(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
