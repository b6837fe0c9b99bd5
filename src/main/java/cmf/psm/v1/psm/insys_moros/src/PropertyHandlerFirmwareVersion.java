/*
 * Supplies the firmware version property for one agent. It reads the insRtSysSystemFirmwareVersion
 * variable, takes its raw string as the version text, and turns that text into a number with the
 * inherited dot-version parser.
 */
package cmf.psm.v1.psm.insys_moros.src;

import cmf.psm.v1.moduleif.AbstractPropertyHandlerFirmwareVersion;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.dto.MibVariable;

public class PropertyHandlerFirmwareVersion extends AbstractPropertyHandlerFirmwareVersion
{
	private static final MibVariableDeclaration
	insRtSysSystemFirmwareVersion = declareMibVariable("insRtSysSystemFirmwareVersion");
	
	public
	PropertyHandlerFirmwareVersion(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		setDescription("Firmware Version of INSYS MoRoS");
	}
	
	protected MibVariable
	requestFirmwareVersionVariable(long agentId)
	{
		return agentHandler.getSnmpVal(agentId, insRtSysSystemFirmwareVersion.name, "0");
	}
	
	protected String
	calcFirmwareVersion(MibVariable firmwareVersionVariable)
	{
		return firmwareVersionVariable.getValue();
	}
	
	protected int
	calcFirmwareVersionNumber(String firmwareVersion)
	{
		// The weights 100, 10 and 1 go unchanged to the inherited parser, which decides how the
		// dotted parts of the version text combine with them.
		return parseDotFirmwareVersionNumber(firmwareVersion, 100, 10, 1);
	}
}
