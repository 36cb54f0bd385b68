/*
 * Runs a command-and-response exchange with a beacon's configuration GATT service. A caller passes
 * opcodes to sendCommandsToBeacon, each becomes a KSTOperation, and the optional PIN is written
 * first. Every characteristic write triggers onCharacteristicWrite, which reads the response
 * characteristic, and onCharacteristicRead then either checks the PIN verdict or issues the next
 * write, so writes go strictly one at a time, paced by GATT callbacks. An operation with an
 * operand takes two write/read rounds, opcode then operand. When the list runs out, or the PIN is
 * refused, the beacon is marked complete and the callback receives a result code.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KSTInterface implements RadBeaconManager.BeaconOperation {

    /**
     * One-byte operand that beaconValueForOpcode supplies for OPCODE_SET_TX_POWER.
     */
    public static final byte ALT_BEACON_DEFAULT_TX_POWER = 0x01;

    /**
     * Paired get and set opcodes differ only in the high bit, e.g. SET_TX_POWER 0x04 and
     * GET_TX_POWER 0x84; values above 0x7F need the (byte) cast because Java bytes are signed.
     */
    public static final byte OPCODE_SET_PASSCODE = 0x01;
    public static final byte OPCODE_SET_ADVERTISING_RATE = 0x02;
    public static final byte OPCODE_SET_TX_POWER = 0x04;
    public static final byte OPCODE_SET_META_NAME = 0x07;
    public static final byte OPCODE_DISABLE_CONNECTABILITY = 0x70;
    public static final byte OPCODE_FACTORY_RESET = 0x7F;
    public static final byte OPCODE_ENTER_OTA_MODE = 0x7E;
    public static final byte OPCODE_TERMINATE = (byte)0xFF;
    public static final byte OPCODE_GET_BATTERY_LEVEL = (byte)0xA0;
    public static final byte OPCODE_GET_FIRMWARE_REVISION = (byte)0x81;
    public static final byte OPCODE_GET_ADVERTISEMENT_RATE = (byte)0x82;
    public static final byte OPCODE_GET_TX_POWER = (byte)0x84;
    public static final byte OPCODE_GET_META_NAME = (byte)0x87;

    public static final byte OPCODE_GET_DEVICE_TYPE = (byte)0xF5;

    public static final byte OPCODE_GET_BEACON_TYPE   = (byte)0xF4;
    public static final byte OPCODE_GET_ALT_BEACON_ID = (byte)0xF2;
    public static final byte OPCODE_SET_BEACON_TYPE   = (byte)0x74;
    public static final byte OPCODE_SET_ALT_BEACON_ID = (byte)0x72;

    public static final byte OPCODE_GET_UUID= (byte)0x90;
    public static final byte OPCODE_GET_MAJOR = (byte)0x91;
    public static final byte OPCODE_GET_MINOR = (byte)0x92;
    public static final byte OPCODE_GET_MEASURED_POWER = (byte)0x93;
    public static final byte OPCODE_SET_UUID = (byte)0x10;
    public static final byte OPCODE_SET_MAJOR = (byte)0x11;
    public static final byte OPCODE_SET_MINOR = (byte)0x12;
    public static final byte OPCODE_SET_MEASURED_POWER = (byte)0x13;

    public static final int ALT_BEACON_ID_VALUE_LENGTH = 20;
    public static final int ALT_BEACON_ID_UUID_LENGTH = 16;

    public static final byte DEVICE_TYPE_TAG = (byte) 0x00;
    public static final byte DEVICE_TYPE_X2 = (byte) 0x01;
    public static final byte DEVICE_TYPE_X4 = (byte) 0x02;

    /**
     * Short 16-bit forms of the characteristics in the default service, expanded to full UUIDs by
     * Utils.UUIDFrom16BitString; the ALT_BEACON set below serves the other service that
     * saveCharacteristics recognises.
     */
    public static final String PARTICLE_PASSCODE_UUID16 = "4F82";
    public static final String PARTICLE_OPCODE_UUID16 = "4F83";
    public static final String PARTICLE_OPERAND_UUID16 = "4F84";
    public static final String PARTICLE_RESPONSE_UUID16 = "4F85";
    public static final UUID PARTICLE_PASSCODE_UUID = Utils.UUIDFrom16BitString(PARTICLE_PASSCODE_UUID16);
    public static final UUID PARTICLE_OPCODE_UUID = Utils.UUIDFrom16BitString(PARTICLE_OPCODE_UUID16);
    public static final UUID PARTICLE_OPERAND_UUID = Utils.UUIDFrom16BitString(PARTICLE_OPERAND_UUID16);
    public static final UUID PARTICLE_RESPONSE_UUID = Utils.UUIDFrom16BitString(PARTICLE_RESPONSE_UUID16);

    public static final String ALT_BEACON_PASSCODE_UUID16 = "3C4B";
    public static final String ALT_BEACON_OPCODE_UUID16 = "3C4C";
    public static final String ALT_BEACON_OPERAND_UUID16 = "3C4D";
    public static final String ALT_BEACON_RESPONSE_UUID16 = "3C4E";
    public static final UUID ALT_BEACON_PASSCODE_UUID = Utils.UUIDFrom16BitString(ALT_BEACON_PASSCODE_UUID16);
    public static final UUID ALT_BEACON_OPCODE_UUID = Utils.UUIDFrom16BitString(ALT_BEACON_OPCODE_UUID16);
    public static final UUID ALT_BEACON_OPERAND_UUID = Utils.UUIDFrom16BitString(ALT_BEACON_OPERAND_UUID16);
    public static final UUID ALT_BEACON_RESPONSE_UUID = Utils.UUIDFrom16BitString(ALT_BEACON_RESPONSE_UUID16);

    private static final String LOG_TAG = "RadBeaconManager";
    protected RadBeacon beacon;
    /**
     * Resolved once in the constructor from the service passed in; every later write and read goes
     * through these four.
     */
    protected BluetoothGattCharacteristic passcodeCharacteristic;
    protected BluetoothGattCharacteristic opcodeCharacteristic;
    protected BluetoothGattCharacteristic operandCharacteristic;
    protected BluetoothGattCharacteristic responseCharacteristic;
    private BluetoothGatt gatt;
    private String pin;
    /**
     * Set by writePIN and cleared by sendKSTOperation, so onCharacteristicRead can tell whether
     * the response it reads is the PIN verdict or a command reply.
     */
    private boolean justWrotePIN;
    private RadBeaconGattCallback gattCallback;
    /**
     * Rebuilt by each sendCommandsToBeacon; commandIndex points at the next operation, and
     * opcodeSent is true only between an operand-bearing operation's opcode write and its operand
     * write.
     */
    private List<KSTOperation> commandList;
    byte lastOpcodeSent;
    private int commandIndex;
    private boolean opcodeSent;

    /**
     * The first response byte after a PIN write must equal this for the commands to go ahead.
     */
    public static final byte RESPONSE_VALID_PIN = 0x01;


    /**
     * A null pin skips the passcode write, and the first command is sent straight away.
     */
    public KSTInterface(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback gattCallback, String pin) {
        this.gatt = gatt;
        this.gattCallback = gattCallback;
        this.pin = pin;
        justWrotePIN = false;
        saveCharacteristics(service);
    }

    /**
     * Compares the service UUID's string form case-insensitively; any other service falls back to
     * the Particle set, and getCharacteristic gives null for a UUID the service lacks.
     */
    private void saveCharacteristics(BluetoothGattService service) {
        // The alt beacon service uses its own set of characteristic UUIDs
        if (service.getUuid().toString().equalsIgnoreCase("09863C4A-C6C1-48DD-BFB3-65F928D694B7")) {
            passcodeCharacteristic = service.getCharacteristic(ALT_BEACON_PASSCODE_UUID);
            opcodeCharacteristic = service.getCharacteristic(ALT_BEACON_OPCODE_UUID);
            operandCharacteristic = service.getCharacteristic(ALT_BEACON_OPERAND_UUID);
            responseCharacteristic = service.getCharacteristic(ALT_BEACON_RESPONSE_UUID);
        }
        else {
            passcodeCharacteristic = service.getCharacteristic(PARTICLE_PASSCODE_UUID);
            opcodeCharacteristic = service.getCharacteristic(PARTICLE_OPCODE_UUID);
            operandCharacteristic = service.getCharacteristic(PARTICLE_OPERAND_UUID);
            responseCharacteristic = service.getCharacteristic(PARTICLE_RESPONSE_UUID);
        }
    }

    /**
     * Issues only the first write; the rest follow from GATT callbacks. A new call replaces the
     * shared list and index, even mid-run.
     */
    public void sendCommandsToBeacon(byte[] commands, RadBeacon beacon) {
        this.beacon = beacon;
        initializeCommandList(commands);
        if (pin != null) {
            writePIN();
        }
        else {
            writeNextBeaconValue();
        }
    }

    /**
     * Resets progress so a new batch starts at its first opcode, not halfway through an operand
     * pair.
     */
    private void initializeCommandList(byte[] commands) {
        commandIndex = 0;
        opcodeSent = false;
        commandList = new ArrayList<KSTOperation>();
        for (byte command : commands) {
            commandList.add(operationForOpcode(command));
        }
    }

    /**
     * Set opcodes take an operand from beaconValueForOpcode; get and control opcodes carry none.
     * An opcode not listed here maps to null.
     */
    private KSTOperation operationForOpcode(byte command) {
        KSTOperation operation = null;
        switch (command) {
            case OPCODE_SET_PASSCODE:
            case OPCODE_SET_TX_POWER:
            case OPCODE_SET_META_NAME:
            case OPCODE_SET_ADVERTISING_RATE:
            case OPCODE_SET_UUID:
            case OPCODE_SET_MAJOR:
            case OPCODE_SET_MINOR:
            case OPCODE_SET_MEASURED_POWER:
            case OPCODE_SET_ALT_BEACON_ID:
            case OPCODE_SET_BEACON_TYPE:
                operation = new KSTOperation(command, beaconValueForOpcode(command));
                break;
            case OPCODE_TERMINATE:
            case OPCODE_DISABLE_CONNECTABILITY:
            case OPCODE_ENTER_OTA_MODE:
            case OPCODE_FACTORY_RESET:
            case OPCODE_GET_BATTERY_LEVEL:
            case OPCODE_GET_ADVERTISEMENT_RATE:
            case OPCODE_GET_FIRMWARE_REVISION:
            case OPCODE_GET_TX_POWER:
            case OPCODE_GET_META_NAME:
            case OPCODE_GET_DEVICE_TYPE:
            case OPCODE_GET_BEACON_TYPE:
            case OPCODE_GET_ALT_BEACON_ID:
            case OPCODE_GET_UUID:
            case OPCODE_GET_MAJOR:
            case OPCODE_GET_MINOR:
            case OPCODE_GET_MEASURED_POWER:
                operation = new KSTOperation(command);
                break;
        }
        return operation;
    }

    public void writePIN() {
        Log.d(LOG_TAG, "Sending PIN");
        justWrotePIN = true;
        // Each PIN digit becomes one byte; the response read that follows this write is checked
        // against RESPONSE_VALID_PIN.
        passcodeCharacteristic.setValue(passcodeFromPIN(pin));
        gatt.writeCharacteristic(passcodeCharacteristic);
    }

    /**
     * Each call makes exactly one write, or none once the list is done. For {OPCODE_SET_TX_POWER,
     * OPCODE_GET_BATTERY_LEVEL}: the first call writes 0x04 and sets opcodeSent, the second writes
     * operand {0x01} and moves commandIndex to 1, the third writes 0xA0 and moves it to 2, and the
     * next response read then completes the run.
     */
    private void writeNextBeaconValue() {
        if (commandIndex < commandList.size()) {
            KSTOperation currentOperation = commandList.get(commandIndex);
            if (!currentOperation.hasOperand()) {
                sendKSTOperation(currentOperation.getOpcode());
                commandIndex += 1;
            } else if (!opcodeSent) {
                sendKSTOperation(currentOperation.getOpcode());
                opcodeSent = true;
            } else {
                sendKSTOperand(currentOperation.getOperand());
                commandIndex += 1;
                opcodeSent = false;
            }
        }
    }

    public void sendKSTOperand(byte[] bytes) {
        Log.d(LOG_TAG, "Sending operand");
        operandCharacteristic.setValue(bytes);
        gatt.writeCharacteristic(operandCharacteristic);
    }

    public void sendKSTOperation(byte command) {
        // Logs the signed value, so 0xA0 shows as -96.
        Log.d(LOG_TAG, "Sending opcode "+Integer.toString(command));
        // Clearing here makes the next response read count as a command reply rather than a PIN
        // verdict.
        justWrotePIN = false;
        lastOpcodeSent = command;
        byte[] buffer = {command};
        opcodeCharacteristic.setValue(buffer);
        gatt.writeCharacteristic(opcodeCharacteristic);
    }

    public void readResponseCharacteristic() {
        gatt.readCharacteristic(responseCharacteristic);
    }

    /**
     * Maps each character to its offset from '0', e.g. "1234" gives {1,2,3,4}; the array is fixed
     * at four bytes, and a shorter PIN leaves its trailing bytes zero.
     */
    protected byte[] passcodeFromPIN(String pin) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < pin.length(); i++) {
            char c = pin.charAt(i);
            byte b = (byte) (c - '0');
            bytes[i] = b;
            }
        return bytes;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Reads of any other characteristic are ignored.
        if (characteristic.getUuid().equals(responseCharacteristic.getUuid())) {
            if (justWrotePIN) {
                byte[] value = characteristic.getValue();
                Log.d(LOG_TAG, "PIN response value is " + Byte.toString(value[0]));
                // A refused PIN ends the run with result 1, and no command is sent.
                if (value[0] != RESPONSE_VALID_PIN) {
                    gattCallback.setOperationResult(1);
                    beacon.setComplete(true);
                }
                else {
                    // Cleared so the first operation starts with its opcode.
                    opcodeSent = false;
                    writeNextBeaconValue();
                }
            }
            else {
                // Command replies are only logged; any value lets the run continue.
                Log.d(LOG_TAG, "Response value is "+Byte.toString(characteristic.getValue()[0]));
                // commandIndex already counts the operation just finished, so reaching the list
                // size means the last write has been answered, and result 0 reports success.
                if (commandIndex < commandList.size()) {
                  writeNextBeaconValue();
                }
                else {
                    beacon.setComplete(true);
                    gattCallback.setOperationResult(0);
                }
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Every write, whatever its characteristic or status, is followed by a read of the
        // response characteristic, and that read's callback drives the next step.
        readResponseCharacteristic();
    }

    /**
     * Notifications are not used; replies arrive through the explicit reads above.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    /**
     * Only OPCODE_SET_TX_POWER gets a value here, the single byte ALT_BEACON_DEFAULT_TX_POWER;
     * every other opcode yields null. Being protected, it lets subclasses supply their own
     * operands.
     */
    protected byte [] beaconValueForOpcode(byte command) {
        byte[] result = null;
        switch (command) {
            case OPCODE_SET_TX_POWER:
                result = new byte[] { ALT_BEACON_DEFAULT_TX_POWER };
        }
        return result;
    }


    /**
     * One queued command: an opcode plus, for set commands, an operand written in a separate
     * round.
     */
    public class KSTOperation {
        private byte opcode;
        private byte[] operand;
        private boolean hasOperand;

        /**
         * hasOperand is fixed by which constructor is used, not by whether operand is null.
         */
        public KSTOperation(byte opcode, byte[] operand) {
            this.opcode = opcode;
            this.operand = operand;
            hasOperand = true;
        }

        public KSTOperation(byte opcode) {
            this.opcode = opcode;
            this.operand = null;
            hasOperand = false;
        }

        public byte getOpcode() {
            return opcode;
        }

        public byte[] getOperand() {
            return operand;
        }

        public boolean hasOperand() {
            return hasOperand;
        }
    }
}
