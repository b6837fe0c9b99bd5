// Stand-in for the host program's module API: base of the handlers that make a device or port signal (blink its LEDs).
package cmf.psm.v1.moduleif;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for the "Signal" property: "On"/"Off" are written as SNMP 1/2; "Triggered" switches the signal on and
 * schedules switching it off again, and reads as "Triggered" while that task is pending.
 */
public abstract class AbstractPropertyHandlerSignal extends AbstractPropertyHandler {

    protected static final String SIGNAL = declarePropertyType("Signal");

    /** The values of the Signal property; toString gives the text that snmpSetVal understands. */
    public enum SignalStatus {
        OFF("Off"), ON("On"), TRIGGERED("Triggered");

        private final String text;

        SignalStatus(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signal-trigger");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

    protected AbstractPropertyHandlerSignal(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
    }

    /** True while a task scheduled for this agent and property has not run yet. */
    protected boolean isTaskScheduled(long agentId, long modelContainerId) {
        ScheduledFuture<?> task = tasks.get(taskKey(agentId, modelContainerId));
        return task != null && !task.isDone();
    }

    /** "Triggered" while a trigger task is pending, else "On" for SNMP 1 and "Off" for any other value. */
    protected String blinkStatus(int snmpStatus, boolean wasTriggered) {
        if (wasTriggered) {
            return SignalStatus.TRIGGERED.toString();
        }
        return snmpStatus == 1 ? SignalStatus.ON.toString() : SignalStatus.OFF.toString();
    }

    /** Sets the MIB variable to value after delayMs; replaces a task still pending for the same property. */
    protected void scheduleTriggerTask(long delayMs, long agentId, long modelContainerId, String mibName,
            String instance, String value) {
        String key = taskKey(agentId, modelContainerId);
        ScheduledFuture<?> pending = tasks.remove(key);
        if (pending != null) {
            pending.cancel(false);
        }
        tasks.put(key, TIMER.schedule(() -> snmpSetVal(agentId, mibName, instance, value), delayMs,
                TimeUnit.MILLISECONDS));
    }

    /** Writes "On" as 1 and "Off" as 2; any other value is written unchanged. */
    protected void snmpSetVal(long agentId, String mibName, String instance, String value) {
        String snmpValue = value;
        if (SignalStatus.ON.toString().equals(value)) {
            snmpValue = "1";
        } else if (SignalStatus.OFF.toString().equals(value)) {
            snmpValue = "2";
        }
        agentHandler.setSnmpVal(agentId, mibName, instance, snmpValue);
    }

    private static String taskKey(long agentId, long modelContainerId) {
        return agentId + "/" + modelContainerId;
    }
}
