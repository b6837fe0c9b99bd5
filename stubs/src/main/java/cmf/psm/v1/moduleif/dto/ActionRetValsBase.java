// Stand-in for the host program's module API: the values an action returns.
package cmf.psm.v1.moduleif.dto;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ActionRetValsBase {

    private boolean success;

    public ActionRetValsBase() {
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /** One "name=value" line per field, base class first; a list gives one "name[i]=element" line per element. */
    @Override
    public String toString() {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<String> lines = new ArrayList<>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                Object value = read(field);
                if (value instanceof List && !((List<?>) value).isEmpty()) {
                    List<?> list = (List<?>) value;
                    for (int i = 0; i < list.size(); i++) {
                        lines.add(field.getName() + "[" + i + "]=" + list.get(i));
                    }
                } else {
                    lines.add(field.getName() + "=" + value);
                }
            }
        }
        return String.join("\n", lines);
    }

    private Object read(Field field) {
        try {
            field.setAccessible(true);
            return field.get(this);
        } catch (IllegalAccessException e) {
            return "?";
        }
    }
}
