/*
 * Builds a device-level QRCode property from three SNMP scalars read at instance 0. It joins them
 * with "+": the first nine characters of the serial number, the product description, and the
 * bridge MAC address in upper case without colons.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerQRCodeP5 extends AbstractPropertyHandler implements Exportable {

	private final static String QRCode = declarePropertyType("QRCode");

	public PropertyHandlerQRCodeP5(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("QR Code of a device");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
			PropertyTypeBrowser typeBrowser, String params) {

		String tempSerialNumber = "";
		String serialNumber = this.agentHandler.getSnmpVal(agentId, "hm2DevMgmtSerialNumber", "0").getValue();
		// A serial that is null, empty or shorter than nine characters contributes an empty
		// string, so the value then begins with "+".
		if (serialNumber != null && !serialNumber.isEmpty() && serialNumber.length() >= 9) {
			tempSerialNumber = serialNumber.substring(0, 9);
		}

		String productName = this.agentHandler.getSnmpVal(agentId, "hm2DevMgmtProductDescr", "0").getValue();
		String macAddr     =  this.agentHandler.getSnmpVal(agentId, "dot1dBaseBridgeAddress", "0").getValue();
		if (macAddr != null) {
			macAddr = macAddr.toUpperCase();
		}

		// Example: serial "ABC123456789", product "X" and MAC "a:1b:c3:0:5:ff" give
		// "ABC123456+X+0A1BC30005FF".
		return device.addPropertyWithValue(QRCode, tempSerialNumber + "+" + productName + "+" + (macAddr != null ? getMacAddrWithoutColon(macAddr) : ""));
	}

	/**
	 * Splits on colons and left-pads each group to two characters, so single-digit octets keep
	 * their width; a group that is already two or more characters long is copied as it is.
	 */
	private String getMacAddrWithoutColon(String macAddr) {
		StringBuilder ret = new StringBuilder();
		for(String str: macAddr.split("\\:")) {
			while(str.length() < 2) {
				str = "0" + str;
			}
			ret.append(str);
		}
		return ret.toString();
	}
}
