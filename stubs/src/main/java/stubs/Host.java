// Stand-in for the host program: loads one PSM with its spec, hands it a simulated agent and device model, and runs
// commands on it. Usage: java -cp target/classes stubs.Host <module> <device-file> <command>...
package stubs;

import cmf.client.IClientActivator;
import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PsmHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.OfflineBuildInfoBase;
import cmf.psm.v1.moduleif.dto.Oid;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.services.IServiceRegistration;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Host implements IClientModuleContext {

    private static final long AGENT_ID = 1;
    private static final long DEVICE_ID = 1;

    private final StringBuilder out = new StringBuilder();
    private final SimulatedAgent agent;
    private final DeviceModel model = new DeviceModel();
    private final Set<String> activatedPackages = new HashSet<>();
    private Document specDocument;
    private PsmHandlerIf psmHandler;
    private ModelContainer device;

    private Host(SimulatedAgent agent) {
        this.agent = agent;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: stubs.Host <module> <device-file> <command>...");
            System.exit(2);
        }
        System.out.print(run(args[0], Path.of(args[1]), Arrays.copyOfRange(args, 2, args.length)));
    }

    /** Loads the module, runs the commands on the device file and unloads the module; returns what was printed. */
    public static String run(String module, Path deviceFile, String... commands) throws Exception {
        Host host = new Host(new SimulatedAgent(deviceFile));
        String pkg = "cmf.psm.v1.psm." + module + ".src";
        Class<?> activatorClass = Class.forName(pkg + ".ModuleActivator");
        try (InputStream spec = activatorClass.getResourceAsStream("spec.xml")) {
            if (spec == null) {
                throw new IllegalStateException("no spec.xml beside " + activatorClass.getName());
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            host.specDocument = factory.newDocumentBuilder().parse(spec);
        }
        host.activatedPackages.add(pkg);
        IClientActivator activator = (IClientActivator) activatorClass.getDeclaredConstructor().newInstance();
        activator.activate(host);
        List<String> args = Arrays.asList(commands);
        int i = 0;
        while (i < args.size()) {
            int next = i + 1;
            while (next < args.size() && !isCommand(args.get(next))) {
                next++;
            }
            try {
                host.command(args.get(i), args.subList(i + 1, next));
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                host.println(args.get(i) + " failed: " + cause);
            }
            host.agent.nextSample();
            i = next;
        }
        activator.deactivate(host);
        return host.out.toString();
    }

    private static boolean isCommand(String word) {
        return List.of("handles", "build", "get", "set", "trap", "action", "icon", "aggregate", "maciplist", "offline").contains(word);
    }

    private void println(String line) {
        out.append(line).append('\n');
    }

    private void command(String name, List<String> args) throws Exception {
        if (psmHandler == null) {
            println(name + ": no PsmHandler registered");
            return;
        }
        switch (name) {
            case "handles" -> {
                String sysObjectID = agent.getSnmpVal(AGENT_ID, "sysObjectID", "0").getValue();
                println("handlesAgent(" + sysObjectID + ") = " + psmHandler.handlesAgent(AGENT_ID, sysObjectID));
                println("maxHandlesNumber = " + psmHandler.getMaxHandlesNumber());
            }
            case "build" -> {
                build();
                print(device, 0);
                if (agent.getRegisteredMacAddr() != null) {
                    println("agent MAC = " + agent.getRegisteredMacAddr());
                }
                if (agent.getSnmpNameSpaces() != null) {
                    println("agent name spaces = " + agent.getSnmpNameSpaces());
                }
                if (model.getSnmpNameSpaces(DEVICE_ID) != null) {
                    println("device name spaces = " + model.getSnmpNameSpaces(DEVICE_ID));
                }
            }
            case "get" -> {
                ensureBuilt();
                ModelContainer mc = device.search(args.get(0));
                List<ModelContainerContents> added = new ArrayList<>();
                String value;
                if (mc == null) {
                    // a property that the model does not hold: ask for its type on the container it would be in
                    String path = args.get(0);
                    ModelContainer parent = find(path.substring(0, path.lastIndexOf('/') + 1));
                    value = psmHandler.getValue(AGENT_ID, id(parent), path.substring(path.lastIndexOf('/') + 1), null, added);
                } else {
                    value = psmHandler.getValue(AGENT_ID, id(mc), type(mc), null, added);
                    if (value != null) {
                        // a handler that answers through the added list has set the value itself
                        mc.getModelContainerContents().setValue(value);
                    }
                }
                println(args.get(0) + " = " + value);
                for (ModelContainerContents contents : added) {
                    println("  added " + path(model.getModelContainer(contents.getModelContainerId())) + " = " + contents.getValue());
                }
            }
            case "set" -> {
                ModelContainer mc = find(args.get(0));
                psmHandler.setValue(AGENT_ID, id(mc), type(mc), args.get(1));
                println("set " + args.get(0) + " = " + args.get(1));
            }
            case "trap" -> trap(args);
            case "action" -> {
                Map<String, String> values = new LinkedHashMap<>();
                for (String arg : args.subList(2, args.size())) {
                    values.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                }
                ActionParamsBase params = (ActionParamsBase) Class.forName("cmf.psm.v1.moduleif.dto.ActionParams" + args.get(0))
                        .getConstructor(String.class, Map.class).newInstance(args.get(1), values);
                ensureBuilt();
                Object ret = psmHandler.performAction(AGENT_ID, id(device), params);
                println(ret == null ? "no action handler for " + args.get(0) : describe(ret));
            }
            case "icon" -> {
                ensureBuilt();
                println("deviceIconName = " + psmHandler.getDeviceIconName(valueOf("Chassis"), valueOf("Product"), id(device)));
                println("defaultDeviceIconName = " + psmHandler.getDefaultDeviceIconName());
            }
            case "aggregate" -> {
                ensureBuilt();
                // the one implementation (level7_mach) searches the model from this id: the device's model container, as for performAction
                Object info = psmHandler.getAggregateInfo(AGENT_ID, id(device));
                println(info == null ? "no aggregate info" : describe(info));
            }
            case "maciplist" -> {
                ensureBuilt();
                psmHandler.getMacIpAddrList(AGENT_ID, DEVICE_ID, device);
                model.getIpMacAddrEntries().forEach(this::println);
            }
            case "offline" -> {
                ModelContainer offline = psmHandler.buildDeviceOffline(DEVICE_ID, new OfflineBuildInfoBase(
                        Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2))));
                if (offline == null) {
                    println("no offline device");
                } else {
                    print(offline, 0);
                }
            }
            default -> println("unknown command " + name);
        }
    }

    /** buildDevice, registers the tree, then reads every property that has no value yet. */
    private void build() {
        device = psmHandler.buildDevice(AGENT_ID, DEVICE_ID);
        model.addDevice(device, DEVICE_ID, AGENT_ID);
        readValues(device);
    }

    private void readValues(ModelContainer mc) {
        for (ModelContainer child : new ArrayList<>(mc.getChildren())) {
            if (!child.isContainer() && child.getValue() == null) {
                String value = psmHandler.getValue(AGENT_ID, id(child), type(child), null, new ArrayList<>());
                if (value != null) {
                    child.getModelContainerContents().setValue(value);
                }
            }
            readValues(child);
        }
    }

    private void ensureBuilt() {
        if (device == null) {
            build();
        }
    }

    private ModelContainer find(String path) {
        ensureBuilt();
        ModelContainer mc = device.search(path);
        if (mc == null) {
            throw new IllegalArgumentException("no " + path + " in the model");
        }
        return mc;
    }

    private String valueOf(String property) {
        ModelContainer mc = device.getProperty(property);
        return mc == null || mc.getValue() == null ? "" : mc.getValue();
    }

    private void trap(List<String> args) {
        ensureBuilt();
        String what = args.get(0);
        String sysObjectID = agent.getSnmpVal(AGENT_ID, "sysObjectID", "0").getValue();
        Trap trap;
        List<MibVariable> variables = new ArrayList<>();
        for (String arg : args.subList(1, args.size())) {
            String name = arg.substring(0, arg.indexOf('='));
            String instance = name.contains(".") ? name.substring(name.indexOf('.') + 1) : "";
            name = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
            String base = agent.resolveMibName(AGENT_ID, name);
            String oid = (base.isEmpty() ? name : base) + (instance.isEmpty() ? "" : "." + instance);
            variables.add(new MibVariable(name, instance, oid, arg.substring(arg.indexOf('=') + 1)));
        }
        if (what.matches("[0-5]")) {
            int genericId = Integer.parseInt(what);
            trap = new Trap("1.3.6.1.6.3.1.1.5." + (genericId + 1), genericId, 0, new Oid(sysObjectID), variables);
        } else {
            String oid = agent.resolveMibName(AGENT_ID, what);
            Oid trapOid = new Oid(oid.isEmpty() ? what : oid);
            int size = trapOid.getSize();
            boolean v2Style = size > 2 && trapOid.subOid(size - 2, size - 1).getOid().equals("0");
            int specificId = size > 0 && trapOid.subOid(size - 1, size).getOid().matches("\\d+") ? Integer.parseInt(trapOid.subOid(size - 1, size).getOid()) : 0;
            trap = new Trap(trapOid.getOid(), 6, specificId, trapOid.subOid(0, Math.max(0, size - (v2Style ? 2 : 1))), variables);
        }
        Trap ret = psmHandler.handleTrap(AGENT_ID, DEVICE_ID, id(device), trap);
        if (ret == null) {
            println("unhandled");
            return;
        }
        println("message = " + ret.getMessage());
        println("component = " + path(model.getModelContainer(ret.getComponentId())));
        List<String> reload = new ArrayList<>();
        for (Long mcId : ret.getReloadMcList()) {
            reload.add(path(model.getModelContainer(mcId)));
        }
        println("reload = " + String.join(", ", reload));
    }

    private static long id(ModelContainer mc) {
        return mc.getModelContainerContents().getModelContainerId();
    }

    private static String type(ModelContainer mc) {
        return mc.getModelContainerContents().getPropertyType();
    }

    private static String node(ModelContainer mc) {
        String instance = mc.getModelContainerContents().getInstance();
        return type(mc) + (instance == null ? "" : "[" + instance + "]");
    }

    /** The path of a model node from the device root, "none" for no node. */
    private static String path(ModelContainer mc) {
        if (mc == null) {
            return "none";
        }
        if (mc.getParent() == null) {
            return "/";
        }
        String path = "";
        for (; mc.getParent() != null; mc = mc.getParent()) {
            path = "/" + node(mc) + path;
        }
        return path;
    }

    private void print(ModelContainer mc, int depth) {
        String value = mc.getValue();
        String icon = mc.getModelContainerContents().getIconName();
        println("  ".repeat(depth) + node(mc) + (mc.isContainer() && value == null ? "" : " = " + value)
                + (icon == null ? "" : " (icon " + icon + ")"));
        for (ModelContainer child : mc.getChildren()) {
            print(child, depth + 1);
        }
    }

    /** The object's non-static fields, base class first, as "name=value" lines; a list gives a "name[i]=element" line per element. */
    private static String describe(Object o) throws IllegalAccessException {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<String> lines = new ArrayList<>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(o);
                if (value instanceof List<?> list && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        lines.add(field.getName() + "[" + i + "]=" + list.get(i));
                    }
                } else {
                    lines.add(field.getName() + "=" + value);
                }
            }
        }
        return String.join("\n", lines);
    }

    @Override
    public Object getSpecDocument() {
        return specDocument;
    }

    @Override
    public Object findInfrastructure(String interfaceName) {
        if (interfaceName.equals(AgentHandlerIf.class.getName())) {
            return agent;
        }
        return interfaceName.equals(DeviceHandlerIf.class.getName()) ? model : null;
    }

    @Override
    public void exportInfrastructure(String interfaceName) {
    }

    /** Creates the class with its (AgentHandlerIf, DeviceHandlerIf) constructor, activating its package's module first. */
    @Override
    public Object importInstance(String className) {
        try {
            Class<?> c = Class.forName(className);
            String pkg = c.getPackageName();
            if (activatedPackages.add(pkg)) {
                try {
                    ((IClientActivator) Class.forName(pkg + ".ModuleActivator").getDeclaredConstructor().newInstance()).activate(this);
                } catch (ClassNotFoundException e) {
                    // a package without a module activator
                }
            }
            return c.getConstructor(AgentHandlerIf.class, DeviceHandlerIf.class).newInstance(agent, model);
        } catch (ReflectiveOperationException e) {
            println("cannot import " + className + ": " + e);
            return null;
        }
    }

    @Override
    public IServiceRegistration registerService(String interfaceName, Object service) {
        psmHandler = (PsmHandlerIf) service;
        println("registered " + interfaceName + ": " + service.getClass().getName());
        return () -> {
            psmHandler = null;
            println("unregistered " + interfaceName);
        };
    }
}
