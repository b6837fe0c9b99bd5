// Stand-in for the host program's module API: a property that is read from (and written to) one MIB variable.
package cmf.psm.v1.moduleif.dto;

public class PropertyImplementation {

    public enum Type {
        String, Integer, Float, EnumString, EnumMibString
    }

    public enum Step {
        First, Start, PortsGenerated
    }

    private final Type type;
    private final String propertyName;
    private final String mibVariable;
    private final String instance;
    private final String valueMap;
    private final String setValueMap;
    private final String factor;
    private final boolean buildProperty;
    private final String buildCondition;
    private final Step step;

    public PropertyImplementation(Type type, String propertyName, String mibVariable, String instance) {
        this(type, propertyName, mibVariable, instance, null, null, null, null);
    }

    public PropertyImplementation(Type type, String propertyName, String mibVariable, String instance,
            String valueMap, String setValueMap, String factor, String preCalcScript) {
        this(type, propertyName, mibVariable, instance, valueMap, setValueMap, factor, preCalcScript, false, null, null);
    }

    public PropertyImplementation(Type type, String propertyName, String mibVariable, String instance,
            String valueMap, String setValueMap, String factor, String preCalcScript,
            boolean buildProperty, String buildCondition, Step step) {
        this.type = type;
        this.propertyName = propertyName;
        this.mibVariable = mibVariable;
        this.instance = instance;
        this.valueMap = valueMap;
        this.setValueMap = setValueMap;
        this.factor = factor;
        this.buildProperty = buildProperty;
        this.buildCondition = buildCondition;
        this.step = step;
    }

    public Type getType() {
        return type;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getMibVariable() {
        return mibVariable;
    }

    public String getInstance() {
        return instance;
    }

    public String getValueMap() {
        return valueMap;
    }

    public String getSetValueMap() {
        return setValueMap;
    }

    public String getFactor() {
        return factor;
    }

    public boolean isBuildProperty() {
        return buildProperty;
    }

    public String getBuildCondition() {
        return buildCondition;
    }

    public Step getStep() {
        return step;
    }
}
