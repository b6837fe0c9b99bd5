// Stand-in for the host program's module API: a list of SNMP variable bindings (a table row or a get of several variables).
package cmf.psm.v1.moduleif.dto;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MibVariableList {

    private final List<MibVariable> list = new ArrayList<>();

    public MibVariableList(List<MibVariable> variables) {
        list.addAll(variables);
    }

    public List<MibVariable> getList() {
        return list;
    }

    public MibVariable getMibVariable(int col) {
        return list.get(col);
    }

    public String getValue(int col) {
        return list.get(col).getValue();
    }

    public String getStrValue(int col) {
        return list.get(col).getValue();
    }

    public int getIntValue(int col) {
        return list.get(col).getIntValue();
    }

    public long getLongValue(int col) {
        return list.get(col).getLongValue();
    }

    public BigInteger getBigIntegerValue(int col) {
        return list.get(col).getBigIntegerValue();
    }

    public String getEnumStrValue(int col) {
        return list.get(col).getEnumStrValue();
    }

    public String getHexStrValue(int col) {
        return list.get(col).getHexStrValue();
    }

    public String getBitStrValue(int col) {
        return list.get(col).getBitStrValue();
    }

    public String getInstance(int col) {
        return list.get(col).getInstance();
    }

    public String getOidString(int col) {
        return list.get(col).getOid();
    }

    /** The last count sub-ids of the column's OID. */
    public String getOidFromEnd(int col, int count) {
        return getOidFromEnd(col, count, count);
    }

    /** count sub-ids of the column's OID, starting offsetFromEnd sub-ids before its end. */
    public String getOidFromEnd(int col, int offsetFromEnd, int count) {
        String[] ids = list.get(col).getOid().split("\\.");
        int from = Math.max(0, ids.length - offsetFromEnd);
        return String.join(".", Arrays.copyOfRange(ids, from, Math.min(ids.length, from + count)));
    }

    /** count sub-ids of the column's instance, starting offset sub-ids after its start. */
    public String getOidFromStart(int col, int offset, int count) {
        String[] ids = list.get(col).getInstance().split("\\.");
        int from = Math.min(ids.length, offset);
        return String.join(".", Arrays.copyOfRange(ids, from, Math.min(ids.length, from + count)));
    }

    public static class MibVariableListComparator implements Comparator<MibVariableList> {

        private final int column;

        public MibVariableListComparator(int column) {
            this.column = column;
        }

        @Override
        public int compare(MibVariableList a, MibVariableList b) {
            return a.getValue(column).compareTo(b.getValue(column));
        }
    }
}
