/*
 * Turns SNMP traps from a managed device into readable messages and, for some traps, into model
 * container reload requests. handleTrap first lets the superclass handle the trap. Otherwise it
 * tags the trap with the device's model container id, looks that container up, and walks a long
 * if-else chain that compares the trap's OID with MIB names resolved for the agent through
 * agentHandler. The first matching name sets a message of ${...} placeholder tokens, sometimes
 * with values from the trap's variable bindings. A trap that matches no name falls to a default
 * branch, where getTrapName derives a message from the MIB name of the trap OID.
 */
package cmf.psm.v1.moduleabstract;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses choose the BuildDeviceBaseData type; unless they override handleTrap, all of them
 * share the trap-to-message mapping below.
 */
public abstract class AbstractHmUnifiedLcosPsmHandler<BDD_TYPE extends BuildDeviceBaseData> extends AbstractPsmHandler<BDD_TYPE> {
    /**
     * Used only on the default branch's exception path; every other diagnostic in this class is
     * printed to System.err instead.
     */
    private static final Logger BAT_LOGGER = Logger.getLogger(AbstractHmUnifiedLcosPsmHandler.class.getName());

    /**
     * deviceHandler and agentHandler, used throughout handleTrap, are not declared in this class
     * and so come from the superclass.
     */
    public AbstractHmUnifiedLcosPsmHandler(IClientModuleContext clientModuleContext) {
        super(clientModuleContext);
    }
    
