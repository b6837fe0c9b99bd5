package cmf.psm.v1.psm.devidorder.src;

/** The hiprovision PSM under a test spec whose first device-id entry names another sysObjectID. */
public class ModuleActivator extends cmf.psm.v1.psm.hiprovision.src.ModuleActivator {
}
