package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item that shows an icon beside, above or below its text.
 *
 */
public class IconItem extends TextItem {
    /**
    * Image to be drawn as the icon.
    */
    protected Image icon;
    
    /**
    * Alignment of icon.
    */
    protected int iconAlignment = Graphics.LEFT;
    
    /**
    * Set if the icon is laid out beside the text.
    */
    private boolean iconBesideText;
	
    /**
     * Icon's height, in pixels, including padding.
     */
    protected int iconHeight;

    /**
     * Icon's width, in pixels, including padding.
     */
    protected int iconWidth;
    
    /**
     * Vertical padding to be added above the text based on the vertical
     * alignment setting.
     */
    protected int iconPadY;
	
    /**
    * Set if the text should be displayed.
    */
    protected boolean textVisible = true;
	
    /**
    * Margin of the item, from the top.
    */
    protected int iconMarginY;
    
    /**
    * Margin of the item, from the left.
    */
    protected int iconMarginX;
    
    /**
    * X offset of the icon when rendering.
    */
    protected int iconOffsetX;
	
    /**
    * Y offset of the icon when rendering.
    */
    protected int iconOffsetY;

    /**
     * Creates a new displayable item consisting of the given icon and text.
     *
     * @param text the text to show in the item
     * @param icon the icon to show in the item
     */
    public IconItem(String text, Image icon) {
        this(null, text, icon, null);
    }

    /**
     * Creates a new displayable item consisting of the given icon and text.
     *
     * @param text the text to show in the item
     * @param icon the icon to show in the item
     * @param attributes the attributes of the item
     */
    public IconItem(String text, Image icon, AttributeSet attributes) {
        this(null, text, icon, attributes);
    }

    /**
     * Creates a new displayable item consisting of the given icon and text.
     *
     * @param id the id for the item or <CODE>null</CODE> if none
     * @param text the text to show in the item
     * @param icon the icon to show in the item
     * @param attributes the attributes of the item or <CODE>null</CODE> for 
     * the default attributes
     */
    public IconItem(String id, String text, Image icon,
            AttributeSet attributes) {
        // The 3 is passed to the text item constructor as is.
        super(id, text, 3, 
                attributes);
        // TextItem applied the attributes before this item's fields were initialised, which set
        // the icon alignment back to LEFT: apply them again.
        if (attributes != null) {
            applyAttributes(attributes);
        }

        if(icon != null) {
            setIcon(icon);
        }
    }

    /*
    * Inherit doc comment.
    */
    protected String getTypeName() {
        return "icon";
    }

