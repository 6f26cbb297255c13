/*
 * Enumerates twelve named states; ordinals follow declaration order, starting from FSM_STATE_OFF
 * at zero.
 */
package com.draterio.bare.sdk.model;

public enum FSMState
{
    FSM_STATE_OFF,
    FSM_STATE_ERROR,
    FSM_STATE_INIT,
    FSM_STATE_CONNECTED,
    FSM_STATE_DISCONNECTED,
    FSM_STATE_ERROR_CLEARED,
    FSM_STATE_PARAM_WRITE,
    FSM_STATE_TEMP_HIGH,
    FSM_STATE_TEMP_LOW,
    FSM_STATE_ACTIVATE,
    FSM_STATE_DORMANT,
    FSM_STATE_TRANSMITTING
}
