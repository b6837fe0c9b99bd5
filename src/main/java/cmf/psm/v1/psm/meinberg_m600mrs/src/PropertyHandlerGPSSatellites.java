/*
 * Adds a GPS satellites property below the device's reference clock GPS module and serves its
 * value from one SNMP variable read at instance "0". build attaches the property while the model
 * is built, and getValue answers only for that property type, returning the text after the colon.
 */
package cmf.psm.v1.psm.meinberg_m600mrs.src;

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

import java.util.List;

public class PropertyHandlerGPSSatellites extends AbstractPropertyHandler {
    private static final MibVariableDeclaration mbgLtRefGpsSatellites = declareMibVariable("mbgLtRefGpsSatellites");

    private static final String GPSSatellites = declarePropertyType("GPSSatellites");

    public PropertyHandlerGPSSatellites(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        setDescription("PSM_GPS_SATELLITES");
        setStep("PortsGenerated");
    }

    @Override
    public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation propertyImplementation, PropertyType propertyType, PropertyTypeBrowser propertyTypeBrowser, String s) {
        // Walks ReferenceClock then GPSModule, so both must already exist in the device model, and
        // returns what adding the property yields.
        return device
                .getProperty("ReferenceClock")
                .getProperty("GPSModule")
                .addProperty(GPSSatellites);
    }

    @Override
    public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> list, PropertyImplementation propertyImplementation) {
        if(propertyType.equals(GPSSatellites)){
            // Example: "Satellites: 9" splits into "Satellites" and " 9" and yields "9". Text with
            // no colon gives null, and anything after a second colon is dropped.
            String[] satellites = agentHandler.getSnmpVal(agentId, mbgLtRefGpsSatellites.name, "0").getValue().split(":");
            return satellites.length > 1 ? satellites[1].trim() : null;
        }
        return null;
    }
}
