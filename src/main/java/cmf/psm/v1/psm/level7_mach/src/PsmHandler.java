/*
 * Adapts the level 7 PSM handler to MACH devices. initDeviceData maps the chassis id to a model
 * name and fixes the port layout. buildDevice records neighbour boards and finds this agent's own
 * board number, which postProcessPort then stamps on every port. getAggregateInfo describes how
 * neighbour boards form one chassis aggregate. handleTrap labels MACH-specific traps only when the
 * inherited handleTrap returns null.
 */
package cmf.psm.v1.psm.level7_mach.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.level7.src_deps.BuildDeviceData;
import cmf.psm.v1.fsm.level7.src_deps.PsmHandlerLevel7;
import cmf.psm.v1.moduleif.dto.AggregateInfo;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Zentraler Einstiegspunkt für die MACH-Plattform</p>
 * <p>Verweist auf den PsmHandlerLevel7, in dem schon alle
 * generellen Funktionen für CMF Level 7 implementiert sind</p>
 */
public class PsmHandler extends PsmHandlerLevel7 {

  public PsmHandler(IClientModuleContext clientModuleContext) {
    super(clientModuleContext);
		// The handlers take the agentHandler and deviceHandler fields, so they can only be created
		// after the superclass constructor has run.
		this.addPropertyHandler(new PropertyHandlerChassisName(agentHandler, deviceHandler));
		this.addPropertyHandler(new PropertyHandlerDualHomingStatus(agentHandler, deviceHandler));
  }

  @Override
  protected void initDeviceData(BuildDeviceData _buildDeviceData) {
    // The superclass runs first, so the values set below override its defaults.
    super.initDeviceData(_buildDeviceData);
    _buildDeviceData.productName = "MACH";
    // For example, chassisId 11 becomes "MACH 3005". These names must match the strings compared
    // in getDeviceIconName and getAggregateInfo.
    if (_buildDeviceData.chassisId == 10) {
      _buildDeviceData.chassisName = "MACH 3002";
    } else if (_buildDeviceData.chassisId == 11) {
      _buildDeviceData.chassisName = "MACH 3005";
    } else if (_buildDeviceData.chassisId == 12) {
      _buildDeviceData.chassisName = "MACH 3001";
    } else {
      _buildDeviceData.chassisName = "Unknown MACH";
    }
    // The limit of 132 ports and 8 ports per module feed the module and port arithmetic in
    // getModuleNumber and getPortNumber.
    _buildDeviceData.maxPortNumber = 132;
    _buildDeviceData.portsPerModule = 8;
  }

  @Override
  public void buildDevice(BuildDeviceData _buildDeviceData) {
    // ***** Neighbours *****
    MibTable boardTable = agentHandler.getSnmpTable(_buildDeviceData.agentId,new String[]{"hmNeighbourIpAddress"});
    for (MibVariableList neighbourIpAddr : boardTable.getMibVarLists()) {
      String ipAddr = neighbourIpAddr.getValue(0);
      // The board number comes from the row's OID index, not from its value.
      String boardNo = neighbourIpAddr.getOidFromEnd(0, 1);
      if (!ipAddr.equals("0.0.0.0")) {
        ModelContainer neighbour = _buildDeviceData.device.addContainerWithInstance("NeighbourAgent", ipAddr);
        neighbour.addPropertyWithValue("NeighbourAgentIpAddr", ipAddr);
        neighbour.addPropertyWithValue("NeighbourAgentBoardNumber", boardNo);
        // myBoardNo is set only when a neighbour address equals this agent's own IP. Otherwise it
        // keeps its previous value, which still serves as the instance in the query below.
        if (ipAddr.equals(agentHandler.getIpAddr(_buildDeviceData.agentId))) _buildDeviceData.myBoardNo = boardNo;
      }
    }

    // ***** Board *****
    String boardType = agentHandler.getSnmpVal(_buildDeviceData.agentId,"hmSysGroupDescription",_buildDeviceData.myBoardNo).getValue();
    // The Board property takes the board number as its instance, so each board's description is
    // stored separately.
    _buildDeviceData.device.addPropertyWithValue("Board", boardType).getModelContainerContents().setInstance(_buildDeviceData.myBoardNo);
    _buildDeviceData.device.addPropertyWithValue("BoardNumber", _buildDeviceData.myBoardNo);
    // For example, board "2" gives the display prefix "2.".
    _buildDeviceData.myBoardDisplayPrefix = "" + _buildDeviceData.myBoardNo + ".";
  }

  @Override
  protected void postProcessPort(ModelContainer port, BuildDeviceData buildDeviceData) {
    // ***** BoardNumber *****
    port.addPropertyWithValue("BoardNumber", ""+buildDeviceData.myBoardNo);
  }

