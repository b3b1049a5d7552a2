/*
 * Kinds of message event; progress updates are the only kind.
 */
package org.talbevan.android.sidamp.model.enums;

public enum MessageType {
    PROGRESS_UPDATE
}
