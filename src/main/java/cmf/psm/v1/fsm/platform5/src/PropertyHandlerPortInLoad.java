/*
 * Reports each port's inbound load as a percentage string read from hm2DiagIfaceUtilization. At
 * the PortsGenerated step, build attaches an empty PortInLoad property to every Port,
 * PortInterface or MobilePort container that has a PortIfIndex. getValue later fills it by
 * querying the agent with that port's ifIndex and scaling the raw reading by FACTOR.
 */
package cmf.psm.v1.fsm.platform5.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PropertyHandlerPortInLoad extends AbstractPropertyHandler implements Exportable {
    private static final MibVariableDeclaration hm2DiagIfaceUtilization = declareMibVariable("hm2DiagIfaceUtilization");
    private static final String PortInLoad = declarePropertyType("PortInLoad");
    private static final String portInLoadInstance = "{../PortIfIndex}";
    private static final String FACTOR = "0.01";
    /**
     * Shared by all instances, and each constructor call reconfigures it. Locale.ENGLISH keeps the
     * decimal separator a dot.
     */
    private static DecimalFormat formatter = new DecimalFormat();

    public PropertyHandlerPortInLoad(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("Port InLoad of Platform V device");
        setStep("PortsGenerated");
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(1);
        formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,
            PropertyTypeBrowser typeBrowser, String params) {
        ModelContainer ret = null;

        for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort"))
            if (port.getProperty("PortIfIndex") != null)
                ret = port.addProperty(PortInLoad);
        // Returns the last property added, or null when no port qualifies.
        return ret;
    }

    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
            List<ModelContainerContents> addValueList, PropertyImplementation impl) {
        if (propertyType.equals(PortInLoad)) {
            String instance = getInstance(portInLoadInstance, modelContainerID);
            String value = agentHandler.getSnmpVal(agentId, hm2DiagIfaceUtilization.name, instance).getValue();
            double inLoadValueRaw = 0d;
            // A null or empty reading yields 0, formatted as "0.0". A non-numeric reading makes
            // parseDouble throw.
            if (value != null && !value.isEmpty())
                inLoadValueRaw = Double.parseDouble(value) * Double.valueOf(PropertyHandlerPortInLoad.FACTOR).doubleValue();
            // Example: raw 4567 times 0.01 is 45.67, printed as "45.67". Raw 5000 prints as "50.0"
            // because at least one fraction digit is kept.
            return formatter.format(inLoadValueRaw);
        }
        return null;
    }
}
