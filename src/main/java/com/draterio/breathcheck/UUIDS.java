/*
 * Holds the UUIDs a Bluetooth Low Energy client uses to find the services, characteristics and
 * descriptor on the breath-check device, and turns a UUID string back into a readable constant
 * name. The constants are immutable static fields, so any code can share them without
 * coordination. CharacteristicNamefromUUIDString parses its argument, compares it against every
 * constant in turn and returns the matching field name, or the input unchanged if nothing matches.
 * Each new constant needs a matching branch in that method; otherwise it shows up as its raw UUID
 * string.
 */
package com.draterio.breathcheck;

import java.util.UUID;

public class UUIDS {
    /**
     * Standard services and characteristics use the Bluetooth base UUID form
     * 0000xxxx-0000-1000-8000-00805f9b34fb, where only the 16-bit value in the first group
     * changes.
     */
    public final static UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public final static UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /**
     * The device-information characteristics below share that base and differ only in the 2A24 to
     * 2A29 short value, so a typo in one hex digit would quietly point at a neighbouring
     * characteristic.
     */
    public final static UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    public final static UUID MANUFACTURER_NAME_CHARACTERISTIC = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    public final static UUID MODEL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    public final static UUID SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    public final static UUID HARDWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    public final static UUID SOFTWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");

    /**
     * The service-changed characteristic is kept together with its generic attribute service so a
     * caller can look up both as a pair.
     */
    public final static UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public final static UUID SERVICE_CHANGED_CHARACTERISTIC = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");

