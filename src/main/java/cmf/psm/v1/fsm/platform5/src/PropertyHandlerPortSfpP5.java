/*
 * Discovers SFP transceivers on a Platform5 device's ports and serves their live readings over
 * SNMP. build reads a part-ID table and a table of current temperature and Tx/Rx power, pairs
 * their rows by position, and matches each row's OID index to a Port container's PortIfIndex. For
 * each match it sets PortType and attaches temperature and power properties only when the readings
 * look valid. getValue later resolves one of those properties by finding its parent Port, locating
 * the table row with the same ifIndex, and returning the reading, fetched or scaled as needed.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PropertyHandlerPortSfpP5 extends AbstractPropertyHandler implements Exportable {
	private final static MibVariableDeclaration hm2SfpInfoPartId = declareMibVariable("hm2SfpInfoPartId");
	private final static MibVariableDeclaration hm2SfpCurrentTemperature = declareMibVariable("hm2SfpCurrentTemperature");
	private final static MibVariableDeclaration hm2SfpCurrentTxPower = declareMibVariable("hm2SfpCurrentTxPower");
	private final static MibVariableDeclaration hm2SfpCurrentRxPower = declareMibVariable("hm2SfpCurrentRxPower");
	private final static MibVariableDeclaration hm2SfpCurrentRxPowerdBm = declareMibVariable("hm2SfpCurrentRxPowerdBm");
	private final static MibVariableDeclaration hm2SfpCurrentTxPowerdBm = declareMibVariable("hm2SfpCurrentTxPowerdBm");

	private final static String PortSfpTemperature = declarePropertyType("PortSfpTemperature");
	private final static String PortSfpPowerTx     = declarePropertyType("PortSfpPowerTx");
	private final static String PortSfpPowerRx     = declarePropertyType("PortSfpPowerRx");
	private final static String PortSfpPowerTxdBm  = declarePropertyType("PortSfpPowerTxdBm");
	private final static String PortSfpPowerRxdBm  = declarePropertyType("PortSfpPowerRxdBm");

	/**
	 * Shared by all instances; the constructor limits it to four fraction digits with English
	 * symbols, so milliwatt output always uses a dot as decimal separator.
	 */
	private static final DecimalFormat formatter = new DecimalFormat();

	public PropertyHandlerPortSfpP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("Port SFP of Platform5 device");
		// Every construction reapplies the same two settings to the static formatter, so the
		// result does not depend on how many handlers exist.
		formatter.setMaximumFractionDigits(4);
		formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {

		// Only the part-ID column is fetched first; an empty table means no modules are reported,
		// and the method returns without touching the device.
		MibTable sfpParts = this.agentHandler.getSnmpTable(agentId, new String[]{hm2SfpInfoPartId.name});

		if (sfpParts.size() != 0) {

			// only query existing tables
			int sfpTableIndex = -1;

			// Part rows and value rows are paired by position through sfpTableIndex: the n-th part
			// row goes with the n-th value row. Both tables must therefore list modules in the
			// same order, and the value table needs at least as many rows.
			for(MibVariableList v: sfpParts.getMibVarLists()) {

				String sfpPartId = v.getValue(0).trim();

				MibTable sfpTable = this.agentHandler.getSnmpTable(agentId, new String[]{hm2SfpCurrentTemperature.name, hm2SfpCurrentTxPower.name, hm2SfpCurrentRxPower.name});

				// get table entry by index
				MibVariableList sfpEntry = sfpTable.getMibVarLists().get(++sfpTableIndex);

				String sfpPort        =      sfpEntry.getOidFromEnd(0,1);     // index of hm2SfpCurrent... entry corresponds with fixed portIfIndex
				// Column positions follow the order of names in the request above: 0 is
				// temperature, 1 is Tx power and 2 is Rx power.
				int    sfpTemperature = sfpEntry.getIntValue(0);
				int    sfpTxPower     = sfpEntry.getIntValue(1);
				int    sfpRxPower     = sfpEntry.getIntValue(2);

				List<ModelContainer> ports = device.getContainerList("Port");

				for (ModelContainer p: ports) {
					ModelContainer portIfIndex = p.getProperty("PortIfIndex");

					int ifIndex = -1; // set to negative value if no diagnostics
					if (portIfIndex != null) ifIndex = portIfIndex.getIntValue();

					// Integer.parseInt throws NumberFormatException on a non-numeric OID index; a
					// port without PortIfIndex keeps -1 and matches only an index of -1.
					if (ifIndex == Integer.parseInt(sfpPort)) {
						p.addPropertyWithValue("PortType", sfpPartId);

						// This is the same window getValue uses: for example 45 qualifies, while
						// -10000 or 150 do not, so such modules get no temperature property.
						if (sfpTemperature > -1000 && sfpTemperature < 150) {
							// Properties are added only when absent, so running build again on the
							// same device does not create duplicates.
							if (p.getProperty(PortSfpTemperature) == null) p.addProperty(PortSfpTemperature);
						}

						// not necessary to check all 4, as (0) power/sfp is not plugged in, and (-0,0001) power/sfp is plugged out with rx modules plugged in
						if (sfpTxPower > 0 || sfpRxPower > 0) {
							// A positive Tx or Rx raw value adds all four power properties,
							// milliwatt and dBm, together; when both are 0 or below, none are
							// added.
							if (p.getProperty(PortSfpPowerTx)    == null) p.addProperty(PortSfpPowerTx);
							if (p.getProperty(PortSfpPowerRx)    == null) p.addProperty(PortSfpPowerRx);
							if (p.getProperty(PortSfpPowerTxdBm) == null) p.addProperty(PortSfpPowerTxdBm);
							if (p.getProperty(PortSfpPowerRxdBm) == null) p.addProperty(PortSfpPowerRxdBm);
						}

						// Each SFP row is assigned only to the first port whose ifIndex matches.
						break;
					}
				}

			}
		}

		// Returns null; the results are recorded directly on the Port containers of the device
		// passed in.
		return null;
	}

	/**
	 * Only the five SFP types are handled; any other type returns null at once. For a match, it
	 * walks the current-values table for the row whose OID index equals the parent port's
	 * PortIfIndex and returns the first value it can produce.
	 */
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		switch (propertyType) {

			case "PortSfpTemperature":
			case "PortSfpPowerTx":
			case "PortSfpPowerRx":
			case "PortSfpPowerTxdBm":
			case "PortSfpPowerRxdBm":

				// query table to get all needed indexes
				MibTable sfpTable = agentHandler.getSnmpTable(agentId, new String[]{hm2SfpCurrentTemperature.name, hm2SfpCurrentTxPower.name, hm2SfpCurrentRxPower.name});

				// "../" resolves the container one level above the property; unless that is a
				// Port, every row is skipped and null is returned.
				ModelContainerContents parentPort = this.deviceHandler.searchModelContainerContents(modelContainerID, "../"); // Port of property

				// loop over entries of table
				for (MibVariableList sfpEntry: sfpTable.getMibVarLists()) {

					// only process if Rx/Tx for ports are needed
					if ("Port".equals(parentPort.getPropertyType())) {

						// check if sfp port is the same as port
						String sfpPort = sfpEntry.getOidFromEnd(0,1);     // index of hm2SfpCurrent... entry corresponds with fixed portIfIndex
						ModelContainerContents portIfIndex = this.deviceHandler.searchModelContainerContents(parentPort.getModelContainerId(), "./PortIfIndex");

						int ifIndex = -1; // set to negative value if no diagnostics
						// Here PortIfIndex comes back as a string and is parsed; if it is missing,
						// ifIndex stays -1.
						if (portIfIndex != null) ifIndex = Integer.parseInt(portIfIndex.getValue());

						if (ifIndex != Integer.parseInt(sfpPort)) continue;   // go on with the next entry if sfp port does not match

						String portNumber = "";
						ModelContainerContents portNum = this.deviceHandler.searchModelContainerContents(parentPort.getModelContainerId(), "./PortNumber");
						if (portNum != null) portNumber = portNum.getValue();
						
						if ("PortSfpTemperature".equals(propertyType)) {
							// Example: raw 45 returns "45"; -10000 fails the window, no later
							// branch applies to this type, and the loop moves on, ending in null
							// if nothing else matches.
							int sfpTemperature = sfpEntry.getIntValue(0);
							// range from -10000 (for no module and across platforms) and 0-150 (valid values)
							if (sfpTemperature > -1000 && sfpTemperature < 150) return sfpTemperature + "";	
						}

						if ("PortSfpPowerRx".equals(propertyType)) {
							// Power is read fresh with ifIndex as the instance, not taken from the
							// table row, and divided by 10000: raw 12345 becomes "1.2345".
							double power = this.agentHandler.getSnmpVal(agentId, hm2SfpCurrentRxPower.name, ifIndex + "").getFloatValue();
							double value = power/(double)10000;
							return formatter.format(value);
						}

						if ("PortSfpPowerRxdBm".equals(propertyType)) {
							// dBm values skip scaling and the formatter and are returned as Java's
							// double-to-string text; for example -3.5 gives "-3.5".
							double power = this.agentHandler.getSnmpVal(agentId, hm2SfpCurrentRxPowerdBm.name, ifIndex + "").getFloatValue();
							return power + "";
						}

						if ("PortSfpPowerTx".equals(propertyType)) {
							double power = this.agentHandler.getSnmpVal(agentId, hm2SfpCurrentTxPower.name, ifIndex + "").getFloatValue();
							double value = power/(double)10000;
							return formatter.format(value);
						}

						if ("PortSfpPowerTxdBm".equals(propertyType)) {
							double power = this.agentHandler.getSnmpVal(agentId, hm2SfpCurrentTxPowerdBm.name, ifIndex + "").getFloatValue();
							return power + ""; // no further multiplication necessary
						}
					}
				}

				// Reached when no row matched the port or the temperature was out of range; it
				// leads to the final null.
				break;

			default:
				return null;
		}

		return null;
	}
}
