/*
 * Base class for device-support modules: it reads a spec document into a Psm, collects the
 * property and action handlers that the spec imports, and answers the host's questions about
 * agents, properties, traps, icons and actions. handlesAgent decides whether the module takes an
 * agent by matching its sysObjectID, and possibly one extra SNMP value, against the spec's
 * entries, remembering an image and a vendor per agent IP address. buildDevice then builds a
 * ModelContainer tree in fixed steps, running spec builders, the PropertyRequester handler,
 * subclass hooks and port generation from the SNMP interface table. getValue, setValue and
 * handleTrap first try spec-declared implementations or built-in trap rules, then the imported
 * handlers in order.
 */
package cmf.psm.v1.moduleabstract;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.ActionHandlerIf;
import cmf.psm.v1.moduleif.ActionIdentity;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.PsmHandlerIf;
import cmf.psm.v1.moduleif.dto.ActionParamsBase;
import cmf.psm.v1.moduleif.dto.ActionRetValsBase;
import cmf.psm.v1.moduleif.dto.AggregateInfo;
import cmf.psm.v1.moduleif.dto.BuildDevice;
import cmf.psm.v1.moduleif.dto.ContainerImplementation;
import cmf.psm.v1.moduleif.dto.FsmImport;
import cmf.psm.v1.moduleif.dto.HandlesAgentSysOid;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModbusDeviceIdentity;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.OfflineBuildInfoBase;
import cmf.psm.v1.moduleif.dto.PortGeneration;
import cmf.psm.v1.moduleif.dto.PortMapping;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Psm;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;
import cmf.psm.v1.spec.PsmSpecifics;
import cmf.psm.v1.spec.conf.PsmConfigPsm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AbstractPsmHandler is the default abstract class of a module. A module is implemented by inheriting from this class. Abstract methods of this class
 * must be overridden in the module implementation.
 *
 */
public abstract class AbstractPsmHandler<BDD_TYPE extends BuildDeviceBaseData> implements PsmHandlerIf, PropertyTypeBrowser {

  /**
   * Handle limits returned by getMaxHandlesNumber for each PSM type; the two protected values are
   * for subclasses that override that method.
   */
  private static final int MAX_HANDLES_NUMBER_UNKNOWN = 0;
  protected static final int MAX_HANDLES_NUMBER_SWITCH = 100;
  protected static final int MAX_HANDLES_NUMBER_GENERIC_3RD_PARTY = 150;
  private static final int MAX_HANDLES_NUMBER_GENERATOR = 200;
  private static final int MAX_HANDLES_NUMBER_BUILTIN = 300;

  /**
   * Infrastructure services looked up by interface name in the constructor; every SNMP, Modbus and
   * device-model call in this class goes through them.
   */
  protected final AgentHandlerIf agentHandler;
  protected final DeviceHandlerIf deviceHandler;
  protected final Psm psm;
  /**
   * Imported and added property handlers, kept in insertion order; getValue and handleTrap stop at
   * the first non-null answer, so an earlier handler wins over a later one. The PropertyRequester
   * is taken out of this list.
   */
  private final List<PropertyHandlerIf> listPropertyHandler = new ArrayList<>();
  /**
   * Handler whose simple class name is "PropertyRequester"; it serves the spec's property
   * implementations, container implementations and trap definitions. It stays null if no import
   * has that name.
   */
  protected PropertyHandlerIf propertyRequester = null;
  /**
   * Keyed by action identity; adding a handler with an identity already present replaces the
   * earlier one.
   */
  protected final Map<ActionIdentity, ActionHandlerIf> actionHandlers = new HashMap<>();
  /**
   * Image of the most recently matched spec entry, for any agent; getDeviceIconName falls back to
   * it when no image is stored for the device's IP address.
   */
  private String defaultIconBasedOnSysOid;
  /**
   * Both maps are filled by handlesAgent and keyed by agent IP address; getDeviceIconName reads
   * the image map and initVendorName reads the vendor map.
   */
  private final Map<String, String> agentIpAddrImageMap = new HashMap<>();
  private final Map<String, String> agentIpAddrVendorMap = new HashMap<>();
  protected static final Logger LOGGER = Logger.getLogger(AbstractPsmHandler.class.getName());
  /**
   * Characters that switch the extra device-id check in handlesAgent from exact comparison to
   * pattern matching.
   */
  protected static final String[] acceptedWildcards = new String[]{"*"};

  /**
   * Constructor. Imports all Psm Handler objects that are implemented in corresponding generated classes.
   *
   * @param clientModuleContext Client module context
   */
  @SuppressWarnings("LeakingThisInConstructor")
  protected AbstractPsmHandler(IClientModuleContext clientModuleContext) {
    // The Psm must exist before the loops below, because they read its import list and
    // addPropertyImplementations writes into it.
    psm = new Psm((PsmConfigPsm) new PsmSpecifics().analyzeDocument(clientModuleContext.getSpecDocument()));

    agentHandler = (AgentHandlerIf) clientModuleContext.findInfrastructure(AgentHandlerIf.class.getName());
    deviceHandler = (DeviceHandlerIf) clientModuleContext.findInfrastructure(DeviceHandlerIf.class.getName());

    // Re-exports the two infrastructure interfaces found above through the same context.
    clientModuleContext.exportInfrastructure(AgentHandlerIf.class.getName());
    clientModuleContext.exportInfrastructure(DeviceHandlerIf.class.getName());

    // Each import is instantiated by class name. An object implementing PropertyHandlerIf goes
    // only to the property list, even if it is also an action handler; objects that implement
    // neither are dropped.
    for (FsmImport fsm : psm.getFsmImportList()) {
      if (fsm != null) {

        Object o = clientModuleContext.importInstance(fsm.getClassName());

        if (o instanceof PropertyHandlerIf) {
          listPropertyHandler.add((PropertyHandlerIf) o);
        } else if (o instanceof ActionHandlerIf) {
          actionHandlers.put(((ActionHandlerIf) o).getActionIdentity(), (ActionHandlerIf) o);
        }
      }
    }

    // set propertyRequester and remove it from the list
    for (PropertyHandlerIf propertyHandlerIf : listPropertyHandler) {
      // Matched by simple class name only; if several imports share that name, the last one in the
      // list becomes the requester.
      if (propertyHandlerIf.getClass().getSimpleName().equals("PropertyRequester")) {
        propertyRequester = propertyHandlerIf;
      }
    }

    if (propertyRequester != null) {
      // Removing the requester keeps it out of the generic handler loops and out of the
      // registration below, so only it is reached through spec-declared implementations.
      listPropertyHandler.remove(propertyRequester);
    }

    // Runs after the requester was removed, so only the remaining handlers contribute property
    // implementations to the Psm.
    for (PropertyHandlerIf propertyHandlerIf : listPropertyHandler) {
      addPropertyImplementations(propertyHandlerIf);
    }
  }

