// Stand-in for the host program's module API: the kinds of action a PSM can perform.
package cmf.psm.v1.moduleif;

public enum ActionType {
    SaveConfig,
    SnmpConfig,
    AutoTopology,
    Inventory,
    IpParams,
    TrapDest
}
