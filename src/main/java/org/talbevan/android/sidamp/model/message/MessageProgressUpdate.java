package org.talbevan.android.sidamp.model.message;

import org.talbevan.android.sidamp.model.enums.MessageType;

/**
 * Progress of a long task: a title and a message for the two lines of the progress box.
 */
public class MessageProgressUpdate implements MessageEvent {

    private final String title;
    private final String message;

    public MessageProgressUpdate(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PROGRESS_UPDATE;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

}
