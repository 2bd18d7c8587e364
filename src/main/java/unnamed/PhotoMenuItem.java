package unnamed;

import WellaZo.RSSBaseMidlet;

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
    public void handleCommand(int action) {
    	try {
            int cmdt = commandTypeAt(action);
            
            // The label is trimmed and compared case-insensitively. The cast assumes the screen
            // currently shown is a PhotoMenuItem.
            if ((cmdt == 8)&& getLabel().trim().equalsIgnoreCase("2")  ) {

            	FeedList feedNews = (FeedList) ((PhotoMenuItem)this.midlet.getDisplayController().getCurrent()).getFeed();
            	if(feedNews!=null) {
            		this.midlet.handleMenuSelection(feedNews.getItemId());
            	}
            	
            } else if ((cmdt == 8)&& getLabel().trim().equalsIgnoreCase("po") ) {

            	System.out.println("Photo 0");
            	FeedList feedNews = (FeedList) ((PhotoMenuItem)this.midlet.getDisplayController().getCurrent()).getFeed();

            	
            	if(feedNews!=null) {
            		
            		System.out.println("Photo 1");
            		
            		this.midlet.handleServiceAction(feedNews.getItemId());
            		
            	} else 
            	{
            		System.out.println("Photo null");
            	}
            		
            } else if ((cmdt == 8)&& getLabel().trim().equalsIgnoreCase("ss") ) {

           	FeedList feedNews = (FeedList) ((PhotoMenuItem)this.midlet.getDisplayController().getCurrent()).getFeed();
           	if(feedNews!=null) {
           		this.midlet.openServiceUrl(feedNews.getItemId());
           	}
                       	
    		
            } else if ((cmdt == 8)&& getLabel().trim().equalsIgnoreCase("Mobi24") ) {
            	this.midlet.openMobileSite();
            	
            } else {
                super.handleCommand(action);
            }
	
    		
    		
    		} catch (Exception e) {
    			super.handleCommand(action);
    		}
}

}
