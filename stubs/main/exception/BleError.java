// Stand-in for the BLE library's exception.BleError (the library is not served by any registry).
package exception;

/**
 * Why a BLE operation (connect, channel registration, write) failed.
 */
public class BleError {
    private final String description;

    public BleError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleError: " + description;
    }
}