    /**
     * Returns one of three things: the superclass's result when it is non-null, null when the
     * default branch throws, or otherwise the same Trap object passed in, with its message and
     * reload list changed.
     */
    @Override
    public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap) {
    	// The superclass gets the first chance at every trap; a non-null result is returned
    	// untouched, so traps it handles never reach the mapping below.
    	Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap);
    	if (ret != null) {
    		// The component id is not set on this path, so it stays however the superclass left
    		// it.
    		return ret;
    	}
        // Set before the container lookup so that the component id is present even on the early
        // return below.
        trap.setComponentId(deviceModelContainerId);
        // The container is needed only by the roamed and connected branches, which read its
        // WlanPort children, but it is looked up for every trap.
        ModelContainer deviceMc = deviceHandler.getModelContainer(deviceModelContainerId);
        // With no container the trap goes back with its component id set and whatever message it
        // already had; none of the mapping runs, not even for traps that never touch the
        // container.
        if (deviceMc == null) {
            System.err.println("device mc is null, device mc ID: " + deviceModelContainerId);
            return trap;
        }
        // Each condition resolves a symbolic name for this agent and tests it against the trap's
        // OID. Tests run top to bottom and the first match wins, so a trap that matches nothing
        // performs one resolve for every branch before it reaches the default branch.
        if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsFwUplStart"))) {
            // Messages are built from ${KEY} placeholder tokens; branches that add data append
            // values taken from the trap's variable bindings by position.
            trap.setMessage("${PSM_TRAP_FIRMWARE_UPLOAD_STARTED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsUplsucc"))) {
            // The success, timeout, incomplete and bad-device traps below set fixed messages and
            // read no variables.
            trap.setMessage("${PSM_TRAP_FIRMWARE_OR_CONFIGURATION_SUCCESSFULL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsUplfailto"))) {
            trap.setMessage("${PSM_TRAP_FIRMWARE_OR_CONFIGURATION_FAIL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsUplfailincl"))) {
            trap.setMessage("${PSM_TRAP_FIRMWARE_OR_CONFIGURATION_INCOMPLETE}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsUplfailbaddev"))) {
            trap.setMessage("${PSM_TRAP_FIRMWARE_OR_CONFIGURATION_FAIL_BAD_DEVICE}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLogin"))) {
            // Variable 5 is read as the string form of an enumerated value, and variable 6
            // supplies the address; the logout and failed-login branches below repeat the same
            // steps with the same indexes.
            String access = trap.getMibVariableList().getEnumStrValue(5);
            // Removes one leading lowercase e, checked case-sensitively: "eabc" becomes "abc",
            // while "Eabc" and "abc" stay as they are. Only the first character is checked, so
            // "eeabc" becomes "eabc".
            if (access.startsWith("e")) {
                access = access.substring(1);
            }
            trap.setMessage("${PSM_TRAP_LOGIN}, ${ACCESS}: " + access + ", ${IP_ADDRESS}: " + trap.getValue(6));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLogout"))) {
            String access = trap.getMibVariableList().getEnumStrValue(5);
            if (access.startsWith("e")) {
                access = access.substring(1);
            }
            trap.setMessage("${PSM_TRAP_LOGOUT}, ${ACCESS}: " + access + ", ${IP_ADDRESS}: " + trap.getValue(6));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsCnfuplstart"))) {
            // The configuration upload and download start traps, and the download success trap,
            // carry fixed messages with no variables.
            trap.setMessage("${PSM_TRAP_UPLOAD_WAS_STARTED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsCnfdnlstart"))) {
            trap.setMessage("${PSM_TRAP_DOWNLOAD_WAS_STARTED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsCnfdnlsucc"))) {
            trap.setMessage("${PSM_TRAP_DOWNLOAD_SUCCESSFULL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsBssscan"))) {
            trap.setMessage("${PSM_TRAP_WLAN_SCAN_STARTED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsBssstart"))) {
            // Variable 4 holds the BSS id and is rendered through getHexStrValue, as in the join
            // branch just below.
            trap.setMessage("${PSM_TRAP_STARTED_WLAN_BSS_ID}: " + trap.getHexStrValue(4));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsBssjoin"))) {
            trap.setMessage("${PSM_TRAP_JOINED_WLAN_BSS_ID}: " + trap.getHexStrValue(4));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsAuthstation"))) {
            // In each station event from here to the rejected-association branch, the address is
            // read from variable index 3 and rendered as a hex string.
            trap.setMessage("${PSM_TRAP_AUTHENTICATED_WLAN_STATION}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsDeauthstation"))) {
            trap.setMessage("${PSM_TRAP_DEAUTHENTICATED_WLAN_STATION}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsAssstation"))) {
            trap.setMessage("${PSM_TRAP_ASSOCIATED_WLAN_STATION}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsReassstation"))) {
            trap.setMessage("${PSM_TRAP_REASSOCIATED_WLAN_STATION}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsDisassstation"))) {
            trap.setMessage("${PSM_TRAP_DISASSOCIATED_WLAN_STATION}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsAssrej"))) {
            trap.setMessage("${PSM_TRAP_REJECTED_ASSOCIATION_FROM_WLAN_STATION}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsCardhung"))) {
            trap.setMessage("${PSM_TRAP_WLAN_ERROR}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsErrlogin"))) {
            // Same access-prefix handling as the login branch; only the leading token of the
            // message differs.
            String access = trap.getMibVariableList().getEnumStrValue(5);
            if (access.startsWith("e")) {
                access = access.substring(1);
            }
            trap.setMessage("${PSM_TRAP_ERROR_LOGIN}, ${ACCESS}: " + access + ", ${IP_ADDRESS}: " + trap.getValue(6));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsSupervision"))) {
            // The supervision message carries the station address, while the idle-timeout message
            // below carries none.
            trap.setMessage("${PSM_TRAP_DISASSOCIATED_WLAN_STATION_SUPERVISION}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsIdleTimeout"))) {
            trap.setMessage("${PSM_TRAP_DISASSOCIATED_WLAN_STATION_IDLE_TIMEOUT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsAdminDeassoc"))) {
            trap.setMessage("${PSM_TRAP_DISASSOCIATED_WLAN_STATION_ADMIN_REQUEST}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanovertemp"))) {
            // Each of the four WLAN temperature branches appends variable 3 as the temperature,
            // formatted by getValue rather than as hex.
            trap.setMessage("${PSM_TRAP_TEMPERATURE_TOO_HIGH_DISABLING_WLAN_IF}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanovertempend"))) {
            trap.setMessage("${PSM_TRAP_TEMPERATURE_LOW_ENOUGH_ENABLING_WLAN_IF}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanundertemp"))) {
            trap.setMessage("${PSM_TRAP_TEMPERATURE_TOO_LOW_DISABLING_WLAN_IF}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanundertempend"))) {
            trap.setMessage("${PSM_TRAP_TEMPERATURE_HIGH_ENOUGH_ENABLING_WLAN_IF}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsMacchkfail"))) {
            trap.setMessage("${PSM_TRAP_RADIUS_ACCESS_CHCEK_FAILED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsRoamed"))) {
            // Besides setting the message, this branch queues on the trap the ids of the station
            // and access point containers of every WLAN port.
            trap.setMessage("${PSM_TRAP_ROAMED}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
            // Iterates the WlanPort children of the device container; a port that lacks a property
            // skips only that property. Example: two ports, one with both properties and one with
            // only WlanPortStations, queue three ids.
            for (ModelContainer wlanport : deviceMc.getContainerList("WlanPort")) {
                ModelContainer property = wlanport.getProperty("WlanPortStations");
                if (property != null) {
                    // The queued id belongs to the container returned by the property's
                    // getModelContainer, not to the port or the property object.
                    trap.addReloadMc(property.getModelContainer().getModelContainerId());
                }
                // The same local variable is reused for the second property, so the null check
                // must be repeated.
                property = wlanport.getProperty("WlanPortAccessPoints");
                if (property != null) {
                    trap.addReloadMc(property.getModelContainer().getModelContainerId());
                }
            }
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsConnected"))) {
            trap.setMessage("${PSM_TRAP_CONNECTED}, ${MAC_ADDRESS}: " + trap.getHexStrValue(3));
            // Runs the same reload pass as the roamed branch, so both events queue the same set of
            // containers.
            for (ModelContainer wlanport : deviceMc.getContainerList("WlanPort")) {
                ModelContainer property = wlanport.getProperty("WlanPortStations");
                if (property != null) {
                    trap.addReloadMc(property.getModelContainer().getModelContainerId());
                }
                property = wlanport.getProperty("WlanPortAccessPoints");
                if (property != null) {
                    trap.addReloadMc(property.getModelContainer().getModelContainerId());
                }
            }
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsClLostconn"))) {
            // The client-side branches read the address from variable 3 through getValue, not
            // getHexStrValue, so it appears in whatever form getValue gives.
            trap.setMessage("${PSM_TRAP_LOST_CONNECTION_TO_WLAN_AP}, ${MAC_ADDRESS}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsClAuthfail"))) {
            trap.setMessage("${PSM_TRAP_AUTHENTICATION_TO_WLAN_AP_FAILED}, ${MAC_ADDRESS}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsClAssocfail"))) {
            trap.setMessage("${PSM_TRAP_ASSOCIATION_TO_WLAN_AP_FAILED}, ${MAC_ADDRESS}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsClConnected"))) {
            trap.setMessage("${PSM_TRAP_CONNECTED_TO_BSSID}, ${MAC_ADDRESS}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsCl8021xFail"))) {
            trap.setMessage("${PSM_TRAP_8021X_AUTHENTICATION_FAILED}, ${MAC_ADDRESS}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsSpgtreePortstatchg"))) {
            trap.setMessage("${PSM_TRAP_STP_PORT_STATUS_CHANGED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsSpgtreeRstpstatchg"))) {
            trap.setMessage("${PSM_TRAP_STP_RSTP_STATUS_CHANGED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsSpgtreeRootportchg"))) {
            trap.setMessage("${PSM_TRAP_STP_ROOT_PORT_CHANGED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsHttpTunnelOpen"))) {
            trap.setMessage("${PSM_TRAP_HTTP_TUNNEL_OPENED_SUCCESSFUL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsHttpTunnelClose"))) {
            trap.setMessage("${PSM_TRAP_HTTP_TUNNEL_CLOSED_SUCCESSFUL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsTempmonovertemp"))) {
            // The four temperature-monitor branches append variable 3 through getValue, like the
            // WLAN temperature branches above.
            trap.setMessage("${PSM_TRAP_TEMP_EXCCEDS_LIMIT}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsTempmonnoovertemp"))) {
            trap.setMessage("${PSM_TRAP_TEMP_FAILS}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsTempmonundertemp"))) {
            trap.setMessage("${PSM_TRAP_TEMP_BELOW}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsTempmonnoundertemp"))) {
            trap.setMessage("${PSM_TRAP_TEMP_ABOVE}, ${PSM_TEMPERATURE}: " + trap.getValue(3));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLanOvertempThrottle"))) {
            // From here to the power-supply branch, every message is a fixed token with no
            // variable values.
            trap.setMessage("${PSM_TRAP_THROTTELING_LAN_SPEED_TEMPERATURE_ACTIVE}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLanOvertempThrottleEnd"))) {
            trap.setMessage("${PSM_TRAP_THROTTELING_LAN_SPEED_TEMPERATURE_STOPPED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLanOvertempThrottleRecommend"))) {
            trap.setMessage("${PSM_TRAP_THROTTELING_LAN_SPEED_TEMPERATURE_RECOMMENDED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsEthPortDownshift"))) {
            trap.setMessage("${PSM_TRAP_ETHERNET_INTERFCAE_DOWNSHIFTS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanConfadaptRadiochannel"))) {
            trap.setMessage("${PSM_TRAP_RADIO_CHANNEL_ADAPTION}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanConfadaptRadiomode"))) {
            trap.setMessage("${PSM_TRAP_RADIO_MODE_ADAPTION}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanConfadaptBasicRate"))) {
            trap.setMessage("${PSM_TRAP_BASIC_RATE_ADAPTION}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanConfadaptEapolRate"))) {
            trap.setMessage("${PSM_TRAP_EAPOL_RATE_ADAPTION}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanConfadaptEncryption"))) {
            trap.setMessage("${PSM_TRAP_ENCRYPTION_SETTINGS_ADAPTION}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmNetwSignal"))) {
            trap.setMessage("${PSM_TRAP_SIGNAL_STRENGTH_OF_ONE_CLIENT_BELOW_LIMIT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmNetwTxtotretries"))) {
            trap.setMessage("${PSM_TRAP_TX_RETRY_RATE_TO_ONE_CLIENT_BELOW_LIMIT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmNetwTxerrors"))) {
            trap.setMessage("${PSM_TRAP_TX_ERROR_RATE_TO_ONE_CLIENT_BELOW_LIMIT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanDfsAllblocked"))) {
            trap.setMessage("${PSM_TRAP_ALL_CHANNELS_BLOCKED_BY_RADAR}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsPsustate"))) {
            // Appends variable 3 as the power supply and variable 4 as its status, both formatted
            // through getValue.
            trap.setMessage("${PSM_TRAP_HM_POWERSUPPLY}, ${PSM_POWERSUPPLY}: " + trap.getValue(3) + ", ${STATUS}: " + trap.getValue(4));
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsActiveAp"))) {
            // From here to the end of the chain, every branch sets a fixed message and reads no
            // variables.
            trap.setMessage("${PSM_TRAP_BAT_ACTIVE_AP}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsApCounter"))) {
            trap.setMessage("${PSM_TRAP_BAT_AP_COUNTER}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsCastatchg"))) {
            trap.setMessage("${PSM_TRAP_BAT_CASTATCHG}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsCerttabmod"))) {
            trap.setMessage("${PSM_TRAP_BAT_CERTTABMOD}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsDsLite"))) {
            trap.setMessage("${PSM_TRAP_BAT_DS_LITE}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsExceirp"))) {
            trap.setMessage("${PSM_TRAP_BAT_EXCEIRP}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsIdsTrapEvent"))) {
            trap.setMessage("${PSM_TRAP_BAT_IDS_TRAP_EVENT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsIpfwflt"))) {
            trap.setMessage("${PSM_TRAP_BAT_IPFWFLT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsIpv6fwflt"))) {
            trap.setMessage("${PSM_TRAP_BAT_IPV6FWFLT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsKeyhandshakeTimeout"))) {
            trap.setMessage("${PSM_TRAP_BAT_KEYHANDSHAKE_TIMEOUT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsL2fwflt"))) {
            trap.setMessage("${PSM_TRAP_BAT_L2FWFLT}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsL2TP-Connections"))) {
            trap.setMessage("${PSM_TRAP_BAT_L2TP_CONNECTIONS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsL2TP-Endpoints"))) {
            trap.setMessage("${PSM_TRAP_BAT_L2TP_ENDPOINTS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLanauthsessionend"))) {
            trap.setMessage("${PSM_TRAP_BAT_LANAUTHSESSIONEND}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLanauthsessionstart"))) {
            trap.setMessage("${PSM_TRAP_BAT_LANAUTHSESSIONSTART}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLanauthuseradd"))) {
            trap.setMessage("${PSM_TRAP_BAT_LANAUTHUSERADD}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLanauthuserdel"))) {
            trap.setMessage("${PSM_TRAP_BAT_LANAUTHUSERDEL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLdblconn"))) {
            trap.setMessage("${PSM_TRAP_BAT_LDBLCONN}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLicensemgtexpire"))) {
            trap.setMessage("${PSM_TRAP_BAT_LICENSEMGTEXPIRE}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsLoginBlocked"))) {
            trap.setMessage("${PSM_TRAP_BAT_LOGIN_BLOCKED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsMissingAp"))) {
            trap.setMessage("${PSM_TRAP_BAT_MISSING_AP}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsNetworkcounts"))) {
            trap.setMessage("${PSM_TRAP_BAT_NETWORKCOUNTS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsNetworks"))) {
            trap.setMessage("${PSM_TRAP_BAT_NETWORKS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsNewpendreq"))) {
            trap.setMessage("${PSM_TRAP_BAT_NEWPENDREQ}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsNewAp"))) {
            trap.setMessage("${PSM_TRAP_BAT_NEW_AP}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsNextdoorAp"))) {
            trap.setMessage("${PSM_TRAP_BAT_NEXTDOOR_AP}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsPendlistmod"))) {
            trap.setMessage("${PSM_TRAP_BAT_PENDLISTMOD}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsPppoesconn"))) {
            trap.setMessage("${PSM_TRAP_BAT_PPPOESCONN}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsPptpconn"))) {
            trap.setMessage("${PSM_TRAP_BAT_PPTPCONN}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsScrptdnlstart"))) {
            trap.setMessage("${PSM_TRAP_BAT_SCRPTDNLSTART}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsScrptuplstart"))) {
            trap.setMessage("${PSM_TRAP_BAT_SCRPTUPLSTART}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsStations"))) {
            trap.setMessage("${PSM_TRAP_BAT_STATIONS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsStatChan"))) {
            trap.setMessage("${PSM_TRAP_BAT_STAT_CHAN}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsUplfileexists"))) {
            trap.setMessage("${PSM_TRAP_BAT_UPLFILEEXISTS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsUplinvversion"))) {
            trap.setMessage("${PSM_TRAP_BAT_UPLINVVERSION}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsVpnconn"))) {
            trap.setMessage("${PSM_TRAP_BAT_VPNCONN}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsVrrp"))) {
            trap.setMessage("${PSM_TRAP_BAT_VRRP}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmClientSignal"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLAN_ALARM_CLIENT_SIGNAL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmClientTxerrors"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLAN_ALARM_CLIENT_TXERRORS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmClientTxtotretries"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLAN_ALARM_CLIENT_TXTOTRETRIES}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmP2pSignal"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLAN_ALARM_P2P_SIGNAL}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmP2pTxerrors"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLAN_ALARM_P2P_TXERRORS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanAlarmP2pTxtotretries"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLAN_ALARM_P2P_TXTOTRETRIES}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlanLinkStatusLogUpdated"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLAN_LINK_STATUS_LOG_UPDATED}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWlcTunnels"))) {
            trap.setMessage("${PSM_TRAP_BAT_WLC_TUNNELS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsWwanStates"))) {
            trap.setMessage("${PSM_TRAP_BAT_WWAN_STATES}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsSNTPClientStatus"))) {
            trap.setMessage("${PSM_TRAP_BAT_SNTP_CLIENT_STATUS}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsDFSRadarFound"))) {
            trap.setMessage("${PSM_TRAP_BAT_DFS_RADAR_FOUND}");
        } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, "hmTrapsClRoamed"))) {
            trap.setMessage("${PSM_TRAP_BAT_CL_ROAMED}");
        } else {
            // The try covers only the default branch; an exception in any named branch above
            // propagates to the caller.
            try {
                System.err.println("#######################################################################");
                // The trap's identifiers are printed to standard error for diagnosis; this output
                // is separate from BAT_LOGGER.
                System.err.println("PsmHandlerBat54Rail: handleTrap: generic: " + trap.getGenericId() + " specific: " + trap.getSpecificId() + " enterprise: " + trap.getEnterpriseOid());
                System.err.println("   message: " + trap.getMessage() + " num vars: " + trap.getNumVariables());
                // getTrapName returns null when none of the three OID forms it tries resolves to a
                // name.
                String trapMibVariable = getTrapName(agentId, trap);
                if (trapMibVariable != null) {
                    System.err.println("   trapMibVariable: " + trapMibVariable);
                    // The prefix check ignores case, but the cut always removes seven characters,
                    // the length of "hmTraps": both "hmTrapsFooBar" and "HMTRAPSFooBar" become
                    // "FooBar".
                    if (trapMibVariable.toLowerCase().startsWith("hmTraps".toLowerCase())) {
                        trapMibVariable = trapMibVariable.substring("hmTraps".length());
                    }
                    // Unlike the named branches, this message is the bare MIB name rather than a
                    // ${...} token.
                    trap.setMessage(trapMibVariable);
                } else {
                    // When no name can be resolved, the trap keeps its previous message and is
                    // still returned.
                    System.err.println("Cannot resolve trap: " + trap.getEnterpriseOid() + "." + trap.getSpecificId());
                }
                System.err.println("   handled by trap handler (default handling): message: " + trap.getMessage());
            } catch (Exception ex) {
                // On any exception, the details go to standard error and to BAT_LOGGER at WARNING
                // level, and the method returns null instead of the trap, so callers must handle a
                // null result.
                System.err.println("   handled by trap handler (default handling): exception: " + ex.toString());
                BAT_LOGGER.log(Level.WARNING, "Could not resolve " + trap.getEnterpriseOid().getOid(), ex);
                return null;
            }
        }
        // Reached by every path except the superclass, missing-container and exception returns.
        return trap;
    }

    private String getTrapName(long agentId, Trap trap) {
        String trapOid = trap.getEnterpriseOid().getOid() + "." + trap.getSpecificId();
        String ret = agentHandler.resolveOidStr(agentId, trapOid);
        // A result equal to the query string is treated as no name found, so only a changed string
        // counts as resolved and ends the search.
        if (!ret.equals(trapOid)) {
            return ret;
        }
        // The second form inserts a single .0 between the enterprise OID and the specific id.
        trapOid = trap.getEnterpriseOid().getOid() + ".0." + trap.getSpecificId();
        ret = agentHandler.resolveOidStr(agentId, trapOid);
        if (!ret.equals(trapOid)) {
            return ret;
        }
        // The third form inserts .0.0; no further forms are tried after this one.
        trapOid = trap.getEnterpriseOid().getOid() + ".0.0." + trap.getSpecificId();
	ret = agentHandler.resolveOidStr(agentId, trapOid);
	if (!ret.equals(trapOid)) {
            return ret;
        }
        // Null means all three forms came back unchanged; handleTrap then prints the unresolved
        // OID and leaves the message alone.
        return null;
	}
}
