// Stand-in for the host program's module API: the contents of one node of a device model (id, type, instance, value).
package cmf.psm.v1.moduleif.dto;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ModelContainerContents {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long modelContainerId = NEXT_ID.getAndIncrement();
    private final String propertyType;
    private String instance;
    private String value;
    private String iconName;
    private final Map<String, BigInteger> dict = new HashMap<>();

    public ModelContainerContents(String propertyType) {
        this.propertyType = propertyType;
    }

    public long getModelContainerId() {
        return modelContainerId;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public BigInteger getDictValueAsBigInteger(String key) {
        return dict.getOrDefault(key, BigInteger.ZERO);
    }

    public void setDictValue(String key, BigInteger value) {
        dict.put(key, value);
    }

    public Map<String, BigInteger> getDict() {
        return dict;
    }
}
