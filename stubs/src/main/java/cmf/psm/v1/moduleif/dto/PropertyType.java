// Stand-in for the host program's module API: a property type of the PSM spec and its parent types.
package cmf.psm.v1.moduleif.dto;

public class PropertyType {

    private final String name;
    private final String parentList;

    public PropertyType(String name, String parentList) {
        this.name = name;
        this.parentList = parentList;
    }

    public String getName() {
        return name;
    }

    /** Comma separated parent property types. */
    public String getParentList() {
        return parentList;
    }
}
