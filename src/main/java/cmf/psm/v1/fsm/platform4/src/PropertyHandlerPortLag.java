/*
 * Reads the device's detailed link aggregation table over SNMP and gives the base class only the
 * rows whose port status is 1, each wrapped as a LagPortInfoMibVarList. The three static
 * declarations name the columns fetched, and the static block adds hmPlatform4.mib for the
 * handler.
 */
package cmf.psm.v1.fsm.platform4.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerPortLag;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

import java.util.ArrayList;
import java.util.List;

public class PropertyHandlerPortLag
		extends AbstractPropertyHandlerPortLag<AbstractPropertyHandlerPortLag.LagPortInfoMibVarList>
		implements Exportable
{
	private static final MibVariableDeclaration lagIfIndex =
			declareMibVariable("hmAgentLagDetailedLagIndex");
	private static final MibVariableDeclaration lagPortIfIndex =
			declareMibVariable("hmAgentLagDetailedIfIndex");
	private static final MibVariableDeclaration lagPortStatus =
			declareMibVariable("hmAgentLagDetailedPortStatus");

	static {
		addMib("hmPlatform4.mib");
	}

	public PropertyHandlerPortLag(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Link Aggregation of Platform 4 devices");
	}

	@Override
	protected List<LagPortInfoMibVarList> getLagTable(long agentId,
			ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params)
	{
		// Columns are requested as LAG index, port ifIndex, port status, so the status checked
		// below is at position 2 of each row.
		final MibTable lagTable = agentHandler.getSnmpTable(agentId, new String[] {
				lagIfIndex.name,
				lagPortIfIndex.name,
				lagPortStatus.name
		});
		final List<LagPortInfoMibVarList> lagInfos = new ArrayList<LagPortInfoMibVarList>();
		for (final MibVariableList lagEntry : lagTable.getMibVarLists()) {
			int portStatus = lagEntry.getIntValue(2);
			// Rows with any other status are dropped, so the list is empty when the table is empty
			// or no port is active.
			if (portStatus == 1) /* active */ {
				lagInfos.add(new LagPortInfoMibVarList(lagEntry));
			}
		}
		return lagInfos;
	}

}
