/*
 * Builds the device model for an SNMP1000 agent from values read over SNMP. The constructor
 * registers the firmware property handler. createDeviceData supplies a plain base data object, and
 * initDeviceData fills the product, chassis and vendor names. buildDevice reads the agent's MAC
 * address and walks eight alarm-level tables, adding one numbered instance container per present
 * sensor. System fans, temperatures, voltages, power supplies and digital inputs sit at device
 * level, while the board's fans, temperatures and voltages sit under a CPU container.
 */
package cmf.psm.v1.psm.snmp1000.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.moduleabstract.AbstractPsmHandler;
import cmf.psm.v1.moduleabstract.BuildDeviceBaseData;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;

public class PsmHandler extends AbstractPsmHandler<BuildDeviceBaseData> {


    /**
     * Registers the firmware handler, passing it the inherited agentHandler and deviceHandler
     * fields.
     */
    public PsmHandler(IClientModuleContext clientModuleContext) {

        super(clientModuleContext);

        addPropertyHandler(new PropertyHandlerFirmwareVersionSNMP1000(agentHandler, deviceHandler));

    }

    /**
     * Every section follows one pattern: the container is created before its table is read, so it
     * stays in the model even when no row survives the alarm-level filter.
     */
    @Override
    protected void buildDevice(BuildDeviceBaseData deviceData) {

        /* Add Interface MAC address */
        String index = agentHandler.getSnmpVal(deviceData.agentId, "ifNumber", "0").getValue();
        // The value of ifNumber is used as the ifPhysAddress index, so the MAC comes from the
        // interface whose index equals the interface count; with ifNumber 2 the read is
        // ifPhysAddress at index 2.
        String mac = agentHandler.getSnmpVal(deviceData.agentId, "ifPhysAddress", index).getValue();
        deviceData.device.getProperty("Agent").getProperty("Interface").addPropertyWithValue("MacAddress", mac);

        /* Add System Fans, Temperatures and Voltages */

        /* Add Fan Model container */
        ModelContainer fans = deviceData.device.addContainer("SystemFans");
        
        /* Fill all fans which are present */
        MibTable fanTable = agentHandler.getSnmpTable(deviceData.agentId, "atSysSFanAlarmLevel");
        for (MibVariableList fanIndex : fanTable.getMibVarLists()) {
            String alarmLevel = fanIndex.getValue(0);
            // A row whose alarm level is "1" counts as a fan that is not present and gets no
            // container.
            if (alarmLevel.equals("1")) {
                continue;
            }
            // The index taken from the end of the row's OID serves as both the instance key and
            // the FanNumber value, so one number identifies the fan in both places.
            String fanNumber = fanIndex.getOidFromEnd(0, 1);
            ModelContainer fan = fans.addContainerWithInstance("Fan", fanNumber);
            fan.addPropertyWithValue("FanNumber", fanNumber);
            // Added without a value, unlike FanNumber above.
            fan.addProperty("FanCurrentSpeed");
        }

        /* Add Temperature Model container */
        ModelContainer temperatures = deviceData.device.addContainer("SystemTemperatures");

        /* Fill all temperature sensors which are present */
        MibTable temperatureTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{"atSysSTempHAlarmLevel", "atSysSTempLAlarmLevel"});
        // Both alarm-level columns arrive per row, read below as values 0 and 1 in the order the
        // names are given.
        for (MibVariableList tempIndex : temperatureTable.getMibVarLists()) {
            String alarmLevel1 = tempIndex.getValue(0);
            String alarmLevel2 = tempIndex.getValue(1);
            // A sensor is skipped only when both levels are "1"; a row with a high level of "1"
            // and a low level of "2" is still added.
            if (alarmLevel1.equals("1") && alarmLevel2.equals("1")) {
                continue;
            }
            String tempNumber = tempIndex.getOidFromEnd(0, 1);
            ModelContainer temperature = temperatures.addContainerWithInstance("Temp", tempNumber);
            temperature.addPropertyWithValue("TempNumber", tempNumber);
            temperature.addProperty("CurrentTemp");
        }

        /* Add System Voltages Model container */
        ModelContainer voltages = deviceData.device.addContainer("SystemVoltages");

        /* Fill all voltages which are present */
        MibTable voltageTable = agentHandler.getSnmpTable(deviceData.agentId, "atSysSVoltAlarmLevel");
        // Same skip rule and numbering as the fans, using a single alarm-level column.
        for (MibVariableList voltageIndex : voltageTable.getMibVarLists()) {
            String alarmLevel = voltageIndex.getValue(0);
            if (alarmLevel.equals("1")) {
                continue;
            }
            String voltageNumber = voltageIndex.getOidFromEnd(0, 1);
            ModelContainer voltage = voltages.addContainerWithInstance("Voltage", voltageNumber);
            voltage.addPropertyWithValue("VoltageNumber", voltageNumber);
            voltage.addProperty("CurrentVoltage");
        }

        /* Add Supplies Model container */
        ModelContainer powers = deviceData.device.addContainer("SystemPowerSuplies");
	