  /**
   * Adds a property handler.
   *
   * @param propertyHandler Property handler
   */
  protected final void addPropertyHandler(PropertyHandlerIf propertyHandler) {
    // The handler goes to the end of the list, so it is consulted after every handler imported in
    // the constructor.
    listPropertyHandler.add(propertyHandler);
    addPropertyImplementations(propertyHandler);
  }

  /**
   * Adds an action handler.
   *
   * @param actionHandler Action handler
   */
  protected final void addActionHandler(ActionHandlerIf actionHandler) {
    // A handler whose identity is already registered replaces the existing one in performAction.
    actionHandlers.put(actionHandler.getActionIdentity(), actionHandler);
  }

  /**
   * Only handlers derived from AbstractPropertyHandler contribute implementations; a null list
   * adds nothing. Each implementation is appended to the Psm, which makes getValue and setValue
   * route that property name to the requester.
   */
  private void addPropertyImplementations(PropertyHandlerIf propertyHandler) {
    // we currently support only property handlers based on AbstractPropertyHandler
    if (propertyHandler instanceof AbstractPropertyHandler) {
      List<PropertyImplementation> list = ((AbstractPropertyHandler) propertyHandler).getListPropertyImplementation();

      if (list != null) {
        for (PropertyImplementation propertyImplementation : list) {
          psm.addPropertyImplementation(propertyImplementation);
        }
      }
    }
  }

  @Override
  public Psm getPsm() {
    return psm;
  }

  /**
   * Maps the PSM type to its limit, e.g. a Generator PSM gets 200 and an Unknown one 0. Any type
   * without a case here throws, so modules of such a type must override this method.
   */
  public int getMaxHandlesNumber() {

    switch (psm.getType()) {
      case Unknown:
        return MAX_HANDLES_NUMBER_UNKNOWN;
      case BuiltIn:
        return MAX_HANDLES_NUMBER_BUILTIN;
      case Generator:
        return MAX_HANDLES_NUMBER_GENERATOR;
      case Generic3rdParty:
        return MAX_HANDLES_NUMBER_GENERIC_3RD_PARTY;
      default:
        throw new IllegalArgumentException("Generic PSMs must override this method");
    }
  }

  @Override
  public boolean handlesAgent(long agentId, String sysObjectID) {

    // A null or empty sysObjectID is never handled, and no spec entry is consulted.
    if (sysObjectID == null) {
      return false;
    }

    if (sysObjectID.isEmpty()) {
      return false;
    }

    // Entries are tried in spec order and the first one that matches returns true, so later
    // entries never set the image or vendor for that agent.
    for (HandlesAgentSysOid handlesAgentSysOid : psm.getHandlesAgentSysOidList()) {
      // Additional device id check
      if (handlesAgentSysOid.getAddDevIdMibVariable() == null) {
        // check sysoid
        String handledOid = handlesAgentSysOid.getSysOid();

        // explicitly handle sysOids that only match beginnings
        if (handledOid.endsWith(".")) {
          if (!sysObjectID.startsWith(handledOid)) {
            continue;
          }
        } else if (!sysObjectID.equals(handledOid)) {
          continue;
        }

        // Image and vendor are stored under the agent's IP address for later icon and vendor
        // lookups; the vendor is only written when the entry has one, so a vendor stored earlier
        // for that IP is kept otherwise.
        setDefaultIcon(handlesAgentSysOid);

        agentIpAddrImageMap.put(agentHandler.getIpAddr(agentId), handlesAgentSysOid.getImage());
        if (handlesAgentSysOid.getVendor() != null) {
          agentIpAddrVendorMap.put(agentHandler.getIpAddr(agentId), handlesAgentSysOid.getVendor());
        }
        return true;

      } else {

        // Perform custom checks if addDevIdMibVariable is specified
        // check sysoid
        String handledOid = handlesAgentSysOid.getSysOid();

        // explicitly handle sysOids that only match beginnings
        if (handledOid.endsWith(".")) {
          if (!sysObjectID.startsWith(handledOid)) {
            continue;
          }
        } else if (!sysObjectID.equals(handledOid)) {
          continue;
        }

        boolean sysOidMatch = true;

        String customMibValue = handlesAgentSysOid.getAddDevIdMibVariable();
        String customInstance = handlesAgentSysOid.getAddDevIdInstance();
        // Reads the configured MIB variable from the agent so it can be compared with the value
        // given in the spec.
        String customMibVarValue = agentHandler.getSnmpVal(agentId, customMibValue, customInstance).getValue();
        String psmCustomMibVarValue = handlesAgentSysOid.getAddDevIdValue();

        Pattern pattern;
        Matcher matcher;
        boolean useWildCards = false;
        // A single '*' anywhere in the configured value selects pattern matching below.
        for (String wildCard : acceptedWildcards) {
          if (psmCustomMibVarValue.contains(wildCard)) {
            useWildCards = true;
            break;
          }
        }

        if (!useWildCards) {
          // Do simple comparison without wildcards
          if (sysOidMatch && customMibVarValue.equals(psmCustomMibVarValue)) {
            agentIpAddrImageMap.put(agentHandler.getIpAddr(agentId), handlesAgentSysOid.getImage());
            if (handlesAgentSysOid.getVendor() != null) {
              agentIpAddrVendorMap.put(agentHandler.getIpAddr(agentId), handlesAgentSysOid.getVendor());
            }
            setDefaultIcon(handlesAgentSysOid);
            return true;
          }
        } else {
          // Use pattern matching
          psmCustomMibVarValue = psmCustomMibVarValue.replaceAll("\\*", ".*");
          pattern = Pattern.compile(psmCustomMibVarValue);
          matcher = pattern.matcher(customMibVarValue);

          if (sysOidMatch && matcher.find()) {
            agentIpAddrImageMap.put(agentHandler.getIpAddr(agentId), handlesAgentSysOid.getImage());
            if (handlesAgentSysOid.getVendor() != null) {
              agentIpAddrVendorMap.put(agentHandler.getIpAddr(agentId), handlesAgentSysOid.getVendor());
            }
            setDefaultIcon(handlesAgentSysOid);
            return true;
          }
        }
      }
    }
    return false;

  }

  private void setDefaultIcon(HandlesAgentSysOid handlesAgentSysOid) {
    // Overwritten on every match, so the default icon follows the last agent that matched.
    defaultIconBasedOnSysOid = handlesAgentSysOid.getImage();
  }

