// Stand-in for the host program's module API: marks a class that a PSM spec may import.
package cmf.moduleif;

public interface Exportable {
}