  @Override
  public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
    // Only the MACH 3001 gets its own icon; a null or any other chassis name falls back to the
    // generic board icon.
    if (chassisName != null && chassisName.equals("MACH 3001")) {
      return "mach3001.png";
    } else {
      return "board.png";
    }
  }

  @Override
  public AggregateInfo getAggregateInfo(long agentId, long deviceMcId) {
    AggregateInfo ret = new AggregateInfo();
    ModelContainerContents chassisMc = deviceHandler.searchModelContainerContents(deviceMcId, "Chassis");
    // Without a Chassis container there is nothing to aggregate, and no SNMP query is made.
    if (chassisMc == null) return null;

    // The aggregate is named from the live SNMP chassis name, while the aggregation and image
    // choices below use the stored Chassis value.
    String chassisName = agentHandler.getSnmpVal(agentId,"hmSysChassisName","0").getValue();

    // MACH 3001 can not be aggregated
    if (chassisMc.getValue().equals("MACH 3001")) {
      ret.setSupportsAggregation(false);
      ret.setSupportsGenerationOfAggregate(false);
    } else {
      ret.setSupportsAggregation(true);
      ret.setSupportsGenerationOfAggregate(true);
    }

    ret.setAggregateName(chassisName);
    // Any chassis value not listed here leaves the aggregate image unset.
    switch (chassisMc.getValue()) {
      case "MACH 3001":
        ret.setAggregateImageName("mach3001.png");
        break;
      case "MACH 3002":
        ret.setAggregateImageName("mach3002.png");
        break;
      case "MACH 3005":
        ret.setAggregateImageName("mach3005.png");
        break;
      default:
        break;
    }
    ret.setDeviceIdType(AggregateInfo.DeviceIdType.IpAddressV4);
    ret.setDeviceId(agentHandler.getIpAddr(agentId));
    List<String> listAggregateDeviceId = new ArrayList<String>();
    ret.setListAggregateDeviceId(listAggregateDeviceId);
    MibTable boardTable = agentHandler.getSnmpTable(agentId,new String[]{"hmNeighbourIpAddress"});
    // Every non-zero neighbour address becomes a member device of the aggregate, identified by its
    // IPv4 address.
    for (MibVariableList neighbourIpAddr : boardTable.getMibVarLists()) {
      String ipAddr = neighbourIpAddr.getValue(0);
      if (!ipAddr.equals("0.0.0.0")) listAggregateDeviceId.add(ipAddr);
    }

    ret.setAggregateProperty("Board");
    List<String> listPropertyTypesToAggregate = new ArrayList<String>();
    ret.setListPropertyTypesToAggregate(listPropertyTypesToAggregate);
    listPropertyTypesToAggregate.add("Fan");
    listPropertyTypesToAggregate.add("Powersupply");
    return ret;
  }

	@Override
	protected int getModuleNumber(int ifIndex, int portsPerModule) {
		//Only if interfaces start with 101
		ifIndex -= 100;
		// Interface indexes start at 101. For example, ifIndex 117 with 8 ports per module gives
		// 17, then (16/8)+1 = module 3. With 0 ports per module, every port is on module 1.
		if (portsPerModule == 0) return 1;
		return (ifIndex-1)/portsPerModule+1;
	}

	@Override
	protected int getPortNumber(int ifIndex, int portsPerModule) {
		//Only if interfaces start with 101
		ifIndex -= 100;
		if (portsPerModule == 0) return ifIndex;
		// ifIndex 117 with 8 ports gives ((17-1)%8)+1 = port 1 of its module. With 0 ports per
		// module, the port number is ifIndex minus 100.
		return ((ifIndex-1)%portsPerModule)+1;
	}

	@Override
  public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
    Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
    // Traps that the inherited handler recognises take precedence and are returned unchanged.
    if (ret != null) return ret;

    // Each trap name is resolved to an OID for this agent before it is compared.
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId,"hmRouterRedTransition"))) {
      trap.setMessage("PSM_TRAP_HM_ROUTER_RED_TRANSITION");
    } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId,"hmRouterRedConfigError"))) {
      trap.setMessage("PSM_TRAP_HM_ROUTER_RED_CONGIF_ERROR");
    } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId,"hmDuHmReconfig"))) {
      trap.setMessage("PSM_TRAP_HM_DUHM_RECONFIG");
      // A dual homing reconfiguration reloads every PortRedundancy property of the device.
      for (Long portRed : deviceHandler.getPropertyIdList(deviceModelContainerId, "PortRedundancy")) {
        trap.addReloadMc(portRed);
      }
    } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId,"hmDuHmRedundancy"))) {
      trap.setMessage("PSM_TRAP_HM_DUHM_REDUNDANCY");
      for (Long dualHomingStatus : deviceHandler.getPropertyIdList(deviceModelContainerId, "DualHomingStatus")) {
        // If there are several DualHomingStatus properties, each one is reloaded, but the
        // component id ends up as the last one in the list.
        trap.setComponentId(dualHomingStatus);
        trap.addReloadMc(dualHomingStatus);
      }
    } else {
      // Traps that match none of these names are not handled by this module.
      return null;
    }
    return trap;
  }

}
