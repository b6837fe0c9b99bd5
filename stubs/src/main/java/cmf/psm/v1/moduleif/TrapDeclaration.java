// Stand-in for the host program's module API: a trap that a handler declares.
package cmf.psm.v1.moduleif;

public final class TrapDeclaration {

    public final String name;

    TrapDeclaration(String name) {
        this.name = name;
    }
}
