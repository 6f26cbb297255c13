/*
 * Device state-machine states; each constant's ordinal is its position, starting at 0 for
 * FSM_STATE_OFF.
 */
package com.draterio.breathcheck.model;

public enum FSMState {
    FSM_STATE_OFF,
    FSM_STATE_ERROR,
    FSM_STATE_INIT,
    FSM_STATE_CONNECTED,
    FSM_STATE_BAC_TEST_PREPARING,
    FSM_STATE_BAC_TEST_READY,         // 5
    FSM_STATE_BAC_TEST_RECEIVING_SAMPLE,
    FSM_STATE_BAC_ANALYZING,
    FSM_STATE_BAC_TEST_DONE
}
