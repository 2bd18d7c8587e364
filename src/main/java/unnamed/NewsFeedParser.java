/*
 * Parses feed data for the app: an XML news package into FeedEntry objects, an ad creative into an
 * AdFetcher's fields, an HTML-like image tag into an ImageTag, and a JSON document into Article
 * objects. The XML methods pull tokens from a ParseContext over an InputStreamReader and copy the
 * text token that follows each known start tag into the matching setter. replaceAll and
 * extractAttribute are the string helpers behind the image tag parsing.
 */
package unnamed;

import WellaZo.RSSBaseMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class NewsFeedParser
{
 
 /**
  * Reads a document that must open with a newspackage element and returns one FeedEntry per
  * newsitem element, in document order. Other top-level elements are passed over up to their end
  * tag, and parsing stops at the newspackage end tag.
  */
 public Vector parseNewsItems(InputStream inputStream) throws IOException
 {
 	 
         // No charset is given, so the reader decodes with the platform default encoding.
         InputStreamReader reader = new InputStreamReader(inputStream);
         ParseContext context = new ParseContext(reader);

         Vector newItems = new Vector();
         FeedEntry aNewsItem = null;
          boolean flag = true;


         context.begin();
         context.expect(Token.START_TAG, null, "newspackage");
         while (flag)
         {
            // A new entry is made on every pass, but only those filled from a newsitem are added
            // to the result.
            aNewsItem = new FeedEntry();

            Token next = context.nextToken();

            if (next.getType() == Token.START_TAG)
            {
               String tag = next.getName();

               if ( tag.equals("newsitem"))
               {

                     // Scans up to the newsitem end tag; for each recognized start tag the next
                     // token is taken as its value, so <headline>Hi</headline> sets headline to
                     // "Hi". Unknown child tags are read past without effect.
                     while (next.getType() != Token.END_TAG || !next.getName().equals(tag))
                     {
                        next = context.nextToken();
                        if ( (next.getType() == Token.START_TAG) && next.getName().equals( "publicationdate" ))
                        {
                           next = context.nextToken();
                           aNewsItem.setDate(next.getValue() );
                        }
                         else if (next.getType() == Token.START_TAG && next.getName().equals("category"))
                         {
                           next = context.nextToken();
                           aNewsItem.setCategory(next.getValue() );
                        }
                        else if (next.getType() == Token.START_TAG && ( next.getName().equals( "thumbnailURL" ) ||
                                                                  next.getName().equals( "storyThumbImage" ) ||
                                                                  next.getName().equals( "thumbnailpath" )))
                        {
                           next = context.nextToken();
                           aNewsItem.setThumbnail(next.getValue() );
                        }
                        else if (next.getType() == Token.START_TAG && ( next.getName().equals( "articlelink" ) ||
                                   next.getName().equals( "uri" )))
                        {
                            next = context.nextToken();
                            aNewsItem.setLink(next.getValue());
                        } 
                        else if (next.getType() == Token.START_TAG && next.getName().equals( "headline" ))
                        {
                            next = context.nextToken();
                            aNewsItem.setHeadline( next.getValue());
                        }
                        else if (next.getType() == Token.START_TAG && next.getName().equals( "synopsis" ))
                        {
                            next = context.nextToken();
                            aNewsItem.setSynopsis( next.getValue());
                        }
                         else if (next.getType() == Token.START_TAG && ( next.getName().equals( "story" ) ||
                                  next.getName().equals( "body" )))
                        {
                            next = context.nextToken();
                            aNewsItem.setBody( next.getValue());

                        } 

                     }
                     newItems.addElement( aNewsItem );

               } 
               else
               {
                     // Reads past every token until an end tag carries the same name as this
                     // element.
                     while (next.getType() != Token.END_TAG || !next.getName().equals(tag))
                     {
                        next = context.nextToken();
                     }
               }
            }


              // Checked after each top-level step, so the newspackage end tag is what ends the
              // loop and returns the list.
              if (next.getType() == Token.END_TAG && next.getName().equals( "newspackage" ))
              {
                  flag = false;
              }
         }

         return newItems;
    }


// For Ad
     public void parseAdCreative(InputStream inputStream, AdFetcher adObj) throws IOException
    {
        // Fills adObj through its setters and returns nothing; fields the creative lacks keep
        // their earlier values.
        InputStreamReader reader = new InputStreamReader(inputStream);
        ParseContext context = new ParseContext(reader);
        Token currToken = null;

        context.begin();
        boolean continueFlag = true;
        // Any exception inside, including one at end of input, ends parsing quietly; setters
        // already called keep what they set.
        try {
            inputStream.skip(1);
            while (continueFlag) {
                currToken = context.nextToken();
                if (currToken.getType() == Token.START_TAG) {
                    String tagName = currToken.getName();
                    if (tagName.equals("MobileCreative")) {                      
                        // Inside MobileCreative, the token after a ClickThroughUrl, Url, AltText
                        // or Text start tag goes to the matching AdFetcher setter.
                        while (currToken.getType() != Token.END_TAG || !currToken.getName().equals(tagName)) {
                            currToken = context.nextToken();
                            if ((currToken.getType() == Token.START_TAG) && currToken.getName().equals("ClickThroughUrl")) {
                                currToken = context.nextToken();                               
                                adObj.setClickThroughUrl(currToken.getValue());
                            } else if (currToken.getType() == Token.START_TAG && currToken.getName().equals("Url")) {
                                currToken = context.nextToken();
                                adObj.setImageUrl(currToken.getValue());
                            } else if (currToken.getType() == Token.START_TAG && currToken.getName().equals("AltText")) {
                                currToken = context.nextToken();
                                adObj.setAltText(currToken.getValue());
                            } else if (currToken.getType() == Token.START_TAG && currToken.getName().equals("Text")) {
                                currToken = context.nextToken();
                                adObj.setText(currToken.getValue());                            
                            }                       

                        }
                    }

                    // Only the MobileCreative end tag stops the loop; other start tags at this
                    // level are read past.
                    if (currToken.getType() == Token.END_TAG && currToken.getName().equals("MobileCreative")) {
                        continueFlag = false;
                    }
                }
            }
        } // try
        catch (Exception ex) {
        } 
               
    }

   /**
    * Fills obj from an HTML-like tag. Example: alt="What%3F+now" gives "What? now", and "&amp;" in
    * src or href is cut down to "&".
    */
   public void parseImageTag(String imageTag,ImageTag obj)
    {
        // A missing alt gives null, and replaceAll returns null for a null source, so alt stays
        // null through both calls; src and href behave the same way.
        String altText= replaceAll(extractAttribute(imageTag , "alt") ,"+" , " ");
        altText = replaceAll(altText,"%3F", "?");
        String srcText = extractAttribute(imageTag , "src") ;
        srcText = replaceAll(srcText, "amp;","");
        String link = extractAttribute(imageTag, "href");
        link= replaceAll(link, "amp;","");
        obj.setLink(link);
        obj.setSource(srcText);
        obj.setAlt(altText);
        
    }

    /**
     * Returns the text between the first pair of double quotes after the first place attrName
     * occurs, or null when attrName or a quote is missing. The match is a plain substring, so
     * "src" also matches inside "datasrc".
     */
    public String extractAttribute(String attrObj, String attrName) {
        String extractedAttr = null;
        try {
            // The search is case-sensitive and uses the first match anywhere in the text.
            int indexOfS = attrObj.indexOf(attrName);
            System.out.println(indexOfS);
            if (indexOfS == -1)
                return null;
            indexOfS = attrObj.indexOf("\"", indexOfS);
            int indexOfLast = attrObj.indexOf("\"", indexOfS + 1);
            extractedAttr = attrObj.substring(indexOfS + 1, indexOfLast);
            System.out.println(extractedAttr);
            // Turns "&amp;" into "&" by removing "amp;".
            extractedAttr = replaceAll(extractedAttr, "amp;", "");
        } catch (Exception e) {
            // Any failure, such as a null attrObj or a missing closing quote, yields null.
            extractedAttr = null;
        }      
        return extractedAttr;
    }

   /**
    * Copies source with each non-overlapping occurrence of find, scanned left to right, swapped
    * for replace: ("a+b+c", "+", " ") gives "a b c". A null source returns null. find must not be
    * empty, since an empty match never moves start forward.
    */
   public String replaceAll(String source, String find, String replace) {
        try {
            StringBuffer buffer = new StringBuffer();
            int start = 0;
            int end = source.indexOf(find);
            int length = find.length();
            while (end != -1) {
                buffer.append(source.substring(start, end)).append(replace);
                start = end + length;
                end = source.indexOf(find, start);
            }
            buffer.append(source.substring(start, source.length()));
            return buffer.toString();
        } catch (Exception e) {           
        }
        return null;
    }

   
    /**
     * Reads the whole stream into a string, parses it as JSON and returns one Article per element
     * of the Entities array, copying blurb, caption, url and id when each key is present. A parse
     * error or a missing array stops the loop; articles added before the failure are still
     * returned.
     */
    public Vector parseEntities(InputStream inputStream, RSSBaseMidlet midlet) throws IOException
    {

       Vector newItems = new Vector();
       InputStreamReader reader = new InputStreamReader(inputStream);
       StringBuffer buffer = new StringBuffer();
       char contents[] = new char[1024];
       int read = 0;

       // Reads in 1024-character blocks until end of stream, with the platform default encoding.
       while ((read = reader.read(contents)) != -1)
       {
          buffer.append(new String(contents, 0, read));
       }
       String strJson = buffer.toString();
       try
       {
          JsonObject json = new JsonObject(strJson);
          JsonArray entities = json.getArray("Entities");
          for (int i = 0 ; i < entities.length() ; i++)
          {
             JsonObject obj = entities.getObject(i);
             Article article = new Article();
             if (obj.has( "blurb" ))
             {
                article.setBlurb(obj.getString("blurb"));
             } 
             if (obj.has( "caption" )) 
             {
                article.setCaption(obj.getString("caption"));
             }
             if (obj.has( "url" )) 
             {
                article.setUrl(obj.getString("url"));
             }
             if (obj.has( "id" )) 
             {
                article.setId(obj.getString("id"));

             }
				newItems.addElement(article);
			}
		} catch (Exception e)
		{
		}

        return newItems;
    }

}
