// Stand-in for the host program's module API: lets a handler look up property types of the PSM spec.
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.PropertyType;

public interface PropertyTypeBrowser {

    PropertyType getParent(PropertyType type);
}