  @SuppressWarnings("unchecked")
  protected BDD_TYPE createDeviceData() {
    // Spec port generation turns off the default ifTable-based generation in buildPorts and copies
    // the generator settings into the device data.
    BDD_TYPE ret = (BDD_TYPE) new BuildDeviceBaseData();
    PortGeneration portGen = psm.getPortGeneration();
    if (portGen != null) {
      ret.psmGen_defaultPortGeneration = false;
      ret.psmGen_generatePorts = portGen.isGeneratePorts();
      ret.psmGen_generateModules = portGen.isGenerateModules();
      ret.psmGen_portsPerModule = portGen.getPortsPerModule();
      ret.psmGen_maxIfIndex = portGen.getMaxIfIndex();
      // Each spec port mapping becomes an IfPortMapping used by the generator port and module
      // number lookups.
      for (PortMapping pm : portGen.getPortMappingList()) {
        ret.psmGen_portMappingList.add(new BuildDeviceBaseData.IfPortMapping(pm.getIfIndex(), pm.getModuleNumber(), pm.getPortNumber()));
      }
      if (!ret.psmGen_portMappingList.isEmpty()) {
        // With explicit mappings, -1 means no ifIndex cutoff in buildPsmGeneratorDefinedPorts,
        // since only mapped interfaces get ports anyway.
        ret.psmGen_maxIfIndex = -1;
      }
    }
    return ret;
  }

  /**
   * Hook for SNMP name spaces; an empty result makes buildDevice skip setSnmpNameSpaces.
   */
  protected String getSnmpNameSpaces() {
    return "";
  }

  /**
   * Subclass hook run after sysObjectID is read and before the Modbus product fallback and the
   * device container are created, so values set here decide the Vendor, Product and Chassis
   * properties and the port generation settings.
   */
  protected abstract void initDeviceData(final BDD_TYPE deviceData);

  protected final void initVendorName(final BDD_TYPE deviceData) {
    // Vendor source order: the vendor stored by handlesAgent for this IP, then the sysObjectID
    // prefix table, then the Modbus identity, which is only read while the name is still null or
    // empty.
    String ipAddr = agentHandler.getIpAddr(deviceData.agentId);
    if (agentIpAddrVendorMap.containsKey(ipAddr)) {
      deviceData.vendorName = agentIpAddrVendorMap.get(ipAddr);
      return;
    }

    if (deviceData.sysObjectID != null) {
      deviceData.vendorName = getVendorName(deviceData.sysObjectID);
    }

    if (deviceData.vendorName == null || deviceData.vendorName.isEmpty()) {
      // Reads the Modbus TCP device identity; a null identity or null vendor leaves vendorName as
      // it was.
      ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(deviceData.agentId, true);
      if (identity != null) {
        if (identity.getVendorName() != null) {
          deviceData.vendorName = identity.getVendorName();
        }
      }
    }
  }

  /**
   * Maps a sysObjectID by prefix; the first matching prefix wins, so the longer 248.100 prefix
   * must stay ahead of the shorter 248 prefix, which would also match it. An unknown prefix gives
   * "", which initVendorName treats as missing.
   */
  public static String getVendorName(String sysObjectID) {

    if (sysObjectID.startsWith("1.3.6.1.4.1.248.100.")) {
      return "Hirschmann IT";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.248.")) {
      return "Hirschmann";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.553.")) {
      return "GarrettCom";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.13248.")) {
      return "General Electric";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.3833.")) {
      return "Schneider Electric";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.17268.")) {
      return "ABB Switzerland Ltd.";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.32405.")) {
      return "Selectron Systems AG";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.95.")) {
      return "Rockwell";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.4196.")) {
      return "Siemens";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.31127.")) {
      return "Emerson";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.9.")) {
      return "Cisco";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.34081.")) {
      return "INSYS";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.5597.")) {
      return "Meinberg";
    } else if (sysObjectID.startsWith("1.3.6.1.4.1.43194.")) {
      return "ABB Oy";
    } else {
      return "";
    }
  }

  /**
   * Sets the same name spaces on both the agent and the device.
   */
  protected void setSnmpNameSpaces(BDD_TYPE deviceData, String nameSpaces) {
    agentHandler.setSnmpNameSpaces(deviceData.agentId, nameSpaces);
    deviceHandler.setSnmpNameSpaces(deviceData.deviceId, nameSpaces);
  }

