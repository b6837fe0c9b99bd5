/*
 * Exposes a signal (blink) property for Platform5 devices and their ports, backed by two SNMP
 * variables. build adds the property only when the device-level blink variable is present.
 * getValue and setValue both pick the port variable when the container has a sibling PortIfIndex,
 * and otherwise the device variable at instance "0". A "Triggered" write turns signalling on and
 * schedules a task that later writes OFF; getValue reports whether such a task is pending.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandlerSignal;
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

import java.util.List;

/**
 * PropertyHandler implementation for Platform5 Properties.
 */
public class PropertyHandlerSignal extends AbstractPropertyHandlerSignal implements Exportable {

    /**
     * The device variable is always read and written at instance "0"; the port variable is indexed
     * by the port's interface index.
     */
    private final MibVariableDeclaration deviceP5Signal = declareMibVariable("hm2NetHiDiscoveryBlinking");
    private final MibVariableDeclaration portP5Signal = declareMibVariable("hm2LedPortSignaling");

    public PropertyHandlerSignal(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("PSM_SIGNAL");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
        
        // An empty value at instance "0" is taken to mean the device lacks the variable, so no
        // SIGNAL property is built and null is returned.
        if (!agentHandler.getSnmpVal(agentId, deviceP5Signal.name, "0").getValue().isEmpty()) {
            ModelContainer ret = device.addProperty(SIGNAL);

            MibTable signalPortTable = agentHandler.getSnmpTable(agentId, portP5Signal.name);
            boolean supportsHm2PortSignal = (signalPortTable.size() != 0);
            if (supportsHm2PortSignal) {
                for (MibVariableList signalPortEntry : signalPortTable.getMibVarLists()) {
                    // The first index of each row is matched against each port's PortIfIndex
                    // value, and ports without that property are skipped. For example, a row with
                    // instance "3" adds SIGNAL to the port whose PortIfIndex is "3".
                    String signalPortInstance = signalPortEntry.getInstance(0);                    

                    for (ModelContainer port : device.getContainerLists("Port")) {
                        ModelContainer portIfIndex = port.getProperty("PortIfIndex");
                        if (portIfIndex != null && portIfIndex.getValue().equals(signalPortInstance)) {
                            ret = port.addProperty(SIGNAL);
                        }
                    }                        
                }
            }
            // ret holds the last SIGNAL container added: the device's if no port matched,
            // otherwise the last matched port's.
            return ret;
        
        } else {
            return null;
        }

    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (propertyType.equals(SIGNAL)) {
            // The same sibling-lookup rule as in setValue decides between port and device, so
            // reads and writes address the same variable and instance.
            ModelContainerContents ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex");
            // Whether a trigger task is still pending is passed to blinkStatus together with the
            // raw SNMP status.
            boolean wasTriggered = isTaskScheduled(agentId, modelContainerID);
            if (ifIndex != null) {
                int status = agentHandler.getSnmpVal(agentId, portP5Signal.name, ifIndex.getValue()).getIntValue();
                return blinkStatus(status, wasTriggered);
            } else {
                int status = agentHandler.getSnmpVal(agentId, deviceP5Signal.name, "0").getIntValue();
                return blinkStatus(status, wasTriggered);
            }            
        }
        
        return null;
    }

    @Override
    public void setValue(long agentId, long modelContainerID, String propertyType, String value, PropertyImplementation impl) {
        if (propertyType.equals(SIGNAL)) {
            String mibName=deviceP5Signal.name;
            String instance="0";
            ModelContainerContents ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex");
            if (ifIndex != null) {
                mibName=portP5Signal.name;
                instance=ifIndex.getValue();
            }
            if (value !=null) {
                // "Triggered" recurses with "On", which is written through the else branch, then
                // schedules writing OFF to the same variable and instance with delay argument
                // 10000. Any other non-null value is written as given.
                if (value.equals("Triggered")) {
                    setValue(agentId, modelContainerID, propertyType, "On", impl);
                    scheduleTriggerTask(10000L, agentId, modelContainerID, mibName,instance, SignalStatus.OFF.toString());
                } else {                    
                    snmpSetVal(agentId, mibName, instance, value);
                }
            }
        }
    }

}
