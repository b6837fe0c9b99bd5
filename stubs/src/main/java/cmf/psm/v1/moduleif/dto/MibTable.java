// Stand-in for the host program's module API: the rows of an SNMP table.
package cmf.psm.v1.moduleif.dto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MibTable {

    private final List<MibVariableList> rows = new ArrayList<>();

    public MibTable(List<MibVariableList> rows) {
        this.rows.addAll(rows);
    }

    public List<MibVariableList> getMibVarLists() {
        return rows;
    }

    public List<MibVariableList> getList() {
        return rows;
    }

    public int size() {
        return rows.size();
    }

    public Iterator<MibVariableList> iterator() {
        return rows.iterator();
    }
}
