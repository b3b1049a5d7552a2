/*
 * Draws a scrollable list of strings on a PETSCII grid and turns touches into item-click tags or
 * scroll moves. Each item takes two rows, its text and a dashed separator, so a page holds height
 * / 2 items. listOffset is the index of the first shown item, and getClippedOffset keeps it from
 * running a page past the end of items. When items outnumber a page, the two rightmost columns
 * become a scrollbar whose thumb row is derived from listOffset. An item click returns a tag
 * string whose trailing number getItemPositionFromTag reads back.
 */
package org.talbevan.android.sidamp.ui.components;

import java.util.ArrayList;
import java.util.List;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.defines.Views;
import org.talbevan.android.sidamp.utils.StringUtils;

public class CList extends BaseComponent {

    private static final long LIST_SCROLL_TIME = 100L;
    private static final int LIST_ITEM_HEIGHT = 2;

    public List<String> items = new ArrayList<>();
    public int listOffset;
    public String emptyMessage = "";

    /**
     * Time of the last accepted arrow step; arrow taps within LIST_SCROLL_TIME ms of it are
     * ignored, so a stream of touch events scrolls at most one item per 100 ms.
     */
    private long listScrollTimer;

    @Override
    public void onDraw(PETSCIIView petsciiView) {
        if (!visible) {
            return;
        }

        if (items == null || items.isEmpty()) {
            // Centres the message: width 20 and an 8-char message print it at x + 6 on the middle
            // row.
            petsciiView.printText(emptyMessage, x + (width - emptyMessage.length()) / 2, y + height / 2, color);
            return;
        }

        int itemsPerPage = getItemsPerPage();
        int visibleItems = Math.min(items.size(), itemsPerPage);
        boolean isScrollVisible = items.size() > itemsPerPage;
        // Items give up the two scrollbar columns whenever the scrollbar is shown.
        int contentWidth = isScrollVisible ? width - 2 : width;
        String line = "";
        for (int i = 0; i < contentWidth; i++) {
            line += "-";
        }
        for (int j = 0; j < visibleItems; j++) {
            // Clamping here keeps index + j inside items: 10 items, 4 per page and listOffset 8
            // give index 6, so items 6 to 9 are drawn.
            int index = getClippedOffset(listOffset);
            String item = items.get(index + j);

            String ellipsizedText = StringUtils.Companion.ellipsizeText(item, contentWidth, gravity);
            petsciiView.printText(ellipsizedText, x, y + (j * LIST_ITEM_HEIGHT), color);
            petsciiView.printText(line, x, y + (j * LIST_ITEM_HEIGHT) + 1, color);
        }

        // DRAW SCROLL BAR
        if (isScrollVisible) {
            // DRAW FRAME AROUND SCROLL BAR
            petsciiView.printText("", x + width - 2, y, color);
            petsciiView.printText("", x + width - 2, y + 1, color);

            petsciiView.printText("", x + width - 2, y + height - 2, color);
            petsciiView.printText("", x + width - 2, y + height - 1, color);

            // DRAW THUMB ON SCROLL BAR
            int scrollTrackMaxHeight = height - 5;
            // Thumb row = track * listOffset / hidden items. With height 12 (track 7), 10 items
            // and 6 per page, offset 2 gives 3, while offset 4 gives 7, which the clamp below cuts
            // to 6 so the two-row thumb stays inside the track.
            int scrollerHeight = (int) (scrollTrackMaxHeight / (float) (items.size() - getItemsPerPage()) * (float) listOffset);
            if (scrollerHeight >= scrollTrackMaxHeight) {
                scrollerHeight = scrollTrackMaxHeight - 1;
            }

            petsciiView.printText("", x + width - 2, y + 2 + scrollerHeight, color);
            petsciiView.printText("", x + width - 2, y + 3 + scrollerHeight, color);
        }
    }

    @Override
    public String onClick(int action, int x, int y) {
        // Responds to any action value, not only a release.
        if (!isClickable() || !isInViewBounds(x, y)) {
            return null;
        }

        int itemsPerPage = getItemsPerPage();
        boolean isScrollVisible = items.size() > itemsPerPage;

        if (isScrollVisible && x >= this.x + width - 2 && x <= this.x + width - 1) {
            // HANDLE-SCROLL-AREA
            long currentTime = System.currentTimeMillis();

            if (y >= this.y && y <= this.y + 1) {
                // SCROLL-UP
                if (currentTime - listScrollTimer > LIST_SCROLL_TIME) {
                    listScrollTimer = currentTime;
                    listOffset = getClippedOffset(listOffset - 1);
                }
            } else if (y >= this.y + height - 1 && y <= this.y + height) {
                // SCROLL-DOWN
                if (currentTime - listScrollTimer > LIST_SCROLL_TIME) {
                    listScrollTimer = currentTime;
                    listOffset = getClippedOffset(listOffset + 1);
                }
            } else {
                // JUMP-TO-POSITION ON CLICK
                int scrollTrackMaxHeight = height - 4;
                float scrollLabelPosition = items.size() - getItemsPerPage();
                scrollLabelPosition /= (float) scrollTrackMaxHeight;
                listOffset = (int) ((y - (this.y + 2)) * scrollLabelPosition);
            }
        } else {
            // CLICK-ON-ITEM
            int clickedItem = ((y - this.y) / LIST_ITEM_HEIGHT) + listOffset;
            if (clickedItem < items.size()) {
                return tag + ":" + Views.LIST_ITEM_CLICK_TAG + ":" + clickedItem;
            }
        }

        return null;
    }

    /**
     * Reads the number after the last colon, so a tag ending in ":7" gives 7; a tag with no colon
     * or a non-numeric tail gives 0, which looks the same as the first item.
     */
    public int getItemPositionFromTag(String tagWithPosition) {
        int position;
        int separatorPosition = tagWithPosition.lastIndexOf(":");
        if (separatorPosition != -1) {
            String positionString = tagWithPosition.substring(separatorPosition + 1);
            try {
                position = Integer.parseInt(positionString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                position = 0;
            }
        } else {
            position = 0;
        }
        return position;
    }

    private int getItemsPerPage() {
        return height / LIST_ITEM_HEIGHT;
    }

    private int getClippedOffset(int offset) {
        int count = items.size();
        int itemsPerPage = getItemsPerPage();

        // A list shorter than a page always starts at 0; otherwise the offset is held within 0 to
        // count - itemsPerPage.
        if (offset < 0 || count < itemsPerPage) {
            return 0;
        }

        int index = count - itemsPerPage;
        if (offset > index) {
            return index;
        }

        return offset;
    }
}
