// Stand-in for the host program's module API: a node of a device model tree (device, container or property).
package cmf.psm.v1.moduleif.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelContainer {

    private final ModelContainerContents contents;
    private final List<ModelContainer> children = new ArrayList<>();
    private ModelContainer parent;
    private final boolean container;

    public ModelContainer(String propertyType) {
        this(propertyType, true);
    }

    private ModelContainer(String propertyType, boolean container) {
        contents = new ModelContainerContents(propertyType);
        this.container = container;
    }

    private ModelContainer add(String propertyType, String instance, String value, boolean isContainer) {
        ModelContainer child = new ModelContainer(propertyType, isContainer);
        child.contents.setInstance(instance);
        child.contents.setValue(value);
        child.parent = this;
        children.add(child);
        return child;
    }

    /** Adds the property, or gives back the one of that type that this container holds, with the new value. */
    public ModelContainer addPropertyWithValue(String propertyType, String value) {
        ModelContainer property = addProperty(propertyType);
        property.contents.setValue(value);
        return property;
    }

    /** Adds the property; gives back the one of that type that this container already holds. */
    public ModelContainer addProperty(String propertyType) {
        ModelContainer property = getProperty(propertyType);
        return property != null && !property.container ? property : add(propertyType, null, null, false);
    }

    public ModelContainer addContainer(String propertyType) {
        return add(propertyType, null, null, true);
    }

    /** Adds a container with an instance; null when this container already holds one of that type and instance. */
    public ModelContainer addContainerWithInstance(String propertyType, String instance) {
        return getChild(propertyType, instance) != null ? null : add(propertyType, instance, null, true);
    }

    public ModelContainer addDependsOnProperty(String propertyType, ModelContainer dependsOn) {
        return add(propertyType, null, null, false);
    }

    public void setPropertyWithValue(String propertyType, String value) {
        addPropertyWithValue(propertyType, value);
    }

    /** Searches this container's subtree for a container of that type and instance. */
    public ModelContainer getContainerWithInstance(String propertyType, String instance) {
        for (ModelContainer mc : getContainerList(propertyType)) {
            if (instance.equals(mc.contents.getInstance())) {
                return mc;
            }
        }
        return null;
    }

    public ModelContainer getProperty(String propertyType) {
        for (ModelContainer child : children) {
            if (child.is(propertyType)) {
                return child;
            }
        }
        return null;
    }

    private ModelContainer getChild(String propertyType, String instance) {
        for (ModelContainer child : children) {
            if (child.is(propertyType) && instance.equals(child.contents.getInstance())) {
                return child;
            }
        }
        return null;
    }

    public List<ModelContainer> getContainerList(String propertyType) {
        return getContainerLists(propertyType);
    }

    /** All containers below this one whose type is one of the comma separated types, in tree order. */
    public List<ModelContainer> getContainerLists(String propertyTypes) {
        List<String> types = Arrays.asList(propertyTypes.split(","));
        List<ModelContainer> ret = new ArrayList<>();
        collect(types, ret);
        return ret;
    }

    private void collect(List<String> types, List<ModelContainer> ret) {
        for (ModelContainer child : children) {
            if (types.contains(child.contents.getPropertyType())) {
                ret.add(child);
            }
            child.collect(types, ret);
        }
    }

    private boolean is(String propertyType) {
        return contents.getPropertyType().equals(propertyType);
    }

    public String getValue() {
        return contents.getValue();
    }

    public int getIntValue() {
        try {
            return Integer.parseInt(contents.getValue().trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public ModelContainerContents getModelContainerContents() {
        return contents;
    }

    public ModelContainerContents getModelContainer() {
        return contents;
    }

    public List<ModelContainer> getChildren() {
        return children;
    }

    public ModelContainer getParent() {
        return parent;
    }

    public boolean isContainer() {
        return container;
    }

    /**
     * Follows a path from this node: "/" starts at the root, ".." is the parent, "." this node, "Type[instance]" the child
     * of that type and instance, any other part the first child of that type. Null when the path leads nowhere.
     */
    public ModelContainer search(String path) {
        ModelContainer mc = this;
        if (path.startsWith("/")) {
            while (mc.parent != null) {
                mc = mc.parent;
            }
        }
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            int bracket = part.indexOf('[');
            mc = part.equals("..") ? mc.parent : bracket < 0 ? mc.getProperty(part) : mc.getChild(part.substring(0, bracket),
                    part.substring(bracket + 1, part.length() - 1));
            if (mc == null) {
                return null;
            }
        }
        return mc;
    }
}
