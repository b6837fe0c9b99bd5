/*
 * Derives per-port redundancy states for a device from SNMP data and ties them to its port model
 * containers. build runs once to register dependencies on each port's PortRedundancy property.
 * getValue then reads tables for STP/RSTP, DLR and MRP rings, SRM and classic ring coupling, and
 * link backup. It fills a PortRedundancyProperties object and writes it to the port's
 * PortRedundancy container. When a trap is passed, only the mechanism that trap belongs to is
 * queried. handleTrap turns DLR and link-backup traps into messages and tags the affected port
 * containers for reload, so that getValue runs again for them.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerPortRedundancy;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.List;

public class PropertyHandlerPortRedundancy extends AbstractPropertyHandlerPortRedundancy implements Exportable {

  // search for value in MIB
  private static final MibVariableDeclaration hm2AgentStpAdminMode = declareMibVariable("hm2AgentStpAdminMode");

  // trap objects
  private static final TrapDeclaration hm2DlrRingStatusTrap = declareTrap("hm2DlrRingStatusTrap");
  /**
   * Each trap name is resolved per agent through resolveMibName and matched against the incoming
   * trap OID. The match selects which block getValue runs and which branch handleTrap takes.
   */
  private static final TrapDeclaration hm2MrpReconfig = declareTrap("hm2MrpReconfig");
  private static final TrapDeclaration hm2RingCplReconfig = declareTrap("hm2RingCplReconfig");
  private static final TrapDeclaration hm2SrmReconfig = declareTrap("hm2SrmReconfig");
  private static final TrapDeclaration hm2LinkBackupStatusTrap = declareTrap("hm2LinkBackupStatusTrap");

  /**
   * Forwards both handlers to the base class; getValue and handleTrap use them later as
   * agentHandler (SNMP reads, MIB name resolution) and deviceHandler (model container lookups).
   */
  public PropertyHandlerPortRedundancy(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
    setDescription("Port Redundancy of Platform5 device");
  }

  /**
   * The base build runs first, before any dependency is added. Only Port, PortInterface and
   * MobilePort containers that have a PortDot1dPortNumber property get their PortRedundancy
   * property linked to the five status properties. The method returns the last such property, or
   * null when no container qualifies.
   */
  @Override
  public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation pImpl, PropertyType pType,
          PropertyTypeBrowser typeBrowser, String params) {
    ModelContainer ret = null;
    super.build(agentId, device, pImpl, pType, typeBrowser, params);
    // Add depended property to MC "Port" to MC "PortRedundancy"
    for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort")) {
      ModelContainer portDot1dPortNumber = port.getProperty("PortDot1dPortNumber");
      if (portDot1dPortNumber != null) {
        ret = port.getProperty(PortRedundancy);
        ret.addDependsOnProperty(SpanningTreeStatus, ret);
        ret.addDependsOnProperty(RapidSpanningTreeStatus, ret);
        ret.addDependsOnProperty(HiperRingStatus, ret);
        ret.addDependsOnProperty(RingCouplingStatus, ret);
        ret.addDependsOnProperty(LinkBackupStatus, ret);
      }
    }
    return ret;
  }

  /**
   * Acts only for the PortRedundancy property type and always returns null. The result is
   * delivered by setValuesOnRedPortContainer into allValues. A null trap refreshes every
   * mechanism; a trap restricts the refresh to the block whose trap OID it matches.
   */
  public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
          List<ModelContainerContents> allValues, PropertyImplementation pImpl) {
    if (propertyType.equals(PortRedundancy)) {
      AbstractPropertyHandlerPortRedundancy.PortRedundancyProperties redundanceProperties = new AbstractPropertyHandlerPortRedundancy.PortRedundancyProperties();

      // root and entity MCs
      long rootMcId = deviceHandler.searchModelContainerId(modelContainerID, "/");
      // Both indexes come from sibling properties of the port and are parsed with
      // Integer.parseInt, which throws NumberFormatException if a value is not a number.
      int ifIndex = Integer
              .parseInt(deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortIfIndex).getValue());
      int dot1dIndex = Integer.parseInt(
              deviceHandler.searchModelContainerContents(modelContainerID, "../" + PortDot1dPortNumber).getValue());
      int boardNumber = getBoardNumber(rootMcId);
      // check if port is member of LAG
      int lagDot1dIndex = getLagDot1dPortNumber(modelContainerID);
      int lagRelevantDot1dIndex = lagDot1dIndex > 0 ? lagDot1dIndex : dot1dIndex;

      ModelContainer portRed = deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy);
      // portLinkCheck runs before any SNMP query, and each block below runs only while its target
      // field is still null. Any status that portLinkCheck sets is therefore kept.
      portLinkCheck(redundanceProperties, portRed, modelContainerID, agentId);

      // query each redundancy mechanism when no trap is given or the trap belongs to it
      if (redundanceProperties.stpStatus == null && redundanceProperties.rstpStatus == null
              && (trap == null
              || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "topologyChange")))) {
        // STP standalone mode
        RedundancyStatus stpStatus = RedundancyStatus.INACTIVE;
        // The admin mode is a scalar read at index "0". When it equals 2, the port is not queried
        // and the status stays INACTIVE.
        int stpAdminMode = agentHandler.getSnmpVal(agentId, hm2AgentStpAdminMode.name, "0").getIntValue();

        if (stpAdminMode != 2) {
          String dot1dPortNumber = String.valueOf(lagRelevantDot1dIndex);
          int stpPortEnable = agentHandler
                  .getSnmpVal(agentId, dot1dStpPortEnable.name, dot1dPortNumber).getIntValue();
          if (stpPortEnable == 1) { // port is enabled for STP
            int stpPortState = agentHandler
                    .getSnmpVal(agentId, dot1dStpPortState.name, dot1dPortNumber).getIntValue();
            // Only positive port states are mapped, so a state of 0 also leaves INACTIVE.
            if (stpPortState > 0) { // 0 means not defined
              stpStatus = getStpStatus(stpPortState);
            }
          }
        }
        // The same computed status goes to exactly one field: rstpStatus when the version is 2,
        // stpStatus for any other value.
        int stpVersion = agentHandler.getSnmpVal(agentId, dot1dStpVersion.name, "0").getIntValue();
        if (stpVersion != 2) {
          redundanceProperties.stpStatus = stpStatus;
        } else {
          redundanceProperties.rstpStatus = stpStatus;
        }
      }

      // ring redundancy dlr (HiperRing)
      ringRedPortLookup:
      {
        // The labelled block lets the break leave the loop and the block together. The first table
        // row giving the port a positive state wins. If both port columns match, port 2's state
        // overrides port 1's.
        if (redundanceProperties.ringRedPortStatus == null && (trap == null
                || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2DlrRingStatusTrap.name)))) {
          // ports for dlr and prp
          MibTable hmRingRedTable = agentHandler.getSnmpTable(agentId,
                  new String[]{"hm2DlrRingport1IfIndex", "hm2DlrRingport2IfIndex", "hm2DlrRingport1OperStatus", "hm2DlrRingport2OperStatus"});
          for (MibVariableList ringRedEntry : hmRingRedTable.getMibVarLists()) {
            int port1IfIndex = ringRedEntry.getIntValue(0);
            int port2IfIndex = ringRedEntry.getIntValue(1);
            int port1OperStatus = ringRedEntry.getIntValue(2);
            int port2OperStatus = ringRedEntry.getIntValue(3);

            int ifOpState = 0;
            if (lagRelevantDot1dIndex == port1IfIndex) {
              ifOpState = port1OperStatus;
            }
            if (lagRelevantDot1dIndex == port2IfIndex) {
              ifOpState = port2OperStatus;
            }
            if (ifOpState > 0) {
              redundanceProperties.ringRedPortStatus = mapIfOperState(ifOpState);
              break ringRedPortLookup; // entry found, break cycle
            }
          }
        }
      }

      // ring redundancy mrp (HiperRing2)
      if (redundanceProperties.ringRedPortStatus == null
              && (trap == null
              || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2MrpReconfig.name)))) {

        // iterate until a matching port with a defined state is found
        MibTable hmRingRedTable = agentHandler.getSnmpTable(agentId,
                new String[]{"hm2MrpRingport1GroupID", "hm2MrpRingport1IfIndex", "hm2MrpRingport1OperState",
                  "hm2MrpRingport2GroupID", "hm2MrpRingport2IfIndex", "hm2MrpRingport2OperState", "hm2MrpRowStatus"});
        for (MibVariableList ringRedEntry : hmRingRedTable.getMibVarLists()) {
          // Rows whose RowStatus is not 1 are ignored.
          if (ringRedEntry.getIntValue(6) != 1) {// check RowStatus
            continue;
          }

          int ifOpState = 0;// init value for base case
          // A port matches when both the group id equals the board number and the ifIndex column
          // equals the LAG-relevant index. Port 1 is checked before port 2; with board 1 and index
          // 3, row (1,3,s1,1,3,s2) yields s1.
          if (boardNumber == ringRedEntry.getIntValue(0)
                  && lagRelevantDot1dIndex == ringRedEntry.getIntValue(1)) {
            ifOpState = ringRedEntry.getIntValue(2);
          } else if (boardNumber == ringRedEntry.getIntValue(3)
                  && lagRelevantDot1dIndex == ringRedEntry.getIntValue(4)) {

            ifOpState = ringRedEntry.getIntValue(5);
          }
          if (ifOpState > 0) {
            redundanceProperties.ringRedPortStatus = mapIfOperState(ifOpState);
            break;// entry found, break cycle
          }
        }
      }

      // ring coupling - srm
      if (redundanceProperties.ringCplStatus == null
              && (trap == null || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2SrmReconfig.name)))) {
        MibTable hmSrmTable = agentHandler.getSnmpTable(agentId,
                new String[]{"hm2SrmRowStatus", "hm2SrmSubRingPortIfIndex", "hm2SrmSubRingPortOperState",
                  "hm2SrmOperState", "hm2SrmSubRingOperState", "hm2SrmConfigOperState"});
        // A row is skipped when its RowStatus is not 1, its oper state is 4, its sub-ring oper
        // state is 1, or its config oper state is not 1. Only the remaining rows can set
        // ringCplStatus.
        for (MibVariableList hmSrmEntry : hmSrmTable.getMibVarLists()) {
          if (hmSrmEntry.getIntValue(0) != 1) {
            continue;
          }
          if (hmSrmEntry.getIntValue(3) == 4) {

            continue;
          }

          if (hmSrmEntry.getIntValue(4) == 1
                  || hmSrmEntry.getIntValue(5) != 1) {
            continue;
          }

          int ifOpState = 0;
          // Matching here uses the port's own dot1dIndex, not the LAG-relevant one.
          if (dot1dIndex == hmSrmEntry.getIntValue(1)) {
            ifOpState = hmSrmEntry.getIntValue(2);
          }
          if (ifOpState > 0) {
            redundanceProperties.ringCplStatus = mapIfOperState(ifOpState);
            break;
          }
        }
      }

      // ring coupling - classic
      if (redundanceProperties.ringCplStatus == null
              && (trap == null
              || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2RingCplReconfig.name)))) {

        MibTable hmRingCouplingTable = agentHandler.getSnmpTable(agentId,
                new String[]{"hm2RingCplInterconnIfIndex", "hm2RingCplInterconnIfOpState",
                  "hm2RingCplPartnerInterconnIfIndex", "hm2RingCplPartnerInterconnIfOpState",
                  "hm2RingCplOperState", "hm2RingCplRowStatus"});
        for (MibVariableList hmRingCouplingEntry : hmRingCouplingTable.getMibVarLists()) {
          int ringCplOperState = hmRingCouplingEntry.getIntValue(4);
          int rowStatus = hmRingCouplingEntry.getIntValue(5);
          // Only active rows with an oper state from 2 to 4 are used. For example, oper state 1 or
          // 5 skips the row.
          if (rowStatus != 1 || ringCplOperState <= 1 || ringCplOperState > 4) {
            continue;
          }

          int ifOpState = 0;
          // A port matching the local interconnection column always takes that column's state. A
          // port matching the partner column takes the partner state only at oper state 4 and
          // otherwise keeps 0, so the loop continues.
          if (dot1dIndex == hmRingCouplingEntry.getIntValue(0)) {
            ifOpState = hmRingCouplingEntry.getIntValue(1);
          } else if (dot1dIndex == hmRingCouplingEntry.getIntValue(2)) {
            // partner port state is only used in oper state 4
            if (ringCplOperState == 4) {
              ifOpState = hmRingCouplingEntry.getIntValue(3);
            }
          }
          if (ifOpState > 0) {
            // Classic coupling uses its own mapping, mapClassicIfOperState, unlike the other ring
            // lookups.
            redundanceProperties.ringCplStatus = mapClassicIfOperState(ifOpState);
            break;
          }
        }
      }

      // link backup
      if (redundanceProperties.linkBackupStatus == null
              && (trap == null
              || trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2LinkBackupStatusTrap.name)))) {

        MibTable linkBackupTable = agentHandler.getSnmpTable(agentId,
                new String[]{"hm2LinkBackupPrimaryInterface", "hm2LinkBackupBackupInterface",
                  "hm2LinkBackupPrimaryInterfaceStatus", "hm2LinkBackupBackupInterfaceStatus", "hm2LinkBackupRowStatus"});
        // Rows with RowStatus 1 are compared by ifIndex; the first match ends the loop, with the
        // primary column checked before the backup column.
        for (MibVariableList linkBackupEntry : linkBackupTable.getMibVarLists()) {
          int rowStatus = linkBackupEntry.getIntValue(4);
          if (rowStatus == 1) {
            int primaryIf = linkBackupEntry.getIntValue(0);
            int backupIf = linkBackupEntry.getIntValue(1);

            if (ifIndex == primaryIf) {
              int primaryStatus = linkBackupEntry.getIntValue(2);

              // map state of one interface
              redundanceProperties.linkBackupStatus = mapLinkBackupState(primaryStatus);
              break;
            } else if (ifIndex == backupIf) {
              int backupStatus = linkBackupEntry.getIntValue(3);

              // map state of one interface
              redundanceProperties.linkBackupStatus = mapLinkBackupState(backupStatus);
              break;
            }
          }
        }
      }
      // This is the same sibling lookup as portRed above. The properties collected from every
      // block are written there in one call.
      ModelContainer portRedundanceMC = deviceHandler.searchModelContainer(modelContainerID, "../" + PortRedundancy);
      setValuesOnRedPortContainer(redundanceProperties, portRedundanceMC, allValues);
    }
    return null;
  }

  /**
   * The base class handles standard MIB traps first, and any non-null result it gives is returned
   * unchanged. Otherwise only DLR and link-backup traps are handled here, and every other trap
   * yields null.
   */
  @Override
  public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDef) {
    // handle standard MIB traps first
    Trap ret;
    ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDef);
    if (ret != null) {
      return ret;
    }

    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2DlrRingStatusTrap.name))) {
      // HiperRing trap has no parameter
      trap.setMessage("${PSM_TRAP_HM2_REDUNDANCY_DLR}");

      // ports for dlr and prp
      MibTable hmRingRedTable = agentHandler.getSnmpTable(agentId,
              new String[]{"hm2DlrRingport1IfIndex", "hm2DlrRingport2IfIndex"});
      // An empty DLR table returns the trap with its message set but with no containers tagged for
      // reload.
      if (hmRingRedTable.getMibVarLists().isEmpty()) {
        return trap;
      }
      // Only the first DLR row is read, so ports that appear only in later rows are not tagged.
      MibVariableList ringRedEntry = hmRingRedTable.getMibVarLists().get(0);
      int port1IfIndex = ringRedEntry.getIntValue(0);
      int port2IfIndex = ringRedEntry.getIntValue(1);

      List<ModelContainerContents> portRedundancys = deviceHandler.getPropertyList(deviceModelContainerId, PortRedundancy);

      // tag MCs of the ring ports for reload
      for (ModelContainerContents ps : portRedundancys) {
        int dot1dIndex = Integer
                .parseInt(deviceHandler.searchModelContainerContents(ps.getModelContainerId(), "../" + PortDot1dPortNumber).getValue());

        int lagDot1dIndex = getLagDot1dPortNumber(ps.getModelContainerId());
        int lagRelevantDot1dIndex = lagDot1dIndex > 0 ? lagDot1dIndex : dot1dIndex;

        // Ports whose LAG-relevant index matches neither ring port are skipped. Tagging a port
        // makes getValue run again for its PortRedundancy container.
        if (!(lagRelevantDot1dIndex == port1IfIndex || lagRelevantDot1dIndex == port2IfIndex)) {
          continue;
        }
        // tag modelContainer for reload
        trap.addReloadMc(ps.getModelContainerId());
      }
    } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, hm2LinkBackupStatusTrap.name))) {
      // The varbinds are read by position: 0 primary ifIndex, 1 backup ifIndex, 2 primary status,
      // 3 backup status.
      int primaryIf = trap.getIntValue(0);
      int backupIf = trap.getIntValue(1);

      // Port names are looked up only among "Port" containers. A missing match leaves an empty
      // name in the message. Because of the else-if, a container matching both indexes is named as
      // the primary port.
      List<Long> portMcList = deviceHandler.getPropertyIdList(deviceModelContainerId, "Port");
      String primaryPort = "";
      String backupPort = "";
      for (Long portId : portMcList) {
        ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "PortIfIndex");
        if (propertyIfIndex != null) {
          if (propertyIfIndex.getIntValue() == primaryIf) {
            primaryPort = deviceHandler.getModelContainer(portId).getModelContainerContents().getInstance();
          } else if (propertyIfIndex.getIntValue() == backupIf) {
            backupPort = deviceHandler.getModelContainer(portId).getModelContainerContents().getInstance();
          }
        }
      }

      int primaryStatus = trap.getIntValue(2);
      int backupStatus = trap.getIntValue(3);

      // The ${...} tokens are kept literally in the message; the port names and the mapped states
      // are inserted between them.
      trap.setMessage("${PSM_TRAP_LINK_BACKUP} ${PSM_PRIMARY_PORT}: ${PSM_PORT} "
              + primaryPort + ": " + mapLinkBackupState(primaryStatus)
              + ",  ${PSM_BACKUP_PORT}: ${PSM_PORT} " + backupPort
              + ": " + mapLinkBackupState(backupStatus));

      List<ModelContainerContents> portRedundancys = deviceHandler.getPropertyList(deviceModelContainerId, PortRedundancy);
      // find ports
      for (ModelContainerContents ps : portRedundancys) {
        int ifIndex = Integer.parseInt(deviceHandler
                .searchModelContainerContents(ps.getModelContainerId(), "../" + PortIfIndex).getValue());

        // search for matching primary interface or the backup interface
        if (ifIndex == primaryIf || ifIndex == backupIf) {
          trap.addReloadMc(ps.getModelContainerId());
        }
      }
      // also reload PortLink
      List<ModelContainerContents> portLink = deviceHandler.getPropertyList(deviceModelContainerId, PortLink);
      for (ModelContainerContents pl : portLink) {
        int ifIndex = Integer.parseInt(deviceHandler
                .searchModelContainerContents(pl.getModelContainerId(), "../" + PortIfIndex).getValue());

        if (ifIndex == primaryIf || ifIndex == backupIf) {
          trap.addReloadMc(pl.getModelContainerId());
        }
      }
    } else {
      return null;
    }
    // Both handled trap types return the same trap object, now carrying its message and any reload
    // tags.
    return trap;
  }
}
