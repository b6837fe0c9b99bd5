// Stand-in for the host program's module API: an object identifier.
package cmf.psm.v1.moduleif.dto;

import java.util.Arrays;

public class Oid {

    private final String[] ids;

    public Oid(String oid) {
        ids = oid.isEmpty() ? new String[0] : oid.split("\\.");
    }

    /** The sub-ids from index from (inclusive) to index to (exclusive). */
    public Oid subOid(int from, int to) {
        return new Oid(String.join(".", Arrays.copyOfRange(ids, from, to)));
    }

    public int getSize() {
        return ids.length;
    }

    public String getOid() {
        return String.join(".", ids);
    }

    @Override
    public String toString() {
        return getOid();
    }
}
