/*
 * Turns SNMP values read from one agent into a device model. initDeviceData sorts the device into
 * a product and chassis name by testing which variables return non-empty text. buildDevice adds
 * containers and properties according to the device's Chassis property and the tunnel status
 * counters. getDeviceIconName maps a chassis name to an icon file. Every SNMP read goes through
 * the inherited agentHandler keyed by deviceData.agentId, and the constructor registers the
 * firmware-version property handler.
 */
package cmf.psm.v1.psm.insys_moros.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.ModelContainer;

import java.util.logging.Logger;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {

    private static final Logger LOGGER = Logger.getLogger(PsmHandler.class.getName());

    public PsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
        // agentHandler and deviceHandler are inherited fields, usable here only because super has
        // already run; the firmware handler shares the same two objects.
        addPropertyHandler(new PropertyHandlerFirmwareVersion(agentHandler, deviceHandler));
    }

    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData) {

        // Tunnel and general status values (MIB: insRtStatus***)
        int valueOpenVPNDialIN = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusOpenVPNDialIn", "0").getIntValue();
        int valueOpenVPNDialOUT = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusOpenVPNDialOut", "0").getIntValue();
        int valueOpenVPNLanExt = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusOpenVPNLanExt", "0").getIntValue();

        int valuePPTPDialIN = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusPPTPDialIn", "0").getIntValue();
        int valuePPTPDialOUT = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusPPTPDialOut", "0").getIntValue();
        int valuePPTPLANExt = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusPPTPLanExt", "0").getIntValue();

        int valueIPsecDialIN = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusIPsecDialIn", "0").getIntValue();
        int valueIPsecDialOUT = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusIPsecDialOut", "0").getIntValue();
        int valueIPsecLANExt = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusIPsecLanExt", "0").getIntValue();

        int valueDialIn = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusDialIn", "0").getIntValue();
        int valueDialOut = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusDialOut", "0").getIntValue();
        int valueLANExt = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusLanExt", "0").getIntValue();

        // Kept as raw text, unlike the counters above, and stored unchanged as the InternalDevice
        // property further down.
        String intDev =  agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusInternalDevice", "0").getValue();

        // loginVar has a single use: at 1 or 4 it gives the network container its three extra
        // properties.
        int loginVar = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusLogin", "0").getIntValue();
        // The chassis test below uses exact, case-sensitive equals, so MoRoS Modem, MoRoS LAN and
        // plain MoRoS get neither InternalDevice nor a network container.
        String chassisName = deviceData.device.getProperty("Chassis").getValue();

        if (chassisName.equals("MoRoS UMTS") || chassisName.equals("MoRoS Wired") || chassisName.equals("MLR")) {
            deviceData.device.addPropertyWithValue("InternalDevice", intDev);

            // Wired keeps only InternalDevice; the remaining two names each pick their own
            // container name in the switch.
            if (!chassisName.equals("MoRoS Wired")) {
                ModelContainer netwk = null;
                switch (chassisName) {
                    case "MoRoS UMTS":
                        //container
                        netwk = deviceData.device.addContainer("MobileNetwork");

                        break;
                    case "MLR":
                        //container
                        netwk = deviceData.device.addContainer("Network");
                        break;
                }
                //container content, for both MoRoS types the same
                if (netwk != null) {
                    netwk.addProperty("SimCardUsed");
                    netwk.addProperty("PIN");
                    netwk.addProperty("Login");
                    // With any other login value, e.g. 2, the container holds only SimCardUsed,
                    // PIN and Login.
                    if (loginVar == 1 || loginVar == 4) {
                        netwk.addProperty("NetworkName");
                        netwk.addProperty("NetworkType");
                        netwk.addProperty("SignalQuality");
                    }
                }
            }
        }

        //MIB: insRtStatusDialIn > 0 ?
        boolean generateStatusDialIn = valueDialIn > 0;

        //openVPN ?
        boolean generateVPNDialIn = valueOpenVPNDialIN > 0;

        //PPTP ?
        boolean generatePPTPDialIn = valuePPTPDialIN > 0;

        //ipsec ?
        boolean generateIPSecDialIn = valueIPsecDialIN > 0;

        // Each flag counts only values above zero, so zero and negative counters add nothing.
        // Example: insRtStatusDialIn 0 and insRtStatusOpenVPNDialIn 1 still make generateDialIn
        // true through the VPN flag alone.
        boolean generateDialIn = generateStatusDialIn || generateVPNDialIn || generatePPTPDialIn || generateIPSecDialIn;

        //MIB: insRtStatusDialOut > 0 ?
        boolean generateStatusDialOut = valueDialOut > 0;
        //openVPN ?
        boolean generateVPNDialOut = valueOpenVPNDialOUT > 0;
        //PPTP ?
        boolean generatePPTPDialOut = valuePPTPDialOUT > 0;
        //IPSec ?
        boolean generateIPSecDialOut = valueIPsecDialOUT > 0;
        // The outgoing side follows the same rule, and either side alone is enough to create the
        // Dial container below.
        boolean generateDialOut = generateStatusDialOut || generateVPNDialOut || generatePPTPDialOut || generateIPSecDialOut;

        //Dial
        boolean generateDial = generateDialIn || generateDialOut;

        //Create container & properties
        ModelContainer dial = null;
        // These two stay unassigned until needed; each is used only inside the branch that creates
        // it.
        ModelContainer dial_in;
        ModelContainer dial_out;

        // Example: with only OpenVPN dial-in at 1, the result is Dial, then DialIn holding
        // VPNDialIn, and no DialOut container.
        if (generateDial) {
            dial = deviceData.device.addContainer("Dial");


            if (generateDialIn) {
                dial_in = dial.addContainer("DialIn");

                if (generateStatusDialIn) {
                    dial_in.addProperty("StatusDialIn");
                }
                if (generateVPNDialIn) {
                    dial_in.addProperty("VPNDialIn");
                }
                if (generatePPTPDialIn) {
                    dial_in.addProperty("PPTPDialIn");
                }
                if (generateIPSecDialIn) {
                    dial_in.addProperty("IPSecDialIn");
                }
            }

            if (generateDialOut) {
                dial_out = dial.addContainer("DialOut");
                if (generateStatusDialOut) {
                    dial_out.addProperty("StatusDialOut");
                }
                if (generateVPNDialOut) {
                    dial_out.addProperty("VPNDialOut");
                }
                if (generatePPTPDialOut) {
                    dial_out.addProperty("PPTPDialOut");
                }
                if (generateIPSecDialOut) {
                    dial_out.addProperty("IPSecDialOut");
                }
            }

        }

        //MIB: insRtStatusLanExt > 0 ?
        boolean generateStatusLanExt = valueLANExt > 0;

        //openVPN ?
        boolean generateVPNLanExt = valueOpenVPNLanExt > 0;

        //PPTP ?
        boolean generatePPTPLanExt = valuePPTPLANExt > 0;

        //IPSec ?
        boolean generateIPSecLanExt = valueIPsecLANExt > 0;

        // LanExt is a top-level container separate from Dial, filled by the same four-flag rule.
        boolean generateLanExt = generateStatusLanExt || generateVPNLanExt || generatePPTPLanExt || generateIPSecLanExt;
        ModelContainer lanExt = null;

        if (generateLanExt) {
            lanExt = deviceData.device.addContainer("LanExt");
            if (generateStatusLanExt) {
                lanExt.addProperty("StatusLanExt");
            }
            if (generateVPNLanExt) {
                lanExt.addProperty("VPNLanExt");
            }
            if (generatePPTPLanExt) {
                lanExt.addProperty("PPTPLanExt");
            }
            if (generateIPSecLanExt) {
                lanExt.addProperty("IPSecLanExt");
            }

        }
        // This is the same condition as the block above, so lanExt is non-null here.
        if (generateLanExt) {

            // MIB: insRtStatusLanExt == 3 or 4
            int lanExtVar = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusLanExt", "0").getIntValue();
            // This second read of insRtStatusLanExt is compared with 3 and 4; values 1 and 2 still
            // create the container but add no address properties.
            if (lanExtVar == 3 || lanExtVar == 4) {

                String lanIp = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusLanIP", "0").getValue();

                lanExt.addPropertyWithValue("LANIp", (lanIp.isEmpty()) ? "0.0.0.0":  lanIp);

                String lanNetMask = agentHandler.getSnmpVal(deviceData.agentId, "insRtStatusLanNetmask", "0").getValue();
                lanExt.addPropertyWithValue("LANNetMask", (lanNetMask.isEmpty()) ? "0.0.0.0" : lanNetMask);
            }
        }

        // Only if DialIn or DialOut is 2, or LanExt is 1
        if (generateDial && (valueDialIn == 2 || valueDialOut == 2 || valueLANExt == 1)) {
            // dial is non-null because generateDial is part of the condition, so LanExt 1 adds
            // nothing unless some dial flag is also set. Example: insRtStatusDialIn 2 sets
            // generateStatusDialIn and generateDial, so both properties are added.
            dial.addProperty("DialSince");
            dial.addProperty("DialIP");
        }
    }

    /**
     * Each later assignment overwrites earlier ones, so the chassis name's precedence rises from
     * UMTS through Modem, Wired and LAN to MLR.
     */
    @Override
    protected void
    initDeviceData(BuildDeviceBaseData deviceData) {
        initVendorName(deviceData);

        // maxPortNumber is fixed at 0 for every device handled here.
        deviceData.maxPortNumber = 0;

        // The checks below assign chassisName on every path, so only productName from this branch
        // can last, and only when the MLR case does not apply.
        if (deviceData.sysObjectID.startsWith("1.3.6.1.4.1.34081.1.10.10")) {
            deviceData.productName = "MoRoS";
            deviceData.chassisName = "MoRoS";
        }

        // These three reads are not wrapped, so a RuntimeException from any of them leaves the
        // method, unlike the PIN read below.
        String insRtLanLanextMode = agentHandler.getSnmpVal(deviceData.agentId, "insRtLanLanextMode", "0").getValue();
        // Starts empty so it stays empty when the read below throws, which the MLR test relies on.
        String insRtC1WlPIN = "";
        String insRtC1MoCountryCode = agentHandler.getSnmpVal(deviceData.agentId, "insRtC1MoCountryCode", "0").getValue();
        String insRtC1IsdnMSN = agentHandler.getSnmpVal(deviceData.agentId, "insRtC1IsdnMSN", "0").getValue();


        // Check whether the agent supports the PIN variable
        boolean supportsPIN;
        try {
            insRtC1WlPIN = agentHandler.getSnmpVal(deviceData.agentId, "insRtC1WlPIN", "0").getValue();
            // After this block, supportsPIN always equals !insRtC1WlPIN.isEmpty(), whether the
            // read succeeded or threw.
            supportsPIN = !insRtC1WlPIN.isEmpty();
        }
        catch (RuntimeException ex) {
            //MIB operation not available
            supportsPIN = false;
        }

        // Derive chassis name from the available variables
        if (!insRtLanLanextMode.isEmpty() && supportsPIN){
            deviceData.chassisName = "MoRoS UMTS";
        }
        // Example: with lanext mode, PIN and MSN all non-empty, UMTS is set first and then
        // replaced, ending as MoRoS Wired.
        if (!insRtC1MoCountryCode.isEmpty()){
            deviceData.chassisName = "MoRoS Modem";
        }
        if (!insRtC1IsdnMSN.isEmpty()){
            deviceData.chassisName = "MoRoS Wired";
        }
        // supportsPIN false implies an empty insRtC1WlPIN, so this case and the MLR case below
        // never both apply.
        if (!supportsPIN && insRtC1MoCountryCode.isEmpty() && insRtC1IsdnMSN.isEmpty()){
            deviceData.chassisName = "MoRoS LAN";
        }
        // A non-empty PIN with no lanext mode runs last, so it overrides a Modem or Wired result
        // and also replaces productName.
        if (insRtLanLanextMode.isEmpty() && !insRtC1WlPIN.isEmpty()) {
            deviceData.productName = "MLR";
            deviceData.chassisName = "MLR";
        }
    }


    /**
     * Matches lowercase substrings in a fixed order: mlr wins over the others, and wired or modem
     * win over lan. A null name, UMTS and plain MoRoS all fall through to the default icon.
     */
    @Override
    public String
    getDeviceIconName(String chassisName, String productName, long deviceMcId) {

        if (chassisName != null) {
            // Reassigns the parameter only; the caller's string is untouched.
            chassisName = chassisName.toLowerCase();

            if (chassisName.contains("mlr")) {
                return "moros_mlr.png";
            }

            if (chassisName.contains("wired") || chassisName.contains("modem")) {
                return "moros_modem_isdn.png";
            }
            if (chassisName.contains("lan")) {
                return "moros_lan.png";
            }

        }
        return "moros_umts_gprs_hspa.png";
    }

}