  @Override
  public ModelContainer buildDevice(long agentId, long deviceId) {
    // Device data is created with the spec's port generation settings before the ids are set.
    BDD_TYPE deviceData = createDeviceData();
    deviceData.agentId = agentId;
    deviceData.deviceId = deviceId;

    // Name spaces are applied before the sysObjectID read and before initDeviceData.
    deviceData.nameSpaces = getSnmpNameSpaces();
    if (!deviceData.nameSpaces.isEmpty()) {
      setSnmpNameSpaces(deviceData, deviceData.nameSpaces);
    }

    if (psm.getSupportsSnmp()) {
      // sysObjectID is read only for PSMs that support SNMP; otherwise it stays as created.
      deviceData.sysObjectID = agentHandler.getSnmpVal(agentId, "sysObjectID", "0").getValue();
    }

    initDeviceData(deviceData);

    // Falls back to the Modbus product code when the product name is null, empty or "Unknown"; a
    // null identity or product code leaves it unchanged.
    if (deviceData.productName == null || deviceData.productName.isEmpty() || deviceData.productName.equals("Unknown")) {
      ModbusDeviceIdentity identity = agentHandler.modbusTcpReadDeviceIdentity(agentId, true);

      if (identity != null) {
        if (identity.getProductCode() != null) {
          deviceData.productName = identity.getProductCode();
        }
      }
    }

    // The root container always gets Structure=New; Vendor, Product and Chassis are only added
    // when non-empty.
    deviceData.device = new ModelContainer("Device");
    deviceData.device.addPropertyWithValue("Structure", "New");

    if (deviceData.vendorName != null && !deviceData.vendorName.isEmpty()) {
      deviceData.device.addPropertyWithValue("Vendor", deviceData.vendorName);
    }
    if (deviceData.productName != null && !deviceData.productName.isEmpty()) {
      deviceData.device.addPropertyWithValue("Product", deviceData.productName);
    }
    if (deviceData.chassisName != null && !deviceData.chassisName.isEmpty()) {
      deviceData.device.addPropertyWithValue("Chassis", deviceData.chassisName);
    }

    // Fixed build order: First builders and properties, Start builders, spec containers, Start
    // properties, the subclass buildDevice hook, modules and ports, then PortsGenerated builders
    // and properties. Containers are built before Start properties, and the last step runs after
    // ports exist.
    runBuilder(BuildDevice.Step.First, deviceData);
    buildPropertyRequesterProperties(PropertyImplementation.Step.First, deviceData);
    runBuilder(BuildDevice.Step.Start, deviceData);
    buildPropertyRequesterContainers(deviceData);
    buildPropertyRequesterProperties(PropertyImplementation.Step.Start, deviceData);
    buildDevice(deviceData);
    // An exception in module or port generation is logged and swallowed, so the PortsGenerated
    // steps still run on whatever tree was built.
    try {
      buildModules(deviceData);
      buildPorts(deviceData);
    } catch (Exception ex) {
      Logger.getLogger(AbstractPsmHandler.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
    }

    runBuilder(BuildDevice.Step.PortsGenerated, deviceData);
    buildPropertyRequesterProperties(PropertyImplementation.Step.PortsGenerated, deviceData);

    return deviceData.device;
  }

  /**
   * Subclass hook, called after the Start properties and before modules and ports; empty by
   * default.
   */
  protected void buildDevice(BDD_TYPE deviceData) {
  }

  @Override
  public ModelContainer buildDeviceOffline(long deviceId, OfflineBuildInfoBase buildInfo) {
    // Offline building is not supported by default and returns no container.
    return null;
  }

  /**
   * Subclass hook; buildPorts attaches ports only to Module containers whose instance is
   * myBoardDisplayPrefix plus the module number, so this is where such modules must be created.
   */
  protected void buildModules(BDD_TYPE deviceData) {
  }

  @Override
  public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {

    // Resolves device to agent to IP address, -1 meaning not found at each step; without a stored
    // image it returns the last matched default, which may come from another agent or be null if
    // nothing matched yet.
    long deviceId = deviceHandler.getDeviceId(deviceMcId);
    if (deviceId != -1) {
      long agentId = deviceHandler.getAgentId(deviceId);
      if (agentId != -1) {
        String ipAddr = agentHandler.getIpAddr(agentId);
        if (agentIpAddrImageMap.containsKey(ipAddr)) {
          return agentIpAddrImageMap.get(ipAddr);
        }
      }
    }

    return defaultIconBasedOnSysOid;
  }

  @Override
  public String getDefaultDeviceIconName() {
    // No default icon by default.
    return null;
  }

  /**
   * Returns the value of a requested property.
   *
   * @param agentId Agent id
   * @param modelContainerID Id of the containing model container
   * @param propertyType Property type
   * @param trap The trap received by the PSM manager for the agent
   * @param addValueList Additional information
   * @return Value of the requested property
   */
  @Override
  public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList) {

    // IpAddress is answered from the agent handler without consulting any handler.
    if (propertyType.equals("IpAddress")) {
      return agentHandler.getIpAddr(agentId);
    }

    // A property declared by a spec implementation goes to the requester and its result is
    // returned even if null, so the generic handlers are not asked.
    for (PropertyImplementation propertyImpl : psm.getPropertyImplementationList()) {
      if (propertyType.equals(propertyImpl.getPropertyName())) {
        return propertyRequester.getValue(agentId, modelContainerID, propertyType, trap, addValueList, propertyImpl);
      }
    }

    // Handlers are asked in list order and the first non-null value wins; an exception is logged
    // unless a TimeoutException is in its cause chain, and the loop goes on to the next handler.
    for (PropertyHandlerIf propertyhandler : listPropertyHandler) {

      String ret = null;

      try {
        ret = propertyhandler.getValue(agentId, modelContainerID, propertyType, trap, addValueList, null);
      } catch (Exception e) {
        if (!isCausedBy(e, TimeoutException.class)) {
          System.err.println(agentHandler.getIpAddr(agentId) + " getValue error for " + propertyType);
          e.printStackTrace();
        }
      }
      if (ret != null) {
        return ret;
      }
    }

    return null;
  }

