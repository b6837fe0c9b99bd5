/*
 * Reads SNMP values through the inherited agentHandler to fill in base device data. initDeviceData
 * sets the vendor name and then the chassis name from sysDescr. buildPorts walks the port table
 * and adds a Module container for each slot, with a Port container under it for each row that has
 * a port name.
 */
package cmf.psm.v1.fsm.magnum6k10k.src_deps;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.logging.Logger;

public class PsmHandlerMagnum6K10K extends AbstractPsmHandler<BuildDeviceBaseData> {
	protected static final Logger LOGGER = Logger.getLogger(PsmHandlerMagnum6K10K.class.getName());

	public PsmHandlerMagnum6K10K(IClientModuleContext clientModuleContext) {
		super(clientModuleContext);
	}

	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		initVendorName(deviceData);
		final MibVariable sysDescr = agentHandler.getSnmpVal(deviceData.agentId, "sysDescr", "0");

		// Takes the part of sysDescr that matches printable non-space characters around at least
		// one digit and upper-cases it, so a match of "ab10k" becomes "AB10K".
		deviceData.chassisName = sysDescr.getPatternMatch("\\p{Graph}*\\p{Digit}+\\p{Graph}*").toUpperCase();
	}

	@Override
	protected void buildPorts(BuildDeviceBaseData deviceData) {
		final MibTable ifTable = agentHandler.getSnmpTable(deviceData.agentId, new String[] {
			"ptPortName",
			"ptIfIndex"
		});
		// portsPerModule is set outside this method and is stored here as text.
		deviceData.device.addPropertyWithValue("PortsPerModule", "" + deviceData.portsPerModule);

		// moduleNo starts at 0. A new Module is added each time a row's slot differs from the
		// previous row's slot, so a return to an earlier slot adds another Module for it.
		int moduleNo = 0;
		ModelContainer module = null;

		for (MibVariableList row : ifTable.getMibVarLists()) {
			// Column positions follow the requested column array: 0 is ptPortName and 1 is
			// ptIfIndex.
			final int ifIndex = row.getIntValue(1);
			final String portName = row.getValue(0);

			// A row without a name is skipped before any slot check, so it can never start a
			// module.
			if (portName.isEmpty())
				continue;

			// extract slot and port number from the index OID
			final String indexes = row.getOidFromEnd(0, 2);
			// The last two index parts look like "3.12", which splits into slot 3 and port 12.
			final int dotPos = indexes.indexOf(".");

			final int slotIndex = Integer.parseInt(indexes.substring(0, dotPos));
			final int portNumber = Integer.parseInt(indexes.substring(dotPos+1));

			if (slotIndex != moduleNo) {
				moduleNo = slotIndex;
				module = deviceData.device.addContainerWithInstance("Module", ""+moduleNo);
				module.addPropertyWithValue("ModuleNumber", moduleNo + "");
				// The module type is the enum text of moduleId, looked up with the slot number as
				// its index.
				module.addPropertyWithValue("ModuleType", agentHandler.getSnmpVal(deviceData.agentId, "moduleId", ""+moduleNo).getEnumStrValue());
			}

			// The instance is the whole "slot.port" string, so port keys differ across modules.
			ModelContainer p = module.addContainerWithInstance("Port", indexes);
			p.addPropertyWithValue("PortNumber", portNumber + "");
			p.addPropertyWithValue("ModuleNumber", moduleNo + "");
			p.addPropertyWithValue("PortIfIndex", ifIndex + "");
			p.addProperty("PortDuplex");
			p.addProperty("PortMediaType");
			p.addProperty("PortName");
			p.addProperty("PortAutoNeg");
		}
	}
}
