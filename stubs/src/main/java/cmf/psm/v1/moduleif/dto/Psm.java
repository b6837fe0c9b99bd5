// Stand-in for the host program's module API: a PSM spec (type, handled sysObjectIDs, imports, build steps, property types ...).
package cmf.psm.v1.moduleif.dto;

import cmf.psm.v1.spec.conf.PsmConfigPsm;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Psm {

    public enum Type {
        Unknown, BuiltIn, Generator, Generic3rdParty
    }

    private final Type type;
    private final boolean supportsSnmp;
    private final List<FsmImport> fsmImportList = new ArrayList<>();
    private final List<HandlesAgentSysOid> handlesAgentSysOidList = new ArrayList<>();
    private final List<BuildDevice> buildDeviceList = new ArrayList<>();
    private final List<PropertyType> propertyTypeList = new ArrayList<>();
    private final List<PropertyImplementation> propertyImplementationList = new ArrayList<>();
    private final List<ContainerImplementation> containerImplementationList = new ArrayList<>();
    private final List<TrapDefinition> trapDefinitionList = new ArrayList<>();
    private PortGeneration portGeneration;

    public Psm(PsmConfigPsm config) {
        Element root = config.getRoot();
        type = Type.valueOf(attr(root, "type", "Unknown"));
        supportsSnmp = Boolean.parseBoolean(attr(root, "supportsSnmp", "true"));
        for (Element e : elements(root, "handlesAgent")) {
            handlesAgentSysOidList.add(new HandlesAgentSysOid(attr(e, "sysOid", null), attr(e, "image", null), attr(e, "vendor", null),
                    attr(e, "addDevIdMibVariable", null), attr(e, "addDevIdInstance", null), attr(e, "addDevIdValue", null)));
        }
        for (Element e : elements(root, "fsmImport")) {
            fsmImportList.add(new FsmImport(attr(e, "className", null)));
        }
        for (Element e : elements(root, "buildDevice")) {
            buildDeviceList.add(new BuildDevice(BuildDevice.Step.valueOf(attr(e, "step", "Start")), attr(e, "handlerClass", null), attr(e, "param", null)));
        }
        for (Element e : elements(root, "propertyType")) {
            propertyTypeList.add(new PropertyType(attr(e, "name", null), attr(e, "parents", "Device")));
        }
        for (Element e : elements(root, "containerImplementation")) {
            containerImplementationList.add(new ContainerImplementation(attr(e, "name", null)));
        }
        for (Element e : elements(root, "propertyImplementation")) {
            propertyImplementationList.add(new PropertyImplementation(PropertyImplementation.Type.valueOf(attr(e, "type", "String")),
                    attr(e, "name", null), attr(e, "mib", null), attr(e, "instance", "0"), attr(e, "valueMap", null),
                    attr(e, "setValueMap", null), attr(e, "factor", null), null, Boolean.parseBoolean(attr(e, "build", "false")),
                    attr(e, "condition", null), PropertyImplementation.Step.valueOf(attr(e, "step", "Start"))));
        }
        for (Element e : elements(root, "trapDefinition")) {
            trapDefinitionList.add(new TrapDefinition(attr(e, "trap", null), attr(e, "message", null), attr(e, "reload", null)));
        }
        for (Element e : elements(root, "portGeneration")) {
            List<PortMapping> mappings = new ArrayList<>();
            for (Element m : elements(e, "portMapping")) {
                mappings.add(new PortMapping(Integer.parseInt(attr(m, "ifIndex", "0")), Integer.parseInt(attr(m, "moduleNumber", "0")),
                        Integer.parseInt(attr(m, "portNumber", "0"))));
            }
            portGeneration = new PortGeneration(Boolean.parseBoolean(attr(e, "generatePorts", "true")),
                    Boolean.parseBoolean(attr(e, "generateModules", "false")), Integer.parseInt(attr(e, "portsPerModule", "0")),
                    Integer.parseInt(attr(e, "maxIfIndex", "-1")), mappings);
        }
    }

    private static String attr(Element e, String name, String defaultValue) {
        return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> ret = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            ret.add((Element) nodes.item(i));
        }
        return ret;
    }

    public Type getType() {
        return type;
    }

    public boolean getSupportsSnmp() {
        return supportsSnmp;
    }

    public List<FsmImport> getFsmImportList() {
        return fsmImportList;
    }

    public List<HandlesAgentSysOid> getHandlesAgentSysOidList() {
        return handlesAgentSysOidList;
    }

    public List<BuildDevice> getBuildDeviceList() {
        return buildDeviceList;
    }

    public List<PropertyType> getPropertyTypeList() {
        return propertyTypeList;
    }

    public List<PropertyImplementation> getPropertyImplementationList() {
        return propertyImplementationList;
    }

    public void addPropertyImplementation(PropertyImplementation impl) {
        propertyImplementationList.add(impl);
    }

    public List<ContainerImplementation> getContainerImplementationList() {
        return containerImplementationList;
    }

    public List<TrapDefinition> getTrapDefinitionList() {
        return trapDefinitionList;
    }

    /** The spec's port generation, null when it has none. */
    public PortGeneration getPortGeneration() {
        return portGeneration;
    }
}
