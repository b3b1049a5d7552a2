/*
 * Contract for events that report which MessageType they carry.
 */
package org.talbevan.android.sidamp.model.message;

import org.talbevan.android.sidamp.model.enums.MessageType;

public interface MessageEvent {

    MessageType getMessageType();

}
