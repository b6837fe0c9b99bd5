// Stand-in for the host program's module API: one SNMP variable binding (name, instance, OID, value).
package cmf.psm.v1.moduleif.dto;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The value is kept as text. An enumeration may be written "label(number)": getValue and getIntValue give the number,
 * getEnumStrValue the label. Octet strings may be written as hex octets "00:80:63:00:00:01" (or with blanks).
 */
public class MibVariable {

    private static final Pattern ENUM = Pattern.compile("(.*)\\((-?\\d+)\\)");
    private static final Pattern HEX_OCTETS = Pattern.compile("[0-9A-Fa-f]{2}([ :-][0-9A-Fa-f]{2})*");

    private String name = "";
    private String instance = "";
    private String oid = "";
    private String value = "";
    private boolean held = true;

    public MibVariable() {
    }

    public MibVariable(String name, String instance, String oid, String value) {
        this.name = name;
        this.instance = instance;
        this.oid = oid;
        this.value = value == null ? "" : value;
    }

    /** held: whether the agent holds the variable (see getOidString). */
    public MibVariable(String name, String instance, String oid, String value, boolean held) {
        this(name, instance, oid, value);
        this.held = held;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getInstance() {
        return instance;
    }

    public String getValue() {
        Matcher m = ENUM.matcher(value.trim());
        return m.matches() ? m.group(2) : value;
    }

    private String numberText() {
        return getValue().trim();
    }

    public BigInteger getBigIntegerValue() {
        try {
            return new BigInteger(numberText());
        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }

    public long getLongValue() {
        return getBigIntegerValue().longValue();
    }

    public int getIntValue() {
        return (int) getLongValue();
    }

    public double getFloatValue() {
        try {
            return Double.parseDouble(numberText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getEnumStrValue() {
        Matcher m = ENUM.matcher(value.trim());
        return m.matches() ? m.group(1) : value;
    }

    /** The value as hex octets separated by ':'. */
    public String getHexStrValue() {
        StringBuilder sb = new StringBuilder();
        for (int b : octets()) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The value's octets as a string of bits, most significant bit first. */
    public String getBitStrValue() {
        StringBuilder sb = new StringBuilder();
        for (int b : octets()) {
            for (int bit = 7; bit >= 0; bit--) {
                sb.append((b >> bit) & 1);
            }
        }
        return sb.toString();
    }

    private int[] octets() {
        if (HEX_OCTETS.matcher(value.trim()).matches()) {
            String[] parts = value.trim().split("[ :-]");
            int[] ret = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                ret[i] = Integer.parseInt(parts[i], 16);
            }
            return ret;
        }
        byte[] bytes = value.getBytes();
        int[] ret = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ret[i] = bytes[i] & 0xff;
        }
        return ret;
    }

    /** As its one caller expects of a read: the instance when the agent holds the variable, "" when it does not. */
    public String getOidString() {
        return held ? instance : "";
    }

    /** The whole OID. */
    String getOid() {
        return oid;
    }

    /** The value as an OID, null when it is none. */
    public Oid getOidValue() {
        return value.matches("\\d+(\\.\\d+)*") ? new Oid(value) : null;
    }

    public String getPatternMatch(String regex) {
        return getPatternMatch(regex, value);
    }

    /** The first group of the regex's first match in value (the whole match without groups), "" without a match. */
    public static String getPatternMatch(String regex, String value) {
        Matcher m = Pattern.compile(regex).matcher(value == null ? "" : value);
        if (!m.find()) {
            return "";
        }
        return m.groupCount() > 0 && m.group(1) != null ? m.group(1) : m.group();
    }

    @Override
    public String toString() {
        return value;
    }
}