	/* Fill all Power Suplies which are present, if any */
        MibTable powerTable = agentHandler.getSnmpTable(deviceData.agentId, "atSysSPwrSAlarmLevel");
        // Same single-column rule; an empty table leaves SystemPowerSuplies with no children.
        for (MibVariableList powerIndex : powerTable.getMibVarLists()) {
            String alarmLevel = powerIndex.getValue(0);
            if (alarmLevel.equals("1")) {
                continue;
            }
            String powerNumber = powerIndex.getOidFromEnd(0, 1);
            ModelContainer power = powers.addContainerWithInstance("PowerSuply", powerNumber);
            power.addPropertyWithValue("PowerNumber", powerNumber);
            power.addProperty("PWSCurrentStatus");
        }
		
		/* Add Digital Imput Model container */
        ModelContainer digs = deviceData.device.addContainer("SystemDigitalImputs");
        
        /* Fill all Digital Imputs which are present */
        MibTable digTable = agentHandler.getSnmpTable(deviceData.agentId, "atSysSDigtInAlarmLevel");
        // Digital inputs use the same single-column skip rule as fans and voltages.
        for (MibVariableList digIndex : digTable.getMibVarLists()) {
            String alarmLevel = digIndex.getValue(0);
            if (alarmLevel.equals("1")) {
                continue;
            }
            String digNumber = digIndex.getOidFromEnd(0, 1);
            ModelContainer dig = digs.addContainerWithInstance("DigitalInput", digNumber);
            dig.addPropertyWithValue("DigitalInputNumber", digNumber);
            dig.addProperty("DigitalInputCurrentLevel");
        }
        
        /* MB cpu */
        
        ModelContainer cpu = deviceData.device.addContainer("CPU");

        /* Add cpu Fan Model container */
        ModelContainer cpufans = cpu.addContainer("CPUFans");
        
        /* Fill all cpu fans which are present */
        MibTable cpufanTable = agentHandler.getSnmpTable(deviceData.agentId, "atMBSFanAlarmLevel");
        // Same skip rule and numbering as the system fans, but read from the board fan table.
        for (MibVariableList cpufanIndex : cpufanTable.getMibVarLists()) {
            String alarmLevel = cpufanIndex.getValue(0);
            if (alarmLevel.equals("1")) {
                continue;
            }
            String cpufanNumber = cpufanIndex.getOidFromEnd(0, 1);
            ModelContainer cpufan = cpufans.addContainerWithInstance("CPUFan", cpufanNumber);
            cpufan.addPropertyWithValue("CPUFanNumber", cpufanNumber);
            cpufan.addProperty("CPUFanCurrentSpeed");
        }

        /* Add CPU Temperature Model container */
        ModelContainer cputemperatures = cpu.addContainer("CPUTemperatures");

        /* Fill all cpu temperature sensors which are present */
        MibTable cputemperatureTable = agentHandler.getSnmpTable(deviceData.agentId, new String[]{"atMBSTempHAlarmLevel", "atMBSTempLAlarmLevel"});
        // Same two-column rule as the system temperatures: the row is dropped only when both the
        // high and the low level are "1".
        for (MibVariableList cputempIndex : cputemperatureTable.getMibVarLists()) {
            String alarmLevel1 = cputempIndex.getValue(0);
            String alarmLevel2 = cputempIndex.getValue(1);
            if (alarmLevel1.equals("1") && alarmLevel2.equals("1")) {
                continue;
            }
            String cputempNumber = cputempIndex.getOidFromEnd(0, 1);
            ModelContainer cputemperature = cputemperatures.addContainerWithInstance("CPUTemp", cputempNumber);
            cputemperature.addPropertyWithValue("CPUTempNumber", cputempNumber);
            cputemperature.addProperty("CPUCurrentTemp");
        }

        /* Add CPU Voltages Model container */
        ModelContainer cpuvoltages = cpu.addContainer("CPUVoltages");

        /* Fill all voltages which are present */
        MibTable cpuvoltageTable = agentHandler.getSnmpTable(deviceData.agentId, "atMBSVoltAlarmLevel");
        // Board voltages follow the single-column rule used for the system voltages.
        for (MibVariableList cpuvoltageIndex : cpuvoltageTable.getMibVarLists()) {
            String alarmLevel = cpuvoltageIndex.getValue(0);
            if (alarmLevel.equals("1")) {
                continue;
            }
            String cpuvoltageNumber = cpuvoltageIndex.getOidFromEnd(0, 1);
            ModelContainer cpuvoltage = cpuvoltages.addContainerWithInstance("CPUVoltage", cpuvoltageNumber);
            cpuvoltage.addPropertyWithValue("CPUVoltageNumber", cpuvoltageNumber);
            cpuvoltage.addProperty("CPUCurrentVoltage");
        }
        
    }

    @Override
    protected BuildDeviceBaseData createDeviceData() {

        // A fresh base data object is returned; this module keeps nothing beyond the fields
        // BuildDeviceBaseData already has.
        return new BuildDeviceBaseData();
    }


    @Override
    protected void initDeviceData(BuildDeviceBaseData deviceData) {

        // Product and chassis names are fixed strings, not values read from the agent.
        deviceData.productName = "SNMP 1000";
        deviceData.chassisName = "SNMP 1000";

        initVendorName(deviceData);
		
		// Runs after initVendorName, so for agents whose sysObjectID begins with this enterprise
		// prefix the name set here replaces whatever that call chose; other agents keep its
		// result.
		if(deviceData.sysObjectID.startsWith("1.3.6.1.4.1.10297")) deviceData.vendorName = "Advantech";
		
    }


}
