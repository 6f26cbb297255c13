/*
 * Holds the UUIDs used to find GATT services, characteristics and descriptors. The first three are
 * standard Bluetooth 16-bit assigned numbers expanded on the base UUID
 * 0000xxxx-0000-1000-8000-00805f9b34fb: the Generic Attribute service, the Service Changed
 * characteristic and the Client Characteristic Configuration descriptor. The rest share the base
 * 8b90xxxx-5590-48e3-97f4-8ed38211fa58, with the service at 0x0001 and each characteristic at a
 * different value of the last 16 bits of the first field.
 */
package com.draterio.bluetoothmodule.sdk;

import java.util.UUID;

public class UUIDS {
    public static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_CHANGED_CHARACTERISTIC = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");
    /**
     * This is the descriptor a client writes to turn notifications or indications on or off for a
     * characteristic.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // BLE-Module Bluetooth Transmission Service
    public final static UUID BLUETOOTH_MODULE_TRANSMISSION_SERVICE = UUID.fromString("8b900001-5590-48e3-97f4-8ed38211fa58");
    public final static UUID TRANSMISSION_STATE_CHARACTERISTIC = UUID.fromString("8b900002-5590-48e3-97f4-8ed38211fa58");

    /**
     * Hex digit case does not matter, because UUID.fromString parses both cases to the same value
     * and equals compares those values.
     */
    public final static UUID NETWORK_STATUS_CHARACTERISTIC = UUID.fromString("8b90000E-5590-48e3-97f4-8ed38211fa58");
    public final static UUID CONNECTION_COMMAND_CHARACTERISTIC = UUID.fromString("8b900003-5590-48e3-97f4-8ed38211fa58");
    public final static UUID CONNECTION_STATUS_CHARACTERISTIC = UUID.fromString("8b90000F-5590-48e3-97f4-8ed38211fa58");
    public final static UUID CONNECTION_HOST_CHARACTERISTIC = UUID.fromString("8b900004-5590-48e3-97f4-8ed38211fa58");
    public final static UUID CONNECTION_PORT_CHARACTERISTIC = UUID.fromString("8b900005-5590-48e3-97f4-8ed38211fa58");

    public final static UUID TX_SIZE_CHARACTERISTIC = UUID.fromString("8b900006-5590-48e3-97f4-8ed38211fa58");
    public final static UUID TX_STATUS_CHARACTERISTIC = UUID.fromString("8b900010-5590-48e3-97f4-8ed38211fa58");

    public final static UUID TX_TOTAL_SIZE_CHARACTERISTIC = UUID.fromString("8b900007-5590-48e3-97f4-8ed38211fa58");
    public final static UUID TX_CHARACTERISTIC = UUID.fromString("8b900008-5590-48e3-97f4-8ed38211fa58");

    /**
     * The numbers do not follow the grouping: RX size is 0x0011, RX status is 0x0009 and RX data
     * is 0x0012.
     */
    public final static UUID RX_SIZE_CHARACTERISTIC = UUID.fromString("8b900011-5590-48e3-97f4-8ed38211fa58");
    public final static UUID RX_STATUS_CHARACTERISTIC = UUID.fromString("8b900009-5590-48e3-97f4-8ed38211fa58");
    public final static UUID RX_CHARACTERISTIC = UUID.fromString("8b900012-5590-48e3-97f4-8ed38211fa58");

    public final static UUID SERIAL_NUMBER_CONFIG_CHARACTERISTIC = UUID.fromString("8b90000A-5590-48e3-97f4-8ed38211fa58");
    public final static UUID BOOTLOADER_PART_NUMBER_CHARACTERISTIC = UUID.fromString("8b90000B-5590-48e3-97f4-8ed38211fa58");
    public final static UUID FIRMWARE_PART_NUMBER_CHARACTERISTIC = UUID.fromString("8b90000C-5590-48e3-97f4-8ed38211fa58");
    public final static UUID ASSEMBLY_PART_NUMBER_CHARACTERISTIC = UUID.fromString("8b90000D-5590-48e3-97f4-8ed38211fa58");
}
