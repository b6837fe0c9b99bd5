/*
 * Fills in device base data for one device family and picks an icon from the chassis name.
 * initDeviceData sets the vendor name, a fixed product name and the flag for building ports from
 * the dot1d port table. It then reads the chassis name from the agent's LLDP system description,
 * upper-cased. getDeviceIconName maps known chassis-name prefixes to image files.
 */
package cmf.psm.v1.psm.smartmanaged_hirschmann.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibVariable;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {
	private static final String	GECKO_4TX	= "GECKO 4TX";
	private static final String	GECKO_5TX	= "GECKO 5TX";
	private static final String	GECKO_8TX	= "GECKO 8TX";

	/**
	 * Constructor für PsmHandler
	 *
	 * @param clientContext
	 */
	public PsmHandler(IClientModuleContext clientContext) {
		super(clientContext);
	}

	@Override
	protected void initDeviceData(BuildDeviceBaseData deviceData) {
		initVendorName(deviceData);

		deviceData.productName = "GECKO";
		deviceData.generatePortsFromDot1dPortTable = true;

		// Chassisname aus der LLDP-Systembeschreibung
		MibVariable chassisDesc = agentHandler.getSnmpVal(deviceData.agentId, "lldpLocSysDesc", "0");
		// Upper-casing lets the upper-case prefix constants match, e.g. "Gecko 5TX ..." becomes
		// "GECKO 5TX ...".
		deviceData.chassisName = chassisDesc.getValue().toUpperCase();
	}

	@Override
	public String getDeviceIconName(String chassisName, String productName, long deviceMcId) {
		if (chassisName != null) {
			// 4TX and 5TX share one icon, while a null name or an unknown prefix falls through to
			// the generic icon.
			if (chassisName.startsWith(GECKO_4TX) || chassisName.startsWith(GECKO_5TX)) {
				return "gecko4tx.png";
			} else if (chassisName.startsWith(GECKO_8TX)) {
				return "gecko8tx.png";
			}

		}
		return "gecko.png";
	}

}
