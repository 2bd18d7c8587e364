package unnamed;

import WellaZo.RSSBaseMidlet;

import javax.microedition.lcdui.Canvas;

/**
 * A list entry whose select command (type 8) does a midlet action chosen by its label text. Other
 * commands and labels use the inherited handling.
 */
public class PhotoMenuItem extends ListEntry {
	
	RSSBaseMidlet midlet;

    /**
     * Creates a list item displaying the specified content.
     *
     * @param markup the markup source
     * @param attributes the attributes to apply to this item
     */
    public PhotoMenuItem(String markup, AttributeSet attributes) {
        super(markup, attributes);
    }

    /**
     * Creates a list item displaying the specified content and attributes.
     *
     * @param markup the markup source
     * @param actions the actions applicable to this item
     * @param attributes the attributes to apply to this item
     */
    public PhotoMenuItem(String markup, Item[] actions, AttributeSet attributes) {
        super(markup, actions, attributes);
        
    }
    
    public void setMidlet(RSSBaseMidlet midlet) {
    	this.midlet = midlet;
    }
    
    
    /**
     * Handles the item commands of the labels "2", "po", "ss" and "Mobi24";
     * all others go to the default handling.
     */
    public void handleKeyPress(int keyCode) {
    	try {
            int action = mapKey(keyCode);
            
            // The label is trimmed and compared case-insensitively. The cast assumes the screen
            // currently shown is a PhotoMenuItem.
            if ((action == Canvas.FIRE)&& getPrimaryText().trim().equalsIgnoreCase("2")  ) {

            	FeedList feedNews = (FeedList) ((PhotoMenuItem)this.midlet.getDisplayController().getCurrent()).getFocusedItem();
            	if(feedNews!=null) {
            		this.midlet.handleMenuSelection(feedNews.getSelectedIndex());
            	}
            	
            } else if ((action == Canvas.FIRE)&& getPrimaryText().trim().equalsIgnoreCase("po") ) {

            	System.out.println("Photo 0");
            	FeedList feedNews = (FeedList) ((PhotoMenuItem)this.midlet.getDisplayController().getCurrent()).getFocusedItem();

            	
            	if(feedNews!=null) {
            		
            		System.out.println("Photo 1");
            		
            		this.midlet.handleServiceAction(feedNews.getSelectedIndex());
            		
            	} else 
            	{
            		System.out.println("Photo null");
            	}
            		
            } else if ((action == Canvas.FIRE)&& getPrimaryText().trim().equalsIgnoreCase("ss") ) {

           	FeedList feedNews = (FeedList) ((PhotoMenuItem)this.midlet.getDisplayController().getCurrent()).getFocusedItem();
           	if(feedNews!=null) {
           		this.midlet.openServiceUrl(feedNews.getSelectedIndex());
           	}
                       	
    		
            } else if ((action == Canvas.FIRE)&& getPrimaryText().trim().equalsIgnoreCase("Mobi24") ) {
            	this.midlet.openMobi24();
            	
            } else {
                super.handleKeyPress(keyCode);
            }
	
    		
    		
    		} catch (Exception e) {
    			super.handleKeyPress(keyCode);
    		}
}

}
