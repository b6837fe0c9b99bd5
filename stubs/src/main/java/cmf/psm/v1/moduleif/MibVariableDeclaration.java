// Stand-in for the host program's module API: a MIB variable that a handler declares.
package cmf.psm.v1.moduleif;

public final class MibVariableDeclaration {

    public final String name;

    MibVariableDeclaration(String name) {
        this.name = name;
    }
}