    /**
     * Unlike the B089 family below, this service UUID has its own 128-bit base, and this class
     * defines no characteristics under it.
     */
    public final static UUID BREATH_CHECK_UART_SERVICE = UUID.fromString("6E40AAA0-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * This is a descriptor UUID rather than a service or characteristic, and it sits in the same
     * base as the standard entries; it is the one looked up on a characteristic to turn
     * notifications or indications on or off.
     */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Every custom B089 UUID shares the suffix -04E1-4E65-A906-4C83325C6E01 and differs only in
     * its first group: AAAx for status entries, AABx for battery entries and 000x for
     * configuration entries, each group starting at its service UUID (AAA0, AAB0, 0000).
     */
    public final static UUID BREATH_CHECK_STATUS_SERVICE = UUID.fromString("B089AAA0-04E1-4E65-A906-4C83325C6E01");
    public final static UUID FSM_STATE_CHARACTERISTIC = UUID.fromString("B089AAA1-04E1-4E65-A906-4C83325C6E01");
    public final static UUID LED_STATE_CHARACTERISTIC = UUID.fromString("B089AAA2-04E1-4E65-A906-4C83325C6E01");
    public final static UUID LED_COLOR_CHARACTERISTIC = UUID.fromString("B089AAA3-04E1-4E65-A906-4C83325C6E01");
    public final static UUID ERROR_CODE_CHARACTERISTIC = UUID.fromString("B089AAA4-04E1-4E65-A906-4C83325C6E01");
    public final static UUID BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC = UUID.fromString("B089AAA5-04E1-4E65-A906-4C83325C6E01");
    public final static UUID BRAC_RESULT_CHARACTERISTIC = UUID.fromString("B089AAA6-04E1-4E65-A906-4C83325C6E01");
    public final static UUID BRAC_CALIBRATION_DATE_CHARACTERISTIC = UUID.fromString("B089AAA7-04E1-4E65-A906-4C83325C6E01");
    public final static UUID BRAC_TEST_START_CHARACTERISTIC = UUID.fromString("B089AAA8-04E1-4E65-A906-4C83325C6E01");

    /**
     * The DFU service uses the standard base form, while the initiate characteristic on the next
     * line follows the custom B089 status numbering (AAA9), so the two come from different UUID
     * ranges.
     */
    public final static UUID BREATH_CHECK_SECURE_DFU_SERVICE = UUID.fromString("0000FE59-0000-1000-8000-00805f9b34fb");
    public final static UUID INITIATE_DFU_CHARACTERISTIC = UUID.fromString("B089AAA9-04E1-4E65-A906-4C83325C6E01");

    /**
     * AAAA to AAAC continue the status numbering after the AAA9 DFU entry, so the status range
     * runs without gaps from AAA1 to AAAC.
     */
    public final static UUID BRAC_CALIBRATION_MODE_CHARACTERISTIC = UUID.fromString("B089AAAA-04E1-4E65-A906-4C83325C6E01");
    public final static UUID EXIT_ERROR_STATE_CHARACTERISTIC = UUID.fromString("B089AAAB-04E1-4E65-A906-4C83325C6E01");

    public final static UUID INACTIVITY_TIMER_RESET_CHARACTERISTIC = UUID.fromString("B089AAAC-04E1-4E65-A906-4C83325C6E01");

    /**
     * This custom battery service is a separate entry from the standard BATTERY_SERVICE above, so
     * the two must not be swapped when a service is looked up.
     */
    public final static UUID BREATH_CHECK_BATTERY_SERVICE = UUID.fromString("B089AAB0-04E1-4E65-A906-4C83325C6E01");
    public final static UUID CHARGING_STATUS_CHARACTERISTIC = UUID.fromString("B089AAB1-04E1-4E65-A906-4C83325C6E01");
    public final static UUID TIME_TO_EMPTY_CHARACTERISTIC = UUID.fromString("B089AAB2-04E1-4E65-A906-4C83325C6E01");
    public final static UUID TIME_TO_FULL_CHARACTERISTIC = UUID.fromString("B089AAB3-04E1-4E65-A906-4C83325C6E01");
    public final static UUID TEMPERATURE_CHARACTERISTIC = UUID.fromString("B089AAB4-04E1-4E65-A906-4C83325C6E01");
    public final static UUID CHARGE_CYCLE_CHARACTERISTIC = UUID.fromString("B089AAB5-04E1-4E65-A906-4C83325C6E01");

    /**
     * The configuration service uses 0000 in its first group and its characteristics count up from
     * 0001 to 000B in hex, so the entry after 0009 is 000A, not 0010.
     */
    public final static UUID BREATH_CHECK_CONFIG_SERVICE = UUID.fromString("B0890000-04E1-4E65-A906-4C83325C6E01");
    public final static UUID SERIAL_NUMBER_CONFIG_CHARACTERISTIC = UUID.fromString("B0890001-04E1-4E65-A906-4C83325C6E01");
    public final static UUID BOOTLOADER_PART_NUMBER_CHARACTERISTIC = UUID.fromString("B0890002-04E1-4E65-A906-4C83325C6E01");
    public final static UUID FIRMWARE_PART_NUMBER_CHARACTERISTIC = UUID.fromString("B0890003-04E1-4E65-A906-4C83325C6E01");
    public final static UUID ASSEMBLY_PART_NUMBER_CHARACTERISTIC = UUID.fromString("B0890004-04E1-4E65-A906-4C83325C6E01");
    public final static UUID BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC = UUID.fromString("B0890005-04E1-4E65-A906-4C83325C6E01");
    public final static UUID BRAC_CALIBRATION_DATA_CHARACTERISTIC = UUID.fromString("B0890006-04E1-4E65-A906-4C83325C6E01");
    public final static UUID MINIMUM_PRESSURE_CHARACTERISTIC = UUID.fromString("B0890007-04E1-4E65-A906-4C83325C6E01");
    public final static UUID MAXIMUM_PRESSURE_CHARACTERISTIC = UUID.fromString("B0890008-04E1-4E65-A906-4C83325C6E01");
    public final static UUID MINIMUM_BREATH_VOLUME_CHARACTERISTIC = UUID.fromString("B0890009-04E1-4E65-A906-4C83325C6E01");
    public final static UUID PRESSURE_CONSTANTS_CHARACTERISTIC = UUID.fromString("B089000A-04E1-4E65-A906-4C83325C6E01");
    public final static UUID INACTIVITY_TIME_CHARACTERISTIC = UUID.fromString("B089000B-04E1-4E65-A906-4C83325C6E01");

    // Used to translate UUIDs to their descriptive names:
    public static String CharacteristicNamefromUUIDString(String uuid) {
        // UUID.fromString parses hex digits regardless of case, so
        // "00002a19-0000-1000-8000-00805f9b34fb" and the upper-case form both match
        // BATTERY_LEVEL_CHARACTERISTIC; a null argument throws NullPointerException and a
        // malformed one throws IllegalArgumentException before any comparison runs.
        UUID aUUID = UUID.fromString(uuid);
        String characteristicName;

        // Every constant in the class has a distinct value, so the order of this chain does not
        // change which branch matches; each matched branch returns exactly the name of its field.
        if (aUUID.equals(BATTERY_SERVICE)) {
            characteristicName = "BATTERY_SERVICE";
        }
        else if (aUUID.equals(BATTERY_LEVEL_CHARACTERISTIC)) {
            characteristicName = "BATTERY_LEVEL_CHARACTERISTIC";
        }
        else if (aUUID.equals(DEVICE_INFORMATION_SERVICE)) {
            characteristicName = "DEVICE_INFORMATION_SERVICE";
        }
        else if (aUUID.equals(MANUFACTURER_NAME_CHARACTERISTIC)) {
            characteristicName = "MANUFACTURER_NAME_CHARACTERISTIC";
        }
        else if (aUUID.equals(MODEL_NUMBER_CHARACTERISTIC)) {
            characteristicName = "MODEL_NUMBER_CHARACTERISTIC";
        }
        else if (aUUID.equals(SERIAL_NUMBER_CHARACTERISTIC)) {
            characteristicName = "SERIAL_NUMBER_CHARACTERISTIC";
        }
        else if (aUUID.equals(FIRMWARE_REVISION_CHARACTERISTIC)) {
            characteristicName = "FIRMWARE_REVISION_CHARACTERISTIC";
        }
        else if (aUUID.equals(HARDWARE_REVISION_CHARACTERISTIC)) {
            characteristicName = "HARDWARE_REVISION_CHARACTERISTIC";
        }
        else if (aUUID.equals(SOFTWARE_REVISION_CHARACTERISTIC)) {
            characteristicName = "SOFTWARE_REVISION_CHARACTERISTIC";
        }
        else if (aUUID.equals(GENERIC_ATTRIBUTE_SERVICE)) {
            characteristicName = "GENERIC_ATTRIBUTE_SERVICE";
        }
        else if (aUUID.equals(SERVICE_CHANGED_CHARACTERISTIC)) {
            characteristicName = "SERVICE_CHANGED_CHARACTERISTIC";
        }
        else if (aUUID.equals(BREATH_CHECK_UART_SERVICE)) {
            characteristicName = "BREATH_CHECK_UART_SERVICE";
        }
        else if (aUUID.equals(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID)) {
            characteristicName = "CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID";
        }
        else if (aUUID.equals(BREATH_CHECK_STATUS_SERVICE)) {
            characteristicName = "BREATH_CHECK_STATUS_SERVICE";
        }
        else if (aUUID.equals(FSM_STATE_CHARACTERISTIC)) {
            characteristicName = "FSM_STATE_CHARACTERISTIC";
        }
        else if (aUUID.equals(LED_STATE_CHARACTERISTIC)) {
            characteristicName = "LED_STATE_CHARACTERISTIC";
        }
        else if (aUUID.equals(LED_COLOR_CHARACTERISTIC)) {
            characteristicName = "LED_COLOR_CHARACTERISTIC";
        }
        else if (aUUID.equals(ERROR_CODE_CHARACTERISTIC)) {
            characteristicName = "ERROR_CODE_CHARACTERISTIC";
        }
        else if (aUUID.equals(BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC)) {
            characteristicName = "BRAC_TEST_COMPLETION_PERCENTAGE_CHARACTERISTIC";
        }
        else if (aUUID.equals(BRAC_RESULT_CHARACTERISTIC)) {
            characteristicName = "BRAC_RESULT_CHARACTERISTIC";
        }
        else if (aUUID.equals(BRAC_CALIBRATION_DATE_CHARACTERISTIC)) {
            characteristicName = "BRAC_CALIBRATION_DATE_CHARACTERISTIC";
        }
        else if (aUUID.equals(BRAC_TEST_START_CHARACTERISTIC)) {
            characteristicName = "BRAC_TEST_START_CHARACTERISTIC";
        }
        else if (aUUID.equals(BREATH_CHECK_SECURE_DFU_SERVICE)) {
            characteristicName = "BREATH_CHECK_SECURE_DFU_SERVICE";
        }
        else if (aUUID.equals(INITIATE_DFU_CHARACTERISTIC)) {
            characteristicName = "INITIATE_DFU_CHARACTERISTIC";
        }
        else if (aUUID.equals(BRAC_CALIBRATION_MODE_CHARACTERISTIC)) {
            characteristicName = "BRAC_CALIBRATION_MODE_CHARACTERISTIC";
        }
        else if (aUUID.equals(EXIT_ERROR_STATE_CHARACTERISTIC)) {
            characteristicName = "EXIT_ERROR_STATE_CHARACTERISTIC";
        }
        else if (aUUID.equals(INACTIVITY_TIMER_RESET_CHARACTERISTIC)) {
            characteristicName = "INACTIVITY_TIMER_RESET_CHARACTERISTIC";
        }
        else if (aUUID.equals(BREATH_CHECK_BATTERY_SERVICE)) {
            characteristicName = "BREATH_CHECK_BATTERY_SERVICE";
        }
        else if (aUUID.equals(CHARGING_STATUS_CHARACTERISTIC)) {
            characteristicName = "CHARGING_STATUS_CHARACTERISTIC";
        }
        else if (aUUID.equals(TIME_TO_EMPTY_CHARACTERISTIC)) {
            characteristicName = "TIME_TO_EMPTY_CHARACTERISTIC";
        }
        else if (aUUID.equals(TIME_TO_FULL_CHARACTERISTIC)) {
            characteristicName = "TIME_TO_FULL_CHARACTERISTIC";
        }
        else if (aUUID.equals(TEMPERATURE_CHARACTERISTIC)) {
            characteristicName = "TEMPERATURE_CHARACTERISTIC";
        }
        else if (aUUID.equals(CHARGE_CYCLE_CHARACTERISTIC)) {
            characteristicName = "CHARGE_CYCLE_CHARACTERISTIC";
        }
        else if (aUUID.equals(BREATH_CHECK_CONFIG_SERVICE)) {
            characteristicName = "BREATH_CHECK_CONFIG_SERVICE";
        }
        else if (aUUID.equals(SERIAL_NUMBER_CONFIG_CHARACTERISTIC)) {
            characteristicName = "SERIAL_NUMBER_CONFIG_CHARACTERISTIC";
        }
        else if (aUUID.equals(BOOTLOADER_PART_NUMBER_CHARACTERISTIC)) {
            characteristicName = "BOOTLOADER_PART_NUMBER_CHARACTERISTIC";
        }
        else if (aUUID.equals(FIRMWARE_PART_NUMBER_CHARACTERISTIC)) {
            characteristicName = "FIRMWARE_PART_NUMBER_CHARACTERISTIC";
        }
        else if (aUUID.equals(ASSEMBLY_PART_NUMBER_CHARACTERISTIC)) {
            characteristicName = "ASSEMBLY_PART_NUMBER_CHARACTERISTIC";
        }
        else if (aUUID.equals(BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC)) {
            characteristicName = "BRAC_CALIBRATION_SETTINGS_CHARACTERISTIC";
        }
        else if (aUUID.equals(BRAC_CALIBRATION_DATA_CHARACTERISTIC)) {
            characteristicName = "BRAC_CALIBRATION_DATA_CHARACTERISTIC";
        }
        else if (aUUID.equals(MINIMUM_PRESSURE_CHARACTERISTIC)) {
            characteristicName = "MINIMUM_PRESSURE_CHARACTERISTIC";
        }
        else if (aUUID.equals(MAXIMUM_PRESSURE_CHARACTERISTIC)) {
            characteristicName = "MAXIMUM_PRESSURE_CHARACTERISTIC";
        }
        else if (aUUID.equals(MINIMUM_BREATH_VOLUME_CHARACTERISTIC)) {
            characteristicName = "MINIMUM_BREATH_VOLUME_CHARACTERISTIC";
        }
        else if (aUUID.equals(PRESSURE_CONSTANTS_CHARACTERISTIC)) {
            characteristicName = "PRESSURE_CONSTANTS_CHARACTERISTIC";
        }
        else if (aUUID.equals(INACTIVITY_TIME_CHARACTERISTIC)) {
            characteristicName = "INACTIVITY_TIME_CHARACTERISTIC";
        }
        else {
            // An unmatched but well-formed UUID comes back as the caller's original string,
            // keeping its case, so "0000ABCD-0000-1000-8000-00805f9b34fb" is returned as is rather
            // than in normalised form.
            characteristicName = uuid;
        }
        // The result is never null: either a field name from the chain above or the argument that
        // was passed in.
        return characteristicName;
    }
}
