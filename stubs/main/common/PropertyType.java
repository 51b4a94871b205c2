// Stand-in for the BLE library's common.PropertyType (the library is not served by any registry).
package common;

/**
 * What a bound channel is for: writing to the device, or receiving its notifications/indications.
 */
public enum PropertyType {
    PROPERTY_WRITE,
    PROPERTY_NOTIFY,
    PROPERTY_INDICATE
}
