// Stand-in for the host program's module API: the protocols an action can be performed with.
package cmf.psm.v1.moduleif.dto;

public enum ActionProtocol {
    SNMP
}
