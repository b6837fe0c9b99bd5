// Stand-in for the host program's module API: the base of every property handler; it also reads, builds and writes
// the properties that PropertyImplementations describe.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ContainerImplementation;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractPropertyHandler implements PropertyHandlerIf {

    private static final Pattern TEMPLATE_PART = Pattern.compile("\\{([^}:]*)(?::([^}]*))?\\}");

    protected final AgentHandlerIf agentHandler;
    protected final DeviceHandlerIf deviceHandler;
    private final List<PropertyImplementation> listPropertyImplementation = new ArrayList<>();
    private String description;
    private String step;

    protected AbstractPropertyHandler(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        this.agentHandler = agentHandler;
        this.deviceHandler = deviceHandler;
    }

    protected static MibVariableDeclaration declareMibVariable(String mibName) {
        return new MibVariableDeclaration(mibName);
    }

    protected static String declarePropertyType(String propertyTypeName) {
        return propertyTypeName;
    }

    protected static TrapDeclaration declareTrap(String trapName) {
        return new TrapDeclaration(trapName);
    }

    /** The host loads the named MIB file for its SNMP services; the stand-in resolves names from the device file instead. */
    protected static void addMib(String mibFileName) {
    }

    protected void setDescription(String textOrI18nKey) {
        description = textOrI18nKey;
    }

    protected void setStep(String step) {
        this.step = step;
    }

    protected void addPropertyImplementation(PropertyImplementation impl) {
        listPropertyImplementation.add(impl);
    }

    public List<PropertyImplementation> getListPropertyImplementation() {
        return listPropertyImplementation;
    }

    /** Resolves an instance template such as "1.{../FanNumber}" or "{../../ModuleNumber:1}.{../PortNumber}" against the model. */
    protected String getInstance(String instanceTemplate, long modelContainerId) {
        return resolveInstance(instanceTemplate, deviceHandler.getModelContainer(modelContainerId));
    }

    private static String resolveInstance(String template, ModelContainer mc) {
        Matcher m = TEMPLATE_PART.matcher(template);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            ModelContainer found = mc == null ? null : mc.search(m.group(1));
            String value = found == null ? null : found.getValue();
            if (value == null || value.isEmpty()) {
                value = m.group(2) == null ? "" : m.group(2);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Drops the lines of a configuration that carry encrypted secrets. */
    protected String removeEncryptions(String configText) {
        if (configText == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : configText.split("\n", -1)) {
            if (!line.toLowerCase().contains("encrypted")) {
                sb.append(sb.length() == 0 ? "" : "\n").append(line);
            }
        }
        return sb.toString();
    }

    protected void reloadMc(long deviceModelContainerId, Trap trap, String propertyType) {
        trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, propertyType));
    }

    /** Adds a build property to each container of its parent type when its build condition holds on the raw value. */
    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        if (impl == null || !impl.isBuildProperty()) {
            return null;
        }
        ModelContainer ret = null;
        for (ModelContainer parent : parents(device, type)) {
            ModelContainer property = parent.addProperty(impl.getPropertyName());
            MibVariable var = agentHandler.getSnmpVal(agentId, impl.getMibVariable(), resolveInstance(impl.getInstance(), property));
            String raw = var.getValue();
            if (conditionHolds(impl.getBuildCondition(), raw)) {
                // built with its value: handlers built later may read it (018 ReferenceConfigPlatform4 reads SystemObjectID)
                property.getModelContainerContents().setValue(convert(impl, var));
                ret = property;
            } else {
                parent.getChildren().remove(property);
            }
        }
        return ret;
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, ContainerImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = null;
        for (ModelContainer parent : parents(device, type)) {
            ret = parent.addContainer(impl.getPropertyName());
        }
        return ret;
    }

    private static List<ModelContainer> parents(ModelContainer device, PropertyType type) {
        String parent = type == null ? "Device" : type.getParentList().split(",")[0];
        return parent.equals("Device") ? List.of(device) : device.getContainerList(parent);
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (impl == null) {
            return null;
        }
        MibVariable var = agentHandler.getSnmpVal(agentId, impl.getMibVariable(), getInstance(impl.getInstance(), modelContainerID));
        return convert(impl, var);
    }

    /** Applies the value map (with its default) or else the type and the factor to a read value. */
    static String convert(PropertyImplementation impl, MibVariable var) {
        // an absent variable is no number: it takes the map's default, not the label of 0
        String raw = impl.getType() == PropertyImplementation.Type.EnumString && !var.getValue().isEmpty()
                ? Integer.toString(var.getIntValue()) : var.getValue();
        if (impl.getType() == PropertyImplementation.Type.EnumMibString) {
            raw = var.getEnumStrValue();
        }
        Map<String, String> valueMap = parseMap(impl.getValueMap());
        if (valueMap.containsKey(raw)) {
            return valueMap.get(raw);
        }
        if (valueMap.containsKey("default")) {
            return valueMap.get("default");
        }
        double factor = impl.getFactor() == null ? 1 : Double.parseDouble(impl.getFactor());
        switch (impl.getType()) {
            case Integer:
                return Long.toString(Math.round(var.getLongValue() * factor));
            case Float:
                return Double.toString(var.getFloatValue() * factor);
            default:
                return raw;
        }
    }

    /** Maps the value back through the set-value map ("On=1,Off=2") and writes it to the MIB variable. */
    @Override
    public void setValue(long agentId, long modelContainerID, String propertyType, String value, PropertyImplementation impl) {
        if (impl == null) {
            return;
        }
        String raw = parseMap(impl.getSetValueMap()).getOrDefault(value, value);
        agentHandler.setSnmpVal(agentId, impl.getMibVariable(), getInstance(impl.getInstance(), modelContainerID), raw);
    }

    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
        if (trapDefinition == null || !trap.matchesTrapOid(agentHandler.resolveMibName(agentId, trapDefinition.getTrapName()))) {
            return null;
        }
        trap.setMessage(trapDefinition.getMessage());
        trap.setComponentId(deviceModelContainerId);
        if (trapDefinition.getReloadPropertyType() != null) {
            reloadMc(deviceModelContainerId, trap, trapDefinition.getReloadPropertyType());
        }
        return trap;
    }

    /** Parses "key=label,key=label,default=label". */
    static Map<String, String> parseMap(String map) {
        Map<String, String> ret = new LinkedHashMap<>();
        if (map != null) {
            for (String entry : map.split(",")) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    ret.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
                }
            }
        }
        return ret;
    }

    /** Evaluates a condition of clauses "a!=b" or "a==b" joined by "&&"; terms are VALUE, int(VALUE), 'text' and numbers. */
    static boolean conditionHolds(String condition, String value) {
        if (condition == null || condition.isBlank()) {
            return true;
        }
        for (String clause : condition.split("&&")) {
            boolean equal = !clause.contains("!=");
            String[] sides = clause.split(equal ? "==" : "!=");
            if (term(sides[0], value).equals(term(sides[1], value)) != equal) {
                return false;
            }
        }
        return true;
    }

    private static String term(String term, String value) {
        term = term.trim();
        if (term.equals("VALUE")) {
            return value;
        }
        if (term.equals("int(VALUE)")) {
            try {
                return Long.toString(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                return "";
            }
        }
        if (term.startsWith("'") && term.endsWith("'")) {
            return term.substring(1, term.length() - 1);
        }
        return term;
    }
}
