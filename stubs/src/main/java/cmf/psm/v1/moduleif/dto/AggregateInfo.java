// Stand-in for the host program's module API: how a device is shown as part of an aggregate.
package cmf.psm.v1.moduleif.dto;

import java.util.List;

public class AggregateInfo {

    public enum DeviceIdType {
        IpAddressV4
    }

    private boolean supportsAggregation;
    private boolean supportsGenerationOfAggregate;
    private String aggregateName;
    private String aggregateImageName;
    private DeviceIdType deviceIdType;
    private String deviceId;
    private List<String> listAggregateDeviceId;
    private String aggregateProperty;
    private List<String> listPropertyTypesToAggregate;

    public AggregateInfo() {
    }

    public void setSupportsAggregation(boolean supportsAggregation) {
        this.supportsAggregation = supportsAggregation;
    }

    public void setSupportsGenerationOfAggregate(boolean supportsGenerationOfAggregate) {
        this.supportsGenerationOfAggregate = supportsGenerationOfAggregate;
    }

    public void setAggregateName(String aggregateName) {
        this.aggregateName = aggregateName;
    }

    public void setAggregateImageName(String aggregateImageName) {
        this.aggregateImageName = aggregateImageName;
    }

    public void setDeviceIdType(DeviceIdType deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Keeps the list itself: the caller fills it afterwards. */
    public void setListAggregateDeviceId(List<String> listAggregateDeviceId) {
        this.listAggregateDeviceId = listAggregateDeviceId;
    }

    public void setAggregateProperty(String aggregateProperty) {
        this.aggregateProperty = aggregateProperty;
    }

    /** Keeps the list itself: the caller fills it afterwards. */
    public void setListPropertyTypesToAggregate(List<String> listPropertyTypesToAggregate) {
        this.listPropertyTypesToAggregate = listPropertyTypesToAggregate;
    }
}