    /*
    * Inherit doc comment.
    */
    protected void layoutContent(int firstLineWidth, int availWidth, int availHeight) {
        // If there's no icon, we don't need to do anything except perform
        // the regular layout logic
        Image icon = this.icon;
        // With no icon, the item is a plain text item, or takes no space at all when the text is
        // hidden.
        if (icon == null) {
            if (textVisible) {
                // Do regular text layout
                super.layoutContent(firstLineWidth, availWidth, availHeight);
                iconPadY = 0;
            } else {
                // No icon and no text
                itemWidth = 0;
                itemHeight = 0;
            }

            return;
        }

        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();

        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;

        // Vertical offset of the icon
        int iconPadding = 0;

        if (iconAlignment == Graphics.LEFT ||
                iconAlignment == Graphics.RIGHT) {
            // Offset for padding
            iconWidth += paddingX;
            this.iconWidth = iconWidth;

            // Offset text dimensions and position
            firstLineWidth -= iconWidth;
            // When the text is visible and this leaves no width, the icon width is added back.
            availWidth -= iconWidth;

            // Layout the text if present
            if (textVisible) {
                // Keep the width positive
                if (availWidth <= 0) {
                    availWidth += iconWidth;
                }

                super.layoutContent(firstLineWidth, availWidth, availHeight);
            } else {
                // No text, but still have an icon
                itemWidth = 0;
                itemHeight = iconHeight;
            }

            // Check the combined height of the text and icon
            if (iconHeight > itemHeight) {
                // Icon is taller, so offset the text
                int layoutY = layoutFlags & 0x30;

                if (layoutY == 48 ||
                        layoutY == 0) {
                    iconPadY = (iconHeight - itemHeight) / 2;
                } else if (layoutY == 32) {
                    iconPadY = (iconHeight - itemHeight);
                } else {
                    iconPadY = 0;
                }

                // Now that we've laid out, store the icon's height
                itemHeight = iconHeight;
            } else if (itemHeight > iconHeight) {
                // Text is taller, so offset the icon
                iconPadY = 0;

                int layoutY = layoutFlags & 0x30;

                if (layoutY == 48 ||
                        layoutY == 0) {
                    // Here the text is taller, so the icon is moved down instead. Example: text
                    // 30, icon 20, centered gives 5.
                    iconPadding = (itemHeight - iconHeight) / 2;
                } else if (layoutY == 32) {
                    iconPadding = (itemHeight - iconHeight);
                }
            } else {
                iconPadY = 0;
            }

            // A right icon apart from the text spans the given width
            if (rightToLeft) {
                if ((iconAlignment == Graphics.RIGHT) && !iconBesideText) {
                    // The first-line width, reduced by the icon width above, is the item width.
                    itemWidth = firstLineWidth;
                }
            }

            // Combine the size of the text with the width of the icon
            itemWidth += iconWidth;
        } else {
            // Place the icon above or below - the X layout we don't change
            //
            // Offset for padding
            iconHeight += paddingY;
            this.iconHeight = iconHeight;

            // Layout the text if present
            if (textVisible) {
                super.layoutContent(firstLineWidth, availWidth, availHeight);
            } else {
                // No text, but still have an icon
                itemHeight = 0;
                itemWidth = 0;
            }

            // Add the icon's height to the text's height
            itemHeight += iconHeight;

            // Combine our width with the width of the icon
            if (iconWidth > itemWidth) {
                itemWidth = iconWidth;
            }
        }

        // Check to see if we need to offset the icon based on centering
        // or alignment
        int iconX = 0; 
        int iconY = iconPadding;
        
        if (iconAlignment == Graphics.LEFT) {
            // Figure out where the layout would have put us, and align
            // from there to coordinate with text
            int textX = 0;
            
            if (iconBesideText && rightToLeft) {
                if (centered) {
                    // The shift is halved with >>1, which rounds a negative difference toward
                    // negative infinity.
                    textX = (availWidth + iconWidth - itemWidth) >> 1;
                } else if (rightAligned) {
                    textX = availWidth + iconWidth - itemWidth;
                }
            }
            
            iconX = textX;
        } else if (iconAlignment == Graphics.RIGHT) {
            // Figure out where the layout would have put us, and align
            // from there to coordinate with text
            int textX = firstLineWidth;
            
            if (iconBesideText && rightToLeft) {
                if (centered) {
                    textX -= (availWidth + iconWidth - itemWidth) >> 1;
                } else if (!rightAligned) {
                    textX = itemWidth - iconWidth;
                }
            }
            
            iconX = textX;
        } else {
            // If aligned centered on top or bottom, start by centering on
            // the item
            if (rightToLeft) {
                iconX = (availWidth - iconWidth) >> 1;
            } else {
                iconX = (itemWidth - iconWidth) >> 1;
            }

            // If aligned to the bottom, we need to offset
            if (iconAlignment == Graphics.BOTTOM) {
                // The bottom icon sits under the text, at itemHeight minus the padded icon height.
                iconY += itemHeight - iconHeight;
            }
        }

        iconOffsetX = iconX;
        iconOffsetY = iconY;
    }

    /*
     * Inherit doc comment.
     */
    public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        int iconMarginX = this.iconMarginX;
        int iconMarginY = this.iconMarginY;