  /**
   * Sets the value of a requested property.
   *
   * @param agentId Agent id
   * @param modelContainerID Id of the containing model container
   * @param propertyType Property type
   * @param value Value to set
   */
  @Override
  public void setValue(long agentId, long modelContainerID, String propertyType, String value) {

    // Unlike getValue this does not stop at a match: the requester is called for each matching
    // implementation, and then every generic handler is called too.
    for (PropertyImplementation propertyImpl : psm.getPropertyImplementationList()) {
      if (propertyType.equals(propertyImpl.getPropertyName())) {
        propertyRequester.setValue(agentId, modelContainerID, propertyType, value, propertyImpl);
      }
    }

    for (PropertyHandlerIf propertyhandler : listPropertyHandler) {
      try {
        // Each handler gets every set request and must ignore property types it does not own;
        // failures are logged unless caused by a timeout and do not stop the loop.
        propertyhandler.setValue(agentId, modelContainerID, propertyType, value, null);
      } catch (Exception e) {
        if (!isCausedBy(e, TimeoutException.class)) {
          System.err.println(agentHandler.getIpAddr(agentId) + " setValue error for " + propertyType);
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {

    // Generic id 0 (cold start) and 1 (warm start) are handled the same way apart from the
    // message: reload uptime, reachability properties and the device itself, and clear the
    // device's dictionary values.
    if (trap.getGenericId() == 0) {
      trap.setMessage("${PSM_TRAP_COLD_START}");
      trap.setComponentId(deviceModelContainerId);
      trap.addReloadMc(deviceHandler.searchModelContainerId(deviceModelContainerId, "/SystemUptime"));
      trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "ProtocolReachability"));
      trap.addReloadMc(deviceModelContainerId);
      deviceHandler.removeAllDictValues(deviceId);
      return trap;
    }
    if (trap.getGenericId() == 1) {
      trap.setMessage("${PSM_TRAP_WARM_START}");
      trap.setComponentId(deviceModelContainerId);
      trap.addReloadMc(deviceHandler.searchModelContainerId(deviceModelContainerId, "/SystemUptime"));
      trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "ProtocolReachability"));
      trap.addReloadMc(deviceModelContainerId);
      deviceHandler.removeAllDictValues(deviceId);
      return trap;
    }

    // Generic id 4 appends the first trap variable as the IP address when the trap has at least
    // one variable.
    if (trap.getGenericId() == 4) {
      String message = "${PSM_TRAP_AUTHENTICATION_FAILURE}";
      trap.setComponentId(deviceModelContainerId);
      if (trap.getNumVariables() >= 1) {
        String reasonIpAddr = trap.getValue(0);
        message = message + ", ${IP_ADDRESS}: " + reasonIpAddr;
      }
      trap.setMessage(message);
      return trap;
    }

    // handle special generic traps
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "newRoot"))) {
      trap.setMessage("PSM_TRAP_STP_NEWROOT");
      trap.setComponentId(deviceModelContainerId);
      return trap;
    }
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "topologyChange"))) {
      trap.setMessage("PSM_TRAP_STP_TOPOLOGY_CHANGE");
      trap.setComponentId(deviceModelContainerId);
      trap.addReloadMcList(deviceHandler.getPropertyIdList(deviceModelContainerId, "PortRedundancy"));
      return trap;
    }
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "risingAlarm"))) {
      trap.setMessage("PSM_TRAP_RMON_RISING_ALARM");
      trap.setComponentId(deviceModelContainerId);
      return trap;
    }
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "fallingAlarm"))) {
      trap.setMessage("PSM_TRAP_RMON_FALLING_ALARM");
      trap.setComponentId(deviceModelContainerId);
      return trap;
    }

    // Handlers run before the spec trap definitions; the first non-null result wins, so a handler
    // can take a trap before the requester sees it.
    for (PropertyHandlerIf propertyhandler : listPropertyHandler) {
      Trap ret = propertyhandler.handleTrap(agentId, deviceId, deviceModelContainerId, trap, null);
      if (ret != null) {
        return ret;
      }
    }

    // The requester is called once per trap definition until one returns a result.
    for (TrapDefinition trapDefinition : psm.getTrapDefinitionList()) {
      Trap ret = propertyRequester.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
      if (ret != null) {
        return ret;
      }
    }

    // Link down and link up come last, so handlers and spec definitions can replace these
    // messages; the first trap variable is shown as the interface.
    if (trap.getGenericId() == 2) {
      trap.setMessage("${PSM_TRAP_LINK_DOWN}, ${PSM_INTERFACE}: " + trap.getValue(0));
      trap.setComponentId(deviceModelContainerId);
      return trap;
    }
    if (trap.getGenericId() == 3) {
      trap.setComponentId(deviceModelContainerId);
      trap.setMessage("${PSM_TRAP_LINK_UP}, ${PSM_INTERFACE}: " + trap.getValue(0));
      return trap;
    }
    // Null means the trap was not handled.
    return null;
  }

  /**
   * Returns the first parent of a property type. If a property has more than one parent, only the first one is returned.
   *
   * @param type Property type
   * @return Parent property type
   */
  public PropertyType getParent(PropertyType type) {
    // The parent list is comma separated and only its first entry is used, e.g. "A,B" gives the
    // type named A; null if that name is not in the type list.
    return getPropertyType(type.getParentList().split(",")[0]);
  }

  /**
   * Builds ports with ifIndex info.
   *
   * @param deviceData Device data
   */
  protected void buildPorts(BDD_TYPE deviceData) {
    // Ports come from SNMP interface data, so non-SNMP PSMs get none here.
    if (!psm.getSupportsSnmp()) {
      return;
    }

    // Spec port generation replaces the default algorithm entirely.
    if (!deviceData.psmGen_defaultPortGeneration) {
      buildPsmGeneratorDefinedPorts(deviceData);
      return;
    }

    // Column order sets the value indexes used below: 0 is ifType, 1 is ifPhysAddress. Sorting by
    // column 1 orders interfaces by MAC address before serial numbers are assigned.
    MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{"ifType", "ifPhysAddress", "ifDescr"});
    if (deviceData.createSerialPortNumbersSortedByPortMacAddress) {
      Collections.sort(ifTable.getList(), new MibVariableList.MibVariableListComparator(1));
    }
    deviceData.device.addPropertyWithValue("PortsPerModule", "" + deviceData.portsPerModule);

    boolean portsIgnoreWlanInterfaces = false;

    // Map from ifIndex to bridge port number. A non-positive or repeated ifIndex clears it and
    // stops, so bridge numbering is used for all interfaces or none.
    HashMap<Integer, Integer> dictDot1dMap = new HashMap<Integer, Integer>();
    MibTable dot1dTable = agentHandler.getSnmpTable(deviceData.agentId, "dot1dBasePortIfIndex");

    for (MibVariableList dot1dBasePortIfIndex : dot1dTable.getMibVarLists()) {
      // The bridge port number is the last OID component of the row.
      Integer dot1dPortNumber = Integer.valueOf(dot1dBasePortIfIndex.getOidFromEnd(0, 1));
      Integer keyIfIndex = dot1dBasePortIfIndex.getIntValue(0);

      if (keyIfIndex <= 0 || dictDot1dMap.containsKey(keyIfIndex)) {
        dictDot1dMap.clear();
        break;
      }
      dictDot1dMap.put(keyIfIndex, dot1dPortNumber);
    }

    boolean supportsDot1d = !dictDot1dMap.isEmpty();

    MibTable ifXTable = null;
    try {
      // A failed ifName read is logged and treated like a device without ifName data.
      ifXTable = agentHandler.getSnmpTable(deviceData.agentId, "ifName");
    } catch (Exception ex) {
      Logger.getLogger(AbstractPsmHandler.class.getName()).log(Level.WARNING, "ifXTable error in AbstractPsmHandler: {0}", ex.getMessage());
    }
    boolean supportsIfX = ifXTable != null && ifXTable.size() > 0;

    // Sorting by MAC implies serial numbering; serial numbers and DSL numbers both start at 1.
    boolean createSerialPortNumbers = deviceData.createSerialPortNumbers || deviceData.createSerialPortNumbersSortedByPortMacAddress;
    int serialPortNumber = 1;
    int portNumber = 0;
    int dslPortNumber = 1;
    String portInstance = "";
    List<String> processedMacs = new ArrayList<>();

    for (MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
      int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
      int ifType = ifTableEntry.getIntValue(0);
      String macString = ifTableEntry.getValue(1);
      boolean createDslPort = false;

      // DSL interfaces are checked first and bypass all port-number and MAC rules below.
      if (checkCreateDslPortForInterface(ifIndex, ifType, deviceData)) {
        createDslPort = true;
      } else if (checkCreatePortForInterface(ifIndex, ifType, deviceData)) {

        if (!(portsIgnoreWlanInterfaces && ifType == 71)) {

          // An ifIndex above a non-negative maxPortNumber ends the whole loop unless serial
          // numbering is on, so later rows are not examined.
          if (ifIndex > deviceData.maxPortNumber && deviceData.maxPortNumber >= 0 && !createSerialPortNumbers) {
            break;
          }

          // With one port per MAC, a repeated MAC address is skipped; a null MAC is never
          // recorded, so it never causes a skip.
          if (deviceData.generatePortsCreateOnlyOnePortPerMacAddress) {
            if (processedMacs.contains(macString)) {
              continue;
            }
          }

          if (macString != null) {
            processedMacs.add(macString);
          }

          // Numbering strategies in priority order: bridge port numbers (only with portsPerModule
          // 0, and interfaces missing from the bridge table get no port), ifName as instance,
          // serial numbers, then ifIndex arithmetic.
          if (deviceData.generatePortsFromDot1dPortTable && supportsDot1d && deviceData.portsPerModule == 0) {
            if (!dictDot1dMap.containsKey(ifIndex)) {
              continue;
            }
            portNumber = dictDot1dMap.get(ifIndex);
            portInstance = Integer.toString(portNumber);
          } else if (deviceData.createPortInstanceFromIfxName && supportsIfX) {
            // The ifName row whose instance equals this ifIndex gives the instance; if several
            // match, the last one wins.
            for (MibVariableList mibVarList : ifXTable.getMibVarLists()) {
              if (mibVarList.getInstance(0).equals(Integer.toString(ifIndex))) {
                portInstance = mibVarList.getValue(0);
              }
            }

            if (supportsDot1d && dictDot1dMap.containsKey(ifIndex)) {
              portNumber = dictDot1dMap.get(ifIndex);
            } else {
              portNumber = getPortNumber(ifIndex, deviceData.portsPerModule);
            }
          } else if (createSerialPortNumbers) {
            // The n-th accepted interface gets port n; once that exceeds a non-negative
            // maxPortNumber the loop ends.
            portNumber = serialPortNumber++;
            portInstance = Integer.toString(portNumber);
            if (portNumber > deviceData.maxPortNumber && deviceData.maxPortNumber >= 0 && createSerialPortNumbers) {
              break;
            }
          } else {
            // Interfaces inside the fixed module use their ifIndex directly as port number.
            if (deviceData.hasFixModules && ifIndex <= deviceData.portsPerFixedModule) {
              portNumber = ifIndex;
            } else {
              portNumber = getPortNumber(ifIndex, deviceData.portsPerModule);
            }
            portInstance = Integer.toString(portNumber);
          }
        } else {
          continue;
        }
      } else {
        continue;
      }
      // E.g. portsPerModule 8 and ifIndex 10 gives module 2; with a fixed module of 4 ports the
      // three-argument version gives ((10-1-4)/8)+2 = 2.
      int moduleNumber = getModuleNumber(ifIndex, deviceData.portsPerModule);
      if (deviceData.hasFixModules) {
        moduleNumber = getModuleNumber(ifIndex, deviceData.portsPerModule, deviceData.portsPerFixedModule);
      }

      // Null when buildModules did not create this module.
      ModelContainer m = deviceData.device.getContainerWithInstance("Module", "" + deviceData.myBoardDisplayPrefix + moduleNumber);
      ModelContainer port;

      if (createDslPort) {
        // DSL ports hang directly on the device and are numbered in order found, ignoring ifIndex.
        port = deviceData.device.addContainerWithInstance("DslPort", "" + dslPortNumber++);
      } else if (!deviceData.moduleIfIndexMapping.isEmpty()) {
        moduleNumber = getModuleNumber(ifIndex, deviceData.moduleIfIndexMapping);
        portNumber = getPortNumber(ifIndex, deviceData.moduleIfIndexMapping);
        m = deviceData.device.getContainerWithInstance("Module", "" + deviceData.myBoardDisplayPrefix + moduleNumber);
        if (m != null) {
          port = m.addContainerWithInstance("Port", "" + deviceData.myBoardDisplayPrefix + moduleNumber + "." + portNumber);
        } else if (moduleNumber == -1) {
          port = deviceData.device.addContainerWithInstance("Port", "" + portNumber);
        } else {
          port = null;
        }
      } else {
        if (m != null) {
          if (deviceData.hasFixModules) {
            // Port position within a pluggable module, e.g. fixed 4, per module 8, ifIndex 13
            // gives ((13-4-1)%8)+1 = 1.
            portNumber = ((ifIndex - deviceData.portsPerFixedModule - 1) % deviceData.portsPerModule) + 1;
          }
          port = m.addContainerWithInstance("Port", "" + deviceData.myBoardDisplayPrefix + moduleNumber + "." + portNumber);
          port.addPropertyWithValue("ModuleNumber", "" + moduleNumber);
        }
        else {
          // Without a Module container, portsPerModule 0 puts the port on the device under
          // portInstance, a fixed module 1 puts it there under its port number, and every other
          // case gives no port.
          if (deviceData.portsPerModule == 0) {
            port = deviceData.device.addContainerWithInstance("Port", portInstance);
          } else {
            if (deviceData.hasFixModules && moduleNumber == 1) {
              port = deviceData.device.addContainerWithInstance("Port", "" + portNumber);
            } else {
              port = null;
            }
          }
        }
      }

      if (port != null) {
        // PortDescription is added without a value for DSL ports or when requested;
        // postProcessPort runs last so subclasses see the finished port.
        port.addPropertyWithValue("PortNumber", "" + portNumber);
        port.addPropertyWithValue("PortIfIndex", "" + ifIndex);
        if (deviceData.addPortDescription || createDslPort) {
          port.addProperty("PortDescription");
        }
        postProcessPort(port, deviceData);
      }
    }
  }

  /**
   * Returns false for the listed interface types, and for ifType 1 unless
   * generatePortForIfTypeOther is set; everything else gets a port. Subclasses may override.
   */
  protected boolean checkCreatePortForInterface(int ifIndex, int ifType, BDD_TYPE deviceData) {
    boolean ret = true;
    if (ifType == 23 || // ppp
            ifType == 24 || // softwareLoopback
            ifType == 131 || // tunnel
            ifType == 135 || // l2vlan
            ifType == 161 || // ieee8023adLag
            ifType == 210) {

      ret = false;
    } else if (!deviceData.generatePortForIfTypeOther && ifType == 1) {
      ret = false;
    }
    return ret;
  }

  protected boolean checkCreateDslPortForInterface(int ifIndex, int ifType, BDD_TYPE deviceData) {
    // Only ifType 169 becomes a DSL port by default; subclasses may override.
    return ifType == 169; // dsl
  }

  /**
   * Hook called for each created port after PortNumber and PortIfIndex are set; empty by default.
   */
  protected void postProcessPort(ModelContainer port, BDD_TYPE deviceData) {
  }

  /**
   * Builds property requester properties according to the PSM specification from the property types in the actual configuration.
   *
   * @param step Computation step
   * @param deviceData Device data
   */
  protected void buildPropertyRequesterProperties(PropertyImplementation.Step step, BDD_TYPE deviceData) {
    // Builds each spec implementation marked as build property whose step equals the given one,
    // passing this handler as the type browser.
    for (PropertyImplementation propertyImplementation : psm.getPropertyImplementationList()) {
      if (propertyImplementation.isBuildProperty() && propertyImplementation.getStep() == step) {
        propertyRequester.build(deviceData.agentId, deviceData.device, propertyImplementation, getPropertyType(propertyImplementation.getPropertyName()), this, null);
      }
    }
  }

  private void buildPropertyRequesterContainers(BDD_TYPE deviceData) {
    // Every spec container implementation is built, once per buildDevice call, at the Start step.
    for (ContainerImplementation containerImplementation : psm.getContainerImplementationList()) {
      propertyRequester.build(deviceData.agentId, deviceData.device, containerImplementation, getPropertyType(containerImplementation.getPropertyName()), this, null);
    }
  }

  protected PropertyType getPropertyType(String propertyName) {
    // Linear search by name; the first type with that name wins and null means none.
    for (PropertyType propertyType : psm.getPropertyTypeList()) {
      if (propertyType.getName().equals(propertyName)) {
        return propertyType;
      }
    }
    return null;
  }

  private PropertyHandlerIf getPropertyHandler(String builderName) {
    // Searches by simple class name; the PropertyRequester was removed from the list and so cannot
    // be found here.
    for (PropertyHandlerIf propertyHandlerIf : listPropertyHandler) {
      if (propertyHandlerIf.getClass().getSimpleName().equals(builderName)) {
        return propertyHandlerIf;
      }
    }
    return null;
  }

  private void runBuilder(BuildDevice.Step step, BDD_TYPE deviceData) {
    // Builders of the given step run in spec order.
    for (BuildDevice buildDevice : psm.getBuildDeviceList()) {
      if (buildDevice.getStep().equals(step)) {
        runBuilder(buildDevice, deviceData);
      }
    }
  }

  private ModelContainer runBuilder(BuildDevice buildDevice, BDD_TYPE deviceData) {
    ModelContainer ret = null;
    // The builder gets no implementation or type, only the spec parameter; an unknown handler
    // class is reported on stderr and skipped, and the result is not used by the step runner.
    PropertyHandlerIf builder = getPropertyHandler(buildDevice.getHandlerClass());
    if (builder != null) {
      boolean buildContainer = true;

      if (buildContainer) {
        String param = buildDevice.getParam();
        ret = builder.build(deviceData.agentId, deviceData.device, (PropertyImplementation) null, null, this, param);
      }
    } else {
      System.err.println("PropertyHandler not found: " + buildDevice.getHandlerClass());
    }
    return ret;
  }

  protected int getModuleNumber(int ifIndex, int portsPerModule) {
    // With no module size everything is module 1; otherwise e.g. portsPerModule 8 and ifIndex 17
    // gives ((17-1)/8)+1 = 3.
    if (portsPerModule == 0) {
      return 1;
    }
    return ((ifIndex - 1) / portsPerModule) + 1;
  }

  private int getModuleNumber(int ifIndex, int portsPerModule, int portsPerFixedModule) {
    // The first portsPerFixedModule interfaces are module 1; the rest start at module 2, e.g.
    // fixed 4, per module 8: ifIndex 5 gives 2 and ifIndex 13 gives 3.
    if (ifIndex <= portsPerFixedModule) {
      return 1;
    }
    if (portsPerModule == 0) {
      return 1;
    }
    return ((ifIndex - 1 - portsPerFixedModule) / portsPerModule) + 2;
  }

  public static int getModuleNumber(int ifIndex, String moduleIfIndexMapping) {
    // Entries are "module:firstIfIndex:lastIfIndex:kind", comma separated, and each needs four
    // fields. Kind "m" returns the module number and any other kind its negative, e.g.
    // "1:1:4:f,2:5:12:m" gives 2 for ifIndex 7 and -1 for ifIndex 3. An empty entry stops the
    // search, no match gives 0, and a bad number is logged and gives 0.
    for (String ifEntry : moduleIfIndexMapping.split(",")) {
      int moduleNo;
      boolean isModule;
      try {
        if (ifEntry.isEmpty()) {
          break;
        }
        String[] moduleEntry = ifEntry.split(":");

        moduleNo = Integer.parseInt(moduleEntry[0]);
        int firstIfIndex = Integer.parseInt(moduleEntry[1]);
        int lastIfIndex = Integer.parseInt(moduleEntry[2]);
        isModule = moduleEntry[3].equals("m");

        if (ifIndex < firstIfIndex || ifIndex > lastIfIndex) {
          continue;
        }
      } catch (NumberFormatException e) {
        LOGGER.severe("NumberFormatException in moduleIfIndexMapping: " + moduleIfIndexMapping);
        return 0;
      }

      return isModule ? moduleNo : -moduleNo;
    }
    return 0;
  }

  public static int getPortNumber(int ifIndex, String moduleIfIndexMapping) {
    // Ports inside a module entry are counted from 1 within its range; ports in non-module entries
    // keep counting across those entries. E.g. with "1:1:4:f,2:5:8:f", ifIndex 6 passes the first
    // entry (counter 1+4 = 5) and gives 6-5+5 = 6. A module entry never advances the counter.
    int fixedModulePortNumber = 1;

    for (String ifEntry : moduleIfIndexMapping.split(",")) {
      int firstIfIndex, lastIfIndex;
      boolean isModule;
      try {
        if (ifEntry.isEmpty()) {
          break;
        }
        String[] moduleEntry = ifEntry.split(":");

        int moduleNo = Integer.parseInt(moduleEntry[0]);
        firstIfIndex = Integer.parseInt(moduleEntry[1]);
        lastIfIndex = Integer.parseInt(moduleEntry[2]);
        isModule = moduleEntry[3].equals("m");

        if (isModule) {
          if (ifIndex < firstIfIndex || ifIndex > lastIfIndex) {
            continue;
          }

          // E.g. entry "2:5:12:m" and ifIndex 7 gives 7-5+1 = 3.
          return ifIndex - firstIfIndex + 1;
        }

        if (ifIndex < firstIfIndex || ifIndex > lastIfIndex) {
          fixedModulePortNumber += lastIfIndex - firstIfIndex + 1;
          continue;
        }
      } catch (NumberFormatException e) {
        LOGGER.severe("NumberFormatException in moduleIfIndexMapping: " + moduleIfIndexMapping);
        return 0;
      }

      return ifIndex - firstIfIndex + fixedModulePortNumber;
    }

    return 0;
  }

  /**
   * Returns the last index of the final entry parsed before an empty one, not the largest index,
   * e.g. "1:1:4:f,2:5:12:m" gives 12. Any bad number makes the result 0.
   */
  public static int getMaxPortNumber(String moduleIfIndexMapping) {

    int ret = 0;

    for (String ifEntry : moduleIfIndexMapping.split(",")) {
      try {
        if (ifEntry.isEmpty()) {
          break;
        }
        String[] moduleEntry = ifEntry.split(":");

        // all fields are parsed to validate the entry
        int moduleNo = Integer.parseInt(moduleEntry[0]);
        int firstIfIndex = Integer.parseInt(moduleEntry[1]);
        int lastIfIndex = Integer.parseInt(moduleEntry[2]);
        boolean isModule = moduleEntry[3].equals("m");

        ret = lastIfIndex;
      } catch (NumberFormatException e) {
        LOGGER.severe("NumberFormatException in moduleIfIndexMapping: " + moduleIfIndexMapping);
        return 0;
      }
    }

    return ret;
  }

  protected int getPortNumber(int ifIndex, int portsPerModule) {
    // With no module size the ifIndex is the port number; otherwise e.g. portsPerModule 8 and
    // ifIndex 10 gives ((10-1)%8)+1 = 2.
    if (portsPerModule == 0) {
      return ifIndex;
    }
    return ((ifIndex - 1) % portsPerModule) + 1;
  }

  /**
   * Finds a cause in the exception hierarchy.
   *
   * @param th Throwable
   * @param causingClass Class where the cause is looked for
   * @return Cause or null if there is no such cause
   */
  protected Throwable findCause(Throwable th, Class causingClass) {
    // The given throwable itself is tested first, then each cause in turn; th must not be null,
    // because the first pass calls getCause before any null test.
    do {
      if (causingClass.isInstance(th)) {
        return th;
      }
      th = th.getCause();
    } while (th != null);

    return null;
  }

  /**
   * Tests if an exception was caused by a cause of a specified class.
   *
   * @param th Throwable
   * @param causingClass Class where the cause is looked for
   * @return True if the throwable was caused by a cause of the specified class
   */
  protected boolean isCausedBy(Throwable th, Class causingClass) {
    // Used to keep timeouts out of the error output in getValue and setValue.
    return findCause(th, causingClass) != null;
  }

  /**
   * Opens a resource below the resources path through the class loader.
   *
   * @param pathName Path name of the file below the resources path
   * @return Stream of the resource
   */
  public InputStream getResourceAsStream(String pathName) {
    // Uses the class loader of the concrete module class and prefixes "resources/"; the class
    // loader returns null when nothing is found.
    return getClass().getClassLoader().getResourceAsStream("resources/" + pathName);
  }

  @Override
  public ActionRetValsBase performAction(long agentId, long deviceId, ActionParamsBase params) {
    // No handler for the action identity gives null.
    ActionHandlerIf actionHandler = actionHandlers.get(params.getActionIdentity());
    if (actionHandler != null) {
      return actionHandler.performAction(agentId, deviceId, params);
    }
    return null;
  }

  /**
   * Returns container and id of property for aggregate display.
   *
   * @param agentId Agent id
   * @param deviceId Device id
   * @return {@link AggregateInfo} object that specifies aggregate properties
   */
  @Override
  public AggregateInfo getAggregateInfo(long agentId, long deviceId) {
    // No aggregate display by default.
    return null;
  }

  /**
   * Gets mac/ip address/name list.
   *
   * @param agentId Agent id
   * @param deviceId Device id
   * @param device Containing device container
   */
  @Override
  public void getMacIpAddrList(long agentId, long deviceId, ModelContainer device) {
  }

  //=======================================================================================================================
  // PSM Generator specific port and module generation
  //=======================================================================================================================
  private void buildPsmGeneratorDefinedPorts(BDD_TYPE deviceData) {

    // With generatePorts off, spec generation creates no ports at all.
    if (!deviceData.psmGen_generatePorts) {
      return;
    }

    // Same interface table columns as buildPorts; ifName is read and logged on failure, but ports
    // here are named only from module and port numbers.
    MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{"ifType", "ifPhysAddress", "ifDescr"});
    MibTable ifXTable = null;
    try {
      ifXTable = agentHandler.getSnmpTable(deviceData.agentId, "ifName");
    } catch (Exception ex) {
      Logger.getLogger(AbstractPsmHandler.class.getName()).log(Level.WARNING, "ifXTable error in AbstractPsmHandler: {0}", ex.getMessage());
    }

    boolean supportsIfX = ifXTable != null && ifXTable.size() > 0;

    for (MibVariableList ifTableEntry : ifTable.getMibVarLists()) {
      int ifIndex = Integer.parseInt(ifTableEntry.getOidFromEnd(0, 1));
      int ifType = ifTableEntry.getIntValue(0);
      String macString = ifTableEntry.getValue(1);

      // Stops at the first ifIndex above the spec limit unless the limit is -1.
      if (deviceData.psmGen_maxIfIndex != -1 && ifIndex > deviceData.psmGen_maxIfIndex) {
        break;
      }

      int portNumber = getPsmGeneratorPortNumber(ifIndex, deviceData);
      int moduleNumber = getPsmGeneratorModuleNumber(ifIndex, deviceData);

      // Port number 0 means skip the interface; module number 0 gives a device-level port. E.g.
      // module 2, port 3 gives instance "2.3" under Module "2", created if missing.
      if (portNumber != 0) {
        String portInstance = (moduleNumber == 0) ? "" : ("" + moduleNumber + ".");
        portInstance += Integer.toString(portNumber);

        ModelContainer module = null;
        if (moduleNumber != 0) {
          module = deviceData.device.getContainerWithInstance("Module", "" + moduleNumber);
          if (module == null) {
            module = deviceData.device.addContainerWithInstance("Module", "" + moduleNumber);
          }
        }

        ModelContainer parent = (module == null) ? deviceData.device : module;
        ModelContainer port = parent.addContainerWithInstance("Port", portInstance);

        if (port != null) {
          port.addPropertyWithValue("PortNumber", "" + portNumber);
          port.addPropertyWithValue("PortIfIndex", "" + ifIndex);
          postProcessPort(port, deviceData);
        }
      }
    }
  }

  private int getPsmGeneratorPortNumber(int ifIndex, BDD_TYPE deviceData) {
    // Explicit mappings give the mapped port number and 0 for unmapped interfaces; with modules it
    // is the position in the module, e.g. 12 per module and ifIndex 14 gives 2; otherwise it is
    // the ifIndex itself.
    if (ifIndex <= 0) {
      return 0;
    }

    if (deviceData.psmGen_generatePorts) {
      if (!deviceData.psmGen_portMappingList.isEmpty()) {
        for (BuildDeviceBaseData.IfPortMapping ifPortMapping : deviceData.psmGen_portMappingList) {
          if (ifIndex == ifPortMapping.getIfIndex()) {
            return ifPortMapping.getPortNumber();
          }
        }
        return 0;

      } else if (deviceData.psmGen_generateModules) {

        return ((ifIndex - 1) % deviceData.psmGen_portsPerModule) + 1;

      } else {
        return ifIndex;
      }
    }
    return 0;
  }

  private int getPsmGeneratorModuleNumber(int ifIndex, BDD_TYPE deviceData) {
    // A module number exists only with both ports and modules on: the mapped module, 0 if
    // unmapped, or division, e.g. 12 per module and ifIndex 14 gives ((14-1)/12)+1 = 2.
    if (ifIndex <= 0) {
      return 0;
    }

    if (deviceData.psmGen_generatePorts && deviceData.psmGen_generateModules) {
      if (!deviceData.psmGen_portMappingList.isEmpty()) {
        for (BuildDeviceBaseData.IfPortMapping ifPortMapping : deviceData.psmGen_portMappingList) {
          if (ifIndex == ifPortMapping.getIfIndex()) {
            return ifPortMapping.getModuleNumber();
          }
        }
        return 0;
      } else {
        return ((ifIndex - 1) / deviceData.psmGen_portsPerModule) + 1;
      }
    }
    return 0;
  }
}
