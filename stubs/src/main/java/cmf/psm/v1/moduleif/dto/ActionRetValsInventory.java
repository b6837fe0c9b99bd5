// Stand-in for the host program's module API: the values an Inventory action returns.
package cmf.psm.v1.moduleif.dto;

import java.util.ArrayList;
import java.util.List;

public class ActionRetValsInventory extends ActionRetValsBase {

    private final List<ActionInventorySfpEntry> sfpList = new ArrayList<>();

    public ActionRetValsInventory() {
    }

    public List<ActionInventorySfpEntry> getSfpList() {
        return sfpList;
    }
}