        // The offsets from layout are relative to the margin-adjusted origin, so the margins are
        // added before drawing and removed after.
        if (icon != null) {
            // Icons are drawn with their upper-left edge against the margin
            x += iconMarginX;
            y += iconMarginY;

            // Draw image
            g.drawImage(icon, x + iconOffsetX, y + iconOffsetY,
                    Graphics.TOP | Graphics.LEFT);

            // Move the text area past the icon
            if (iconAlignment == Graphics.LEFT) {
                // Both x and the left border move right by the padded icon width.
                x += iconWidth;
                leftBorder += iconWidth;
                y += iconPadY;
            } else if (iconAlignment == Graphics.RIGHT) {
                // For a right icon, the right border moves left by the icon width.
                rightBorder -= iconWidth;
                y += iconPadY;
            } else if (iconAlignment != Graphics.BOTTOM) {
                // The top and the combined center icon are laid out above the text
                y += iconHeight;
            }

            // Remove the margins again
            x -= iconMarginX;
            y -= iconMarginY;
        }

        if (textVisible) {
            super.paintContent(x, y, leftBorder, rightBorder, g);
        }
    }

    /*
    * Inherit doc comment.
    */
    public Image getIcon() {
        return icon;
    }

    /*
     * Inherit doc comment.
     */
    public void applyAttributes(AttributeSet attrs) {
        // The alignment is used for both layout and paint
        Integer alignment = attrs.getInteger(7);

        if (alignment != null) {
            // Values outside 0–4 leave the current alignment unchanged. Value 4 gives the combined
            // center value, which layout places like the top and bottom cases.
            switch(alignment.intValue()) {
                case 0:
                    iconAlignment = Graphics.LEFT;
                    break;
                case 1:
                    iconAlignment = Graphics.RIGHT;
                    break;
                case 2:
                    iconAlignment = Graphics.TOP;
                    break;
                case 3:
                    iconAlignment = Graphics.BOTTOM;
                    break;
                case 4:
                    iconAlignment = Graphics.HCENTER | Graphics.VCENTER;
                    break;
                default:
                    break;
            }
        }
        
        // Check if the icon is laid out beside the text or not
        Boolean iconBesideText = attrs.getBoolean(272);
        
        if (iconBesideText != null) {
            this.iconBesideText = iconBesideText.booleanValue();
        }

        // The icon's own attributes are read before the superclass applies the rest.
        super.applyAttributes(attrs);
    }

    /*
     * Inherit doc comment.
     */
    public void applyLayoutAttributes(AttributeSet attrs, boolean notify) {
        super.applyLayoutAttributes(attrs, notify);

        // Update the options here
        Integer topMargin = attrs.getInteger(82);
        if (topMargin != null) {
            iconMarginY = topMargin.intValue();
        }
        Integer leftMargin = attrs.getInteger(81);
        if (leftMargin != null) {
            iconMarginX = leftMargin.intValue();
        }
    }

    /**
     * Sets the icon for this item.
     *
     * @param icon the icon for this item
     * 
     * @see #setIconAttributes(Image, AttributeSet)
     */
    public void setIcon(Image icon) {
        setIconAttributes(icon, null);
    }

    /**
     * Sets the icon and attributes of the icon for this item.
     *
     * @param image the icon for this item
     * @param attributes the attributes to apply to the icon, or <CODE>null</CODE> if none
     * 
     * @see #setIcon(Image)
     */
    public void setIconAttributes(Image image, AttributeSet attributes) {
        // Setting the same icon with no new attributes does nothing, which avoids extra relayouts.
        if ((image == icon) && ((attributes == null) || (attributes == defaultAttributes))) {
            return;
        }

        if (attributes != null) {
            applyAttributes(attributes);
        }

        // Do we need to invalidate size or layout?
        icon = image;

        // The size is invalidated when the icon is new or changes size. The comparison uses the
        // padded sizes cached by the last layout, so a padded icon always counts as changed.
        // Otherwise only the layout is invalidated.
        if (sizeAware && ((image != null) &&
                (attributes != null || iconWidth != icon.getWidth() ||
                iconHeight != icon.getHeight()))) {
            invalidateSize();
        } else if (laidOut) {
            invalidateLayout();
        }
    }
}
