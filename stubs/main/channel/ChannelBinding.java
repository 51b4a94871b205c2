// Stand-in for the BLE library's channel.ChannelBinding (the library is not served by any registry).
package channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import common.PropertyType;

/**
 * One channel of a connected device: a characteristic of a GATT service (and a descriptor UUID),
 * used for one PropertyType. Built with ChannelBindingBuilder, which looks the objects up on the gatt.
 */
public class ChannelBinding {
    private final PropertyType propertyType;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final UUID descriptorUuid;
    private final BluetoothGattCharacteristic characteristic;

    private ChannelBinding(ChannelBindingBuilder builder) {
        propertyType = builder.propertyType;
        serviceUuid = builder.serviceUuid;
        characteristicUuid = builder.characteristicUuid;
        descriptorUuid = builder.descriptorUuid;
        BluetoothGattService service = builder.gatt != null && serviceUuid != null ? builder.gatt.getService(serviceUuid) : null;
        characteristic = service != null && characteristicUuid != null ? service.getCharacteristic(characteristicUuid) : null;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public String getKey() {
        return serviceUuid + "-" + characteristicUuid + "-" + descriptorUuid;
    }

    /** The characteristic on the gatt, or null when the service or characteristic is not offered. */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public static class ChannelBindingBuilder {
        private BluetoothGatt gatt;
        private PropertyType propertyType;
        private UUID serviceUuid;
        private UUID characteristicUuid;
        private UUID descriptorUuid;

        public ChannelBindingBuilder setGatt(BluetoothGatt gatt) {
            this.gatt = gatt;
            return this;
        }

        public ChannelBindingBuilder setPropertyType(PropertyType propertyType) {
            this.propertyType = propertyType;
            return this;
        }

        public ChannelBindingBuilder setServiceUuid(UUID serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public ChannelBindingBuilder setCharacteristicUuid(UUID characteristicUuid) {
            this.characteristicUuid = characteristicUuid;
            return this;
        }

        public ChannelBindingBuilder setDescriptorUuid(UUID descriptorUuid) {
            this.descriptorUuid = descriptorUuid;
            return this;
        }

        public ChannelBinding build() {
            return new ChannelBinding(this);
        }
    }
}
