// Stand-in for the host program's module API: a trap that the PSM spec describes (trap name, message, property type to reload).
package cmf.psm.v1.moduleif.dto;

public class TrapDefinition {

    private final String trapName;
    private final String message;
    private final String reloadPropertyType;

    public TrapDefinition(String trapName, String message, String reloadPropertyType) {
        this.trapName = trapName;
        this.message = message;
        this.reloadPropertyType = reloadPropertyType;
    }

    public String getTrapName() {
        return trapName;
    }

    public String getMessage() {
        return message;
    }

    public String getReloadPropertyType() {
        return reloadPropertyType;
    }
}
